/*
 * Binds a list of Channel entries to list_item rows that show the name, a downloaded icon and a
 * star mirroring AD's favourites. The star's tag carries the row position. The shared click
 * listener uses that position to look up the channel, toggle it through AD and refresh the list.
 */
package com.alronix.songsen;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alronix.storyen.R;

import java.util.List;

public class FavAdapter extends BaseAdapter {

	ViewHolder holder;
	public List<Channel> list;
	LayoutInflater inflater;
	ImageDownloader imageDownloader;
	ImageView thumb_image;

	public FavAdapter() {

	}

	public FavAdapter(Activity act, List<Channel> list) {
		this.list = list;
		inflater = (LayoutInflater) act
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageDownloader = new ImageDownloader();
	}

	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Reads the Integer position that getView stored, so it depends on the tag being refreshed on
	 * every bind. The star image is swapped at once, and notifyDataSetChanged then rebinds the
	 * visible rows from AD's state.
	 */
	View.OnClickListener mClickListener = new View.OnClickListener() {
        public void onClick(View v) {
                  ImageView star = (ImageView)v;  
                  
                  Integer pos = (Integer)v.getTag();  
                
                  Channel c = list.get(pos);
                  String name = c.name;
                  String link = c.link;

                  
                  if(AD.isFav(link) == false){//not fav--->add
                	  AD.addFav(name, link, c.icon);
                	  star.setImageResource(R.drawable.qa_ic_star_full);
                	 
                  }
                  else{//is fav, so remove 
                	  AD.removeFav(link);
                	  
                	  star.setImageResource(R.drawable.qa_ic_star_empty);
                	 
                  }
                  
                  FavAdapter.this.notifyDataSetChanged();
        }
	};
	
	static class ViewHolder {
		TextView tvName;
		View update;
		ImageView tvChannelImage;
		ImageView fav;
	}

	@Override
	public View getView(int pos, View ToBeReusedView, ViewGroup parent) {

		View vi = ToBeReusedView;
		// Only newly inflated rows build a holder and attach the listener; recycled rows reuse
		// both through the view tag.
		if (ToBeReusedView == null) {
			vi = inflater.inflate(R.layout.list_item, null);
			holder = new ViewHolder();
			holder.tvName = (TextView) vi.findViewById(R.id.lv_item_appname);
			holder.tvChannelImage = (ImageView) vi.findViewById(R.id.lv_icon);
			holder.fav = (ImageView)vi.findViewById(R.id.fav);
			holder.fav.setOnClickListener(mClickListener); 
			ImageView frame = (ImageView) vi.findViewById(R.id.frame);
			// Raises the frame above its siblings so it draws over the icon.
			frame.bringToFront();
			vi.setTag(holder);
			
			holder.update = vi.findViewById(R.id.update);
			holder.update.setVisibility(View.GONE);
			
		} else {
			holder = (ViewHolder) vi.getTag();
		}
		
		Channel c = list.get(pos);
        String name = c.name;
        String link = c.link;
            
		holder.tvName.setText(name);
		
		if(AD.isFav(link) == false){
			holder.fav.setImageResource(R.drawable.qa_ic_star_empty);
        }
        else{//is fav
        	holder.fav.setImageResource(R.drawable.qa_ic_star_full);
        }
		
		// Must be set on every call, because a recycled row's star otherwise still points to its
		// previous position.
		holder.fav.setTag(pos); 

		// Icon loading is handed to ImageDownloader on every bind, including for recycled rows.
		imageDownloader.download(c.icon, holder.tvChannelImage);
		return vi;
	}

}

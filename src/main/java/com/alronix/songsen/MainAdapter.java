/*
 * A ListView adapter over AD.mainList that shows one row per channel, with its name, icon and
 * favourite star, plus one extra last row that shows the update view. Rows are recycled through a
 * ViewHolder kept in each view's tag. Tapping a star toggles the channel in AD's favourites by
 * link and redraws the list.
 */
package com.alronix.songsen;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alronix.storyen.R;

public class MainAdapter  extends BaseAdapter{

	LayoutInflater inflater ;
	static final String KEY_ICON = "icon";
	static final String KEY_NAME = "name";
	static final String KEY_LINK = "link";
	static final String KEY_ID = "id";
	static final String KEY_TAG = "channeldata";
	 	/**
	 	 * Must be a Main, because the update row casts it to call checkNewData.
	 	 */
	 	Activity mAct;
	
	private final ImageDownloader imageDownloader;

	 /**
	  * Leaves inflater and mAct unset, so getView needs an adapter made with the Activity
	  * constructor.
	  */
	 public MainAdapter() {
		 imageDownloader = new ImageDownloader();
	 }
    public MainAdapter(Activity act) {
  
    	mAct = act;
    	inflater = (LayoutInflater) act. getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    	imageDownloader = new ImageDownloader();
    }
	@Override
	public int getCount() {
		// One row more than the list, e.g. 5 channels give 6 rows, where position 5 is the update
		// row; a null list gives 0 rows.
		return AD.mainList != null ? AD.mainList.size() + 1 : 0;
	}

	@Override
	public Channel getItem(int position) {
		return AD.mainList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		
		Channel tv = null;
		// The last position has no channel, so tv stays null there and that branch does not read
		// it.
		if ( position < (getCount()-1)) {
			tv = getItem(position);
		}
		
		 
		 if (convertView == null) {
	            v = inflater.inflate(R.layout.list_item, null);
	            holder = new ViewHolder();
	            holder.update = v.findViewById(R.id.update);
	          
	            holder.tvName = (TextView)v.findViewById(R.id.lv_item_appname); 
			    holder.tvChannelImage = (ImageView)v.findViewById(R.id.lv_icon); 
			    holder.fav = (ImageView)v.findViewById(R.id.fav); 
			    // The listener is attached once per inflated row; the position it acts on comes
			    // from the tag, which is reset on every bind.
			    holder.fav.setOnClickListener(mClickListener);
			    ImageView frame = (ImageView)v.findViewById(R.id.frame);
			    frame.bringToFront();
	            v.setTag(holder);
	        } else {
	            holder = (ViewHolder) v.getTag();
	        }
        
	        
		 if ( position < (getCount()-1)) {
			 holder.update.setVisibility(View.GONE);
			 holder.tvName.setText(tv.name); 
			 
			 Channel c = AD.mainList.get(position);
	        String link = c.link;
	        	 
	        // The star state is looked up by link on every bind, so recycled rows never keep a
	        // stale star.
	        if ( !AD.isFav(link))
	        	holder.fav.setImageResource(R.drawable.qa_ic_star_empty);
	        else
	        	holder.fav.setImageResource(R.drawable.qa_ic_star_full);
	        holder.fav.setTag(position);
		 
	        
	        
			 imageDownloader.download(tv.icon,  holder.tvChannelImage);
		 } else {
			 // Each time the last row is bound, the update view is shown and Main.checkNewData is
			 // called.
			 holder.update.setVisibility(View.VISIBLE);
			 holder.update.bringToFront();
			 ((Main)mAct).checkNewData();
		 }
		
		return v;
	}
	
	

    
    /**
     * Toggles the favourite by link, then notifyDataSetChanged redraws every row so all stars
     * agree with AD.
     */
    View.OnClickListener mClickListener = new View.OnClickListener() {
        public void onClick(View v) {
        	ImageView star = (ImageView) v;
        	Integer pos = (Integer) v.getTag();
        	
        	Channel c = AD.mainList.get(pos);
			String name = c.name;
			String link = c.link;
        	 
	        if ( !AD.isFav(link)) {
	        	AD.addFav(name, link, c.icon);
	        	star.setImageResource(R.drawable.qa_ic_star_full);
	        	
	        } else {
	        	AD.removeFav( link );
	        	star.setImageResource(R.drawable.qa_ic_star_empty);
	        }
	        
	        notifyDataSetChanged();
        }
	};
    static   class ViewHolder {
		TextView      tvName; 
		ImageView     tvChannelImage;
		ImageView     fav;
		View          update;
    }
	/**
	 * Reassigned on every getView call, so it is only meaningful within that call.
	 */
	ViewHolder holder;
	ImageView thumb_image ; 
}

package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Stand-in for Vitamio's VideoView: the platform VideoView (Robolectric records its URI and play
 * state), showing its controller when touched, as the player does while it plays.
 */
public class VideoView extends android.widget.VideoView {
	private android.widget.MediaController controller;

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setMediaController(android.widget.MediaController controller) {
		super.setMediaController(controller);
		// The platform view attaches its controller once a media player exists; there is none here.
		controller.setMediaPlayer(this);
		controller.setAnchorView(this);
		this.controller = controller;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN && controller != null) controller.show();
		return true;
	}
}

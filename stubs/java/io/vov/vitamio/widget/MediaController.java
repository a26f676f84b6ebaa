package io.vov.vitamio.widget;

import android.content.Context;

/**
 * Stand-in for Vitamio's MediaController: the platform one, telling its listeners when it shows
 * and when it hides.
 */
public class MediaController extends android.widget.MediaController {
	public interface OnShownListener {
		void onShown();
	}

	public interface OnHiddenListener {
		void onHidden();
	}

	private OnShownListener shownListener;
	private OnHiddenListener hiddenListener;

	public MediaController(Context context) {
		super(context);
	}

	public void setOnShownListener(OnShownListener l) {
		shownListener = l;
	}

	public void setOnHiddenListener(OnHiddenListener l) {
		hiddenListener = l;
	}

	@Override
	public void show(int timeout) {
		boolean wasShowing = isShowing();
		super.show(timeout);
		if (!wasShowing && isShowing() && shownListener != null) shownListener.onShown();
	}

	@Override
	public void hide() {
		boolean wasShowing = isShowing();
		super.hide();
		if (wasShowing && hiddenListener != null) hiddenListener.onHidden();
	}
}

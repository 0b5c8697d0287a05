package com.zaltedor.android.util;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;

/**
 * A short exit animation played before switching screens.
 */
public class ActivitySwitcher {

	private static final int DURATION = 300;

	public interface AnimationFinishedListener {
		void onAnimationFinished();
	}

	/**
	 * Slides v out to the left by the screen width, then calls listener on the UI thread once
	 * the animation time has passed. The listener is called even when v is null.
	 */
	public static void animationOut(View v, WindowManager wm,
			final AnimationFinishedListener listener) {
		if (v != null) {
			TranslateAnimation animation = new TranslateAnimation(0,
					-wm.getDefaultDisplay().getWidth(), 0, 0);
			animation.setDuration(DURATION);
			animation.setFillAfter(true);
			v.startAnimation(animation);
		}
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				listener.onAnimationFinished();
			}
		}, DURATION);
	}
}

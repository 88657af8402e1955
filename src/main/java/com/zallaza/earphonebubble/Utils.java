/*
 * Shows and hides a single floating bubble window over other apps, built from the float_window
 * layout. All state is static. showWindow creates the window manager, layout params and inflated
 * views, removeWindow clears them, and isWindowShowing reports whether a manager is held. Position
 * comes from the screen size and the stored side and skew values, and the background from the
 * stored color. A tap launches the stored package and then removes the bubble, and a right-and-up
 * swipe removes it too. Constructing a Utils view also calls showWindow.
 */
package com.zallaza.earphonebubble;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class Utils extends LinearLayout {
	private static WindowManager windowManager = null;
	private static WindowManager.LayoutParams params = null;
	private static LinearLayout layout = null;
	static View view = null;

	/**
	 * Set to true 200 ms after a window is added and back to false on removal. While it is true,
	 * showWindow skips building params, inflating and the click listener.
	 */
	public static boolean showed = false;

	public Utils(Context context) {
		super(context);
		showWindow(context);
	}

	public Utils(Context context, AttributeSet attrs) {
		super(context, attrs);
		showWindow(context);
	}

	/**
	 * Raw screen coordinates of a touch: fwxs and fwys are taken at ACTION_DOWN, fwxe and fwye at
	 * the latest ACTION_MOVE. ACTION_UP compares the two pairs for the swipe test.
	 */
	static int fwxe = 0;
	static int fwye = 0;
	static int fwxs = 0;
	static int fwys = 0;

	@SuppressLint("RtlHardcoded")
	@TargetApi(Build.VERSION_CODES.O)
	public static void showWindow(final Context context) {
		if (!showed) {
			windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
			params = new WindowManager.LayoutParams();
			// TYPE_APPLICATION_OVERLAY exists from API 26 on, hence the TargetApi mark. The flags
			// keep the bubble from taking focus and let touches outside it reach the windows
			// beneath.
			params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
			params.format = PixelFormat.TRANSPARENT;
			params.width = WindowManager.LayoutParams.WRAP_CONTENT;
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
			// Measured from the screen's middle. For example, a 1920 px tall screen with skewY 0
			// gives y = 960 - 128 = 832, and a larger skewY moves the bubble up.
			params.y = (getScreenSize(context).heightPixels) / 2 - 128 - SharedPrfs.readInt(context, "skewY");
			// With lr true, width 1080 and skewX 0, x = 540 - 64 = 476, near the right edge. With
			// lr false, 1080 / -2 + 64 = -476 mirrors that on the left. In both cases a larger
			// skewX pulls the bubble toward the middle.
			if (SharedPrfs.readBool(context, "lr")) {
				params.x = (getScreenSize(context).widthPixels) / 2 - 64 - SharedPrfs.readInt(context, "skewX");
			} else {
				params.x = (getScreenSize(context).widthPixels) / -2 + 64 + SharedPrfs.readInt(context, "skewX");
			}
			params.horizontalMargin = 0.02f;
			// Inflation happens only while view is null; removeWindow nulls it, so the next show
			// inflates afresh.
			if (view == null)
				view = LayoutInflater.from(context).inflate(R.layout.float_window, layout);
			// This inner layout, not the inflated root, is what is added to and removed from the
			// window manager.
			layout = view.findViewById(R.id.layout_button);
			GradientDrawable fwBgCol = (GradientDrawable) view.findViewById(R.id.fwBgCol).getBackground();
			fwBgCol.setColor(SharedPrfs.readInt(context, "bblClr"));
			view.findViewById(R.id.fwButton).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The package is read at tap time, so a new choice applies without re-showing
					// the bubble. An app that is not installed has no launch intent and is skipped.
					// The bubble is removed 200 ms after the tap.
					Intent intent = context.getPackageManager().getLaunchIntentForPackage(SharedPrfs.readString(context, "pkg"));
					if (intent != null)
						context.startActivity(intent);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							removeWindow(context);
						}
					}, 200);
				}
			});
		}
		// The touch listener is set on every call, outside the showed check. It returns false,
		// leaving the event unconsumed so the click listener still fires on a tap.
		view.findViewById(R.id.fwButton).setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						PropertyValuesHolder pX = PropertyValuesHolder.ofFloat("scaleX", 1f, 0.8f);
						PropertyValuesHolder pY = PropertyValuesHolder.ofFloat("scaleY", 1f, 0.8f);
						ObjectAnimator.ofPropertyValuesHolder(view.findViewById(R.id.fwButton), pX, pY).setDuration(150).start();
						ObjectAnimator.ofPropertyValuesHolder(view.findViewById(R.id.fwBg), pX, pY).setDuration(150).start();
						ObjectAnimator.ofPropertyValuesHolder(view.findViewById(R.id.fwBgCol), pX, pY).setDuration(150).start();
						Utils.fwxs = (int) event.getRawX();
						Utils.fwys = (int) event.getRawY();
						break;
					case MotionEvent.ACTION_UP:
						PropertyValuesHolder pX1 = PropertyValuesHolder.ofFloat("scaleX", 0.8f, 1f);
						PropertyValuesHolder pY1 = PropertyValuesHolder.ofFloat("scaleY", 0.8f, 1f);
						ObjectAnimator.ofPropertyValuesHolder(view.findViewById(R.id.fwButton), pX1, pY1).setDuration(200).start();
						ObjectAnimator.ofPropertyValuesHolder(view.findViewById(R.id.fwBg), pX1, pY1).setDuration(200).start();
						ObjectAnimator.ofPropertyValuesHolder(view.findViewById(R.id.fwBgCol), pX1, pY1).setDuration(200).start();
						// a swipe of at least 50px right and up dismisses the bubble
						if (Utils.fwxe >= Utils.fwxs + 50 && Utils.fwys >= Utils.fwye + 50) {
							// For example, a touch down at (100, 500) with the last move at (160,
							// 440) passes both tests, since 160 >= 150 and 500 >= 490. The 200 ms
							// delay lets the release animation finish before the closing animation
							// starts.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									removeWindow(context);
								}
							}, 200);
						}
						break;
					case MotionEvent.ACTION_MOVE:
						Utils.fwxe = (int) event.getRawX();
						Utils.fwye = (int) event.getRawY();
						break;
				}
				return false;
			}
		});
		// Entry animation: each of the three layers grows from 70% scale and fades in over 150 ms
		// as the window is added.
		PropertyValuesHolder pX = PropertyValuesHolder.ofFloat("scaleX", 0.7f, 1f);
		PropertyValuesHolder pY = PropertyValuesHolder.ofFloat("scaleY", 0.7f, 1f);
		PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 0.0f, 1.0f);
		ObjectAnimator.ofPropertyValuesHolder(view.findViewById(R.id.fwButton), pX, pY , alpha).setDuration(150).start();
		ObjectAnimator.ofPropertyValuesHolder(view.findViewById(R.id.fwBg), pX, pY, alpha).setDuration(150).start();
		ObjectAnimator.ofPropertyValuesHolder(view.findViewById(R.id.fwBgCol), pX, pY, alpha).setDuration(150).start();
		windowManager.addView(layout, params);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				showed = true;
			}
		}, 200);
	}

	public static DisplayMetrics getScreenSize(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	/**
	 * Does nothing when no window manager is held. Otherwise it plays the reverse of the entry
	 * animation over 150 ms. After 200 ms it removes layout and clears the manager, the views and
	 * showed, so the next showWindow rebuilds everything.
	 */
	public static void removeWindow(final Context context) {
		if (windowManager != null) {
			PropertyValuesHolder pX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.7f);
			PropertyValuesHolder pY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.7f);
			PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.0f);
			ObjectAnimator.ofPropertyValuesHolder(view.findViewById(R.id.fwButton), pX, pY , alpha).setDuration(150).start();
			ObjectAnimator.ofPropertyValuesHolder(view.findViewById(R.id.fwBg), pX, pY, alpha).setDuration(150).start();
			ObjectAnimator.ofPropertyValuesHolder(view.findViewById(R.id.fwBgCol), pX, pY, alpha).setDuration(150).start();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// A tap and a swipe in one touch, or an unplug meanwhile, each ask for removal.
					if (windowManager == null)
						return;
					windowManager.removeViewImmediate(layout);
					windowManager = null;
					view = null;
					layout = null;
					showed = false;
				}
			}, 200);
		}
	}

	/**
	 * True from showWindow until the delayed removal runs, including the 200 ms while the bubble
	 * fades out.
	 */
	public static boolean isWindowShowing() {
		return windowManager != null;
	}
}

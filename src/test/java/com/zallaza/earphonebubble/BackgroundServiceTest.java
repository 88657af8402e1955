/*
 * Runs the app's bubble flow end to end under Robolectric. The settings activity's enable button
 * records a service start, and startService builds that service by hand from the recorded intent.
 * Earphone state is then sent as a sticky broadcast, and the main looper is idled so the service's
 * receiver reacts. Bubbles are found among the window manager's attached views by their root id,
 * and clock steps of 200 ms let the delayed removals finish.
 */
package com.zallaza.earphonebubble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class BackgroundServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set by startService so a test can destroy the same service instance later.
	 */
	private ServiceController<? extends Service> service;

	private Activity open() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Enables the bubble on the settings screen and creates the service that the button starts. */
	private void startService(Activity settings) throws Exception {
		settings.findViewById(R.id.appButtonEnable).performClick();
		// Robolectric only records a started service, so this takes the recorded intent and the
		// service is then created by hand.
		Intent started = shadowOf(app).getNextStartedService();
		// The class comes from the intent's component, so the test follows whichever service class
		// the button starts.
		Class<? extends Service> type = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
		// create() registers the receiver, and because the earphone broadcast is sticky, a state
		// sent before this point is delivered at once.
		service = Robolectric.buildService(type, started).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void plug(int state) {
		// Sticky, so a receiver registered afterwards still gets the latest state; the first test
		// plugs in before the service exists and relies on this.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A tap or swipe starts the removal 200 ms later, and that detaches the bubble 200 ms after. */
	private void waitRemoval() {
		// Each step advances the main looper's clock by 200 ms and runs what has come due, so the
		// second step covers the delay that the first step's work posts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	/** The bubbles on screen, apart from the settings screen's own window. */
	private List<View> bubbles() {
		// The shadow lists every attached window, including the activity's own, and it is copied
		// so that removeIf does not change the shadow's list.
		List<View> views = new ArrayList<>(((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews());
		views.removeIf(view -> view.getId() != R.id.layout_button);
		return views;
	}

	/** A touch on the 56 px button from (5, 55) to (x, y); raw and local coordinates are one here. */
	private void swipe(int x, int y) {
		long now = SystemClock.uptimeMillis();
		View button = bubbles().get(0).findViewById(R.id.fwButton);
		// Down, move and up all carry one timestamp, so only the distance between the points
		// decides whether the bubble takes the touch as a swipe.
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 55, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The stored package (QQ Music after the first start) as an installed app with a launcher activity. */
	private ComponentName registerPlayer() {
		ComponentName player = new ComponentName("com.tencent.qqmusic", "com.tencent.qqmusic.Main");
		// Both the activity and a MAIN/LAUNCHER filter are needed so that a launch intent for the
		// package resolves to this component.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(player);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(player, filter);
		return player;
	}

	@After
	public void removeBubble() {
		// Unplugs and waits out the removal so no bubble is left attached, and the last sticky
		// state is unplugged.
		plug(0);
		waitRemoval();
	}

	@Test
	public void earphonesInShowTheBubbleAndOutRemoveIt() throws Exception {
		plug(1);
		Activity settings = open();
		// Switches the bubble to the right side and saves offsets 20 and 30, which the position
		// checks at the next lines subtract.
		settings.findViewById(R.id.lrSwitch).performClick();
		((EditText) settings.findViewById(R.id.skewX)).setText("20");
		((EditText) settings.findViewById(R.id.skewY)).setText("30");
		settings.findViewById(R.id.skewSave).performClick();
		SharedPrfs.writeInt(app, "bblClr", 0xff336699);
		// Earphones already in when the service starts count.
		startService(settings);
		assertEquals(1, bubbles().size());
		View bubble = bubbles().get(0);
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) bubble.getLayoutParams();
		DisplayMetrics screen = app.getResources().getDisplayMetrics();
		assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params.type);
		// The expected position is half the screen, less a fixed amount, less the saved offset, so
		// the x check uses 20 and the y check uses 30.
		assertEquals(screen.widthPixels / 2 - 64 - 20, params.x);
		assertEquals(screen.heightPixels / 2 - 128 - 30, params.y);
		GradientDrawable fill = (GradientDrawable) bubble.findViewById(R.id.fwBgCol).getBackground();
		assertEquals(0xff336699, fill.getColor().getDefaultColor());
		// A second plug-in must not add another view, because the receiver checks isWindowShowing
		// first.
		plug(1);
		assertEquals(1, bubbles().size());
		plug(0);
		// An unplug leaves the bubble attached at first; one 200 ms step removes it, unlike a tap,
		// which needs the two steps of waitRemoval.
		assertEquals(1, bubbles().size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(0, bubbles().size());
	}

	@Test
	public void tapOpensTheChosenAppAndRemovesTheBubble() throws Exception {
		ComponentName player = registerPlayer();
		startService(open());
		plug(1);
		// A click on the bubble button starts the stored package's launcher activity, which
		// registerPlayer made resolvable.
		bubbles().get(0).findViewById(R.id.fwButton).performClick();
		assertEquals(player, shadowOf(app).getNextStartedActivity().getComponent());
		waitRemoval();
		assertEquals(0, bubbles().size());
	}

	@Test
	public void tapWithTheChosenAppMissingOpensNothingAndRemovesTheBubble() throws Exception {
		startService(open());
		plug(1);
		bubbles().get(0).findViewById(R.id.fwButton).performClick();
		// With no resolvable package nothing is started, yet the bubble is still removed.
		assertNull(shadowOf(app).getNextStartedActivity());
		waitRemoval();
		assertEquals(0, bubbles().size());
	}

	@Test
	public void swipeRightAndUpRemovesTheBubble() throws Exception {
		startService(open());
		plug(1);
		// From (5, 55) to (100, -10) is 95 px right and 65 px up, which is enough to remove the
		// bubble.
		swipe(100, -10);
		waitRemoval();
		assertEquals(0, bubbles().size());
	}

	@Test
	public void swipeShortOfFiftyPixelsUpKeepsTheBubble() throws Exception {
		startService(open());
		plug(1);
		// From (5, 55) to (100, 10) is only 45 px up, so the bubble stays.
		swipe(100, 10);
		waitRemoval();
		assertEquals(1, bubbles().size());
	}

	@Test
	public void swipeReleasedOnTheButtonIsAlsoATapAndRemovesTheBubbleOnce() throws Exception {
		registerPlayer();
		startService(open());
		plug(1);
		// The release point (55, 0) lies on the 56 px button, so the touch counts both as a swipe
		// of 55 px up and as a tap, yet the bubble is removed only once.
		swipe(55, 0);
		waitRemoval();
		assertEquals(0, bubbles().size());
	}

	@Test
	public void stoppingTheServiceRemovesTheBubble() throws Exception {
		startService(open());
		plug(1);
		// destroy() unregisters the receiver and removes the window, so the later plug-in finds no
		// receiver and shows nothing.
		service.destroy();
		waitRemoval();
		assertTrue(bubbles().isEmpty());
		plug(1);
		assertTrue(bubbles().isEmpty());
	}
}

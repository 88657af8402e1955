/*
 * Checks the settings activity against the values it stores through SharedPrfs. Each start()
 * builds a new MainActivity in the same application, so values written by one start are read by
 * the next. The tests cover the defaults on a first start, the stored choices kept on a start
 * while enabled, the enable button starting and stopping the service, offset saving, the side
 * toggle, the player menu, the colour picker, and the donate flow. Native graphics mode makes
 * bitmaps and colours come from real drawing code.
 */
package com.zallaza.earphonebubble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private Activity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** A start after the first one, with the bubble enabled by its button. */
	private Activity startEnabled() {
		// The second start happens while the bubble is enabled, the case in which stored choices
		// are kept and shown.
		start().findViewById(R.id.appButtonEnable).performClick();
		return start();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void firstStartStoresDefaultsAndShowsThem() {
		Activity activity = start();
		// A first start stores these defaults: disabled, left side, opaque black and the default
		// player package.
		assertFalse(SharedPrfs.readBool(app, "enabled"));
		assertFalse(SharedPrfs.readBool(app, "lr"));
		assertEquals(0xff000000, SharedPrfs.readInt(app, "bblClr"));
		assertEquals("com.tencent.qqmusic", SharedPrfs.readString(app, "pkg"));
		assertEquals("0", text(activity, R.id.skewX));
		assertEquals(app.getString(R.string.main_button_disabled), text(activity, R.id.appButtonEnable));
		assertEquals(app.getString(R.string.main_button_l), text(activity, R.id.lrSwitch));
		assertEquals(app.getString(R.string.main_menu_qm), text(activity, R.id.spinner));
		assertEquals(app.getString(R.string.main_toast_p), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void startWhileEnabledKeepsAndShowsStoredChoices() {
		// Enables first so that the values written next survive the following start, which must
		// show them instead of the defaults.
		start().findViewById(R.id.appButtonEnable).performClick();
		SharedPrfs.writeBool(app, "lr", true);
		SharedPrfs.writeInt(app, "bblClr", 0x80ff0000);
		SharedPrfs.writeString(app, "pkg", "cn.kuwo.player");
		SharedPrfs.writeInt(app, "skewY", -12);
		Activity activity = start();
		assertEquals("-12", text(activity, R.id.skewY));
		assertEquals(app.getString(R.string.main_button_enabled), text(activity, R.id.appButtonEnable));
		assertEquals(app.getString(R.string.main_button_r), text(activity, R.id.lrSwitch));
		assertEquals(app.getString(R.string.main_menu_kw), text(activity, R.id.spinner));
		// The preview's text colour carries the stored colour, alpha included, so 0x80ff0000 comes
		// back unchanged.
		assertEquals(0x80ff0000, ((TextView) activity.findViewById(R.id.bbcPrev)).getCurrentTextColor());
		assertEquals("cn.kuwo.player", SharedPrfs.readString(app, "pkg"));
	}

	@Test
	public void enableButtonStartsThenStopsTheService() {
		Activity activity = start();
		ComponentName service = new ComponentName(app, BackgroundService.class);
		activity.findViewById(R.id.appButtonEnable).performClick();
		assertTrue(SharedPrfs.readBool(app, "enabled"));
		assertEquals(app.getString(R.string.main_button_enabled), text(activity, R.id.appButtonEnable));
		// getNextStartedService and getNextStoppedService each pop the intent that the matching
		// click recorded.
		assertEquals(service, shadowOf(app).getNextStartedService().getComponent());
		activity.findViewById(R.id.appButtonEnable).performClick();
		assertFalse(SharedPrfs.readBool(app, "enabled"));
		assertEquals(app.getString(R.string.main_button_disabled), text(activity, R.id.appButtonEnable));
		assertEquals(service, shadowOf(app).getNextStoppedService().getComponent());
	}

	@Test
	public void saveStoresBothOffsets() {
		Activity activity = start();
		((EditText) activity.findViewById(R.id.skewX)).setText("15");
		((EditText) activity.findViewById(R.id.skewY)).setText("-20");
		activity.findViewById(R.id.skewSave).performClick();
		assertEquals(15, SharedPrfs.readInt(app, "skewX"));
		assertEquals(-20, SharedPrfs.readInt(app, "skewY"));
	}

	@Test
	public void saveWithANonIntegerYStoresXAndDoesNotCrash() {
		Activity activity = start();
		((EditText) activity.findViewById(R.id.skewX)).setText("7");
		((EditText) activity.findViewById(R.id.skewY)).setText("up");
		activity.findViewById(R.id.skewSave).performClick();
		assertEquals(7, SharedPrfs.readInt(app, "skewX"));
		// The text "up" is not an integer, yet X is still stored, Y keeps its earlier value 0, and
		// no exception escapes the click.
		assertEquals(0, SharedPrfs.readInt(app, "skewY"));
	}

	@Test
	public void sideButtonSwitchesRightAndBack() {
		Activity activity = start();
		activity.findViewById(R.id.lrSwitch).performClick();
		assertTrue(SharedPrfs.readBool(app, "lr"));
		assertEquals(app.getString(R.string.main_button_r), text(activity, R.id.lrSwitch));
		activity.findViewById(R.id.lrSwitch).performClick();
		assertFalse(SharedPrfs.readBool(app, "lr"));
		assertEquals(app.getString(R.string.main_button_l), text(activity, R.id.lrSwitch));
	}

	@Test
	public void menuChoiceIsStoredAndShownAtTheNextStart() {
		Activity activity = startEnabled();
		activity.findViewById(R.id.spinner).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		assertEquals(5, popup.getMenu().size());
		// performIdentifierAction handles the item just as a user's choice would, which stores the
		// package and relabels the spinner.
		popup.getMenu().performIdentifierAction(R.id.menu_nm, 0);
		assertEquals("com.netease.cloudmusic", SharedPrfs.readString(app, "pkg"));
		assertEquals(app.getString(R.string.main_menu_nm), text(activity, R.id.spinner));
		// A further start shows the stored choice, which shows that it was read back.
		assertEquals(app.getString(R.string.main_menu_nm), text(start(), R.id.spinner));
	}

	@Test
	public void colourPickerStartsFromThePreviewAndStoresEachChoice() {
		start().findViewById(R.id.appButtonEnable).performClick();
		SharedPrfs.writeInt(app, "bblClr", 0x80ff0000);
		Activity activity = start();
		activity.findViewById(R.id.clrPkrBtn).performClick();
		// The dialog was created from the stored colour 0x80ff0000, so the alpha bar starts at
		// 0x80 and the red bar at 0xff.
		ColorPickerDialog dialog = (ColorPickerDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(app.getString(R.string.main_button_clrpkr), shadowOf(dialog).getTitle());
		List<SeekBar> bars = new ArrayList<>();
		collect(dialog.getWindow().getDecorView(), bars);
		assertEquals(4, bars.size());
		assertEquals(0x80, bars.get(0).getProgress());
		assertEquals(0xff, bars.get(1).getProgress());
		TextView preview = activity.findViewById(R.id.bbcPrev);
		// The bars are ordered alpha, red, green, blue, so setting bar 3 to 0x40 gives argb(0x80,
		// 0xff, 0x00, 0x40) = 0x80ff0040.
		bars.get(3).setProgress(0x40);
		assertEquals(0x80ff0040, preview.getCurrentTextColor());
		// setProgress from code fires onProgressChanged as well, and the dialog ignores fromUser,
		// so each change reaches the preview and the store at once.
		assertEquals(0x80ff0040, SharedPrfs.readInt(app, "bblClr"));
		bars.get(0).setProgress(0xff);
		assertEquals(0xffff0040, preview.getCurrentTextColor());
		assertEquals(0xffff0040, SharedPrfs.readInt(app, "bblClr"));
	}

	/**
	 * Walks the tree depth first, so the bars come out in the order the dialog added them.
	 */
	private static void collect(View view, List<SeekBar> bars) {
		if (view instanceof SeekBar) {
			bars.add((SeekBar) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), bars);
			}
		}
	}

	@Test
	public void donateSavesTheQrCodeThenOpensWeChat() throws Exception {
		ComponentName weChat = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
		// Registers a launcher activity for the package that the donate button opens, so the open
		// can resolve.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(weChat);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(weChat, filter);
		Activity activity = start();
		activity.findViewById(R.id.donate).performClick();
		// The image is saved under a folder in external storage, and exactly one JPEG file is
		// expected there.
		File[] saved = new File(Environment.getExternalStorageDirectory(), "Boohee").listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().endsWith(".jpg"));
		byte[] head = new byte[2];
		try (FileInputStream in = new FileInputStream(saved[0])) {
			assertEquals(2, in.read(head));
		}
		// The two bytes are masked with 0xff before combining, because Java bytes are signed, so
		// 0xff,0xd8 read as -1,-40 become 255,216 and then 0xffd8.
		assertEquals(0xffd8, (head[0] & 0xff) << 8 | head[1] & 0xff);
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(app.getContentResolver()).getInsertStatements().get(0).getUri());
		// After saving, a media scanner broadcast is sent for the file's own URI, so the new image
		// gets indexed.
		Intent scan = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("android.intent.action.MEDIA_SCANNER_SCAN_FILE", scan.getAction());
		assertEquals(Uri.fromFile(saved[0]), scan.getData());
		// The app is opened with ACTION_VIEW and a boolean extra that the test expects to be true.
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(weChat, opened.getComponent());
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertTrue(opened.getBooleanExtra("LauncherUI.From.Scaner.Shortcut", false));
	}

	@Test
	public void donateStillSavesWhenWeChatIsMissing() {
		// With no such app installed the file is still saved, and no activity start is recorded.
		Activity activity = start();
		activity.findViewById(R.id.donate).performClick();
		assertEquals(1, new File(Environment.getExternalStorageDirectory(), "Boohee").listFiles().length);
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}

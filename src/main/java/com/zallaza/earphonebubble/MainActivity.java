/*
 * Settings screen for the floating bubble. onCreate fills the widgets from the SharedPrfs store
 * and seeds defaults on first run. The click and menu handlers write each change straight back to
 * that store. Utils reads the same keys (enabled, lr, skewX, skewY, bblClr, pkg) when it builds
 * and places the bubble, so most edits take effect the next time the bubble is shown. The package
 * is the exception: it is read on each tap. The enable button also starts or stops
 * BackgroundService.
 */
package com.zallaza.earphonebubble;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class MainActivity extends Activity implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
	/**
	 * The activity itself, kept in a field so the anonymous color listener and the donate branch
	 * can pass it as a Context.
	 */
	Context context;
	/**
	 * Holds the most recently opened color picker; each click on the picker button replaces it
	 * with a new dialog.
	 */
	private ColorPickerDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// The layout must be set before any findViewById below. The skew fields show 0 when
		// nothing is stored, because readInt defaults to 0.
		setContentView(R.layout.activity_main);
		((EditText) findViewById(R.id.skewX)).setText("" + SharedPrfs.readInt(this, "skewX"));
		((EditText) findViewById(R.id.skewY)).setText("" + SharedPrfs.readInt(this, "skewY"));
		// On first launch nothing is stored, so the package reads null and the off state, left
		// side, opaque black color and the default package are seeded. Later starts keep the
		// stored choices, whether enabled or not.
		if (SharedPrfs.readBool(this, "enabled")) {
			((Button) findViewById(R.id.appButtonEnable)).setText(getString(R.string.main_button_enabled));
		} else {
			((Button) findViewById(R.id.appButtonEnable)).setText(getString(R.string.main_button_disabled));
		}
		if (SharedPrfs.readString(this, "pkg") == null) {
			SharedPrfs.writeBool(this, "enabled", false);
			SharedPrfs.writeBool(this, "lr", false);
			SharedPrfs.writeInt(this, "bblClr", Color.BLACK);
			SharedPrfs.writeString(this, "pkg", "com.tencent.qqmusic");
		}
		((TextView) findViewById(R.id.bbcPrev)).setTextColor(SharedPrfs.readInt(this, "bblClr"));
		if (SharedPrfs.readBool(this, "lr")) {
			((Button) findViewById(R.id.lrSwitch)).setText(getString(R.string.main_button_r));
		} else {
			((Button) findViewById(R.id.lrSwitch)).setText(getString(R.string.main_button_l));
		}
		// This switch runs after the seeding above, so pkg is not null here. A stored name outside
		// these five cases leaves the button with the label the layout gives it.
		switch (SharedPrfs.readString(this, "pkg")) {
			case "com.tencent.qqmusic":
				((Button) findViewById(R.id.spinner)).setText(getResources().getString(R.string.main_menu_qm));
				break;
			case "com.netease.cloudmusic":
				((Button) findViewById(R.id.spinner)).setText(getResources().getString(R.string.main_menu_nm));
				break;
			case "com.kugou.android":
				((Button) findViewById(R.id.spinner)).setText(getResources().getString(R.string.main_menu_kg));
				break;
			case "com.ximalaya.ting.android":
				((Button) findViewById(R.id.spinner)).setText(getResources().getString(R.string.main_menu_xm));
				break;
			case "cn.kuwo.player":
				((Button) findViewById(R.id.spinner)).setText(getResources().getString(R.string.main_menu_kw));
				break;
		}
		// Shown on every onCreate, not only on the first launch.
		Toast.makeText(this, R.string.main_toast_p, Toast.LENGTH_LONG).show();
	}

	/**
	 * Writes bmp as a full-quality JPEG, named by the current time in milliseconds, into a fixed
	 * folder on external storage. It then registers that path with the media store and broadcasts
	 * a scan request for the file. Write and insert errors are only printed, so the later steps
	 * still run even when the file was not written.
	 */
	public static void saveImageToGallery(Context context, Bitmap bmp) {
		// 首先保存图片
		File appDir = new File(Environment.getExternalStorageDirectory(), "Boohee");
		if (!appDir.exists()) {
			// mkdir creates only the last directory level, and its result is not checked.
			appDir.mkdir();
		}
		String fileName = System.currentTimeMillis() + ".jpg";
		File file = new File(appDir, fileName);
		try {
			FileOutputStream fos = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// 其次把文件插入到系统图库
		try {
			// The media store reads the image from the path just written. A missing file throws
			// FileNotFoundException, which is printed and does not stop the broadcast below.
			MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), fileName, null);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// 最后通知图库更新
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id; ids without a case are ignored.
		switch (v.getId()) {
			case R.id.appButtonEnable:
				Intent service = new Intent(this, BackgroundService.class);
				// The stored flag, not the button label, decides which way the toggle goes. Each
				// branch changes the label, the flag and the service together so the three stay in
				// step.
				if (SharedPrfs.readBool(this, "enabled")) {
					((Button) findViewById(R.id.appButtonEnable)).setText(getString(R.string.main_button_disabled));
					SharedPrfs.writeBool(this, "enabled", false);
					stopService(service);
				} else {
					((Button) findViewById(R.id.appButtonEnable)).setText(getString(R.string.main_button_enabled));
					SharedPrfs.writeBool(this, "enabled", true);
					startService(service);
				}
				break;
			case R.id.skewSave:
				// A field that is empty or not an integer makes parseInt throw, which is caught and
				// printed. If X fails nothing is saved; if only Y fails, X is already saved.
				try {
					SharedPrfs.writeInt(this, "skewX", Integer.parseInt(((EditText) findViewById(R.id.skewX)).getText().toString()));
					SharedPrfs.writeInt(this, "skewY", Integer.parseInt(((EditText) findViewById(R.id.skewY)).getText().toString()));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				break;
			case R.id.lrSwitch:
				// false stands for the left side; Utils places the bubble near the right edge when
				// this flag is true.
				if (SharedPrfs.readBool(this, "lr")) {
					((Button) findViewById(R.id.lrSwitch)).setText(getString(R.string.main_button_l));
					SharedPrfs.writeBool(this, "lr", false);
				} else {
					((Button) findViewById(R.id.lrSwitch)).setText(getString(R.string.main_button_r));
					SharedPrfs.writeBool(this, "lr", true);
				}
				break;
			case R.id.spinner:
				// The popup is anchored to the clicked button and reports the chosen item to
				// onMenuItemClick.
				PopupMenu pm = new PopupMenu(this, v);
				pm.getMenuInflater().inflate(R.menu.launch_menu, pm.getMenu());
				pm.setOnMenuItemClickListener(this);
				pm.show();
				break;
			case R.id.donate:
				// The reward image is saved to the gallery first, then the fixed package is
				// launched. If that package is not installed, getLaunchIntentForPackage returns
				// null. The NullPointerException on the next line is then caught by the broad
				// catch and printed.
				saveImageToGallery(context, BitmapFactory.decodeResource(getResources(), R.drawable.mm_reward_qrcode));
				try {
					Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
					intent.putExtra("LauncherUI.From.Scaner.Shortcut", true);
					intent.setAction(Intent.ACTION_VIEW);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.clrPkrBtn:
				// The dialog starts from the preview's current text color, which onCreate sets
				// from "bblClr". Each chosen color is saved at once and used
				// for the bubble background the next time it is shown.
				dialog = new ColorPickerDialog(context,
						((TextView) findViewById(R.id.bbcPrev)).getTextColors().getDefaultColor(),
						getResources().getString(R.string.main_button_clrpkr), new ColorPickerDialog.OnColorChangedListener() {
					@Override
					public void colorChanged(int color) {
						((TextView) findViewById(R.id.bbcPrev)).setTextColor(color);
						SharedPrfs.writeInt(context, "bblClr", color);
					}
				});
				dialog.show();
				break;
		}
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Each item stores its package under pkg and relabels the button with the same string
		// onCreate picks for that package, so the two switches must list the same pairs. Returning
		// false reports the click as not consumed.
		switch (item.getItemId()) {
			case R.id.menu_qm:
				SharedPrfs.writeString(this, "pkg", "com.tencent.qqmusic");
				((Button) findViewById(R.id.spinner)).setText(getResources().getString(R.string.main_menu_qm));
				break;
			case R.id.menu_nm:
				SharedPrfs.writeString(this, "pkg", "com.netease.cloudmusic");
				((Button) findViewById(R.id.spinner)).setText(getResources().getString(R.string.main_menu_nm));
				break;
			case R.id.menu_kg:
				SharedPrfs.writeString(this, "pkg", "com.kugou.android");
				((Button) findViewById(R.id.spinner)).setText(getResources().getString(R.string.main_menu_kg));
				break;
			case R.id.menu_xm:
				SharedPrfs.writeString(this, "pkg", "com.ximalaya.ting.android");
				((Button) findViewById(R.id.spinner)).setText(getResources().getString(R.string.main_menu_xm));
				break;
			case R.id.menu_kw:
				SharedPrfs.writeString(this, "pkg", "cn.kuwo.player");
				((Button) findViewById(R.id.spinner)).setText(getResources().getString(R.string.main_menu_kw));
				break;
		}
		return false;
	}
}

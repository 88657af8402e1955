/*
 * Static helpers for typed values in one private preference file, shared by the settings screen
 * and the bubble. Missing keys read as null, false or 0. Writes use apply, so reads see a new
 * value at once while the disk write runs in the background.
 */
package com.zallaza.earphonebubble;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class SharedPrfs {

	/**
	 * The file is looked up by name on each call; the platform returns one shared instance per
	 * name, so every helper sees the others' writes.
	 */
	public static SharedPreferences share(Context context) {
		return context.getSharedPreferences("share", Context.MODE_PRIVATE);
	}

	public static String readString(Context context, String key) {
		return share(context).getString(key, null);
	}

	@SuppressLint("CommitPrefEdits")
	public static void writeString(Context context, String key, String value) {
		Editor editor = share(context).edit();
		editor.putString(key, value);
		editor.apply();
	}

	public static boolean readBool(Context context, String key) {
		return share(context).getBoolean(key, false);
	}

	@SuppressLint("CommitPrefEdits")
	public static void writeBool(Context context, String key, boolean value) {
		Editor editor = share(context).edit();
		editor.putBoolean(key, value);
		editor.apply();
	}


	public static int readInt(Context context, String key) {
		return share(context).getInt(key, 0);
	}

	@SuppressLint("CommitPrefEdits")
	public static void writeInt(Context context, String key, int value) {
		Editor editor = share(context).edit();
		editor.putInt(key, value);
		editor.apply();
	}
}

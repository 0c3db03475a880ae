/*
 * Static helpers a screen or other context calls to read its own version name, open another screen
 * with a fade, check whether a network is connected, open Wi-Fi settings, and pass text to mail,
 * share or the clipboard. Each method works only on the context it is given and keeps no state.
 * When the caller is an Activity, gotoActivity and gotoActivityForResult both go through
 * setOverridePendingTransition, so those screen changes fade the same way.
 */
package com.selderio.core.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

/**
 * @category Screen navigation, network state and sharing helpers
 *
 */
public class BaseAppUtils {

	/**
	 * The manifest's versionName, or "" if the package can't be read.
	 */
	public static String getCurrentVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// A missing package gives an empty name instead of an exception, so callers can show
			// the result without a check.
			return "";
		}
	}

	public static void setOverridePendingTransition(Activity activity) {
		activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	public static void gotoActivity(Context context, Class<?> act) {
		Intent intent = new Intent(context, act);
		// A context that is not an Activity has no task of its own to add the screen to, so it
		// needs FLAG_ACTIVITY_NEW_TASK. It also gets no fade, because only an Activity can
		// override its transition.
		if (context instanceof Activity) {
			context.startActivity(intent);
			// The override has to come right after startActivity, since it applies to the
			// transition just requested.
			setOverridePendingTransition((Activity) context);
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	public static void gotoActivityForResult(Activity activity, Class<?> act, int requestCode) {
		activity.startActivityForResult(new Intent(activity, act), requestCode);
		setOverridePendingTransition(activity);
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// No active network gives null, which counts as offline, and a network that exists but is
		// not connected also gives false.
		return networkInfo != null && networkInfo.isConnected();
	}

	public static void gotoWifiSetting(Activity activity) {
		activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
	}

	/**
	 * Offers the mail apps (mailto: only) with the addresses, subject and body filled in.
	 */
	public static void chooseMail(Context context, String[] emails, String title, String subject, String body) {
		// The bare mailto: data limits the chooser to apps that handle mail, and the addresses
		// travel as an extra, so the URI itself carries none.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_EMAIL, emails);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		context.startActivity(Intent.createChooser(intent, title));
	}

	public static void sendTextSharingIntent(Activity activity, String title, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		activity.startActivity(Intent.createChooser(intent, title));
	}

	/**
	 * Puts text on the clipboard and shows message as a toast.
	 */
	public static void copyToClipboard(Context context, String message, String text) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// The message is used twice: as the clip's label and as the toast text.
		clipboard.setPrimaryClip(ClipData.newPlainText(message, text));
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}

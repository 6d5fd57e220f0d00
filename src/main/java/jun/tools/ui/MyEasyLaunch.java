/*
 * Wraps the platform's dialog, toast and activity-launch calls in static helpers that each take
 * the Context to show or start from. None of them keeps state, so pages can call them in any
 * order.
 */
package jun.tools.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * One-line launchers for the messages, browser, share chooser and mail composer that pages use.
 */
public class MyEasyLaunch {

	public static void showSimpleMsg(Context context, String msg) {
		// The null listener means the OK button only closes the dialog.
		new AlertDialog.Builder(context).setMessage(msg).setPositiveButton("OK", null).create().show();
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	public static void openExtendWeb(Context context, String url) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public static void shareOn(Context context, String subject, String content) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, content);
		// The chooser makes the system list every app that accepts a plain-text send, instead of
		// going straight to a default app.
		context.startActivity(Intent.createChooser(intent, "Share via"));
	}

	public static void sendOnMail(Context context, String address) {
		// ACTION_SENDTO with a mailto URI leaves only mail apps to handle it, with the address
		// already filled in.
		context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address)));
	}
}

/*
 * Reports a throwable by starting this activity with the throwable and an ask flag in the intent
 * extras. onCreate reads both back and either opens an email chooser at once or first shows a
 * yes/no dialog whose Yes button takes the same email path. The email body joins the formatted
 * throwable with a logcat dump filtered to the app's tag and runtime errors. Sending the email and
 * pressing No both finish the activity.
 */
package com.elvito.wallswitch.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.elvito.wallswitch.Globals;
import com.elvito.wallswitch.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

// TODO: break the part that asks to send email and the part that sends the email into separate factories
//       and combine with other classes that deal with the same issues.
public class ExceptionHandler extends Activity {
	public static final String EXCEPTION_KEY = "Exception";
	/**
	 * When this extra is absent, onCreate defaults it to true, so the dialog is shown unless a
	 * caller opts out.
	 */
	public static final String ASK_KEY = "AskSendEmail";

	private static final String EMAIL_FORMAT = "Exception: %s \n\n Log: %s";
	/**
	 * Logcat filter spec: error lines from AndroidRuntime, every level for the given tag, and *:S
	 * silences all other tags.
	 */
	private static final String LOGCAT_STR = "AndroidRuntime:E %s:V *:S";

	/**
	 * Starts this activity to report the exception, asking the user before sending the email.
	 */
	public static void handleException(Context context, Throwable e) {
		handleException(context, e, true);
	}

	/**
	 * Starts this activity to report the exception.
	 */
	public static void handleException(Context context, Throwable e, boolean askSendEmail) {
		try {
			Intent intent = new Intent(context, ExceptionHandler.class);
			// The context may be a service or application context, and starting an activity from
			// outside an activity requires a new task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(ASK_KEY, askSendEmail);
			// A Throwable is Serializable, so it travels as a serializable extra and is cast back
			// in onCreate.
			intent.putExtra(EXCEPTION_KEY, e);
			context.startActivity(intent);
		}
		catch (Exception ex) {
			// A failure to launch is only logged, so reporting an exception never throws back into
			// the caller.
			Log.e(Globals.LOGGING_TAG, ExceptionFormatter.formatException(ex));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			final Throwable t = (Throwable) getIntent().getSerializableExtra(EXCEPTION_KEY);
			final boolean askSendEmail = getIntent().getBooleanExtra(ASK_KEY, true);

			if (!askSendEmail)
				sendExceptionEmail(t);
			else
				askSendEmail(t);
		}
		catch (Exception ex) {
			Log.e(Globals.LOGGING_TAG, ExceptionFormatter.formatException(ex));
		}
	}

	private void sendExceptionEmail(Throwable t) {
		final String mailBody = String.format(EMAIL_FORMAT, ExceptionFormatter.formatException(t),
				getLogEntries(Globals.LOGGING_TAG));

		final Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.exception_email_subject));
		emailIntent.putExtra(Intent.EXTRA_TEXT, mailBody);
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { getString(R.string.exception_email_address) });

		emailIntent.setType("plain/text");

		startActivity(Intent.createChooser(emailIntent, null));

		// Finishes right after handing off to the chooser, so this activity does not remain on the
		// back stack.
		finish();
	}

	private void askSendEmail(final Throwable t) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
		alertDialog.setTitle(R.string.exception_ask_dialogtitle);
		alertDialog.setMessage(R.string.exception_ask_dialogtext);

		alertDialog.setCancelable(true);

		alertDialog.setPositiveButton(R.string.exception_ask_btnYes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				sendExceptionEmail(t);
			}
		});

		alertDialog.setNegativeButton(R.string.exception_ask_btnNo, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});

		alertDialog.create().show();
	}

	private static String getLogEntries(String logTag) {
		Process logcatProc = null;
		BufferedReader reader = null;
		try {
			// -d dumps the current buffer and exits, so readLine reaches end of stream; -v time
			// prefixes each line with its timestamp.
			logcatProc = Runtime.getRuntime().exec(
					new String[] { "logcat", "-d", "-v", "time", "-s", String.format(LOGCAT_STR, logTag) });
			reader = new BufferedReader(new InputStreamReader(logcatProc.getInputStream()));

			StringBuilder log = new StringBuilder();
			String line;
			String separator = System.getProperty("line.separator");

			while ((line = reader.readLine()) != null) {
				log.append(line);
				log.append(separator);
			}

			return log.toString();
		}
		catch (IOException ex) {
			Log.w(Globals.LOGGING_TAG, ExceptionFormatter.formatException(ex));
		}
		finally {
			if (reader != null) {
				try {
					reader.close();
				}
				catch (IOException ex) {
					Log.w(Globals.LOGGING_TAG, ExceptionFormatter.formatException(ex));
				}
			}
		}

		// Reached only after an IOException; the null is formatted by String.format as the text
		// "null" in the email body.
		return null;
	}
}

/*
 * Drives the crash-report flow: handleException on the application makes the app request an
 * activity, and Host.startNext builds that ExceptionHandler from the recorded intent. The tests
 * then answer its question dialog or, with the extra false argument, expect no dialog at all. A
 * yes or no answer must finish the activity, and only a yes may start anything.
 */
package com.elvito.wallswitch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.elvito.wallswitch.common.ExceptionHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ExceptionHandlerTest {
	@Test
	public void yesSendsTheReportByEmail() {
		ExceptionHandler.handleException(Host.app(), new IllegalStateException("boom"));
		ExceptionHandler handler = Host.startNext(ExceptionHandler.class);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(handler.getString(R.string.exception_ask_dialogtitle), shadowOf(ask).getTitle());

		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs whatever the click posted before the outcome is checked.
		Host.idle();

		assertEmailSent(handler);
	}

	@Test
	public void noClosesWithoutEmail() {
		ExceptionHandler.handleException(Host.app(), new IllegalStateException("boom"));
		ExceptionHandler handler = Host.startNext(ExceptionHandler.class);

		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.idle();

		assertTrue(handler.isFinishing());
		// Declining must leave no started activity behind, so no email is offered.
		assertNull(shadowOf(handler).getNextStartedActivity());
	}

	@Test
	public void withoutAskingTheEmailOpensAtOnce() {
		ExceptionHandler.handleException(Host.app(), new IllegalStateException("boom"), false);
		ExceptionHandler handler = Host.startNext(ExceptionHandler.class);

		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEmailSent(handler);
	}

	private static void assertEmailSent(ExceptionHandler handler) {
		// The send intent is expected inside a chooser, so it is read back from the chooser's
		// EXTRA_INTENT.
		Intent chooser = shadowOf(handler).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals(handler.getString(R.string.exception_email_subject), email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertArrayEquals(new String[] { handler.getString(R.string.exception_email_address) },
				email.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// Only the start of the body is fixed: a label, then the throwable's toString, here
		// "java.lang.IllegalStateException: boom". The rest of the body, such as the stack trace,
		// is not checked.
		assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).startsWith("Exception: java.lang.IllegalStateException: boom"));
		assertTrue(handler.isFinishing());
	}
}

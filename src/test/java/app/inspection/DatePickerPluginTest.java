/*
 * Checks that DatePickerPlugin reports both outcomes of its dialog to the given handler. A
 * confirmed pick arrives as a message whose what is the code passed to showPicker and whose obj is
 * the date text. A cancel arrives with its own code and a fixed label.
 */
package app.inspection;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DatePickerPluginTest {

	@Test
	public void pickedDateAndClearReachTheHandler() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<Message> received = new ArrayList<Message>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Message.obtain copies the message, because the original is recycled after
				// handleMessage returns.
				received.add(Message.obtain(msg));
			}
		};

		new DatePickerPlugin(activity).showPicker(handler, 7);
		// Idling the main looper runs the queued work that shows the dialog, so the latest dialog
		// is the one just opened.
		shadowOf(Looper.getMainLooper()).idle();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// updateDate takes a zero-based month, so month 0 comes back as 01 in the message text.
		dialog.updateDate(2027, 0, 5);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		new DatePickerPlugin(activity).showPicker(handler, 8);
		shadowOf(Looper.getMainLooper()).idle();
		((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(2, received.size());
		assertEquals(7, received.get(0).what);
		assertEquals("2027-01-05", received.get(0).obj);
		assertEquals(8, received.get(1).what);
		// Cancel sends the label text instead of a date.
		assertEquals("Due Date", received.get(1).obj);
	}
}

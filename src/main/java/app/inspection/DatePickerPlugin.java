/*
 * Shows a date (or time) picker dialog on the UI thread and reports the choice back through a
 * Handler. showPicker stores the handler and message code, then launchPicker builds the dialog
 * inside a Runnable posted with runOnUiThread. The listeners read handler and messageWhat when the
 * user acts, not when the dialog opens, so a later showPicker call redirects replies from a dialog
 * already on screen. Each reply is a Message with what set to messageWhat and a String as obj.
 */
package app.inspection;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public final class DatePickerPlugin {

	private Activity activity;
	public Handler handler;
    private final String tag = "DatePickerPlugin";

    public int messageWhat = -1;

	public DatePickerPlugin(Activity myActivity) {
        this.activity = myActivity;
	}

    /**
     * Returns launchPicker's result; with the current mode that is true as soon as the dialog has
     * been posted, before the user picks anything.
     */
    public final boolean showPicker(Handler msgHandler, int what) {

        boolean retval = true;
        this.handler = msgHandler;
        this.messageWhat = what;
        retval = this.launchPicker();

        return retval;
    }

    /*
	 Launch the Picker (Date or Time) depending on the mode.
	 */
	private synchronized boolean launchPicker() {
		int mYear, mMonth, mDay, mHour, mMinute; 
		// Dialogs open on the current date and time in the default time zone; Calendar.MONTH is
		// zero-based, the same as DatePickerDialog expects.
		Calendar c = Calendar.getInstance();
        Context mContext = this.activity;

		mYear = c.get(Calendar.YEAR);
	    mMonth = c.get(Calendar.MONTH);
	    mDay = c.get(Calendar.DAY_OF_MONTH);
		
	    mHour = c.get(Calendar.HOUR_OF_DAY);
	    mMinute = c.get(Calendar.MINUTE);
        // Fixed to date, so the date branch runs; the time branch and the false return apply only
        // if this value changes.
        final String mode = "date";

        Runnable runnable;

	    // Determine which type of picker to display: time or date?
	    if (mode.equalsIgnoreCase("time")) {
	        runnable = new Runnable() {
                @Override
                public void run() {
                    DatePickerPlugin.TimeSetListener timeSetListener = new DatePickerPlugin.TimeSetListener();
                    new TimePickerDialog(mContext, timeSetListener, mHour, mMinute, true).show();
                }
            };
	    } else if (mode.equalsIgnoreCase("date")) {
	        runnable = new Runnable() {
                @Override
                public void run() {
                    DatePickerPlugin.DateSetListener dateSetListener = new DatePickerPlugin.DateSetListener();
                    DatePickerDialog dialog = new DatePickerDialog(mContext, dateSetListener, mYear, mMonth, mDay);

                    // The negative button is relabelled Clear and sends the literal "Due Date" as
                    // obj instead of a formatted date.
                    dialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, "Clear", new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                            if (which == DatePickerDialog.BUTTON_NEGATIVE) {
                                JSONObject componentsJson = new JSONObject();
                                try {
                                    componentsJson.put ("Data",0);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                Message msg = new Message();
                                msg.what = messageWhat;
                                msg.obj = "Due Date";
                                handler.sendMessage(msg);
                                dialog.dismiss();
                            }
                        }
                    });
                    dialog.show();
                }

            };
		} else {
	        return false;
	    }
	    // Dialogs must be created on the UI thread, so the work is posted there and this method
	    // returns before it runs.
	    this.activity.runOnUiThread(runnable);
        return true;
	}

    public final class TimeSetListener implements TimePickerDialog.OnTimeSetListener {

        private TimeSetListener() {}

        public final void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Starts from the current date and replaces only the hour and minute; toLocaleString
            // formats the result in the default locale.
            Date date = new Date();
            date.setHours(hourOfDay);
            date.setMinutes(minute);

            Message m = new Message();
            m.what = messageWhat;
            m.obj = date.toLocaleString();
            handler.sendMessage(m);
        }
    }

    public final class DateSetListener implements DatePickerDialog.OnDateSetListener {

        private DateSetListener() {}

        public final void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            // monthOfYear is zero-based, so month 2 with day 7 becomes "03" and "07", giving
            // year-03-07.
            int monthOfYearInt = monthOfYear +1;
            String monthOfYearString = monthOfYearInt < 10 ? "0" + String.valueOf(monthOfYearInt) : String.valueOf(monthOfYearInt);
            String dayOfMonthString = dayOfMonth < 10 ? "0" + String.valueOf(dayOfMonth) : String.valueOf(dayOfMonth);

            String data = String.valueOf(year) + "-" + monthOfYearString + "-" + dayOfMonthString;

            Message msg = new Message();
            msg.what = messageWhat;
            msg.obj = data;
            handler.sendMessage(msg);

        }
    }

}

/*
 * Shows the platform date picker, opened on today's date, and hands the chosen date to a listener.
 * The listener has to be set through setBirthdayDialogListener before the user confirms a date.
 */
package com.elbelor.location;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class PickerBrithdayDialog extends DialogFragment {

    private BrithdayDialogListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int monthOfYear = calendar.get(Calendar.MONTH);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                // Calendar and DatePicker count months from zero, so adding one reports March,
                // which arrives as 2, to the listener as 3.
                listener.onResult(year, monthOfYear + 1, dayOfMonth);
            }
        };
        return new DatePickerDialog(getActivity(), onDateSetListener, year, monthOfYear, dayOfMonth);
    }

    /**
     * Keeps only the most recent listener.
     */
    public void setBirthdayDialogListener(BrithdayDialogListener listener) {
        this.listener = listener;
    }

    public interface BrithdayDialogListener {
        void onResult(int year, int month, int day);
    }
}

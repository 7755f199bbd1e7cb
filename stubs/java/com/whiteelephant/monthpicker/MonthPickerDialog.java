// Stand-in for the unserved library com.whiteelephant.monthpicker: a dialog to pick a month (0-11) and a year, or
// the year alone; OK reports them to OnDateSetListener.
package com.whiteelephant.monthpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import java.text.DateFormatSymbols;
import java.util.Arrays;

public class MonthPickerDialog extends AlertDialog {
    public interface OnDateSetListener {
        void onDateSet(int selectedMonth, int selectedYear);
    }

    private MonthPickerDialog(Builder b) {
        super(b.context);
        // A NumberPicker of short month names stands in for the library's grid of month buttons.
        NumberPicker month = new NumberPicker(b.context);
        month.setMinValue(0);
        month.setMaxValue(11);
        month.setDisplayedValues(Arrays.copyOf(new DateFormatSymbols().getShortMonths(), 12));
        month.setValue(b.month);
        NumberPicker year = new NumberPicker(b.context);
        year.setMinValue(1900);
        year.setMaxValue(2100);
        year.setValue(b.year);
        LinearLayout row = new LinearLayout(b.context);
        if (!b.yearOnly) row.addView(month);
        row.addView(year);
        setView(row);
        // Only an OK button is set in this stub, whereas the library's dialog also has a cancel
        // button.
        setButton(BUTTON_POSITIVE, b.context.getString(android.R.string.ok),
            (d, which) -> b.listener.onDateSet(month.getValue(), year.getValue()));
    }

    public static class Builder {
        private final Context context;
        private final OnDateSetListener listener;
        private final int year;
        private final int month;
        private boolean yearOnly;

        public Builder(Context context, OnDateSetListener listener, int year, int month) {
            this.context = context;
            this.listener = listener;
            this.year = year;
            this.month = month;
        }

        public Builder showYearOnly() {
            yearOnly = true;
            return this;
        }

        public MonthPickerDialog build() {
            return new MonthPickerDialog(this);
        }
    }
}

/*
 * A date picker dialog that reports every touch to its hosting activity as user interaction before
 * normal handling.
 */
package com.solvoVel.tapnpayconsumer.utils

import android.app.Activity
import android.app.DatePickerDialog
import android.view.MotionEvent

class DatePickerForTapNPay(var activity: Activity, onDateSetListener: DatePickerDialog.OnDateSetListener,
                           year: Int, month: Int, dayOfMonth: Int
) : DatePickerDialog(activity, onDateSetListener, year, month, dayOfMonth) {

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Lets the activity see touches that the dialog would otherwise consume.
        activity.onUserInteraction()
        return super.dispatchTouchEvent(ev)
    }
}

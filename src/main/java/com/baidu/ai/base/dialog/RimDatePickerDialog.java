/*
 * Date picker dialog whose selection is held in curentCalender. generateContent builds a picker
 * set to the calendar's date, which is the time of construction unless the calendar has changed,
 * and registers this object as its change listener. onDateChanged copies each pick into the
 * calendar, and getCurrentDate formats it with dots. Each show moves the picker to the date given
 * to setDate.
 */
package com.baidu.ai.base.dialog;

import android.content.Context;
import android.view.View;
import android.widget.DatePicker;

import com.baidu.ai.base.R;
import com.baidu.ai.base.util.CalendarUtil;

import java.util.Calendar;
import java.util.Date;

public class RimDatePickerDialog extends CommonDialogBase implements DatePicker.OnDateChangedListener {
    private Calendar curentCalender = Calendar.getInstance();
    private Date mDate = new Date();
    private DatePicker mDatePicker;
    /**
     * Stored only for the caller; no code here reads it.
     */
    private int mFlag = 0;

    public RimDatePickerDialog(Context context) {
        super(context, R.style.RimThemeDatePickDialog);
    }

    public int getFlag() {
        return mFlag;
    }

    public void setFlag(int flag) {
        this.mFlag = flag;
    }

    public void setDate(Date date) {
        mDate = date;
    }

    /**
     * Moves the picker to the date set by setDate.
     */
    public void updateTime() {
        // Uses mDatePicker, which is created in onCreate, so this works only after the dialog is
        // created; show calls it after super.show. A null date leaves the picker unchanged.
        // Calendar months are zero-based, as DatePicker expects, so March 5 is passed as month 2.
        if (null != mDate) {
            curentCalender.setTime(mDate);
            int currentYear = curentCalender.get(Calendar.YEAR);
            int monthOfYear = curentCalender.get(Calendar.MONTH);
            int dayOfMonth = curentCalender.get(Calendar.DAY_OF_MONTH);
            mDatePicker.updateDate(currentYear, monthOfYear, dayOfMonth);
        }
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int month, int day) {
        // This set overload changes only year, month and day and leaves the time-of-day fields as
        // they were.
        curentCalender.set(year, month, day);
    }

    public String getCurrentDate() {
        return CalendarUtil.getYYYYMMDD(curentCalender, ".");
    }

    /**
     * Returns the live calendar, so any change the caller makes alters the dialog's selection.
     */
    public Calendar getCurrentCalanderForCheck() {
        return curentCalender;
    }

    @Override
    protected View generateContent() {
        mDatePicker = new DatePicker(getContext());
        int dateDialogPadding = getContext().getResources().getDimensionPixelSize(R.dimen.rim_dimen_20dp);
        mDatePicker.setPadding(dateDialogPadding, 0, dateDialogPadding, dateDialogPadding);
        mDatePicker.setCalendarViewShown(false);
        setTitle(R.string.rim_dlg_datepicker_title);
        int currentYear = curentCalender.get(Calendar.YEAR);
        int monthOfYear = curentCalender.get(Calendar.MONTH);
        int dayOfMonth = curentCalender.get(Calendar.DAY_OF_MONTH);
        // Passing this as the listener keeps curentCalender in step with each change the user
        // makes.
        mDatePicker.init(currentYear, monthOfYear, dayOfMonth, this);
        return mDatePicker;
    }

    @Override
    public void show() {
        super.show();
        updateTime();
    }
}

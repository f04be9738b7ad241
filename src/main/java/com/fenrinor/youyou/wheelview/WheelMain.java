package com.fenrinor.youyou.wheelview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * The birthday picker: year, month and day wheels (NumberPickers) side by side in the given
 * layout; the days follow the month and year chosen.
 */
public class WheelMain {
	private static final int START_YEAR = 1900;
	/** Screen height in px, set by the caller (the NumberPickers size themselves). */
	public int screenheight;
	private final ViewGroup mLayout;
	private NumberPicker mYear, mMonth, mDay;

	public WheelMain(View view) {
		mLayout = (ViewGroup) view;
	}

	/** Shows the wheels at the given date (month counted from 0, as Calendar does). */
	public void initDateTimePicker(int year, int month, int day) {
		mLayout.removeAllViews();
		if (mLayout instanceof LinearLayout) {
			((LinearLayout) mLayout).setOrientation(LinearLayout.HORIZONTAL);
		}
		mYear = add(START_YEAR, Math.max(year, Calendar.getInstance().get(Calendar.YEAR)), year);
		mMonth = add(1, 12, month + 1);
		mDay = add(1, 31, day);
		NumberPicker.OnValueChangeListener fixDays = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateDays();
			}
		};
		mYear.setOnValueChangedListener(fixDays);
		mMonth.setOnValueChangedListener(fixDays);
		updateDays();
	}

	/** The chosen date as "yyyy-MM-dd". */
	public String getTime() {
		return String.format(Locale.US, "%d-%02d-%02d", mYear.getValue(), mMonth.getValue(), mDay.getValue());
	}

	private NumberPicker add(int min, int max, int value) {
		NumberPicker picker = new NumberPicker(mLayout.getContext());
		picker.setMinValue(min);
		picker.setMaxValue(max);
		picker.setValue(value);
		picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		mLayout.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		return picker;
	}

	private void updateDays() {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(mYear.getValue(), mMonth.getValue() - 1, 1);
		mDay.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
	}
}

/*
 * Builds a vertical panel with one radio button per TimeFilterValue and an apply button below
 * them. setFilterValue preselects a button, and a click on apply maps the checked button's id back
 * to its enum constant and hands it to the listener set by setFilterListener. Button ids and
 * constants are tied by ordinal plus one in both directions, so reordering the enum keeps the
 * mapping consistent.
 */
package de.mirorix.views;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import de.mirorix.alpregio.Besen.R;

/**
 * Lets the user choose how old the shown conditions may be; "apply" reports the choice.
 */
public class ConditionFilterView extends LinearLayout {

	public interface FilterListener {
		void onApplyFilterRequest(TimeFilterValue filterValue);
	}

	/**
	 * Each constant pairs a span in days with the string resource used as its button label.
	 */
	public enum TimeFilterValue {
		ONE_DAY(1, R.string.Letzte_24_Stunden),
		THREE_DAYS(3, R.string.Letzte_3_Tage),
		ONE_WEEK(7, R.string.Letzte_Woche),
		TWO_WEEKS(14, R.string.Letzte_2_Wochen),
		ONE_MONTH(30, R.string.Letzter_Monat);

		private final int mDays;
		private final int mResId;

		TimeFilterValue(int days, int resId) {
			mDays = days;
			mResId = resId;
		}

		public int getDays() {
			return mDays;
		}
	}

	private final RadioGroup mGroup;
	private FilterListener mListener;

	public ConditionFilterView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		mGroup = new RadioGroup(context);
		for (TimeFilterValue value : TimeFilterValue.values()) {
			RadioButton button = new RadioButton(context);
			// Ids start at 1 because getCheckedRadioButtonId reports -1 when nothing is checked;
			// e.g. THREE_DAYS, ordinal 1, gets id 2.
			button.setId(value.ordinal() + 1);
			button.setText(value.mResId);
			mGroup.addView(button);
		}
		addView(mGroup);

		Button apply = new Button(context);
		apply.setText(R.string.Anwenden);
		apply.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int checked = mGroup.getCheckedRadioButtonId();
				// With nothing checked (id -1) or no listener the click does nothing; otherwise id
				// 2 maps back to values()[1], THREE_DAYS.
				if (mListener != null && checked > 0) {
					mListener.onApplyFilterRequest(TimeFilterValue.values()[checked - 1]);
				}
			}
		});
		addView(apply);
	}

	public void setFilterValue(TimeFilterValue value) {
		mGroup.check(value.ordinal() + 1);
	}

	public void setFilterListener(FilterListener listener) {
		mListener = listener;
	}
}

package com.jw.control.switchbtn;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CompoundButton;

/**
 * An on/off switch: a CompoundButton (so setChecked fires the OnCheckedChangeListener when the
 * state changes, and a click toggles it) that starts unchecked and shows its state as text on a
 * coloured background.
 */
public class SwitchButton extends CompoundButton {
	private static final int COLOR_ON = Color.rgb(0x4C, 0xAF, 0x50);
	private static final int COLOR_OFF = Color.rgb(0xBD, 0xBD, 0xBD);

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
		setPadding(pad, pad / 2, pad, pad / 2);
		updateLook();
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		// Also reached from CompoundButton's constructor; only inherited members are used here.
		updateLook();
	}

	private void updateLook() {
		boolean on = isChecked();
		setText(on ? "开" : "关");
		setBackgroundColor(on ? COLOR_ON : COLOR_OFF);
	}
}

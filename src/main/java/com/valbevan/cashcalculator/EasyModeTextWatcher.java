/*
 * Watches one required field: text in it ticks its checkbox image and lets the fragment enable
 * calculation only when all required fields are filled, while emptying it unticks the box and
 * disables the button.
 */
package com.valbevan.cashcalculator;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ImageView;

public class EasyModeTextWatcher implements TextWatcher
{
	private EasyModeBaseFragment easymodeFragment;
	private ImageView checkbox;
	
	public EasyModeTextWatcher(EasyModeBaseFragment fragment, ImageView checkbox)
	{
		easymodeFragment = fragment;
		this.checkbox = checkbox;
	}
	
	@Override
	public void afterTextChanged(Editable s)
	{
		if (s.length() > 0)
		{
			checkbox.setSelected(true);
			// This field alone having text is not enough; the fragment checks every required
			// field.
			easymodeFragment.setCalculateButtonEnabled(easymodeFragment.hasValuesInAllRequiredFields());
		}
		else
		{
			checkbox.setSelected(false);
			easymodeFragment.setCalculateButtonEnabled(false);
		}
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

}

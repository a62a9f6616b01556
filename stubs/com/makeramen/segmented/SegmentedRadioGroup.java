// Stand-in for the outside widget com.makeramen.segmented.SegmentedRadioGroup (not served by any
// registry): a RadioGroup that lays out its RadioButtons as one row of equal segments.
package com.makeramen.segmented;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

public class SegmentedRadioGroup extends RadioGroup
{
	public SegmentedRadioGroup(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		// No left, middle or right segment backgrounds are set here, though the real widget sets
		// them.
		for (int i = 0; i < getChildCount(); i++)
		{
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getChildAt(i).getLayoutParams();
			params.width = 0;
			params.weight = 1;
		}
	}
}

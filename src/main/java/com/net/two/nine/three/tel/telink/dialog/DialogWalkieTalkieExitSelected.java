/*
 * Offers two tappable rows; each dismisses the dialog and then calls onSelect1 or onSelect2 with
 * the key given at construction, passed through unchanged. A null listener makes either row just
 * close the dialog.
 */
package com.net.two.nine.three.tel.telink.dialog;

import android.content.Context;
import android.view.View;

import com.net.two.nine.three.tel.telink.R;

public class DialogWalkieTalkieExitSelected extends BaseFillDialog
{
	private OnSelected onSelect = null;
	private Object key = null;

	public DialogWalkieTalkieExitSelected(Context context, Object k, OnSelected select)
	{
		super(context, R.layout.dialog_walkietalkie_exit_selected);

		onSelect = select;
		key = k;

		findViewById(R.id.rl_select_1).setOnClickListener(onClickListener);
		findViewById(R.id.rl_select_2).setOnClickListener(onClickListener);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.rl_select_1:
				{
					// dismiss is called first, so the callback runs after the dialog has been told
					// to close.
					dismiss();
					if (onSelect != null)
						onSelect.onSelect1(key);
				}
					break;
				case R.id.rl_select_2:
				{
					dismiss();
					if (onSelect != null)
						onSelect.onSelect2(key);
				}
					break;
			}
		}
	};

	public interface OnSelected
	{
		public void onSelect1(Object key);

		public void onSelect2(Object key);

	}

}

/*
 * A vertical container that styles its children as a grouped list. On every layout pass, each
 * visible child gets a top, middle, bottom or single background based on its position among the
 * visible children only. Each item row's divider is shown, then the last visible row's divider is
 * hidden, and the container sets its own group background.
 */
package jun.tools.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import jun.jobscentral.R;

public class MyGroupLinearLayout extends LinearLayout
{

	public MyGroupLinearLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public MyGroupLinearLayout(Context context)
	{
		super(context);
		init();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
		// Restyling after every layout means that showing or hiding a child updates which rows
		// count as top and bottom.
		setBackground();
	}

	public void init()
	{

		setOrientation(LinearLayout.VERTICAL);
	}

	public void setBackground()
	{
		int count = getChildCount();
		int size = 0;
		int index = 0;
		View lastView = null;
		// GONE children take no position: size counts the shown ones.
		for (int i = 0; i < count; i++)
		{
			if (getChildAt(i).getVisibility() != View.GONE)
				size++;
		}
		for (int i = 0; i < count; i++)
		{
			View view = getChildAt(i);
			if (view.getVisibility() == View.GONE)
			{
				continue;
			}
			lastView = view;
			setBackground(view, size, index);
			index++;
		}
		// This runs after the loop because setBackground(view, …) has just made every row's
		// divider visible again.
		if (lastView != null && lastView instanceof MyGroupItemView)
		{
			MyGroupItemView itemView = (MyGroupItemView) lastView;
			itemView.bottomLine.setVisibility(View.INVISIBLE);
		}
	    setBackgroundResource(R.drawable.group_bg);
	}

	/**
	 * position must be the index among visible children. Example: count 3 gives top, mid, bottom
	 * for positions 0, 1, 2; count 1 always gives single.
	 */
	public static void setBackground(View view, int count, int position)
	{

		if (count == 1)
		{

			view.setBackgroundResource(R.drawable.group_bg_single);
		}
		else if (position == 0)
		{

			view.setBackgroundResource(R.drawable.group_bg_top);
		}
		else if (position == count - 1)
		{

			view.setBackgroundResource(R.drawable.group_bg_bottom);
		}
		else
		{

			view.setBackgroundResource(R.drawable.group_bg_mid);
		}

		if (view instanceof MyGroupItemView)
		{
			MyGroupItemView itemView = (MyGroupItemView) view;
			itemView.bottomLine.setVisibility(View.VISIBLE);
		}
	}

}

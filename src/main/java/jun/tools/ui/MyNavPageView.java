/*
 * Base class for the pages on MyNavActivity's stack. The constructor inflates the layout returned
 * by getLayoutResId; the base version returns 0 and clears inflater, so nothing is inflated.
 * MyNavActivity calls the lifecycle and nav hooks. onResume resets the nav bar, so a subclass
 * should configure the bar after calling super.onResume.
 */
package jun.tools.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

@SuppressLint("ViewConstructor")
public class MyNavPageView extends FrameLayout implements android.view.View.OnClickListener
{

	public MyNavActivity navActivity;
	/**
	 * Cleared only by the base getLayoutResId, so an override that skips super keeps it true and
	 * its layout is inflated.
	 */
	public boolean inflater = true;
	
	public MyNavPageView(MyNavActivity context, Bundle bundle)
	{
		super(context);
       navActivity = context;
	   // Runs inside the constructor, so an overriding getLayoutResId executes before the
	   // subclass's own field initializers.
	   initFlater();		
	}

	public int getLayoutResId()
	{	   		
		inflater = false;
		return 0;
	}
	
	void initFlater()
	{
		LayoutInflater mInflater = LayoutInflater.from(this.getContext());
		int resId = getLayoutResId();		 
		if(inflater)
		{
			try
			{
				// The layout's views become children of this page.
				mInflater.inflate(resId, this);			
			}
			catch (InflateException e)
			{
				 System.out.print(e.getMessage());
			}			
		}		 
	}

	public void setMyNavBar()
	{
		navActivity.nav_bar.resetNavBar();
	}

	public View bindClickListener(int resId)
	{
		View view = findViewById(resId);
		// If the id is not found, view is null and setOnClickListener throws NullPointerException.
		view.setOnClickListener(this);
		return view;
	}

	public View bindClickListener(ViewGroup group, int resId)
	{
		View view = group.findViewById(resId);
		view.setOnClickListener(this);
		return view;
	}

	public void onResume()
	{
		// Clears the shared nav bar each time the page becomes visible.
		setMyNavBar();
	}

	public void onNavActionClick()
	{

	}

	public void onNavLeftClick()
	{

	}

	public void onStop()
	{

	}

	public void onDestory()
	{

	}

	public void onClick(View v)
	{

	}

}

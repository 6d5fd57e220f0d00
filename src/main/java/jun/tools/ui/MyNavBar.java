/*
 * A top bar that inflates its layout and forwards taps to a MyNavBarDelegate. The action image
 * button, the action text button and the refresh indicator all call onNavActionClick. The left
 * text and image buttons call onNavLeftClick, and the back button calls onNavBackClick; taps made
 * while no delegate is set are ignored. Pages show or hide controls through the enable and disable
 * methods, which usually clear their side of the bar before showing one control.
 */
package jun.tools.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import jun.jobscentral.R;

public class MyNavBar extends FrameLayout
{

	/**
	 * Receives the click callbacks; MyNavActivity sets itself here.
	 */
	public MyNavBarDelegate delegate;
	TextView nav_Title;
	ImageView nav_banner;
	Button nav_back_btn;
	ImageButton nav_left_Ibtn;
	Button nav_left_btn;
	Button nav_action_btn;
	ImageButton nav_action_Ibtn;
	ProgressBar nav_refresh_bar;
	ViewGroup navPanel;
	MyNavActivity navActivity;

	public interface MyNavBarDelegate
	{

		public void onNavActionClick();

		public void onNavLeftClick();

		public void onNavBackClick();
	}

	public MyNavBar(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	public MyNavBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public void init()
	{
		LayoutInflater.from(getContext()).inflate(R.layout.my_nav_bar, this);

		navPanel = (ViewGroup) findViewById(R.id.nav_panel);
		nav_Title = (TextView) findViewById(R.id.nav_title_view);
		// This placeholder is hidden by resetNavBar right away and only appears after
		// setNavTitile.
		nav_Title.setText("Title");

		nav_left_btn = (Button) findViewById(R.id.nav_left_btn);
		nav_back_btn = (Button) findViewById(R.id.nav_back_btn);
		nav_action_btn = (Button) findViewById(R.id.nav_action_btn);

		nav_left_Ibtn = (ImageButton) findViewById(R.id.nav_left_Ibtn);
		nav_action_Ibtn = (ImageButton) findViewById(R.id.nav_action_Ibtn);
		nav_banner = (ImageView) findViewById(R.id.nav_banner);
		nav_refresh_bar = (ProgressBar) findViewById(R.id.nav_refresh_indicator);

		// The bar starts blank: action and left controls are invisible, and the title and banner
		// are gone.
		this.resetNavBar();

		nav_action_Ibtn.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				if (delegate != null)
				{
					delegate.onNavActionClick();
				}
			}
		});

		nav_action_btn.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				if (delegate != null)
				{
					delegate.onNavActionClick();
				}
			}
		});

		nav_refresh_bar.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				if (delegate != null)
				{
					delegate.onNavActionClick();
				}
			}
		});

		nav_left_btn.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				if (delegate != null)
				{
					delegate.onNavLeftClick();
				}
			}
		});

		nav_left_Ibtn.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				if (delegate != null)
				{
					delegate.onNavLeftClick();
				}
			}
		});
		nav_back_btn.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				if (delegate != null)
				{
					delegate.onNavBackClick();
				}
			}
		});
	}

	public void setNavColor(int color)
	{
		navPanel.setBackgroundColor(color);
	}

	public void resetNavBar()
	{
		this.disableAction();
		this.disableLeftBtn();
		// The buttons become INVISIBLE and keep their space, while the title and banner are GONE
		// and take none.
		nav_Title.setVisibility(View.GONE);
		nav_banner.setVisibility(View.GONE);
	}

	public void disableAction()
	{
		nav_action_Ibtn.setVisibility(View.INVISIBLE);
		nav_action_btn.setVisibility(View.INVISIBLE);
		nav_refresh_bar.setVisibility(View.INVISIBLE);
	}

	public void disableLeftBtn()
	{
		nav_back_btn.setVisibility(View.INVISIBLE);
		nav_left_btn.setVisibility(View.INVISIBLE);
		nav_left_Ibtn.setVisibility(View.INVISIBLE);
	}

	public void setNavTitile(CharSequence title)
	{
		nav_Title.setText(title);
		nav_Title.setVisibility(View.VISIBLE);
		// Title and banner are exclusive; showing either one hides the other.
		nav_banner.setVisibility(View.GONE);
	}

	public void showNavBanner()
	{
		nav_Title.setVisibility(View.GONE);
		nav_banner.setVisibility(View.VISIBLE);
	}

	public void enableNavLeftIBtn()
	{
		this.disableLeftBtn();
		nav_left_Ibtn.setVisibility(View.VISIBLE);
	}

	public void enableNavLeftBtn(String left)
	{
		this.disableLeftBtn();
		nav_left_btn.setText(left);
		nav_left_btn.setVisibility(View.VISIBLE);
	}

	public void enableNavActionImageBtn()
	{
		// Unlike the other action setters, this does not clear the action slot first, so a text
		// action or refresh bar shown earlier stays visible.
		nav_action_Ibtn.setImageResource(R.drawable.nav_action);
		nav_action_Ibtn.setVisibility(View.VISIBLE);
	}

	public void enableNavBackBtn()
	{
		// This does not hide the other left controls, so the back button can appear next to a left
		// button.
		nav_back_btn.setVisibility(View.VISIBLE);
	}

	public void enableNavActionBtn(String action)
	{
		this.disableAction();
		nav_action_btn.setText(action);
		nav_action_btn.setVisibility(View.VISIBLE);
	}

	public void showRefreshIndicator()
	{
		this.disableAction();
		nav_refresh_bar.setVisibility(View.VISIBLE);
	}

	public void stopRefreshIndicator()
	{
		// Clears the whole action slot rather than bringing back whichever action control was
		// shown before the refresh.
		this.disableAction();
	}

	public void enableNavRefreshBtn()
	{
		this.disableAction();
		// Shows the action image button with whatever image it currently has.
		nav_action_Ibtn.setVisibility(View.VISIBLE);
	}
}

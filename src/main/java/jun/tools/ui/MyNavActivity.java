/*
 * An activity that keeps a stack of MyNavPageView pages in a ViewSwitcher below a shared MyNavBar.
 * The root page class is named by the "rootClassName" intent extra and built by reflection with
 * the ExtraBundle bundle. navList is the stack: its last page is on screen, receives nav bar taps,
 * and gets the onResume and onStop lifecycle calls. A push slides the new page in from the right;
 * a pop slides the previous page in from the left. onAnimationEnd then drops the outgoing child,
 * so the switcher holds a single page at rest.
 */
package jun.tools.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ViewSwitcher;

import java.lang.reflect.Constructor;
import java.util.LinkedList;

import jun.jobscentral.R;

public class MyNavActivity extends Activity implements MyNavBar.MyNavBarDelegate,
		Animation.AnimationListener
{

	/**
	 * Intent extra key for the Bundle passed to the root page's constructor.
	 */
	public static final String ExtraBundle = "NavPageBundle";

	/**
	 * Page stack: the first entry is the root and the last is the page on screen.
	 */
	public LinkedList<MyNavPageView> navList;
	public MyNavBar nav_bar;
	ViewSwitcher contentFrame;

	/**
	 * The four slide animations are shared by every transition; each moves a full parent width
	 * horizontally.
	 */
	TranslateAnimation Anim_left_in, Anim_left_out;
	TranslateAnimation Anim_right_in, Anim_right_out;

	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.my_nav_main);

		contentFrame = (ViewSwitcher) findViewById(R.id.navPageContent);
		nav_bar = (MyNavBar) findViewById(R.id.navBar);
		nav_bar.delegate = this;

		// If this extra is absent, no page is created and the stack starts empty.
		String rootClassName = getIntent().getStringExtra("rootClassName");
		Bundle pageBundle = getIntent().getBundleExtra(ExtraBundle);

		navList = new LinkedList<MyNavPageView>();

		if (rootClassName != null)
		{
			try
			{

				Class<?> rootPageClass = Class.forName(rootClassName);
				// The named class must extend MyNavPageView and have a public constructor taking
				// (MyNavActivity, Bundle).
				Constructor<?> c = rootPageClass.getConstructor(MyNavActivity.class,
						Bundle.class);

				MyNavPageView rootPage = (MyNavPageView) c.newInstance(this,
						pageBundle);

				contentFrame.setInAnimation(null);
				contentFrame.setOutAnimation(null);
				contentFrame.addView(rootPage);
				navList.add(rootPage);

			}
			catch (Exception e)
			{

				// Any reflection or construction failure is only printed, which leaves navList
				// empty.
				System.out.print("Error =" + e);
			}

		}

		LinkedList<TranslateAnimation> navAnims = new LinkedList<TranslateAnimation>();

		// With RELATIVE_TO_PARENT, -1.0 to 0.0 starts one parent width off the left edge and ends
		// in place.
		Anim_left_in = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		Anim_left_out = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT,
				0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);

		Anim_right_in = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		Anim_right_out = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
				0.0f, Animation.RELATIVE_TO_PARENT, 1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				0.0f);

		navAnims.add(Anim_left_in);
		navAnims.add(Anim_left_out);
		navAnims.add(Anim_right_in);
		navAnims.add(Anim_right_out);

		for (TranslateAnimation anim : navAnims)
		{

			anim.setDuration(300);
			// fillAfter keeps each view at its end position once the 300 ms slide finishes.
			anim.setFillAfter(true);
			anim.setInterpolator(new LinearInterpolator());
		}

		// Only the incoming animations report their end, so onAnimationEnd runs once per
		// transition.
		Anim_left_in.setAnimationListener(this);
		Anim_right_in.setAnimationListener(this);

	}

	public void pushNewPage(MyNavPageView page)
	{

		if (!navList.isEmpty())
		{

			MyNavPageView lastPage = navList.getLast();
			// The outgoing page stops first, then the new page's onResume resets and configures
			// the nav bar before the page is even attached.
			lastPage.onStop();
		}

		page.onResume();

		try
		{
			contentFrame.setInAnimation(Anim_right_in);
			contentFrame.setOutAnimation(Anim_left_out);
			contentFrame.addView(page);
			contentFrame.showNext();
			// The page joins the stack only if addView succeeds. On IllegalStateException the
			// stack is left unchanged, although onStop and onResume have already run.
			navList.add(page);
		}
		catch (IllegalStateException e)
		{

		}

	}

	public void popToRoot(boolean animation)
	{
		if (navList.size() > 1)
		{

			MyNavPageView lastPage = navList.getLast();
			// Only the visible page gets onStop; every page above the root, including that one,
			// then gets onDestory.
			lastPage.onStop();

			while (navList.size() > 1)
			{

				MyNavPageView lastP = navList.getLast();
				lastP.onDestory();
				navList.removeLast();
			}
			MyNavPageView newPage = navList.getFirst();
			newPage.onResume();

			if (animation)
			{

				contentFrame.setInAnimation(Anim_left_in);
				contentFrame.setOutAnimation(Anim_right_out);

				// A transition still in progress can leave two children; removing the older one
				// leaves just the outgoing page before the root is added.
				if (contentFrame.getChildCount() > 1)
				{

					contentFrame.removeViewAt(0);
				}
				// After a push the root view has already been removed from the switcher, so it has
				// to be added back here.
				contentFrame.addView(newPage);
				contentFrame.showNext();
			}
			else
			{

				contentFrame.setInAnimation(null);
				contentFrame.setOutAnimation(null);
				// Without animation the switcher is cleared and shows the root alone at once.
				contentFrame.removeAllViews();
				contentFrame.addView(newPage);
			}
		}
	}

	public void popLastPage()
	{

		if (navList.size() > 1)
		{

			MyNavPageView lastPage = navList.getLast();
			// The popped page is stopped and destroyed before the page below is resumed and given
			// back the nav bar.
			lastPage.onStop();
			lastPage.onDestory();
			navList.removeLast();

			MyNavPageView newPage = navList.getLast();
			newPage.onResume();

			contentFrame.setInAnimation(Anim_left_in);
			contentFrame.setOutAnimation(Anim_right_out);

			if (contentFrame.getChildCount() > 1)
			{

				contentFrame.removeViewAt(0);
			}
			// Example: the switcher holds only C on top of stack A, B, C; popping adds B, showNext
			// slides it in, and onAnimationEnd removes C.
			contentFrame.addView(newPage);
			contentFrame.showNext();

		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		if (!navList.isEmpty())
		{

			MyNavPageView lastPage = navList.getLast();
			lastPage.onResume();
		}
	}

	@Override
	protected void onStop()
	{

		// Only the top page is forwarded lifecycle calls; pages lower in the stack are already
		// stopped.
		if (!navList.isEmpty())
		{

			MyNavPageView lastPage = navList.getLast();
			lastPage.onStop();
		}

		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		// Every page, root first, is stopped and destroyed, whether or not it was on screen.
		for (MyNavPageView page : navList)
		{

			page.onStop();
			page.onDestory();
		}
		navList.clear();
		super.onDestroy();
	}

	@Override
	public void onBackPressed()
	{
		// Back pops while more than the root remains; at the root it asks before finishing.
		if (navList.size() > 1)
		{

			popLastPage();
		}
		else
		{

			showQuitMsg();
		}
	}

	// nav delegate
	@Override
	public void onNavBackClick()
	{

		popLastPage();
	}

	@Override
	public void onNavLeftClick()
	{
		navList.getLast().onNavLeftClick();
	}

	@Override
	public void onNavActionClick()
	{

		navList.getLast().onNavActionClick();
	}

	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// Requests a 32-bit RGBA surface for the activity's window.
		this.getWindow().setFormat(PixelFormat.RGBA_8888);
	}

	@Override
	public void onAnimationEnd(Animation animation)
	{

		// Index 0 is the outgoing page. Clearing the animations first keeps this removal, and any
		// later non-animated change, from animating.
		if (contentFrame.getChildCount() > 1)
		{

			contentFrame.setInAnimation(null);
			contentFrame.setOutAnimation(null);
			contentFrame.removeViewAt(0);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation)
	{

	}

	@Override
	public void onAnimationStart(Animation animation)
	{

	}

	// dialog
	public void showQuitMsg()
	{

		AlertDialog dialog = new AlertDialog.Builder(this).setMessage("Do you want to quit ?")
				.setNegativeButton("Cancel", null)
				.setPositiveButton("OK", new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int whichButton)
					{
						finish();
					}
				}).create();

		dialog.show();
	}
}

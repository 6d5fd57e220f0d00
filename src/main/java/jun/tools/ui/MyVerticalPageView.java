/*
 * A ViewSwitcher that brings a new page in from the top or the bottom while the current page
 * slides out the opposite way, each slide taking 800 ms with deceleration. Navigation calls return
 * false while a slide runs, tracked by inAnimation. When the incoming slide ends, the old page at
 * index 0 is removed so the next page can be added.
 */
package jun.tools.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ViewSwitcher;

import java.util.LinkedList;

public class MyVerticalPageView extends ViewSwitcher implements Animation.AnimationListener{
	
	public boolean inAnimation=false;

	public MyVerticalPageView(Context context) {
		super(context);
		init();
	};
	
	public MyVerticalPageView(Context context, AttributeSet attrs) {
		super(context,attrs);
		init();
		
	}

	public void init(){
		LinkedList<TranslateAnimation> nav_anims = new LinkedList<TranslateAnimation>();
		// Offsets are fractions of the parent's height: -1 is one full height above, 1 is one full
		// height below, 0 is at rest. For example anim_bottom_in moves from 1 to 0, rising from
		// below into place.
		anim_top_in = new TranslateAnimation(
			    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
			    Animation.RELATIVE_TO_PARENT, -1f, Animation.RELATIVE_TO_PARENT, 0.0f
			    );
		
		anim_top_out = new TranslateAnimation(
			    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
			    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1f
			    );
		
		anim_bottom_in = new TranslateAnimation(
			    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
			    Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_PARENT, 0.0f
			    );
		
		anim_bottom_out = new TranslateAnimation(
			    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
			    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1f
			    );
		
		nav_anims.add(anim_top_in);
		nav_anims.add(anim_top_out);
		nav_anims.add(anim_bottom_in);
		nav_anims.add(anim_bottom_out);
		
		for(TranslateAnimation a:nav_anims){
			a.setDuration(800);
			// Fill-after keeps each view at its end offset once the slide stops.
			a.setFillAfter(true);
			DecelerateInterpolator decelerater = new DecelerateInterpolator();
			a.setInterpolator(decelerater);
		}
		// Only the in animations report back, so onAnimationEnd runs once per page change, when
		// the incoming page settles.
		anim_top_in.setAnimationListener(this);
		anim_bottom_in.setAnimationListener(this);
		
		this.inAnimation=false;
	}
	
	public boolean bottomNextPage(FrameLayout page){
		
		if(	this.inAnimation)
			return false;
		else{
			// Bottom-in pairs with top-out so both pages move upward together; the animations must
			// be set before showNext, which starts them.
			this.setInAnimation(anim_bottom_in);
			this.setOutAnimation(anim_top_out);
			this.addView(page);
			this.showNext();
			// Set only after showNext; onAnimationEnd clears it.
			this.inAnimation=true;
			return true;
		}
	}
	
	public boolean topNextPage(FrameLayout page){
		
		if(	this.inAnimation)
			return false;
		else{
			this.setInAnimation(anim_top_in);
			this.setOutAnimation(anim_bottom_out);
			this.addView(page);
			this.showNext();
			this.inAnimation=true;
			return true;
		}
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		// drop the page that has just scrolled out
		if(this.getChildCount()>1){
			this.setInAnimation(null);
			this.setOutAnimation(null);			
			// Removing index 0 shifts the new page to index 0, so the next addView lands at index
			// 1 and showNext moves to it.
			this.removeViewAt(0);
		}
		this.inAnimation=false;
	}
	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}
	@Override
	public void onAnimationStart(Animation animation) {
		
	}
	
	TranslateAnimation  anim_top_in,  anim_bottom_in;
	TranslateAnimation  anim_top_out, anim_bottom_out;
}

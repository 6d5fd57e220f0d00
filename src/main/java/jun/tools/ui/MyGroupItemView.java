/*
 * A reusable list-row view that inflates a fixed layout of title, detail text, text input, toggle,
 * left icon, right arrow and bottom divider. It starts with the toggle, input, detail and left
 * icon hidden. XML attributes (read by setAttr) or the setter methods then decide which parts
 * show, and showing the input or the toggle hides the arrow. Taps pass through onClick to one of
 * two listeners: the whole row when a click listener is set, otherwise the toggle alone when only
 * a check listener is set.
 */
package jun.tools.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import jun.jobscentral.R;

public class MyGroupItemView extends FrameLayout implements View.OnClickListener
{

	public ToggleButton check_btn;
	public TextView titleView;
	public EditText inputView;
	public TextView detailView;
	public ImageView leftImage;
	public ImageView rightImage;
	public View bottomLine;
	/**
	 * onClick gives this listener precedence, so once it is set the check listener is never
	 * called.
	 */
	public OnMyItemClickListener myItemClickListener;
	public OnMyItemCheckListener myItemCheckListener;
	/**
	 * Identifiers set by callers so a listener can tell which row it was handed.
	 */
	public String groupIndex;
	public int itemIndex;
	public String itemKey;

	public interface OnMyItemClickListener
	{
		void onMyItemClick(MyGroupItemView item);
	}

	public interface OnMyItemCheckListener
	{
		void onMyItemCheck(MyGroupItemView item);
	}

	public MyGroupItemView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
		setAttr(attrs);
	}

	public MyGroupItemView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
		setAttr(attrs);
	}

	public MyGroupItemView(Context context)
	{
		super(context);
		// No AttributeSet is available here, so setAttr is skipped and only the init defaults
		// apply.
		init();
	}

	public void init()
	{
		LayoutInflater.from(getContext()).inflate(R.layout.my_group_item, this);
		titleView = (TextView) this.findViewById(R.id.left_title);
		detailView = (TextView) this.findViewById(R.id.right_detail);
		inputView = (EditText) this.findViewById(R.id.right_input);
		rightImage = (ImageView) this.findViewById(R.id.right_icon);
		leftImage = (ImageView) this.findViewById(R.id.left_icon);
		bottomLine = this.findViewById(R.id.bottom_line);
		check_btn = (ToggleButton) this.findViewById(R.id.right_check);
		check_btn.setVisibility(View.GONE);
		inputView.setVisibility(View.GONE);
		detailView.setVisibility(View.GONE);
		leftImage.setVisibility(View.GONE);
		// The row starts non-clickable; only setMyItemClickListener turns row-wide clicks on.
		setClickable(false);
	}

	public void setMyItemCheckListener(OnMyItemCheckListener listener)
	{

		myItemCheckListener = listener;
		// Only the toggle gets this view as its click handler; the row itself stays unclickable.
		check_btn.setOnClickListener(this);
	}

	public void setMyItemClickListener(OnMyItemClickListener listener)
	{
		this.setClickable(true);
		myItemClickListener = listener;
		// Detaches the toggle so its taps do not reach onClick. Calling setMyItemCheckListener
		// afterwards re-attaches it, but onClick still routes to the click listener.
		check_btn.setOnClickListener(null);
		this.setOnClickListener(this);
	}

	public void setAttr(AttributeSet attrs)
	{
		// Every attribute is looked up with a null namespace, so only unprefixed attributes on the
		// XML element match.
		String title = attrs.getAttributeValue(null, "itemTitle");
		if (title != null)
		{

			setItemTitle(title);
		}
		String detail = attrs.getAttributeValue(null, "itemDetail");
		if (detail != null)
		{

			setItemDetail(detail);
		}
		String hint = attrs.getAttributeValue(null, "itemInputHint");
		if (hint != null)
		{

			setItemHint(hint);
		}
		String buttonType = attrs.getAttributeValue(null, "itemButton");
		// Only the text "true", in any letter case, takes effect; any other value leaves the
		// defaults.
		if (buttonType != null && buttonType.equalsIgnoreCase("true"))
		{

			rightImage.setVisibility(View.GONE);
			titleView.setGravity(Gravity.CENTER);
		}
		String noArrow = attrs.getAttributeValue(null, "itemNoArrow");
		if (noArrow != null && noArrow.equalsIgnoreCase("true"))
		{

			rightImage.setVisibility(View.GONE);
		}
		String check = attrs.getAttributeValue(null, "itemCheck");
		if (check != null)
		{

			// parseBoolean yields true only for "true" ignoring case; for example "yes" still
			// shows the toggle, but unchecked.
			setCheckBtn(Boolean.parseBoolean(check));
		}
		String hideTitle = attrs.getAttributeValue(null, "itemNoTitle");
		if (hideTitle != null && hideTitle.equalsIgnoreCase("true"))
		{

			titleView.setVisibility(View.GONE);
			// With the title hidden, the detail and input move to the left edge to take its place.
			detailView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			inputView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		}
		String hideBottom = attrs.getAttributeValue(null, "itemNoBottom");
		if (hideBottom != null && hideBottom.equalsIgnoreCase("true"))
		{

			// INVISIBLE keeps the divider's height. Inside a MyGroupLinearLayout, each layout pass
			// resets every shown row's divider, so this setting does not last there.
			bottomLine.setVisibility(View.INVISIBLE);
		}

	}

	public void setLeftIcon(int resId)
	{
		leftImage.setImageResource(resId);
		leftImage.setVisibility(View.VISIBLE);
	}

	public void setLeftIcon(Bitmap icon)
	{
		leftImage.setImageBitmap(icon);
		leftImage.setVisibility(View.VISIBLE);
	}

	/**
	 * Turns the row into an input field: it hides the arrow and disables row clicks. A later
	 * setMyItemClickListener call makes the row clickable again.
	 */
	public void setItemHint(String hint)
	{
		inputView.setVisibility(View.VISIBLE);
		inputView.setHint(hint);
		rightImage.setVisibility(View.GONE);
		this.setClickable(false);
	}

	/**
	 * Detail and input are alternatives; showing the detail hides any input set earlier by
	 * setItemHint.
	 */
	public void setItemDetail(String detail)
	{
		detailView.setVisibility(View.VISIBLE);
		inputView.setVisibility(View.GONE);
		detailView.setText(detail);
	}

	/**
	 * Toggle and arrow share the right side, so showing the toggle hides the arrow.
	 */
	public void setCheckBtn(boolean check)
	{
		check_btn.setVisibility(View.VISIBLE);
		rightImage.setVisibility(View.GONE);
		check_btn.setChecked(check);
	}

	public void setItemTitle(String title)
	{
		titleView.setText(title);
		titleView.setVisibility(View.VISIBLE);
	}

	public void setItemArrowHide(boolean hide)
	{
		if (hide)
		{

			rightImage.setVisibility(View.GONE);
		}
		else
		{

			rightImage.setVisibility(View.VISIBLE);
		}
	}

	public String getInputText()
	{

		// Reads the field even while it is hidden, so it returns whatever text was last typed.
		return inputView.getEditableText().toString();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{

		boolean touch = super.onTouchEvent(event);
		// Copies the row's pressed state to the title after the framework updates it, so the
		// title's pressed styling follows touches anywhere on the row.
		titleView.setPressed(this.isPressed());
		return touch;
	}

	@Override
	public void onClick(View v)
	{

		// The click listener wins over the check listener; if neither is set, the tap does
		// nothing.
		if (myItemClickListener != null)
		{
			myItemClickListener.onMyItemClick(this);
		}
		else if (myItemCheckListener != null)
		{
			myItemCheckListener.onMyItemCheck(this);
		}

	}

}

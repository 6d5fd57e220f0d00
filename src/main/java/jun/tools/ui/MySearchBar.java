/*
 * A search bar view that inflates its layout and switches between an idle state and a search state
 * held in searchState. Focusing the text field enters search state, which clears the text and
 * shows the cancel button. Cancel leaves search state, hides the keyboard and moves focus to a
 * separate view. Text edits, the Go key and the accessory button are passed to an optional
 * delegate, which may be set at any time and is null-checked before each call.
 */
package jun.tools.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import jun.jobscentral.R;

public class MySearchBar extends FrameLayout implements TextWatcher {
	
	Button cancel_btn;
	Button acce_btn;
	TextView noresult_text;
	LinearLayout focus;
	ImageButton delete_btn;
	boolean showAccbtn;
	
	EditText editText;
	
	/**
	 * True between beginSearchState and stopSearchState; afterTextChanged reports edits only while
	 * it is set.
	 */
	boolean searchState;
	/**
	 * Last text reported during search; set to null whenever a state change clears the field.
	 */
	String search_keyword;
	
	MySearchBarDelegate delegate;
	
	public MySearchBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();  
	}

	public MySearchBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(); 
	}
	
	public void init(){
		this.searchState = false;
		this.showAccbtn=false;
		// Inflating with this as root attaches the layout's views as children, so every
		// findViewById lookup below must come after it.
		LayoutInflater.from(this.getContext()).inflate(R.layout.my_search_bar, this);
		focus = (LinearLayout) this.findViewById(R.id.search_focus);
		
		cancel_btn = (Button)findViewById(R.id.search_cancel_btn);
		acce_btn = (Button)findViewById(R.id.search_acc_btn);
		noresult_text = (TextView) this.findViewById(R.id.no_result_text);

		noresult_text.setVisibility(View.GONE);
		if(this.showAccbtn)
			acce_btn.setVisibility(View.VISIBLE);
		else
			acce_btn.setVisibility(View.GONE);
		cancel_btn.setVisibility(View.GONE);
		
		editText = (EditText)findViewById(R.id.search_text);
		
		editText.addTextChangedListener(this);

		// Handles only IME_ACTION_GO; returning false leaves the event to the field's default
		// handling.
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_GO){
					if(MySearchBar.this.delegate!=null){
						// Sent with the field's current text whether or not the bar is in search
						// state.
						MySearchBar.this.delegate.onGoSearch(editText.getEditableText().toString());
					}
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
						      Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(),
							      InputMethodManager.HIDE_NOT_ALWAYS);
						
					// Moving focus to the separate view means a later tap on the field is a new
					// focus gain, which re-enters search state.
					focus.requestFocus();
				}
				return false;
			}
		});
		
		// Losing focus does nothing; only the cancel button or a call to stopSearchState ends the
		// search.
		editText.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus)
					beginSearchState();
			}
		});
		
		cancel_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				stopSearchState(true);
			}
		});
		
		acce_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickAcceBtn();
			}
		});
		
		delete_btn = (ImageButton)findViewById(R.id.search_delete_btn);
		
		delete_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing fires afterTextChanged, so during search the delegate receives an empty
				// keyword.
				editText.getEditableText().clear();
			}
		});
	}
	
	public void setDelegate(MySearchBarDelegate id){
		this.delegate = id;
	}
	
	/**
	 * A second call while already searching changes nothing. The text is cleared before
	 * searchState becomes true, so afterTextChanged sees that clear but skips the delegate, and
	 * onBeginSearch fires once.
	 */
	public void beginSearchState(){
		if(!searchState){
			editText.getEditableText().clear();
			search_keyword=null;
			acce_btn.setVisibility(View.GONE);
			this.searchState=true;
			cancel_btn.setVisibility(View.VISIBLE);
			if(this.delegate!=null){
				this.delegate.onBeginSearch();
			}
		}
	}
	
	public void onClickAcceBtn(){
		if(this.delegate!=null){
			this.delegate.onClickAcceBtn();
		}
	}
	
	/**
	 * Does nothing unless searching. With needrefresh false the typed text stays in the field as
	 * the bar goes idle. With true the text is cleared after searchState is false, so the delegate
	 * gets no onChangeSearch for it, only onCancelSearch at the end.
	 */
	public void stopSearchState(boolean needrefresh){
		if(searchState){
			this.searchState=false;
			if(this.showAccbtn)
				acce_btn.setVisibility(View.VISIBLE);
			else
				acce_btn.setVisibility(View.GONE);
			noresult_text.setVisibility(View.GONE);		
			cancel_btn.setVisibility(View.GONE);
			if(needrefresh){
				editText.getEditableText().clear();
				search_keyword=null;
			}
			InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(
				      Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editText.getWindowToken(),
					      InputMethodManager.HIDE_NOT_ALWAYS);
				
			focus.requestFocus();
			if(this.delegate!=null){
				this.delegate.onCancelSearch();
			}
		}
	}
	
	/**
	 * Shows the no-result text when havedata is false; stopSearchState hides it again.
	 */
	public void setResultPanel(boolean havedata){
		if(!havedata)
			noresult_text.setVisibility(View.VISIBLE);
		else
			noresult_text.setVisibility(View.GONE);
	}
	
	public interface MySearchBarDelegate{
		public void onBeginSearch();
		public void onCancelSearch();
		public void onChangeSearch(String keyword);
		public void onClickAcceBtn();
		public void onGoSearch(String keyword);
	}

	@Override
	public void afterTextChanged(Editable s) {
		if(this.searchState){
			search_keyword=s.toString();
			if(this.delegate!=null){
				this.delegate.onChangeSearch(s.toString());
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
	
	/**
	 * Reads the live field, which can differ from search_keyword, for example after
	 * stopSearchState(false) keeps the text.
	 */
	public String getEditText(){
		return editText.getEditableText().toString();
	}
}

/*
 * Backs a list or spinner with option items and draws each row as a title and a check mark taken
 * from the item's label and isSelected. Drop-down rows use the same row layout as the closed view.
 */
package jun.tools.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import java.util.ArrayList;

import jun.jobscentral.R;

public class MySimpleItemsAdapter<T extends MySimplyOptionItem> extends BaseAdapter{
	/**
	 * Public and changed directly by add, remove and clear, and none of them notify observers, so
	 * callers must call notifyDataSetChanged afterwards.
	 */
	public ArrayList<T> arraylist = new ArrayList<T>();
	private LayoutInflater mInflater;
	int index;
	
	public MySimpleItemsAdapter(Context context){
		mInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return arraylist.size();
	}

	@Override
	public Object getItem(int position) {
		return arraylist.get(position);
	}
	
	public void remove(T item){
		arraylist.remove(item);
	}
	
	public void add(T item){
		arraylist.add(item);
	}
	public void clear(){
		arraylist.clear();
	}
	
	@Override
	public long getItemId(int position) {
		// Ids are positions, so an item's id changes when items before it are removed.
		return position;
	}
	
	@Override  
	public View getDropDownView(int position, View convertView, ViewGroup parent) {  
	 
		return getView(position, convertView, parent);  
	}  

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		T item = arraylist.get(position);
		ItemViewHolder holder;
		  // A row is inflated only when no recycled view is supplied; recycled rows carry their
		  // ItemViewHolder in the tag, which skips repeated lookups.
		  if (convertView == null) {
			  convertView = mInflater.inflate(R.layout.my_simple_option, null);
			  
			  holder = new ItemViewHolder();
			  convertView.setTag(holder);
			  
			  holder.cate_title = (TextView) convertView.findViewById(R.id.item_title);
			  holder.check = (CheckedTextView) convertView.findViewById(R.id.item_check_btn); 
		  } else {
			  holder = (ItemViewHolder) convertView.getTag();
		  }	  
		  setHolderData(item,holder);
		return convertView;		
	}
	
	/**
	 * Sets both fields on every bind, because a recycled row still shows the previous item's
	 * values.
	 */
	public void setHolderData(T item,ItemViewHolder holder){
		holder.cate_title.setText(item.label);
		holder.check.setChecked(item.isSelected);
	}
	
	static class ItemViewHolder {
		  TextView cate_title;
		  CheckedTextView check;
		}
}

/*
 * Adapts a list of course categories into rows that show each category's label. The list is
 * changed through add, remove and clear, and the drop-down rows reuse getView. Each row is a
 * MyGroupItemView whose title TextView is cached in a holder stored as the view tag. The
 * background is set from the row position and the total count on every bind.
 */
package jun.jobscentral;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import jun.tools.ui.MyGroupItemView;
import jun.tools.ui.MyGroupLinearLayout;

public class CourseItemsAdapter extends BaseAdapter {
	ArrayList<CoreSystemData.CourseCategoryItem> arraylist = new ArrayList<CoreSystemData.CourseCategoryItem>();
	LayoutInflater mInflater;
	int index;
	
	public CourseItemsAdapter() {
		super();
		mInflater = LayoutInflater.from(JcApp.getcontext());
	}
	
	public int getCount() {
		return arraylist.size();
	}
	
	public Object getItem(int position) {
		return arraylist.get(position);
	}
	public void remove(CoreSystemData.CourseCategoryItem singleItem) {
		arraylist.remove(singleItem);
	}
	public void add(CoreSystemData.CourseCategoryItem singleItem) {
		arraylist.add(singleItem);
	}
	public void clear() {
		arraylist.clear();
	}

	/**
	 * The id is the position, so ids shift when an item is removed.
	 */
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getView(position, convertView, parent);
	}
	
	
	/**
	 * Only a newly created row looks up R.id.left_title; a recycled row takes its cached holder
	 * from the tag.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder holder;
		final CoreSystemData.CourseCategoryItem singleItem = (CoreSystemData.CourseCategoryItem) getItem(position);
		
		if (convertView == null) {
			convertView = new MyGroupItemView(JcApp.getcontext());
			holder = new ItemViewHolder();
			convertView.setTag(holder);
			
			holder.title = (TextView) convertView.findViewById(R.id.left_title);
		} else holder = (ItemViewHolder) convertView.getTag();
		
		setHolderData(singleItem, holder);
		
		
		// Called on every bind, not only on creation, because a recycled row may land at a
		// different position or the count may have changed.
		MyGroupLinearLayout.setBackground(convertView, getCount(), position);
		
		return convertView;
	}
	
	
	public void setHolderData(CoreSystemData.CourseCategoryItem singleItem, final ItemViewHolder holder) {

		// A null label is shown as an empty title by TextView.setText.
		holder.title.setText(singleItem.label);
	}
	static class ItemViewHolder {
		TextView title;
	}

}

/*
 * Adapter listing SearchRecord entries, where each row shows the record's keyword and its time as
 * a short date. Rows are recycled through an ItemViewHolder kept in the view's tag. The backing
 * list is public and changes through add, remove, addAll and clear.
 */
package jun.jobscentral;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

public class JcSearchRecordAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    public ArrayList<SearchRecord> arraylist;

	
	public JcSearchRecordAdapter(Context context) 
	{
		super();
        arraylist	= new ArrayList<SearchRecord>();
	    mInflater = LayoutInflater.from(context); 
	}
	
	public int getCount() 
	{
	    return arraylist.size();
	}
	
	public Object getItem(int position) 
	{
		return arraylist.get(position);
	}

	public void addAll(Collection<SearchRecord> lists)
	{
		arraylist.addAll(lists);
	} 
	
	public void remove(SearchRecord obj)
	{
		arraylist.remove(obj);
	}
	
	public void add(SearchRecord obj)
	{
		arraylist.add(obj);
	}
	 
	 public void clear() {
		 arraylist.clear();
	 }  	
	 
	 public long getItemId(int position) 
	 {
	     // The position doubles as the id, so an id changes whenever earlier records are added or
	     // removed.
	     return position;
	 }
	    
	 @Override
	 public View getDropDownView(int position, View cellView, ViewGroup parent) 
	 {
		// Drop-down rows use the same layout and binding as normal rows.
		return getView(position,cellView,parent);
	 }
	    
	 public View getView(int position, View convertView, ViewGroup parent) 
	 {
		 SearchRecord searchRecord = arraylist.get(position);
		 ItemViewHolder holder;
		 // A row is inflated only when there is no recycled view; otherwise the holder in its tag
		 // supplies the text views without another findViewById.
		 if (convertView == null) {
	   	   convertView = mInflater.inflate(R.layout.jc_list_item_search, null);
	   	   holder = new ItemViewHolder();
	   	   convertView.setTag(holder);
	   	   holder.title = (TextView) convertView.findViewById(R.id.item_search_title);
	   	   holder.timeLabel = (TextView) convertView.findViewById(R.id.item_search_time);
	     } 
	     else
	     { 
	   	   holder = (ItemViewHolder) convertView.getTag(); 
	     } 
		 
		 setHolderData(searchRecord, holder);

	     return convertView;
	 }

    public void setHolderData(SearchRecord item, ItemViewHolder holder) 
    {
     	holder.title.setText(item.keyword);
    	// time is read as milliseconds since the epoch and formatted in the default locale's short
    	// date style.
    	Date date = new Date(item.time);
    	holder.timeLabel.setText(DateFormat.getDateInstance(DateFormat.SHORT).format(date));
    }
 
	static class ItemViewHolder 
	{
        TextView title;
        TextView timeLabel;
    }

}

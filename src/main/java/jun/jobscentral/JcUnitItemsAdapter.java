/*
 * Adapter that shows JcItem entries in one of three row layouts chosen by adapter_type: job,
 * course or article. Every row shows title, plain detail and date. Types below JcItem.TYPE_ARTICLE
 * add a company label, and other types add an icon that the item's iconImg fills. Each holder
 * remembers the item it shows, so a recycled row can hand its icon back to that item before
 * showing another.
 */
package jun.jobscentral;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;

public class JcUnitItemsAdapter<T extends JcItem> extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Holds JcItem, while add, remove and addAll accept only T.
     */
    public ArrayList<JcItem> arraylist;

    /**
     * Indexed by adapter_type, so the type must be 0 (job), 1 (course) or 2 (article).
     */
    public final int[] resID = {
    	R.layout.jc_list_item_job,
    	R.layout.jc_list_item_course,
    	R.layout.jc_list_item_article
    };
    
    public int adapter_type;

	public JcUnitItemsAdapter(Context context, int  type) 
	{
		super();
        arraylist	= new ArrayList<JcItem>();
	    mInflater = LayoutInflater.from(context); 
	    this.adapter_type = type;
	}
	
	public int getCount() 
	{
	    return arraylist.size();
	}
	
	public Object getItem(int position) 
	{
		return arraylist.get(position);
	}

	public void addAll(Collection<T> lists)
	{
		arraylist.addAll(lists);
	} 
	
	public void remove(T obj)
	{
		arraylist.remove(obj);
	}
	
	public void add(T obj)
	{
		arraylist.add(obj);
	}
	 
	 public void clear() {
		 arraylist.clear();
	 }  	
	 
	 public long getItemId(int position) 
	 {
	     return position;
	 }
	    
	 @Override
	 public View getDropDownView(int position, View cellView, ViewGroup parent) 
	 {
		return getView(position,cellView,parent);
	 }
	    
	 public View getView(int position, View convertView, ViewGroup parent) 
	 {
		 JcItem jcItem = arraylist.get(position);
		 ItemViewHolder holder;
		 if (convertView == null) {
	   	   convertView = mInflater.inflate(resID[adapter_type], null);
	   	   holder = new ItemViewHolder();
	   	   convertView.setTag(holder);
	   	   
	   	   holder.title = (TextView) convertView.findViewById(R.id.item_title);
	   	   holder.detail = (TextView) convertView.findViewById(R.id.item_detail);
	   	   holder.date = (TextView) convertView.findViewById(R.id.item_date);
	   	   
	   	   // Only the view this type's layout uses is looked up; the other holder field stays
	   	   // null.
	   	   if(adapter_type<JcItem.TYPE_ARTICLE)
	   		   holder.company = (TextView) convertView.findViewById(R.id.item_company);
	   	   else
	   		   holder.icon = (ImageView) convertView.findViewById(R.id.left_image);  	 
	     } 
	     else
	     { 
	   	   holder = (ItemViewHolder) convertView.getTag(); 
	     } 
		 
		 setHolderData(jcItem, holder);
		 
	     return convertView;
	 }

    public void setHolderData(JcItem jcItem, ItemViewHolder holder) 
    {  
    	// A recycled holder still points at the item it showed last. For article rows, its icon is
    	// passed to that item's removeLodingImageView before the row is bound to the new item.
    	if(holder.jcItem!=null)
    	{ 
    		if(adapter_type == JcItem.TYPE_ARTICLE)
    			holder.jcItem.iconImg.removeLodingImageView(holder.icon);
    	}
    	 
     	holder.title.setText(jcItem.title);
    	holder.detail.setText(jcItem.detailPlain);
    	holder.date.setText(jcItem.date);
    	 
    	// Set before showOnViewImage, so the next rebind of this row can detach the icon from this
    	// item.
    	holder.jcItem = jcItem;
    	
    	if(adapter_type < JcItem.TYPE_ARTICLE)
    	{
    		holder.company.setText(jcItem.company);
    	}
    	else
    	{ 
    		holder.jcItem.iconImg.showOnViewImage(holder.icon);
    	}
    	 
    }
 
	static class ItemViewHolder 
	{
        TextView title;
        TextView date;
        TextView detail;
        TextView company; 
        ImageView icon;
        JcItem jcItem;
     
	} 
	
}

/*
 * A serializable record of a search keyword, its creation time in epoch milliseconds, and a map
 * from field id to option value. The map is prefilled from each search field's currently selected
 * option in CoreJcController.jcSystem.
 */
package jun.jobscentral;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedHashMap;

public class SearchRecord implements Serializable {
    private static final long serialVersionUID = -2681349812288365011L;
    public String keyword;
    public long time;
    public LinkedHashMap<String, String> seletedFields;
    
    public SearchRecord(String key){
        keyword = key;
        Date nowDate = new Date();
        time = nowDate.getTime();
        seletedFields = new LinkedHashMap<String, String>();       
        //init data with defaults
        initOptionsData();
    }
    
    public void initOptionsData(){
        for(CoreSystemData.JobsSearchField item : CoreJcController.jcSystem.jobsSearchFields){
            // Each field stores its selected option's value under its id; a repeated id overwrites
            // the earlier value, and LinkedHashMap keeps the field order.
            CoreSystemData.JobsSearchOption option = item.options.get(item.selected_index);
            seletedFields.put(item.id, option.value);
        }
    }
}

/*
 * Static string and array helpers used for PushNotification's comma-separated list of pending ids:
 * joining, membership tests, removing one value, and verbose logging of an array.
 */
package nkt.android.tools;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyFunctions {

    
    /**
     * A null array gives ""; delim goes only between elements, so {"3","7"} with "," gives "3,7".
     */
    public static String implode(String[] ary, String delim) {
        String out = "";
        if(ary != null) {
	        for (int i=0; i<ary.length; i++) {
	            if (i!=0) { out += delim; }
	            out += ary[i];
	        }
        }
        return out;
    } 
    
    
    /**
     * Entries before the last are skipped when empty or spaces only (matches " *"); the last entry
     * is always appended. Example: ("-", "a", " ", "b") gives "a-b".
     */
    public static String implode(String separator, String...data) {
    	StringBuilder sb = new StringBuilder();
    	int i = 0;
      	for(i = 0; i < data.length-1; i++ ) {
    	  if(!data[i].matches(" *")) {
    		  sb.append(data[i]);
    		  sb.append(separator);
    	  }
      	}
      	sb.append(data[i]);
      	
      	return sb.toString();
    }
    
    
    public static boolean existsInSet(String needle, String haystack)
    {
    	// Wrapping both sides in commas matches whole items only: "1" is found in "10,1" but not
    	// in "10,11".
    	return (("," + haystack + ",").contains("," + needle + ","));
    }


    /**
     * Linear scan with equals that stops at the first match.
     */
    public static boolean in_array(final List<String> list, final String val){
    	boolean result = false;
    	for(int i = 0; i < list.size(); i++){
    		if(list.get(i).equals(val)){
    			result = true;
    			break;
    		}
    	}
    	
    	return result;
    }
    
    
    public static boolean in_array(final String val, final String[] list)
    {
    	boolean result = false;
    	for(int i = 0; i < list.length; i++){
    		if(list[i].equals(val)){
    			result = true;
    			break;
    		}
    	}
    	
    	return result;
    }
    
    
    /**
     * List.remove(Object) drops only the first equal element, so {"5","7","5"} without "5" becomes
     * {"7","5"}; the result is a new array and the input array is untouched.
     */
    public static String[] remove_in_array(final String val, final String[] list)
    {
    	List<String> elList = new ArrayList<String>();
        Collections.addAll(elList, list);
        elList.remove(val);

        // Convert the list back to an array
        String[] out = elList.toArray(new String[elList.size()]);
        
        return out;
    }
    
    
    /**
     * The +"" turns a null element into the text "null" instead of passing null to Log.v.
     */
    public static void print_r(String title, String[] value) {
    	Log.v("MyFunctions", "----------------------------------");
    	Log.v("MyFunctions", title);
    	Log.v("MyFunctions", "----------------------------------");
    	for(int i=0; i<value.length; i++ ){
    	  Log.v("MyFunctions", value[i]+"");
    	}
    	Log.v("MyFunctions", "----------------------------------");
    }
}

/*
 * Application subclass that stores the screen size and the application context in static fields at
 * startup. It also offers static helpers that read text and images from the bundled assets through
 * that context. Both helpers depend on onCreate having run first, since they reach resources
 * through getcontext().
 */
package jun.jobscentral;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public  class  JcApp extends Application
{
    /**
     * True when the default display is wider than 640 pixels; onCreate overwrites the initial
     * value.
     */
    static boolean isbigscreen=true;
    
    static Context appcontext;
    static int screenwidth;
    static int screenheight;
    /**
     * The display size is measured only here, so a rotation afterwards does not update these
     * fields.
     */
    public void onCreate() {
    	
    	WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
 	   	Display d = wm.getDefaultDisplay(); 
 	   	
 	   	screenwidth=d.getWidth();
 	   	screenheight=d.getHeight();
 	   	
 	   	// Example: a 720-pixel-wide display sets isbigscreen to true, while a 640-pixel one sets
 	   	// it to false, because the test is strictly greater.
 	   	if(screenwidth>640)
 	   	{
 	   		isbigscreen=true;
 	   	}
 	   	else
 	   	{
 	   		isbigscreen=false;
 	   	}
    	
  	   	appcontext=this.getApplicationContext();

        super.onCreate();
    }
    
    
    public static Context getcontext()
    {
    	return appcontext;
    }
	
	 /**
	  * Reads an asset line by line and joins the lines without separators, so a file holding lines
	  * "a" and "b" comes back as "ab". Failures to open or read reach the caller; errors while
	  * closing are swallowed.
	  */
	 public static String ReadFromfile(String fileName) throws Exception {
	        StringBuilder ReturnString = new StringBuilder();
	        InputStream fIn = null;
	        InputStreamReader isr = null;
	        BufferedReader input = null;
	        try {
	        	Resources res = getcontext().getResources();
	            fIn = res.getAssets().open(fileName, AssetManager.ACCESS_STREAMING);
	            isr = new InputStreamReader(fIn);
	            input = new BufferedReader(isr);
	            String line = "";
	            while ((line = input.readLine()) != null) 
	            {
	                ReturnString.append(line);
	            }
	        }

	        catch (Exception e) {
	            throw e;
	        } finally {
	            try {
	                if (isr != null)
	                    isr.close();
	                if (fIn != null)
	                    fIn.close();
	                if (input != null)
	                    input.close();
	            } catch (Exception e2) {
	                e2.getMessage();
	            }
	        }
	        return ReturnString.toString();
	    }
	 
	
	
	 
	    /**
	     * Returns null when the asset cannot be opened or decoded; the exception is only logged.
	     */
	    public static Bitmap ImageFromfile(String fileName) 
	    {
	    	Bitmap result=null;
	    	InputStream fIn = null;
	    	try
	    	{
	    		Resources res = getcontext().getResources();
	    		fIn = res.getAssets().open(fileName, AssetManager.ACCESS_STREAMING);
	    		
	    		// decode at the asset's own size, without density scaling
	    		BitmapFactory.Options opts = new BitmapFactory.Options();
	    		opts.inScaled = false;
	    		result = BitmapFactory.decodeStream(fIn, null, opts);
	    	}
	    	 catch (Exception e) 
	    	 {
	    		Log.e("ImageFromfile - Exception1", e.getMessage());
	 		 }
	 		 finally
	 		 {
	 		    try 
	 		    {
	 		        if (fIn != null)
	 		        fIn.close();
	 		    } catch (Exception e) 
	 		      {
	 		    	Log.e("ImageFromfile- Exception2", e.getMessage());
	 		      }
	 		  }
	    	return result;
	    }


}

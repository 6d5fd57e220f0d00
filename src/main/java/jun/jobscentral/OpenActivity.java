/*
 * Shows a splash screen, works out a country code, fetches a banner image in the background, and
 * then starts JobsCentralActivity. onCreate first tries a country code from network location, then
 * from telephony, and reduces it to "my" or "sg". It then starts the SplashBanner task and queues
 * a delayed what=0 message on OpenHandler. The banner task, the skip button and the back key each
 * clear or replace that queued message. The static loaded flag lets only the first handled message
 * launch the main screen. The splash id, country code and screen size are shared fields, and both
 * the image URL and the link URL are built from them.
 */
package jun.jobscentral;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class OpenActivity extends Activity {
	
	/**
	 * Splash timings in milliseconds: the least time the logo shows, the fallback launch delay
	 * used while the banner loads, and the time a banner stays shown.
	 */
	protected int _jclogoTime;
    protected int _jclogoTimeBuffered;
    protected int _splashBannerTime;

    Calendar calendar;
    /**
     * Second of the minute at creation (0–59); for example, created at 12:00:37 gives 37.
     */
    int _splashid;
    long startTime;
    long endTime;
    
    int width;
    int height;
    String country;
   
    // Handler
    static OpenHandler openHandler;
    /**
     * Static, so it outlives an instance; onCreate resets it and the first handled message sets
     * it.
     */
    static Boolean loaded;    
    SplashBanner splashBanner;
    
    // Layout vars
    ImageView iv;   
    ImageButton ib;
    /**
     * Written by doInBackground and read in onPostExecute.
     */
    Drawable thumb_d; 
    
    View.OnClickListener startAppListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            // Clearing the queued timer message first means the timer cannot queue a second launch
            // after the immediate one.
            openHandler.removeMessages(0);
            openHandler.sendEmptyMessage(0);
        }
    };
    
    View.OnClickListener goLinkListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            // Any failure to start a viewer is swallowed, and the splash stays as it is.
            try{
                 Intent i = new Intent();
                 i.setAction(Intent.ACTION_VIEW);
                 i.addCategory(Intent.CATEGORY_BROWSABLE);
        
                 // Built from the same id, country and size as the image URL, so the link matches
                 // the banner that was fetched.
                 i.setData(Uri.parse("http://careers-portal.example/m_api/splash/link/" + _splashid +"/" + country + "/android/" + width + "/" + height));
                 startActivity(i);
            }catch (Exception ex){                
            }     
        }
        
    };
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		
		_jclogoTime = 1000;
        _jclogoTimeBuffered = 3000;
        _splashBannerTime = 5000;
        // Without this reset, a stale true from an earlier instance would stop this splash from
        // ever launching the main screen.
        loaded = false;       
        
        calendar = new GregorianCalendar();
        _splashid = calendar.get(Calendar.SECOND);
        // onPostExecute subtracts this to find how much logo time is left.
        startTime = calendar.getTimeInMillis();
        
        iv = (ImageView) findViewById(R.id.splash_img);
        ib = (ImageButton) findViewById(R.id.splash_btn);                
        ib.setVisibility(View.INVISIBLE);      
        
        openHandler = new OpenHandler();
        splashBanner = new SplashBanner();
        
        Display display = getWindowManager().getDefaultDisplay(); 
        width = display.getWidth();
        height = display.getHeight();
        
        Log.i("JC","width: " +  width);
        Log.i("JC","height: " +  height);
        
        //Auto Country Code
        PackageManager pm = getPackageManager();
        boolean use_location_network = pm.hasSystemFeature(PackageManager.FEATURE_LOCATION_NETWORK);
        if(use_location_network){
        	LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        	 //Check Network
            ConnectivityManager conMgr = (ConnectivityManager)  getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
            // Geocoding is tried only when a network is connected and the network provider is
            // enabled; the last known location may still be null.
            if((activeNetwork != null) && activeNetwork.isConnected() && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {        		
            	Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            	if (location != null) {
            		try{
            			Geocoder gcd = new Geocoder(this, Locale.getDefault());
            		    // Asks for at most one address and takes its ISO country code.
            		    List<Address> addresses = gcd.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            		    if (addresses != null && addresses.size() > 0) {
            		    	Address address = addresses.get(0);
            		        country = address.getCountryCode();
            		        
            		    }
            		}catch(Exception ex){
            			// On failure, country stays null, so the telephony fallback below runs.
            			Log.i("JC","Geocoder Error: " + ex.getMessage());
            		}            		
            	}
            }
        }
        //Second Assumption: use telephony
        if(country == null){
        	boolean use_telephony= pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
            if(use_telephony){
            	TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            	if(tm.getSimState()==TelephonyManager.SIM_STATE_READY){
            		// Only with a ready SIM: CDMA phones use the SIM's country, others use the
            		// network's country.
            		if(tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
            			country = tm.getSimCountryIso();
            		}else{
            			country = tm.getNetworkCountryIso();
            		}
            	}
            }
        }
        //Apply countryCode - default using sg - my for option list. 
        if(country != null && country.equalsIgnoreCase("my")){
        	country = "my";
        }else{
        	country = "sg";
        }
        
        Log.i("JC","FinalCountryCode: " + country);          	        
        // Started only after the country is final, because the image URL uses it.
        splashBanner.execute(new String[]{});
        // Fallback: launches after 3000 ms unless the banner task replaces this message.
        openHandler.sendEmptyMessageDelayed(0,_jclogoTimeBuffered);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed(){
	    // Clearing the pending launch and cancelling the fetch keeps the main screen from opening
	    // after the user has backed out.
	    openHandler.removeMessages(0);
	    splashBanner.cancel(true);
	    finish();
	    return;
	}
	
	/**
	 * The first message opens the main activity. Callers clear queued messages first, so one launch
	 * is pending at a time.
	 */
	@SuppressLint("HandlerLeak") class OpenHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Only the first message launches: the banner's message may come just after the timer's.
            if(loaded)
                return;
            // Set before the thread is created, so a later message returns at once.
            loaded = true;
            // Process incoming messages here
            Thread splashTread = new Thread() {
                @Override
                public void run() {
                	
                	// Cancelling stops the task's onPostExecute from queuing another launch.
                	splashBanner.cancel(true);
                	CoreJcController.getInstance();
                    // Gets the CoreJcController instance before starting the main screen.
                    Intent intent = new Intent(OpenActivity.this,
                            JobsCentralActivity.class);

                    startActivity(intent);
                    // Finishing removes the splash from the back stack.
                    finish();
                }
            };
            
            splashTread.start();
        }
    }
	
	private class SplashBanner extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays "No splash" unless a drawable is decoded; any exception also leaves it.
            String result = "No splash";
            try{
                URL thumb_u = new URL("http://careers-portal.example/m_api/splash/image/"+_splashid+"/"+country+"/android/" + width + "/" + height);
                
                InputStream in = thumb_u.openStream();
                // Returns null when the stream can't be decoded, which keeps the "No splash"
                // result.
                thumb_d = Drawable.createFromStream(in, "src");
                in.close();
                if(thumb_d != null)
                    result = "Done";
            }           
            catch(Exception ex){                
            }                   
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
        	super.onPostExecute(result);
            Log.i("OpenActivity",result);       
            endTime = (new GregorianCalendar()).getTimeInMillis();
            long diff = (endTime - startTime);
            // For example, a banner ready 400 ms after start leaves 600 ms of logo time; at 1500
            // ms the result is -500 and there is no wait.
            long remainJCLogoTime = _jclogoTime - diff;
            if(result.equalsIgnoreCase("done")){
                Log.i("OpenActivity","endTime: " + endTime );  
                Log.i("OpenActivity","diff: " + (endTime - startTime) );
                Log.i("OpenActivity","remainJCLogoTime: " + remainJCLogoTime );
                
                openHandler.removeMessages(0);
                // On success, the 3000 ms fallback is replaced by a 5000 ms banner display, and
                // the button can launch sooner.
                openHandler.sendEmptyMessageDelayed(0,_splashBannerTime);
                
                if(remainJCLogoTime > 0){// delay JCLogo
                    SystemClock.sleep(remainJCLogoTime);                     
                }
                iv.setBackgroundColor(Color.TRANSPARENT);
                iv.setImageDrawable(thumb_d);
                // Tapping the banner opens its link; the button starts the app.
                iv.setOnClickListener(goLinkListener);
                ib.setVisibility(View.VISIBLE);
                ib.setOnClickListener(startAppListener);   
                
            }else{                              
                if(remainJCLogoTime > 0){// delay JCLogo      
                    SystemClock.sleep(remainJCLogoTime);                    
                }
                // Without a banner, the app launches at once after the remaining logo time.
                openHandler.removeMessages(0);
                openHandler.sendEmptyMessage(0);
            }
        }
    }
}

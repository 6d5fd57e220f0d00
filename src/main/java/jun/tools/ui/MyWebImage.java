/*
 * Holds one remote image for a url and shares it across ImageViews. The first request for a
 * missing bitmap starts an AsyncTask download and parks each requesting view on a loading icon in
 * holdingImgViews. finishGrab, run on the UI thread when the task completes, gives the bitmap to
 * all waiting views with a fade, restarts the download for a changed url, or retries after a
 * failure. The loading flag keeps it to one download at a time.
 */
package jun.tools.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import jun.jobscentral.CoreJcController;
import jun.jobscentral.JcApp;
import jun.jobscentral.R;

public class MyWebImage {
	String url;
	Bitmap image;
	
	boolean loading=false;
	ArrayList<ImageView> holdingImgViews = new ArrayList<ImageView>();
	
	/**
	 * Counts retries for the current url; reset only when setUrl receives a different url.
	 */
	int downloadtimes = 0;
	
	public void setUrl(String aurl){
		// Urls compare case-insensitively, so a change in letter case alone keeps the cached
		// bitmap and the retry count.
		if(this.url==null||!this.url.equalsIgnoreCase(aurl)){
			this.image=null;
			this.url=aurl;
			downloadtimes = 0;
		}
	}
	
	/**
	 * Drops only the bitmap and keeps url, so the next showOnViewImage downloads it again.
	 */
	public void clear(){
		this.image =null;
	}
	
	public void removeLodingImageView(ImageView imageview){
		if(this.loading &&holdingImgViews.contains(imageview)){
			// The view gets FIT_CENTER, not the scale type saved in its tag.
			imageview.setScaleType(ImageView.ScaleType.FIT_CENTER);
			this.holdingImgViews.remove(imageview);
		}
	}
	
	public void showOnViewImage( ImageView imageview){

		if(this.image!=null){
			imageview.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageview.setImageBitmap(this.image);
		}else{
			// grabImage also returns true when a download is already running, so the view joins
			// the waiters; a null url gives false and leaves the view as it was.
			if(this.grabImage()){
				// remember the original scale type while the loading icon is shown
				imageview.setTag(imageview.getScaleType());
				imageview.setScaleType(ImageView.ScaleType.CENTER);
				imageview.setImageResource(R.drawable.loading);
				holdingImgViews.add(imageview);
			}
		}
	}
	
	public boolean grabImage(){
		if(this.url!=null) 
		if(!loading){
			loading=true;
			GrabImage grab = new GrabImage(this.url);
			System.out.println("begin imag="+this.url);
        // If execute throws, loading returns to false and the caller gets false, so no view is
        // left waiting.
        try {
			grab.execute();
		}catch (Exception e) {
			System.out.println("error="+e+" img_url="+url);
			loading=false;
		}
		}
		return loading;
	}
	
	public void finishGrab(GrabImage grab ){
		this.loading=false;
		if(!grab.askedUrl.equalsIgnoreCase(this.url)){
			// The url changed while this download ran: its bitmap is not this url's image, so the
			// waiting views wait for the current url instead.
			if(!this.grabImage())
				holdingImgViews.clear();
		}else if(grab.Error==null && grab.bitmap!=null){
			this.image = grab.bitmap;
			
			for(ImageView imageview:holdingImgViews){
				
				try{
					// The tag holds the scale type saved in showOnViewImage; any other tag value
					// fails the cast and falls back to FIT_XY.
					imageview.setScaleType((ImageView.ScaleType) imageview.getTag());
				}catch (Exception e) {
					imageview.setScaleType(ImageView.ScaleType.FIT_XY);
				}
				imageview.setImageBitmap(this.image);
				Animation aimg = AnimationUtils.loadAnimation(JcApp.getcontext(), R.anim.fade_show);
				imageview.startAnimation(aimg);
			}
			holdingImgViews.clear();
		}else{
			// A failed download is retried while the count is below 3: failures at counts 0, 1 and
			// 2 each start another try, so one url gets four attempts before the waiting views are
			// released, still showing the loading icon.
			if(downloadtimes<3){
				downloadtimes++;
				if(!this.grabImage())
					holdingImgViews.clear();
			}else{
				this.holdingImgViews.clear();
			}
		}
	}
	
	class GrabImage extends AsyncTask<Void, Void, Void>  {

		String Error=null;
		public Bitmap bitmap;
		String url; 
		/**
		 * Stays unchanged while url may gain the host prefix, so finishGrab compares against the
		 * url as it was requested.
		 */
		final String askedUrl;
		
    	public GrabImage(String img_url){
    		url = askedUrl = img_url;
    	}

    	@Override
        protected Void doInBackground(Void... unused) {
    		getImageData();
    		return null;
    	}
    	
    	private void getImageData(){
    		try {
    			System.out.println("download 0 imag="+url);
    			// relative paths are resolved against the image host
    			if(!url.startsWith("http")){
    				url="http://media.example/"+url;
    			}
	            URL u = new URL(url);
	            HttpURLConnection conn = (HttpURLConnection) u.openConnection();
	            conn.setRequestMethod("GET");
	            conn.connect();
	            System.out.println("download imag="+url);
	            InputStream in = conn.getInputStream();
	            try{
	            	// If decoding yields null, setDensity throws a NullPointerException, which is
	            	// not an OutOfMemoryError, so after the finally closes the stream the outer
	            	// catch records it in Error.
	            	bitmap = BitmapFactory.decodeStream(in);
	            	bitmap.setDensity(Bitmap.DENSITY_NONE);
	            }catch (OutOfMemoryError e) {
	            	Error = e.getMessage();
	            	CoreJcController.getInstance().freeMemory();
	            	System.out.println("out memory image="+url+" error="+e);
				}finally{
	            	in.close();
	            	conn.disconnect();
	            }
	      }catch(Exception e){
	    	  Error=e.getMessage();
	      }
        }
        
        @Override
        protected void onPostExecute(Void unused) {
        	// onPostExecute runs on the UI thread, so finishGrab can update the views directly.
        	finishGrab(this);
        }

    }
	
    
}

/*
 * Base page for the app's nav pages: it leaves the controller's observers on destroy and turns a
 * force-rebuild notification into a rebuildPage call, queued at once if the page is shown and
 * otherwise run on the next onResume.
 */
package jun.jobscentral;

import android.os.Bundle;

import jun.tools.ui.MyCoreObserver;
import jun.tools.ui.MyNavActivity;
import jun.tools.ui.MyNavPageView;

public abstract class JcNavPage extends MyNavPageView implements MyCoreObserver{

	public JcNavPage(MyNavActivity context, Bundle bundle) {
		super(context, bundle);
	}

	@Override
	public void onDestory() {
		CoreJcController.removeObserver(this);
		super.onDestory();
	}

	@Override
	public void receivedNotification(String key, Error error) {
		// == compares references, so only the same String instance as this key matches.
		if(key == CoreObserverCenter.KeyForceRebuild){
			if(error == null)
				receivdForceRebuild();
		}
		
	}

	public void receivdForceRebuild(){
		// needRebuildPage folds repeated notifications into one rebuild until rebuildPage clears
		// it; an override of rebuildPage must clear it too, or later notifications are ignored.
		if(!needRebuildPage){
			needRebuildPage=true;
			// post queues the rebuild on the view's message queue rather than running it inside
			// the notification.
			if(this.isShown())
				this.post(new Runnable() {
					
					@Override
					public void run() {
						rebuildPage();
					}
				});
		}
	}
	
	public void clearData(){}
	private boolean needRebuildPage=false;
	public void rebuildPage(){needRebuildPage=false;}

	@Override
	public void onResume() {
		super.onResume();
		navActivity.nav_bar.setNavColor(CoreSystemData.navColor);
		if(needRebuildPage)rebuildPage();
	}
}

/*
 * Makes the activity's more_app image button, found by resource name, call
 * RemoteMoreAppUtils.showDialogMore with that activity when tapped.
 */
package com.brinedor.starcamera.camera;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;

public class ActionMoreApp {
	public static void  ShowDialogMore(final Activity activity){
		// The button must already be in the activity's current layout; otherwise the lookup
		// returns null and setting the listener fails.
		ImageButton more_app = (ImageButton)activity.findViewById(HelpsUtils.findViewId(activity, "more_app"));
		 more_app.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	
	            	RemoteMoreAppUtils.showDialogMore(activity);
	            }
	        });
	        
	}

}

/*
 * Startup activity that stops the floating-view service and at once opens the home page when it is
 * created. It opens the home page again whenever the video view in its layout is touched.
 */
package com.cynovia.iconsoleplus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import com.cynovia.iconsoleplusforphone.FloatViewService;
import com.baidu.navisdk.R;

public class ADAnimation extends Activity {
	
	   
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The return value is discarded, so this call is made only for whatever it sets up before
        // the layout loads.
        NumberImage.sharedInstance();
        setContentView(R.layout.nsdk_layout_dialog);
        VideoView mVideoView = (VideoView)findViewById(com.cynovia.iconsoleplusforphone.R.id.videoView1);
    	
    	Intent intent=new Intent(this,FloatViewService.class); 
   	 	stopService(intent); 
       	Intent mIntentADHomePage=new Intent(this,ADHomePage.class);
		// With FLAG_ACTIVITY_CLEAR_TOP, an ADHomePage already in the task is brought forward with
		// the activities above it closed, instead of a second copy being stacked.
		mIntentADHomePage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(mIntentADHomePage);
    	
		mVideoView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Intent mIntentADHomePage=new Intent(ADAnimation.this,ADHomePage.class);
				mIntentADHomePage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mIntentADHomePage);
				// Returning false leaves the touch unconsumed, so the video view's own handling
				// still runs after navigation starts.
				return false;
			}
		});
		
    } 
    


}

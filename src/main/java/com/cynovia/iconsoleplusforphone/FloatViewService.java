/*
 * Runs a floating overlay above other windows, with a round button that can be dragged and two
 * option buttons that set the static Magnification. createFloatView, called once from onCreate,
 * adds the overlay to the WindowManager and wires the listeners, and onDestroy removes it. Tapping
 * the round button shows or hides the options, tracked by openflag, and dragging moves the window
 * and also shows them. Picking an option sets Magnification to 0.5 or 1.0, hides the options, and
 * copies that option's label and a colour onto the round button. Each touch checks whether this
 * app's package is at the top of the running tasks and stops the service if it is not.
 */
package com.cynovia.iconsoleplusforphone;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cynovia.cyapi.ADFunction;

import java.util.List;

public class FloatViewService extends Service {
    private static final String TAG = "FloatViewService";
    private ADFunction mADFunction = null;
    private WindowManager mWindowManager;
    private LinearLayout mFloatLayout;
    
    Button buttonhigh2,buttonlow1;
    /**
     * True while the options are hidden, so the next tap shows them. Every path that shows the
     * options sets it false, and every path that hides them sets it true.
     */
    boolean openflag = true;
    static boolean openflag01 = true;
    private WindowManager.LayoutParams wmParams;
    private Button mFloatView;
	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "onCreate");
        createFloatView();

	}
    private int initialX;
    private int initialY;
    private float initialTouchX;
    private float initialTouchY;
    /**
     * Starts at 1, which matches the red background and the high-option label set at the end of
     * createFloatView.
     */
    public static float Magnification = 1;
    
    @SuppressLint("InflateParams")
	private void createFloatView() {
    	
    	
		wmParams = new WindowManager.LayoutParams();

		mWindowManager = (WindowManager) getApplication().getSystemService(
				getApplication().WINDOW_SERVICE);
		// 設置window type
		wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;

		// 设置图片格式，效果为背景透明
		wmParams.format = 1;

		// The window is not focusable, so key input and focus stay with whatever window is
		// underneath.
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;;

		// 調整懸浮視窗顯示的停靠位置為左側置頂
		wmParams.gravity = Gravity.LEFT | Gravity.TOP;
		
		// 以屏幕左上角為原點，設置x、y初始值，相對於gravity
		wmParams.x = 0;
		// The position is in pixels from the top-left corner set by the gravity above.
		wmParams.y = 152;

		// 設置懸浮視窗長寬數據    
		Resources resources = getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		float density = dm.density;
		// Converts 100 dp to pixels and rounds, so a density of 2.0 gives 200.
		int width = (int) (100 * density + 0.5f);
		wmParams.width = width;
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		LayoutInflater inflater = LayoutInflater.from(getApplication());
		// 获取浮动窗口视图所在布局
		mFloatLayout = (LinearLayout) inflater.inflate(R.layout.alert_window_menu, null);
		// 添加mFloatLayout
		mWindowManager.addView(mFloatLayout, wmParams);
	    mFloatView = (Button)mFloatLayout.findViewById(R.id.alert_window_imagebtn);

	    buttonlow1 = (Button)mFloatLayout.findViewById(R.id.buttonlow1);
	    buttonhigh2 = (Button)mFloatLayout.findViewById(R.id.buttonhigh2);
	    
	    buttonlow1.setVisibility(View.INVISIBLE);
	    buttonhigh2.setVisibility(View.INVISIBLE);
	  
		// 測量懸浮球型LinearLayout 的寬高
		mFloatLayout.measure(View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
				.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

		// 拖曳懸浮球時移動視窗並展開選單
		mFloatView.setOnTouchListener(new View.OnTouchListener() {

			boolean isClick;
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// This check does not end the current touch; the event is still handled below even
				// after stopSelf has been requested.
				if(!isTopActivity(FloatViewService.this)){
					stopSelf();
				}
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// The window's starting position and the raw screen touch point are saved, so
					// each move can place the window at the start position plus the finger's
					// offset.
					initialX = wmParams.x;
					initialY = wmParams.y;
					initialTouchX = event.getRawX();
					initialTouchY = event.getRawY();
					isClick = false;
					break;
				case MotionEvent.ACTION_UP:
					// Returns true only after a drag, which consumes the up event so the click
					// listener does not also fire. A plain tap returns false and reaches onClick.
					return isClick;
				case MotionEvent.ACTION_MOVE:
					// For example, a window at x 0 with the touch starting at 50 and the finger
					// now at 80 gives x 30.
					wmParams.x = initialX + (int) (event.getRawX() - initialTouchX);
					wmParams.y = initialY + (int) (event.getRawY() - initialTouchY);
					mWindowManager.updateViewLayout(mFloatLayout, wmParams);
					isClick = true;
					
						buttonlow1.setVisibility(View.VISIBLE);
					buttonhigh2.setVisibility(View.VISIBLE);
					Log.e("DGG", "12");
					openflag = false;
					

					break;
				default:
					break;
				}
				return false;
			}
		});
		mFloatView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(openflag){
				buttonlow1.setVisibility(View.VISIBLE);
				buttonhigh2.setVisibility(View.VISIBLE);
				Log.e("DGG", "12");
				openflag = false;
				}else{
				buttonlow1.setVisibility(View.INVISIBLE);
				buttonhigh2.setVisibility(View.INVISIBLE);
				Log.e("DGG", "134");
				openflag = true;
				}
				Log.e("DGG", "DGG");
			}
		});
		buttonlow1.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				buttonlow1.setVisibility(View.INVISIBLE);
				buttonhigh2.setVisibility(View.INVISIBLE);
				Log.e("buttonlow1", "GG");
				mADFunction = new ADFunction();
				Magnification = 0.5f;
				mFloatView.setBackgroundResource(R.drawable.circle_cyan);
				mFloatView.setText(buttonlow1.getText());
				openflag = true;
				
			}
		});
		buttonhigh2.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				buttonlow1.setVisibility(View.INVISIBLE);
				buttonhigh2.setVisibility(View.INVISIBLE);
				Log.e("buttonhigh2", "GG");
				mADFunction = new ADFunction();
				Magnification = 1.0f;
				mFloatView.setBackgroundResource(R.drawable.circle_red);
				mFloatView.setText(buttonhigh2.getText().toString().trim());
				openflag = true;
			}
		});
		mFloatView.setBackgroundResource(R.drawable.circle_red);
		mFloatView.setText(buttonhigh2.getText().toString().trim());
		
		

    }
    
    public void onDestroy() {
        super.onDestroy();
        if(mFloatLayout != null)
        {
            // Removes the overlay so it does not stay on screen after the service stops.
            mWindowManager.removeView(mFloatLayout);
        }
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }
    protected static boolean isTopActivity(Context context){
    	 String packageName = "com.cynovia.iconsoleplusforphone";
    	 ActivityManager activityManager = 
    	        (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    	 // Only the single top task is requested, and an empty list makes the method return false.
    	 List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
    	 if(tasksInfo.size() > 0){
    	 // 比對最上層 task 的套件名稱
    	 System.out.println("---------------包名-----------"+tasksInfo.get(0).topActivity.getPackageName());
    	  // The top activity's package is compared against a fixed package name.
    	  if(packageName.equals(tasksInfo.get(0).topActivity.getPackageName()))
    			  {
    		  return true;
    			  }
    	 }
    	  return false;
    	 
    	 }

}

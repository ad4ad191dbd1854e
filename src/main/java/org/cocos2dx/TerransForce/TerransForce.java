/*
 * Runs the Cocos2d-x game as an Android activity. Before the engine starts, it loads the native
 * game library: a copy found under the files directory is copied into a private "libs" directory
 * and loaded from there, otherwise the packaged library is loaded. On creation it initializes
 * SDKs, after the storage permission is granted on API 23+. It adds background image bars where
 * the screen's aspect ratio differs from the game's, and forwards lifecycle callbacks to
 * SPluginWrapper. Static helpers use instances stored during startup to toggle keep-screen-on, set
 * orientation, and schedule local notifications through AlarmManager broadcasts.
 */
package org.cocos2dx.TerransForce;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.getkeepsafe.relinker.ReLinker;
import com.s.xx.permissions.Permission;
import com.s.xx.permissions.PermissionListener;
import com.s.xx.permissions.SPermission;
import com.sy.framework.SPluginWrapper;
import com.tencent.bugly.crashreport.CrashReport;
import com.wudi.bt.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.plugin.PluginWrapper;

public class TerransForce extends Cocos2dxActivity {

    private static final String TAG = "[phanta]" + TerransForce.class.getSimpleName();
	/**
	 * Decor view captured in initSDK; disableDeviceSleep ignores calls until it is set.
	 */
	private static View mView;
	/**
	 * Bundle key under which SerializeMethod stores the TFNotificationMessage for
	 * TFBroadcastReceiver.
	 */
	public final static String SER_KEY = "org.cocos2dx.TerransForce.TerransForce.message";

	public final static int convert = 1000;

	/**
	 * Set in onCreateView from the GL view's context; the static orientation and sleep helpers
	 * return silently while it is null.
	 */
	protected static Activity mContext = null;
	/**
	 * Instance set in onCreate; pushMessage schedules through it.
	 */
	public static TerransForce mNotificationObj = null;

	/**
	 * Any exception while loading is logged and swallowed, so startup continues into
	 * super.onCreate.
	 */
	public static void LoadLibs(Context context)
	{
		try{
			
			LoadTerransforeceLib(context);
		}
		catch(Exception e){
			Log.e(TAG,e.getMessage());
		}	
	}
	
	private static void LoadTerransforeceLib(Context context)
	{
		try{
			String packName = context.getApplicationInfo().packageName ;
			String strPath = context.getFilesDir().getPath() + "/";
			String strPlayMore =  "";
			// strPath always ends with "/", so its length exceeds 1 unless getFilesDir yields an
			// empty path; only then is external storage searched.
			if(strPath.length()>1){
				strPlayMore = strPath+"playmore/"+packName+"/TFDebug/";
			}else{
				strPlayMore = Environment.getExternalStorageDirectory().getPath() +"/"+packName+"/";;
			}

			String soLibrary = "libTerransForceUpdate.so";
			String libPath = strPlayMore + soLibrary;
			File libFile = new File(libPath);
			// getDir returns the private app "libs" directory, creating it if needed; the library
			// is loaded from this copy, not from the source folder.
			final File pathFile = context.getDir("libs", MODE_PRIVATE);
			final File soFile = new File(pathFile, soLibrary);	
			// When an override library is present, it is read fully into memory in 1 KB chunks and
			// written over any earlier copy in the private directory.
			if(libFile.exists()){
				FileInputStream inputStream = new FileInputStream(libFile);
				FileOutputStream outputStream = new FileOutputStream(soFile);
				Log.v(TAG,"FileOutputStream:"+outputStream.toString()+",soName:"+soLibrary);
				ByteArrayOutputStream output = new ByteArrayOutputStream();  
				//创建字节输出流对象  
				byte[] buffer = new byte[1024];
				//创建数据缓冲区   
				int ch = 0;
				while ((ch = inputStream.read(buffer)) != -1) {   
					output.write(buffer, 0, ch);
				}   
				byte[] buff = output.toByteArray();
				outputStream.write(buff);
				output.close();
				outputStream.close();
				inputStream.close();
			}
			// A copy left by an earlier launch also exists here, so it is loaded even if the
			// source file has since been removed. GCloudVoice is loaded before the game library in
			// both branches.
			if(soFile.exists()){
				ReLinker.loadLibrary(context,"GCloudVoice");
				System.load(soFile.getAbsolutePath());
			}else{
				ReLinker.loadLibrary(context,"GCloudVoice");
				System.loadLibrary("TerransForce");
			}
		}catch(Exception e){
			Log.e(TAG,e.getMessage());
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Runs before super.onCreate so native code is in place before the Cocos2d-x base activity
		// starts.
		LoadLibs(this);
		super.onCreate(savedInstanceState);
		mNotificationObj = this;
		// From API 23 on, initSDK is called only from the permission success callback, so without
		// the grant this path adds no bars and sets up no SDK.
		if (Build.VERSION.SDK_INT < 23) {
			initSDK();
		} else {
			SPermission permission = new SPermission(this);
			permission.checkPermission(Permission.Group.STORAGE, getString(R.string.permission_title), true, new PermissionListener() {
				@Override
				public void onRequestSuccess() {
					initSDK();
				}
			});
		}
		// Crash reporting starts whatever the permission outcome.
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
	}

	/**
	 * Adds letterbox bars, lets the screen sleep until disableDeviceSleep changes it, and hands
	 * this activity to the web view and the SDK manager.
	 */
	private void initSDK() {

		correctWinSize();

		mView =  this.getWindow().getDecorView();
		mView.setKeepScreenOn(false);

		TFWebView.setActivity(this);
		HeitaoSdkManager.init(this);
	}

		/**
		 * Flips the source vertically, then stretches the flipped copy to exactly width by height
		 * on a new ARGB_8888 bitmap, ignoring aspect ratio. Example: a 100x50 source with 200 and
		 * 300 becomes a 200x300 upside-down image.
		 */
		private Bitmap convert(Bitmap a, int width, int height)
		{
			final int w = a.getWidth();
			final int h = a.getHeight();
			Bitmap newb = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888 );
			Canvas cv = new Canvas( newb );

			Matrix m = new Matrix();
			m.postScale(1, -1);   //镜像垂直翻转
		    Bitmap mb = Bitmap.createBitmap( a, 0, 0, w, h, m, true );
		    cv.drawBitmap( mb, new Rect(0, 0, mb.getWidth(), mb.getHeight()),
		    		new Rect(0,0, width, height), null ); 

			return newb;

		}

		/**
		 * left and top act only as a width-to-height ratio for the game area; each call adds new
		 * views without removing earlier ones.
		 */
		public void viewAddImage(int left, int top) {

			correctWinSize(left, top);
		}

	private void correctWinSize(int left, int top)
	{

		WindowManager wm = this.getWindowManager();
		
		int w = wm.getDefaultDisplay().getWidth();
		int h = wm.getDefaultDisplay().getHeight();

		float width = w;
		float height = h;
		
		float mTop = top;
		float mLeft = left;

		// Game width when scaled to full screen height. Example: left 960, top 640 on a 2340x1080
		// screen gives 960*1080/640 = 1620. A top of 0 makes this infinite or NaN, and the check
		// below then adds nothing.
		float appWith = mLeft*height/mTop;

		Log.d(TAG, "AAAAA  2width" + width+ "  height " + height);
		Log.d(TAG, "AAAAA  appWith" + appWith);

		// Bars appear only when the screen is wider than the game; each takes half the surplus
		// width.
		if (width > appWith){
			
			int imgID = R.drawable.img_bg;	
			
			BitmapFactory.Options opt;
			opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = false;  
			Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), imgID, opt);		

			// Example continued: (2340-1620)*0.5 = 360 pixels per side.
			float bannerH = (width-appWith)*0.5f; 
			float widthRatio = bannerH/ opt.outWidth ;
			float heightRatio = height /opt.outHeight ;

			Log.d(TAG, "AAAAA   bannerH" + bannerH);
			
			float scaleRatio = Math.max(widthRatio, heightRatio);
			
			int bW = (int)Math.ceil( bannerH );
			int bH = (int)Math.ceil( height );	
				
			// Stretched to bar width by full screen height; both bars show this same flipped
			// bitmap.
			Bitmap bitmapRotate = convert( bitmap,  bW, h );

			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(w, bH);
			// These assignments override the size given to the constructor.
			layoutParams.height = h;
			layoutParams.width = bW;
			layoutParams.setMargins(0, 0, 0,0);
			
			ImageView imageView = new ImageView(this);
			imageView.setImageBitmap	(  bitmapRotate);
			this.addContentView(imageView, layoutParams);

			ImageView imageView2 = new ImageView(this);
			FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(w, bH);
		
			// Right bar starts after the left bar plus the game area: 360+1620 = 1980, so it spans
			// 1980 to 2340.
			layoutParams2.setMargins((int)(bW + appWith), 0, 0,0);
			layoutParams2.height = h;
			layoutParams2.width = bW;
			
			imageView2.setImageBitmap(bitmapRotate);
			this.addContentView(imageView2, layoutParams2);
		}
	}
	/**
	 * Variant with a fixed 960:640 design ratio that adds bars above and below the game when
	 * height/width exceeds 640/960. Example: a 1024x768 screen gives 0.75 > 0.667 and bannerH =
	 * (768-682.67)*0.5 ≈ 42.67, so bH = 43.
	 */
	private void correctWinSize()
	{

		WindowManager wm = this.getWindowManager();
		
		int w = wm.getDefaultDisplay().getWidth();
		int h = wm.getDefaultDisplay().getHeight();

		float width = w;
		float height = h;
		float currentRatio = height /width;

		float bgRatio = 640.0f/960.0f;

		if (currentRatio > bgRatio){
			
			int imgID = R.drawable.img_bg;	
			
			BitmapFactory.Options opt;
			opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = false;  
			Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), imgID, opt);		
			
			float bannerH = (height-width*640.0f/960.0f)*0.5f;
			float widthRatio = width /opt.outWidth ;
			float heightRatio = bannerH /opt.outHeight ;
			
			// Taking the larger ratio scales the image at its own aspect to cover at least the
			// full width and the full bar height.
			float scaleRatio = Math.max(widthRatio, heightRatio);
			
			int bcW = (int)Math.ceil( opt.outWidth*scaleRatio );
			int bcH = (int)Math.ceil( opt.outHeight*scaleRatio );			
			int bH = (int)Math.ceil( bannerH );
			
			Bitmap bitmapRotate = convert( bitmap,  bcW, bcH );
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(w, bH);
			layoutParams.height = bcH;
			layoutParams.width = bcW;
			// bcH is never less than bH, so this negative margin pushes the top bar up until its
			// bottom edge meets the game area; the overflow lies off-screen.
			layoutParams.setMargins(0, (bH - bcH), 0,0);
			
			ImageView imageView = new ImageView(this);
			imageView.setImageBitmap	(  bitmapRotate);
			this.addContentView(imageView, layoutParams);
			
			ImageView imageView2 = new ImageView(this);
			FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(w, bH);
			// Bottom bar starts at h - bH and its extra height runs past the screen bottom. It
			// uses the unflipped resource, so the two bars mirror each other.
			layoutParams2.setMargins(0, h - bH, 0,0);
			layoutParams2.height = bcH;
			layoutParams2.width = bcW;
			
			imageView2.setImageResource(R.drawable.img_bg);
			this.addContentView(imageView2, layoutParams2);
		}
	}

	@Override
	public Cocos2dxGLSurfaceView onCreateView()
	{
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// RGB565 colour, no alpha, 16-bit depth and 8-bit stencil.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

		mContext = (Activity)glSurfaceView.getContext();

		// init sdk
		PluginWrapper.init(this);
		PluginWrapper.setGLSurfaceView(glSurfaceView);
		
		return glSurfaceView;
	}
	
	/**
	 * View flags must be changed on the UI thread, so the change is posted there.
	 */
	public static void disableDeviceSleep(final boolean notSleep)
	{
    	if ((mView!=null) && (mContext!=null)) {
    		
    		mContext.runOnUiThread(new Runnable() {
    			
    			@Override
    			public void run() {
    				mView.setKeepScreenOn(notSleep);
    			}
    		});
    	}
	}

	/**
	 * True follows the sensor into any of the four orientations; false ignores the sensor.
	 */
	public static void enableScreenAutoRotate( final boolean flag )
	{
        if( mContext == null  ){
            return;
        }
		if( flag ) {
            mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }
        else{
            mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        }
	}

	public static void setScreenOrientation( final float angle )
	{

        if( mContext == null  ){
            return;
        }
		// The angle is truncated: 0 gives landscape, 1 reverse portrait, and any other result
		// changes nothing (1.9 becomes 1, 2.0 becomes 2).
		int nA = (int)angle;
		if( nA == 0){
            mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
		else if(nA == 1 ){
            mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        }
	}
	
	public void SerializeMethod( TFNotificationMessage tFnMSG  ){
		
		 
		 AlarmManager am = (AlarmManager) this.getSystemService(ALARM_SERVICE);
		 
		 Intent intent = new Intent(this, TFBroadcastReceiver.class);
		 Bundle bundle = new Bundle();
		 bundle.putSerializable(SER_KEY, tFnMSG);
		 intent.putExtras(bundle);		 
		 		 
		 
		 // The request code is the message text's hash, so the same text again reuses this
		 // PendingIntent: FLAG_UPDATE_CURRENT refreshes its extras, and AlarmManager replaces the
		 // earlier alarm with the new one.
		 PendingIntent sender = PendingIntent.getBroadcast(this, tFnMSG.getMessage().hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		 
		 long nowMills = System.currentTimeMillis();
		 // Mark is a delay in seconds: 3600 fires one hour from now. 1000L keeps the product in
		 // long arithmetic.
		 long trigMills = nowMills + tFnMSG.getMark()*1000L;
		 
		 // A count of 0 or 1 fires once. Larger counts repeat every mark seconds with no end,
		 // because the count itself is not passed on. RTC alarms do not wake a sleeping device.
		 if (tFnMSG.getRepeatTimes()<=1){
			Log.v("MyService", "alarmManager ");
			am.set(AlarmManager.RTC, trigMills, sender); 			
		 }else{
			Log.v("MyService", "alarmManager repeat");
			am.setRepeating(AlarmManager.RTC, trigMills, tFnMSG.getMark()*1000L, sender); 
		 }
		 
		  
	}
	
/**
 * dayDelay becomes both the id and the repeat count; scheduling goes through the instance stored
 * in onCreate.
 */
public static void pushMessage( String msg,int delay, int dayDelay ){
		
		System.out.println("TFNotification.passFromJni()"+delay);

		TFNotificationMessage tFnMSG = new TFNotificationMessage();
		
		tFnMSG.setMessage  ( msg );
		tFnMSG.setMark     (delay);
		tFnMSG.setId(dayDelay);
		tFnMSG.setRepeatTimes(dayDelay);
		
		mNotificationObj.SerializeMethod(tFnMSG);
	}

	public static void removeNotification(){
		System.out.println("TFNotification.removeNotification()");

	}

	/**
	 * Each lifecycle override below calls the base implementation first, then forwards the same
	 * event to SPluginWrapper.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		SPluginWrapper.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		SPluginWrapper.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		SPluginWrapper.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		SPluginWrapper.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		SPluginWrapper.onRestart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SPluginWrapper.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		SPluginWrapper.onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		SPluginWrapper.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		SPluginWrapper.onConfigurationChanged(newConfig);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		SPluginWrapper.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		SPluginWrapper.onSaveInstanceState(outState);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		SPluginWrapper.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back presses start the SDK's exit flow. Returning true without calling super skips the
		// base activity's key handling for this key.
		switch (keyCode){
			case KeyEvent.KEYCODE_BACK:
				HeitaoSdkManager.loginExit();
				return true;
			default:
				break;
		}
		return super.onKeyDown(keyCode, event);
	}
}

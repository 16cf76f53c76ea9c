/*
 * Runs the camera tab. It shows a live camera preview or lets the user pick a gallery image, then
 * scales and rotates the result into one JPEG under Core.imgFolder and uploads it after the user
 * picks a category. Shared state lives in the static Core fields and in the HotOrNotConf
 * preferences: onLocationChanged writes them, and onCreate and onResume read them back.
 * startCamera opens the camera and stopCamera releases it; onPause must release it, onResume
 * reopens it, and openCamera and changeCamera restart the preview on demand. Core.imageFromGallery
 * tells onResume whether to show the saved gallery picture instead of asking for GPS. Uploads run
 * on a worker thread and report back through a Handler on the UI thread.
 */
package com.telbevan.hotornot;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.tabwidget.TabHostProvider;
import com.tabwidget.TabView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class ShootImagesView extends Activity implements DialogInterface.OnClickListener, LocationListener, SensorEventListener {
	
	private TabHostProvider tabProvider;
	private TabView tabView;

	private Context mContext = this;
	/**
	 * Its lang is set in onCreate, and the upload thread in changeCat uses the same instance.
	 */
	CommunicationService comService = new CommunicationService();
	boolean mPreviewRunning = false;
	private AdView adView;
	
	private String filemanagerstring;
	private String selectedImagePath;
	private SurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceHolder;
    Camera mCamera;
    
	static final int FOTO_MODE = 0;
	/**
	 * takePicture and onClick only fire the shutter while this is false.
	 */
	private Boolean flag = false;
	
	public String serviceResult;
	private ProgressDialog dialog;
	
	 private static final String TAG = "CameraTest";
	 public static final String PREFS_NAME = "HotOrNotConf";
	 
	 //Filehandling
	 private static final int SELECT_PICTURE = 1;
	
	 
	/**
	 * Index of the open camera. startCamera sets it, onResume and changeCamera choose the next
	 * value, and StoreByteImage uses it to pick a rotation.
	 */
	private int camid = 0;
	
	//Accelerometer
	private SensorManager mSensorManager;
	private Sensor mAccelerometer;
	/**
	 * Orientation inputs for StoreByteImage. rot1 beyond plus or minus 5 picks upright or
	 * upside-down; otherwise the sign of rot2 picks the 90-degree direction.
	 */
	private float rot1 = 0.0f;
	private float rot2 = 10.0f;
	/**
	 * Last surface size reported by surfaceChanged, used as the preview size; both stay 0 until
	 * the first report.
	 */
	private int holderwidth = 0;
	private int holderheight = 0;
	/**
	 * Kept so stopCamera can remove the same callback that startCamera added.
	 */
	private SurfaceHolder.Callback listener;
	
	//Location
	private LocationManager lm;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tabProvider = new TabbarView(this);
        tabView = tabProvider.getTabHost("main");
        // requestWindowFeature must run before any content view is set, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        tabView.setCurrentView(R.layout.shootimagestab);
        setContentView(tabView.render(1));
        
        //Accelerometer
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        
        //Language support
        comService.lang = getString(R.string.app_lang);
        
        adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
        LinearLayout layout = (LinearLayout) findViewById(R.id.adCanvas);
	    layout.addView(adView);
	    AdRequest request = new AdRequest();
	    adView.loadAd(request);
	    
	    //Location
	    lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        //conf
	    SharedPreferences settings = getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
	    // Falls back to "1" on first run; changeCat overwrites it with the tag of the chosen
	    // category button.
	    Core.latestSex = settings.getString("latestSex", "1");
	    
	    ((EditText)findViewById(R.id.imageStatement)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
	    	@Override
	    	public boolean onEditorAction(TextView v, int actionId, 
	    			KeyEvent event) {
	    			// Search, done or a hardware Enter press hides the keyboard. Returning true
	    			// consumes each action, including ones that do not hide it.
	    			if ((actionId == EditorInfo.IME_ACTION_SEARCH) 
	    					|| (actionId == EditorInfo.IME_ACTION_DONE) 
	    					|| (event != null && (event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() 
	    							== KeyEvent.KEYCODE_ENTER))) 
	    			{
	    		        // hide virtual keyboard
	    		        InputMethodManager imm = (InputMethodManager) getSystemService( 
	    		                Context.INPUT_METHOD_SERVICE);
	    		        imm.hideSoftInputFromWindow(
	    		                v.getWindowToken(), 0);
	    		      }
	    	    return true;
	    	}
	    });
	      
	    // Build.VERSION.SDK is a string, so it is parsed. Below API 9 there is no call to choose
	    // among cameras, so the switch button is hidden but keeps its space (INVISIBLE, not GONE).
	    if ( Integer.valueOf( Build.VERSION.SDK ).intValue() < 9 ) {
	      findViewById(R.id.changeCamera).setVisibility(View.INVISIBLE);
	    }
	}
   
	 public void openCamera(View v)
	 {
		 // Going back to the live camera clears the gallery flag, so a later onResume checks GPS
		 // and does not restore the saved file.
		 Core.imageFromGallery = false;
		 showCameraControlls();
		 mSensorManager.registerListener(this, mAccelerometer, 
	                SensorManager.SENSOR_DELAY_NORMAL); 
		 // If mCamera is null after onPause, or its preview cannot start, the exception leads to a
		 // full reopen of the current camera with an immediate preview.
		 try
         {
	    	 mCamera.startPreview();
         }
         catch(Exception e)
         {
        	 startCamera(camid, true);
         }
	 }
	 public void shootImage(View v)
	 {
		takePicture();
	 }
	 public void openFolder(View v)
	 {
		 Intent intent = new Intent();
         intent.setType("image/*");
         intent.setAction(Intent.ACTION_GET_CONTENT);
         // The pick comes back in onActivityResult with request code SELECT_PICTURE, which runs
         // before onResume.
         startActivityForResult(Intent.createChooser(intent,
                         "Select Picture"), SELECT_PICTURE);
	 }
	 @Override
	 public void onActivityResult(int requestCode, int resultCode, Intent data) {
	         // Cancelled results and other request codes are ignored. One example is the profile
	         // screen opened by showLoginError with code 0.
	         if (resultCode == RESULT_OK) {
	                 if (requestCode == SELECT_PICTURE) {
	                         Uri selectedImageUri = data.getData();
	                         
	                         filemanagerstring = selectedImageUri.getPath();
	                         // This is null when the provider gives no MediaStore DATA value; then
	                         // nothing is saved and the flag is left as it was.
	                         selectedImagePath = getPath(selectedImageUri);
	                         Log.e(TAG,String.valueOf(selectedImagePath));

	                         if(selectedImagePath!=null)
	                         {
	                                 System.out.println(selectedImagePath);
	                                 // The sensor is only needed while the camera is shown.
	                                 mSensorManager.unregisterListener(this);
	                                 File f = new File(Core.imgFolder+"latestimage.jpg");
	                                 // The output file is shared with StoreByteImage, and each new
	                                 // image replaces it.
	                                 if(f.exists()) {f.delete();}
	                                 try
	                                 {
	                                	 BitmapFactory.Options options=new BitmapFactory.Options();
		                                 // BitmapFactory rounds a sample size down to a power of
		                                 // two, so 5 acts as 4 and decodes a quarter of the width
		                                 // and height.
		                                 options.inSampleSize = 5;
		                                 Bitmap myImage = BitmapFactory.decodeFile(selectedImagePath, options);
		                                 int bitmapwidth = myImage.getWidth();
		                 		    	 int bitmapheight = myImage.getHeight();
		                 		    	 // Scales the width to 800 px and keeps the aspect ratio,
		                 		    	 // e.g. 2400x1800, decoded at 600x450, gives 4/3, so 800x600.
		                 		    	 float targetWidth = 800;
		                 		         float scaleWidth = targetWidth / bitmapwidth;
		                 		         float scaleHeight = scaleWidth;
		                 		    	 Matrix m = new Matrix();
				    				 	 m.postScale(scaleWidth,scaleHeight);
				    				 	 Bitmap resizedBitmap = Bitmap.createBitmap(myImage, 0, 0, bitmapwidth, bitmapheight, m, true);
		 							    	FileOutputStream fileOutputStream = new FileOutputStream(f);
		 							    	// JPEG quality 60 matches the value the picture
		 							    	// callback passes to StoreByteImage.
		 							    	resizedBitmap.compress(Bitmap.CompressFormat.JPEG,60, fileOutputStream);
		 							    	fileOutputStream.flush();
		 							    	fileOutputStream.close();
		 							    	resizedBitmap.recycle();
		 							    	myImage.recycle();
		 							    	// This is set only after the file is written, so
		 							    	// onResume shows the preview only when a gallery image
		 							    	// was saved.
		 							    	Core.imageFromGallery = true;
	                                 }
	                                 catch(FileNotFoundException fe)
	                                 {
	                                	 fe.printStackTrace(); 
	                                 }
	                                 catch(IOException ioe)
	                                 {
	                                	 ioe.printStackTrace(); 
	                                 }
	                         }
	                         else
	                         {
	                                 System.out.println("selectedImagePath is null");
	                         }

	                         if(filemanagerstring!=null)
	                                 System.out.println(filemanagerstring);
	                         else
	                                 System.out.println("filemanagerstring is null");

	                         if(selectedImagePath!=null)
	                                 System.out.println("selectedImagePath is the right one for you!");
	                         else
	                                 System.out.println("filemanagerstring is the right one for you!");
	                 }
	         }
	 }
	 /**
	  * Looks up the file path of a content URI through the MediaStore DATA column and returns null
	  * if the query gives no cursor. managedQuery ties the cursor to this activity's lifecycle, so
	  * it is not closed here.
	  */
	 public String getPath(Uri uri) {
			 String result = null;
	         String[] projection = {MediaStore.Images.Media.DATA};
	         Cursor cursor = managedQuery(uri, projection, null, null, null);
	         if (cursor != null) {
	             int column_index = cursor
	             .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	             cursor.moveToFirst();
	             result =  cursor.getString(column_index);
	         }
	         return result;
	 }
	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
    }
	
	/**
	 * Shows the shutter controls and hides the send buttons and the gallery preview;
	 * showSendNewButtons switches back.
	 */
	public void showCameraControlls()
	{
		findViewById(R.id.cameraControlls).setVisibility(View.VISIBLE);
		findViewById(R.id.sendNewButtons).setVisibility(View.INVISIBLE);
		findViewById(R.id.previewImage).setVisibility(View.INVISIBLE);
	}
	/**
	 * The preview image is made visible only for a gallery pick. After a camera shot it keeps the
	 * hidden state set by showCameraControlls.
	 */
	public void showSendNewButtons()
	{
			if(Core.imageFromGallery)
			{
				findViewById(R.id.previewImage).setVisibility(View.VISIBLE);
				Log.e(TAG,"showImage");
			}
		findViewById(R.id.cameraControlls).setVisibility(View.INVISIBLE);
		findViewById(R.id.sendNewButtons).setVisibility(View.VISIBLE);
	}
	@Override
    protected void onResume() {
        Log.e(TAG, "onResume");
        super.onResume();
        // Values cached by onLocationChanged provide a location before any new fix arrives.
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
    	Core.currentCity = settings.getString("city", "");
        Core.currentCountry = settings.getString("country", "");
        Core.currentLongitude = settings.getString("longitude", "");
        Core.currentLatitude = settings.getString("latitude", "");
        Log.e(TAG, Core.currentCity);
        
        AdRequest request = new AdRequest();
        adView.loadAd(request);
        
        //Location
        Location loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if(loc != null)
        {
        	Core.currentLatitude = loc.getLatitude()+"";
        	Core.currentLongitude = loc.getLongitude()+"";
        }
        //get CurrentLocation
        LocationManager manager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );
        // A gallery image needs no fresh position, so the GPS prompt is skipped for it.
        if ( !Core.imageFromGallery && !manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
        	showGPSDisabledAlertToUser();
        }
        // Zero minimum time and distance ask for every update; onStop removes this listener.
        lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        
        // Each resume flips the camera when more than one exists. With two cameras, camid 0 gives
        // 0 < 1 so camid becomes 1, and camid 1 gives 1 < 1 false so it becomes 0. With three
        // cameras, camid 0 or 1 becomes 1 and camid 2 becomes 0.
        if(Integer.valueOf( Build.VERSION.SDK ).intValue() > 8)
        {
	        if(Camera.getNumberOfCameras() > 1)
	        {
	        	if(camid < Camera.getNumberOfCameras()-1)
	        	{
	        		camid = 1;
	        	}
	        	else
	        	{
	        		camid = 0;
	        	}
	        }
	        else
	        {
	        	camid = 0;
	        }
        }
        else
        {
        	camid = 0;
        }
        showCameraControlls();
        // With openPreview false, the preview starts from surfaceCreated once the surface comes
        // up.
        startCamera(camid,false);
		// onActivityResult runs before onResume, so a gallery file saved there is shown here. The
		// send buttons then replace the camera controls shown above.
		if(Core.imageFromGallery)
		{
     		File f = new File(Core.imgFolder+"latestimage.jpg");
	    	if(f.exists())
	    	{
		    	Bitmap image = BitmapFactory.decodeFile(f.getAbsolutePath());
		    	ImageView iw = (ImageView)findViewById(R.id.previewImage);
		    	iw.setImageBitmap(image);
		    	Core.imageFromGallery = true;
		    	showSendNewButtons();
	    	}
		}
    }
	/**
	 * The dialog cannot be cancelled, so the user must choose: Yes opens the system location
	 * settings, Cancel closes it.
	 */
	private void showGPSDisabledAlertToUser(){
	    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
	    alertDialogBuilder.setMessage(getString(R.string.app_locationError))
	     .setCancelable(false)
	     .setPositiveButton(getString(R.string.app_yes),
	       new DialogInterface.OnClickListener(){
	       public void onClick(DialogInterface dialog, int id){
	        Intent callGPSSettingIntent = new Intent(
	          android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	        startActivity(callGPSSettingIntent);
	       }
	      });
	    alertDialogBuilder.setNegativeButton(getString(R.string.app_cancel),
	      new DialogInterface.OnClickListener(){
	      public void onClick(DialogInterface dialog, int id){
	       dialog.cancel();
	      }
	     });
	    AlertDialog alert = alertDialogBuilder.create();
	    alert.show();
	}
	@Override
    protected void onPause() {
        // Releasing here lets other apps open the camera; onResume opens it again.
        mSensorManager.unregisterListener(this);
		Log.e(TAG, "onPause");
        if (mCamera != null) 
        {
            stopCamera();
        }
        super.onPause();
    }
	@Override
    protected void onSaveInstanceState(Bundle toSave) {
        super.onSaveInstanceState(toSave);
    }
    @Override
    protected void onStop() {
    	// Stops the GPS updates started in onResume.
    	lm.removeUpdates(this);
	    Log.e(TAG, "onStopDestroy");
	    // Stops ad loading while the screen is hidden; onResume requests a new ad.
	    adView.stopLoading();
        super.onStop();
    }
    @Override
    protected void onDestroy() {
		Log.e(TAG, "onDestroy");
	    adView.destroy();
        super.onDestroy();
    }

	/**
	 * Fires the same shutter action as takePicture.
	 */
	public void onClick(View v) {
		if (!flag) {
			Log.v(TAG, "takePicture");
			mCamera.takePicture(null, mPictureCallback,
					mPictureCallback);
		}
	}
	public void changeCamera(View v)
	{
		// Cycles through cameras: with two, camid 0 opens camera 1 and camid 1 wraps to 0.
		// startCamera sets camid first, so the stored "camera" value is the newly opened index.
		if(Camera.getNumberOfCameras() > 1 && camid < Camera.getNumberOfCameras()-1)
        {
        		showCameraControlls();
		        startCamera(camid+1, true);
		        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
		        SharedPreferences.Editor editor = settings.edit();
		        editor.putInt("camera", camid);
		        editor.commit();
        }
        else
        {
        		showCameraControlls();
				startCamera(0, true);
		        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
		        SharedPreferences.Editor editor = settings.edit();
		        editor.putInt("camera", 0);
		        editor.commit();
        }
	}
	private void startCamera(int cameraID, boolean openPreview)
	{
		// Registered on every start. onPause, StoreByteImage and a gallery pick unregister it.
		mSensorManager.registerListener(this, mAccelerometer, 
                SensorManager.SENSOR_DELAY_NORMAL);
		if(mCamera != null)
		{
			// On a restart the old camera is released first, because Camera.open fails on a camera
			// that is still held.
			if(openPreview)
			{
				stopCamera();
			}
		}
		camid = cameraID;
		if(Integer.valueOf( Build.VERSION.SDK ).intValue() > 8) 
	       {
			try
			{
		        mCamera = Camera.open(cameraID);
			}
			catch(Exception e)
			{
				// If the requested index cannot be opened, camera 0 is tried; a second failure
				// propagates.
				mCamera = Camera.open(0);
			}
		}
		else
		{
			mCamera = Camera.open();
		}
		mSurfaceView = (SurfaceView)findViewById(R.id.surface_camera);
    	mSurfaceHolder = mSurfaceView.getHolder();
    	
    	// A new callback is made on each start, and stopCamera removes it through this reference.
    	listener = new SurfaceHolder.Callback() {

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				Log.e(TAG, "surfaceDestroyed");
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				Log.e(TAG, "surfacecreated");
				// Runs when the surface is created, which covers a start with openPreview false.
				// The preview size comes from the last surfaceChanged values.
				Camera.Parameters p = mCamera.getParameters();
		    	p.setPreviewSize(holderwidth,holderheight);
		    	p.setFlashMode("auto");
		    	p.setFocusMode("auto");
		    	// A rejected parameter set, such as an unsupported size or flash mode, is logged
		    	// and the camera keeps its previous parameters.
		    	try
		        {
		    		mCamera.setParameters(p);
		        }
		       catch(RuntimeException e)
		        {
		            e.printStackTrace();
		        }
		        try
				{
		        	mCamera.setPreviewDisplay(holder);
		        } 
				catch (IOException e) 
				{
				e.printStackTrace();
				}
		        // Turns the preview 90 degrees for the portrait layout; saved pictures are rotated
		        // separately in StoreByteImage.
		        mCamera.setDisplayOrientation(90);
	        	mCamera.startPreview();
	            mPreviewRunning = true;
				
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
				// The size is only recorded here; the next configuration uses it.
				holderwidth = width;
				holderheight = height;
			}
    		
    	};
    	
    	mSurfaceHolder.addCallback(listener);
    	mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    	// A surface that already exists does not call surfaceCreated on a callback added later, so
    	// a restart configures and starts the preview directly.
    	if(openPreview)
    	{
    		Camera.Parameters p = mCamera.getParameters();
	    	p.setPreviewSize(holderwidth,holderheight);
	    	p.setFlashMode("auto");
	    	p.setFocusMode("auto");
	    	try
	        {
	    		mCamera.setParameters(p);
	        }
	       catch(RuntimeException e)
	        {
	            e.printStackTrace();
	        }
	        mCamera.setDisplayOrientation(90);
	        try
			{
	        	mCamera.setPreviewDisplay(mSurfaceHolder);
	        	mCamera.startPreview();
	            mPreviewRunning = true;
	        } 
			catch (IOException e) 
			{
			e.printStackTrace();
			}
    	}
    }
	/**
	 * Stops the preview before release and clears every reference, so a later start begins from a
	 * null camera. It does nothing when no camera is held.
	 */
	private void stopCamera()
	{
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.setPreviewCallback(null);
			mCamera.release();
			mCamera = null;
			// Removing it keeps the old callback from running on later surface events.
			mSurfaceHolder.removeCallback(listener);
			mSurfaceHolder = null;
			mPreviewRunning = false;
		}
	}
	/**
	 * Used as both the raw and the JPEG callback in takePicture. The raw step can deliver null
	 * data, and null data is skipped.
	 */
	Camera.PictureCallback mPictureCallback = new Camera.PictureCallback() {
		public void onPictureTaken(byte[] imageData, Camera c) {
			if (imageData != null) {
				StoreByteImage(mContext, imageData, 60, "ImageName");
			}
		}
	};
	public void takePicture() {
		if (!flag) {
			Log.v(TAG, "takePicture");
			mCamera.takePicture(null, mPictureCallback,
					mPictureCallback);
		}
	}
	public boolean StoreByteImage(Context mContext, byte[] imageData,
			int quality, String expName) {
		// The preview stops after a capture, so the flag is cleared and the sensor unregistered
		// until the camera opens again.
		mPreviewRunning = false;
		mSensorManager.unregisterListener(this);
		File f = new File(Core.imgFolder+"latestimage.jpg");
		if(f.exists())
		{
			f.delete();
		}
		 try {	    	
			 BitmapFactory.Options options=new BitmapFactory.Options();
	    	 // As in onActivityResult, 5 acts as 4. A 3264x2448 shot decodes to 816x612, so
	    	 // scaleWidth is 800/816 and the output is 800x600 before rotation.
	    	 options.inSampleSize = 5;
	    	 Bitmap myImage = BitmapFactory.decodeByteArray(imageData, 0, imageData.length,options);
	    	 int bitmapwidth = myImage.getWidth();
	    	 int bitmapheight = myImage.getHeight();
	    	 float targetWidth = 800;
	         float scaleWidth = targetWidth / bitmapwidth;
	         float scaleHeight = scaleWidth;
	    	 Matrix m = new Matrix();
	    	 m.postScale(scaleWidth,scaleHeight);
	    	 // Rotation is added after scaling. rot1 below -5 turns the image 180 degrees and
	    	 // above 5 leaves it as is. Between those, the sign of rot2 picks +90 or -90, and
	    	 // camera 0 adds 180. With the initial rot1 0 and rot2 10 on camera 0, -90 then 180
	    	 // nets 90, so 800x600 becomes 600x800.
	    	 if(rot1<-5)
	    	 {
	    		 m.postRotate(180);
	    	 }
	    	 else
	    	 {
	    		 if(rot1>5)
	    		 {
	    			
	    		 }
	    		 else
	    		 {
	    			 if(rot2 < 0)
	    		 	 {
	    				 m.postRotate(90);
	    		 	 }
	    			 else
	    			 {
	    				 m.postRotate(-90);
	    			 }
	    			 if(camid == 0)
	    			 {
	    				 m.postRotate(180);
	    			 }
	    		 }
	    	 }
	    	Bitmap resizedBitmap = Bitmap.createBitmap(myImage, 0, 0, bitmapwidth, bitmapheight, m, true);
	    	FileOutputStream fileOutputStream = new FileOutputStream(f);
	    	resizedBitmap.compress(Bitmap.CompressFormat.JPEG,quality, fileOutputStream);
	    	fileOutputStream.flush();
	    	fileOutputStream.close();
	    	resizedBitmap.recycle();
	    	myImage.recycle();
		}
		catch(FileNotFoundException fe)
		{
			fe.printStackTrace(); 
		}
		catch(IOException ioe)
		{
			ioe.printStackTrace(); 
		}
		// Switches the screen to the send buttons once the write step has finished, whether or not
		// it succeeded.
		showSendNewButtons();
		return true;
	}
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	@Override
	public void onSensorChanged(SensorEvent event) {
	}
	/**
	 * Updates the coordinates on each fix and reverse-geocodes the first address. Only a
	 * successful lookup saves city, country and coordinates to the preferences that onResume
	 * reads. An IOException keeps the previous city and country.
	 */
	@Override
	public void onLocationChanged(Location location) {
	 	  if (location != null) 
	 	  {
	 		  Core.currentLatitude  = location.getLatitude()+"";
	 		  Core.currentLongitude = location.getLongitude()+"";
	 		  Log.e(TAG, Core.currentLatitude);
	 		Geocoder geoCoder = new Geocoder(mContext); 
		    	try 
		    	{
		    	    List<Address> addresses = geoCoder.getFromLocation(
		    	        location.getLatitude(), location.getLongitude(), 1); 

		    	    if (addresses != null && addresses.size() > 0) 
		    	    {
		    	        Address address = addresses.get(0);
		    	        Core.currentCity = address.getLocality();
		    	        Core.currentCountry = address.getCountryName();
		    	        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
		    	        SharedPreferences.Editor editor = settings.edit();
		    	        editor.putString("city", Core.currentCity);
		    	        editor.putString("country", Core.currentCountry);
		    	        editor.putString("longitude", Core.currentLongitude);
		    	        editor.putString("latitude", Core.currentLatitude);
		    	        editor.commit();
		    	    } 
		    	}
		    	 catch (IOException e) 
		    	 {  
		         		e.printStackTrace(); 
		         }  
	 		
	 	  }  
	}
	@Override
	public void onProviderDisabled(String provider) {
	}
	@Override
	public void onProviderEnabled(String provider) {
	}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
	/**
	 * Uploading requires a login. Without one, a dialog offers the profile screen; otherwise the
	 * category picker appears and changeCat does the upload.
	 */
	public void sendImage (View v)
	{
		if(!Core.loggedIn)
		{
			showLoginError(getString(R.string.shootingImageController_notLoggedInError));
		}
		else
		{
			findViewById(R.id.changeCatCanvas).setVisibility(View.VISIBLE);
		}
	}
	public void changeCat (View v)
	{
		//Set Statement and Sex
		Core.currentStatement = ((EditText)findViewById(R.id.imageStatement)).getText().toString();
		// The category comes from the clicked view's tag, which must be a String.
		Core.latestSex = (String)v.getTag();
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("latestSex", Core.latestSex);
        editor.commit();
		
		findViewById(R.id.changeCatCanvas).setVisibility(View.INVISIBLE);
        dialog = new ProgressDialog(mContext, ProgressDialog.THEME_TRADITIONAL);
        dialog.setMessage(getString(R.string.communicationService_uploadImageActivity));
        
        // Created on the UI thread, so posted runnables run there, the only thread allowed to
        // touch the dialogs.
        final Handler mHandler = new Handler();
        dialog.show();
        Thread t = new Thread(new Runnable() {   
            public void run() {
            	// The image id is the clock in milliseconds modulo 10^10; for example,
            	// 1234567890123 gives 4567890123. It is stored in Core before the upload call.
            	long imageid = System.currentTimeMillis() % 10000000000L;
            	Core.currentImageID = imageid+"";
                serviceResult = comService.uploadImage();
                mHandler.post(new Runnable() {
           		 public void run() {
           			 dialog.dismiss();
       					// Only "OK" and "ERROR", in any case, show a message; any other result
       					// just closes the progress dialog.
       					if(serviceResult.equalsIgnoreCase("OK"))
       					{
       						showError(getString(R.string.shootingImageController_imageUploadedMessage));
       					}
       					else if(serviceResult.equalsIgnoreCase("ERROR"))
       					{
       						showError(getString(R.string.app_errorNoConnection));
       					}
           		 }
           	 });
            }
        });
        t.start();
	}
	/**
	 * The OK handler is empty because the dialog closes itself when a button is clicked.
	 */
	public void showError(String errorMessage)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(errorMessage )
               .setCancelable(false)
               .setPositiveButton(getString(R.string.app_okay), new DialogInterface.OnClickListener() {
                   public void onClick(final DialogInterface dialog, final int id) {

                   }
               });
        final AlertDialog alert = builder.create();
        alert.show();
	}
	/**
	 * Opens the profile screen with request code 0, which onActivityResult ignores.
	 */
	public void showLoginError(String errorMessage)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(errorMessage )
               .setCancelable(false)
               .setPositiveButton(getString(R.string.shootingImageController_goToLogIn), new DialogInterface.OnClickListener() {
                   public void onClick(final DialogInterface dialog, final int id) {
                	   final Intent myIntent = new Intent(mContext, ProfilView.class);
                	   startActivityForResult(myIntent, 0);
                   }
               });
        final AlertDialog alert = builder.create();
        alert.show();
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}

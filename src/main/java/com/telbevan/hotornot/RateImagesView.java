/*
 * Runs the image-rating screen: it loads saved credentials and the chosen category, logs in or
 * fetches an image through CommunicationService, and shows that image with ten star buttons. Every
 * network call follows one pattern: show a ProgressDialog, run the blocking call on a new Thread,
 * then post a Runnable back through a Handler made on the UI thread, which reads serviceResult and
 * updates views. Shared state lives in the static fields of Core (current image, login flags,
 * category) and in currentRating, which the rating, messaging and skip paths read. moveXInit
 * records the image's horizontal offset so that the next slide animation starts where the last one
 * ended.
 */
package com.telbevan.hotornot;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.tabwidget.TabHostProvider;
import com.tabwidget.TabView;

/**
 * 
 * RateImagesController
 * Only view
 * 
 *
 */

public class RateImagesView extends Activity {
	/**
	 * Name of the private preferences file that onCreate reads and that login and changeCat write
	 * back to. Its keys are username, password, preferedSex and isFacebook.
	 */
	public static final String PREFS_NAME = "HotOrNotConf";
	private static final String TAG = "RateImages";
	/**
	 * Shared by every network action, so each new action replaces the reference held by the
	 * previous one.
	 */
	private ProgressDialog dialog;
	/**
	 * Written by worker threads and read only inside the Runnables they post back. The strings
	 * "OK" and "ERROR" are compared case-insensitively.
	 */
	public String serviceResult;
	private Context mContext = this;
	/**
	 * Current horizontal offset of the image in pixels. moveImage sets it, and resetImage and
	 * showImage set it back to 0.
	 */
	private float moveXInit = 0;
	/**
	 * A single instance used for every request. Its lang field is set in onCreate before any
	 * request is sent.
	 */
	CommunicationService comService = new CommunicationService();
	/**
	 * Empty means nothing is rated yet. Otherwise it holds "1" to "10" and is sent by
	 * rateImageAndNext and sendMessage.
	 */
	private String currentRating = "";
	private TabHostProvider tabProvider;
    private TabView tabView;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    
	    super.onCreate(savedInstanceState);
        tabProvider = new TabbarView(this);
        tabView = tabProvider.getTabHost("main");
        
	    // Set before login or redraw can start a request, so every request carries the app
	    // language.
	    comService.lang = getString(R.string.app_lang);
	    
	    // Fills thirteen category labels, indexes 0 to 12. The value of Core.preferedSex is later
	    // parsed as an index into this array.
	    Core.availableCats[0] = getString(R.string.app_cat1);
	    Core.availableCats[1] = getString(R.string.app_cat2);
	    Core.availableCats[2] = getString(R.string.app_cat3);
	    Core.availableCats[3] = getString(R.string.app_cat4);
	    Core.availableCats[4] = getString(R.string.app_cat5);
	    Core.availableCats[5] = getString(R.string.app_cat6);
	    Core.availableCats[6] = getString(R.string.app_cat7);
	    Core.availableCats[7] = getString(R.string.app_cat8);
	    Core.availableCats[8] = getString(R.string.app_cat9);
	    Core.availableCats[9] = getString(R.string.app_cat10);
	    Core.availableCats[10] = getString(R.string.app_cat11);
	    Core.availableCats[11] = getString(R.string.app_cat12);
	    Core.availableCats[12] = getString(R.string.app_cat13);

	    
	    // requestWindowFeature must come before the first setContentView, or the window feature
	    // cannot be applied.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    // The next call replaces this content view, so every later findViewById searches the tree
	    // returned by tabView.render(0).
	    setContentView(R.layout.rateimagestab);
	    
	    // add the views to the base layer
        setContentView(tabView.render(0));
	    
        // Create the adView
        adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
        // adCanvas must exist in the rendered tree, or addView below throws.
        LinearLayout adCanvas = (LinearLayout) findViewById(R.id.adCanvas);

        // Add the adView to it
        adCanvas.addView(adView);
        // Initiate a generic request to load it with an ad
        AdRequest adRequest = new AdRequest();
        adView.loadAd(adRequest);
        

	    // Touch events on swipeCanvas go to the detector, which is built with this activity.
	    ActivitySwipeDetector activitySwipeDetector = new ActivitySwipeDetector(this);
	    RelativeLayout lowestLayout = (RelativeLayout)findViewById(R.id.swipeCanvas);
	    lowestLayout.setOnTouchListener(activitySwipeDetector);
	    
	    /** SAVED SETTINGS **/
	    try {
		    // Any exception inside this try, such as a non-numeric saved category, ends onCreate
		    // without calling login or redraw.
		    SharedPreferences settings = getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
			
		    Core.username = settings.getString("username", "");
		    Core.password = settings.getString("password", "");
		    Core.preferedSex = settings.getString("preferedSex", "");
		    Core.isFacebook = settings.getBoolean("isFacebook", false);
		    
		    // fall back to the first category if none is saved
		    if(Core.preferedSex.equalsIgnoreCase("")) {
		    	// An empty category becomes "0", so the Integer.valueOf lookup below indexes the
		    	// first label and does not throw.
		    	Core.preferedSex = "0";
		    }
		    
		    ((TextView) findViewById(R.id.changeCatTitle)).setText(Core.availableCats[Integer.valueOf(Core.preferedSex)]);
		    
		    // A login runs only when the app is not already logged in and a username is saved. In
		    // every other case the current image is drawn or fetched.
		    if(!Core.loggedIn && !Core.username.equalsIgnoreCase("")) {
		    	login();
		    } else {
		    	redraw();
		    }
	    } catch(Exception e) {}
	} // onCreate
	
	/** LOGIN **/
	public void login() {
		// The dialog is created here on the UI thread. The posted Runnable dismisses it.
		dialog = new ProgressDialog(mContext, ProgressDialog.THEME_TRADITIONAL);
        dialog.setMessage(getString(R.string.communicationService_sendLoginActivity));
        
        // The Handler is created on the calling UI thread, so the Runnables posted to it run there
        // and may touch views.
        final Handler mHandler = new Handler();
        
	    dialog.show();
	 
	    Thread t = new Thread(new Runnable() {
	        public void run() {
	        	serviceResult = comService.sendLogin(); // blocks the thread but that's no problem
	        	
	            mHandler.post(new Runnable() {
	                public void run() {
	                	dialog.dismiss();
	                	// Any result other than "OK" skips saving. Only "ERROR" shows the
	                	// no-connection message, and other failures just redraw.
	                	if(!serviceResult.equalsIgnoreCase("OK"))
	                	{
	                		if(serviceResult.equalsIgnoreCase("ERROR")) {
	                			showError(getString(R.string.app_errorNoConnection));
	                		}
	                		redraw();
	                	} else {
	                		// On "OK" the not-activated hint can still appear. Credentials are
	                		// stored only when Core.loggedIn was set by the call.
	                		if(!Core.activated) {
	                			showError(getString(R.string.communicationService_notActivatedHint));
	                		}
	                		if(Core.loggedIn) {
	                			// Save settings in preferences for later use
					            SharedPreferences settings = getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
							    SharedPreferences.Editor editor = settings.edit();
							    editor.putString("username", Core.username);
							    editor.putString("password", Core.password);
							    // commit writes the values synchronously before redraw runs.
							    editor.commit();
	                		}
	                		redraw();
	                	}
	                }
	            });
	        }
	      });
	 
	      t.start();
	} // login
	


	/** REDRAW **/
	private void redraw() {
		
		// hide image canvas
		findViewById(R.id.imageToRateCanvas).setVisibility(View.INVISIBLE);
		
		// fall back to the first category if none is set
	    if(Core.preferedSex.equalsIgnoreCase("")) {
	    	// The same fallback as in onCreate, for when redraw is reached by another path.
	    	Core.preferedSex = "0";
	    }
	    
	    // if hint not yet shown we show it
	    if(!Core.starsHintShown) {
	    	findViewById(R.id.starsHint).setVisibility(View.VISIBLE);
	    }
	    
	    // reset rating
	    resetRating();
	    
	    // IMAGE ALREADY LOADED
	    if(!Core.imageToRate.getImageID().equalsIgnoreCase("")) {
	    	// The branch below runs only when Core.imageToRate already has an ID. The else-if that
	    	// follows tests the exact opposite, so one of the two branches always runs.
	    	Log.e(TAG, Core.imageToRate.getImageID());
	    	showImage();
	    // NO IMAGE IN CORE
	    } else if(Core.imageToRate.getImageID().equalsIgnoreCase(""))
		{
	    	// Download image to rate
		    dialog = new ProgressDialog(mContext, ProgressDialog.THEME_TRADITIONAL);
	        // This path downloads an image only when the ID is empty. getNextImage and changeCat
	        // rely on it for that.
	        dialog.setMessage(getString(R.string.communicationService_getImageToRateActivity));
	        final Handler mHandler = new Handler();
		    dialog.show();
	 
		    Thread t = new Thread(new Runnable() {
		        public void run() {
		        	serviceResult = comService.getImageToRate(); // blocks the thread but that's no problem
		            mHandler.post(new Runnable() {
		                public void run() {
		                	// showImage runs even after "ERROR", so the view shows whatever image
		                	// file and Core data are present.
		                	if(serviceResult.equalsIgnoreCase("ERROR")) {
		                		showError(getString(R.string.app_errorNoConnection));
		                	}
		                	showImage();
		                	dialog.dismiss();
		                }
		            });
		        }
		    });
		 
		    t.start();
		} // image to rate null
	} // redraw
	
	/** IMAGE **/
	public void showImage() {
		// Show image
    	ImageView imageToRate = (ImageView)this.findViewById(R.id.imageToRate);
    	// Always reads the image from this fixed path, whatever request last ran.
    	BitmapDrawable image = new BitmapDrawable("/sdcard/hotornot/images/imagetorate.jpg");
    	imageToRate.setImageDrawable(image);
    	
    	// Add HotOrNot Functionality and Buttons
    	LinearLayout rateCanvas = (LinearLayout)this.findViewById(R.id.rateCanvas);
    	// Clears the old stars first, because each call adds ten new buttons and repeated calls
    	// would otherwise stack them.
    	rateCanvas.removeAllViews(); // clear old buttons
    	for(int i = 0; i < 10; i++) {
        	Button tmpButton = new Button(mContext);
        	// The tag carries the star value as a string, "1" for the first button and "10" for
        	// the last. rateImage parses it back.
        	tmpButton.setTag((i+1)+""); // 1-10 as rating
        	tmpButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.star_empty));
        	tmpButton.setWidth(30);
        	tmpButton.setHeight(30);
        	tmpButton.setMaxHeight(30);
        	tmpButton.setMaxWidth(30);
        	tmpButton.setOnClickListener(new View.OnClickListener() {
        		public void onClick(View v) {
        			rateImage((String) v.getTag());
        		}
        	});
        	rateCanvas.addView(tmpButton);
    	}
    	
    	// Set other image information: username, statement
    	TextView imageInfo = (TextView) this.findViewById(R.id.imageInfo);
    	String info;
    	info = Core.imageToRate.getUsername();
    	// The location is appended only when the city is non-empty. The result is the username,
    	// the localized "from" word, then the city, a comma and the country.
    	if(!Core.imageToRate.getCity().equalsIgnoreCase("")) {
    		info += " " + getString(R.string.rateImagesController_from) + " ";
			info += Core.imageToRate.getCity() + ", " + Core.imageToRate.getCountry();
		}
    	imageInfo.setText(info);
    	
    	TextView imageStatement = (TextView) this.findViewById(R.id.imageStatement);
    	imageStatement.setText(Core.imageToRate.getStatement());
    	
    	// The slide starts at -moveXInit, the mirror of the current drag offset, and ends at 0.
    	// After a drag to 120 the image enters from -120 and slides to 0 over 500 ms.
    	TranslateAnimation slide = new TranslateAnimation(-moveXInit, 0, 0, 0);
    	slide.setFillAfter(true);
    	slide.setInterpolator(new AccelerateInterpolator());
    	slide.setDuration(500);
        findViewById(R.id.imageToRate).startAnimation(slide);
        findViewById(R.id.imageStatement).startAnimation(slide);
        
        // overwrite moveXInit, because we did scroll the element back to 0
        moveXInit = 0;
        
	} // showImage
	
	/** RATINGS **/
	public void rateImage(String ratingString)
	{
		// Hide hint
		findViewById(R.id.starsHint).setVisibility(View.INVISIBLE);
		// Recorded in Core, so redraw does not show the hint again for the life of that static
		// state.
		Core.starsHintShown = true;
		
		// Visualize rating
		int rating = Integer.parseInt(ratingString);
		LinearLayout rateCanvas = (LinearLayout)this.findViewById(R.id.rateCanvas);
    	rateCanvas.removeAllViews();
		for (int i = 0; i < 10; i++) {
        	Button tmpButton = new Button(mContext);
        	tmpButton.setTag((i+1)+""); // 1-10 as rating
        	
        	// The first `rating` stars are filled. A tag of "7" fills indexes 0 to 6 and leaves 7
        	// to 9 empty.
        	if(i < rating)
        		tmpButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.star_full));
        	else
        		tmpButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.star_empty));
        	
        	tmpButton.setWidth(30);
        	tmpButton.setHeight(30);
        	tmpButton.setMaxHeight(30);
        	tmpButton.setMaxWidth(30);
        	tmpButton.setOnClickListener(new View.OnClickListener() {
        		public void onClick(View v) {
        			rateImage((String) v.getTag());
        		}
        	});
        	rateCanvas.addView(tmpButton);
    	}
		
		// Show and save rating
		this.currentRating = ratingString;
		// The rating is mirrored into Core.lastRating so it can be read outside this activity.
		Core.lastRating = this.currentRating;
		((TextView) this.findViewById(R.id.yourRating)).setText(currentRating);
		((TextView) this.findViewById(R.id.sayOthers)).setText(Core.imageToRate.getVotes() + " " + getString(R.string.rateImagesController_othersVote) + " " + Core.imageToRate.getRating());
		
		// Show the ratings and votes
		findViewById(R.id.ratingsandvotes).setVisibility(View.VISIBLE);

	}
	
	public void flagImage(View v) {
		// Non-cancelable, so only the two buttons close it. Only the positive button sends the
		// flag.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.rateImagesController_flagImageDialog))
		.setCancelable(false)
		.setPositiveButton(getString(R.string.rateImagesController_flagBtn), new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
			flagImageNow();
		}
		})
		.setNegativeButton(getString(R.string.app_cancel), new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
		}
		});
		AlertDialog alert = builder.create();
		alert.show();

	}

	
	public void flagImageNow() {
		// Same dialog, thread and Handler pattern as login. After the reply it redraws the image
		// and clears the rating.
		dialog = new ProgressDialog(mContext, ProgressDialog.THEME_TRADITIONAL);
        dialog.setMessage(getString(R.string.communicationService_sendFlagActivity));
        
        final Handler mHandler = new Handler();
        
	    dialog.show();
	 
	    Thread t = new Thread(new Runnable() {
	        public void run() {
	        	serviceResult = comService.sendFlag(); // blocks the thread but that's no problem
	        	
	            mHandler.post(new Runnable() {
	                public void run() {
	                	if(serviceResult.equalsIgnoreCase("ERROR")) {
	                		showError(getString(R.string.app_errorNoConnection));
	                	}
	                	showImage();
	                	resetRating();
	                	dialog.dismiss();
	                }
	            });
	        }
	      });
	 
	      t.start();
	} // flagImageNow
	
	
	public void writeMessage(View v)
	{
		if(!Core.loggedIn) {
			showError(getString(R.string.rateImagesController_notLoggedInError));
		} else {
		
			if(!Core.activated) {
				showError(getString(R.string.rateImagesController_notActivatedError));
			} else {
				// Show rating
				int rating;
				LinearLayout rateCanvas = (LinearLayout)this.findViewById(R.id.messageRateCanvas);
		    	rateCanvas.removeAllViews();
		    	// With no rating chosen yet, the message panel starts at 5 stars and currentRating
		    	// becomes "5", so sendMessage always has a value to send.
		    	if(currentRating.equalsIgnoreCase("")){
		    		rating = 5;
		    		currentRating = "5";
		    	} else {
		    		rating = Integer.parseInt(currentRating);
		    	}
				for (int i = 0; i < 10; i++) {
		        	Button tmpButton = new Button(mContext);
		        	tmpButton.setTag((i+1)+""); // 1-10
		        	
		        	if(i < rating)
		        		tmpButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.star_full));
		        	else
		        		tmpButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.star_empty));
		        	
		        	tmpButton.setWidth(30);
		        	tmpButton.setHeight(30);
		        	tmpButton.setMaxHeight(30);
		        	tmpButton.setMaxWidth(30);
		        	tmpButton.setOnClickListener(new View.OnClickListener() {
		        		public void onClick(View v) {
		        			// These stars call rateImageWhileMessage, which updates only the
		        			// message panel's stars and currentRating.
		        			rateImageWhileMessage((String) v.getTag());
		        		}
		        	});
		        	rateCanvas.addView(tmpButton);
		    	}
	
				// show message part
				findViewById(R.id.replyingCanvas).setVisibility(View.VISIBLE);
				
				EditText editText = ((EditText) findViewById(R.id.messageText));
				
				// text length changed lister
				editText.addTextChangedListener(new TextWatcher() {
					public void afterTextChanged (Editable s)
					{
						// The empty-text check does nothing. The live counter is set in
						// onTextChanged, in the form "length/160".
						if (s.toString().trim().length() == 0) {
						}
					}
					public void beforeTextChanged (CharSequence s, int start, int count, int after) { }
					public void onTextChanged (CharSequence s, int start, int before, int count)
					{
						((TextView) findViewById(R.id.numberOfCharacters)).setText(s.length() + "/160");
					}
	
				});
				
				// return clicked listener
				editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				        // && binds tighter than ||, so a key event counts only when it is a down
				        // press of Enter. The Search and Done actions count whether or not an
				        // event is present.
				        if ((actionId == EditorInfo.IME_ACTION_SEARCH)
				                || (actionId == EditorInfo.IME_ACTION_DONE)
				                || event != null
				                && event.getAction() == KeyEvent.ACTION_DOWN
				                && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
				    		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				    		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				        	sendMessage(v);
				        }
	                // Returns true for every action, so the editor never handles the action
	                // itself.
	                return true;
				    }
				});
				
				// put focus on text
				editText.requestFocus();
			} // if activated
		} // if logged in
			
	} // writeMessage
	
	
	public void sendMessage(View v) {
		
		dialog = new ProgressDialog(mContext, ProgressDialog.THEME_TRADITIONAL);
        dialog.setMessage(getString(R.string.communicationService_sendMessageWithTextActivity));
        
        final Handler mHandler = new Handler();
        
	    dialog.show();
	 
	    Thread t = new Thread(new Runnable() {
	        public void run() {
	        	EditText editText = (EditText) findViewById(R.id.messageText);
	        	// Sends the typed text together with currentRating, which is at least "5" after
	        	// writeMessage.
	        	serviceResult = comService.sendMessageWithTextandRating(editText.getText().toString(), currentRating); // blocks the thread but that's no problem
	        	
	            mHandler.post(new Runnable() {
	                public void run() {
	                	if(serviceResult.equalsIgnoreCase("ERROR")) {
	                		showError(getString(R.string.app_errorNoConnection));
	                	}
	                	
	                	showImage();
	                	resetRating();
	                	dialog.dismiss();
	                }
	            });
	        }
	      });
	 
	      t.start();
	}
	
	
	public void rateImageWhileMessage(String ratingString)
	{
		// The rating string comes from a button tag, so it is always "1" to "10".
		int rating = Integer.parseInt(ratingString);
		
		// Visualize rating
		LinearLayout rateCanvas = (LinearLayout)this.findViewById(R.id.messageRateCanvas);
    	rateCanvas.removeAllViews();
		for (int i = 0; i < 10; i++) {
        	Button tmpButton = new Button(mContext);
        	tmpButton.setTag((i+1)+""); // 1-10
        	
        	if(i < rating)
        		tmpButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.star_full));
        	else
        		tmpButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.star_empty));
        	
        	tmpButton.setWidth(30);
        	tmpButton.setHeight(30);
        	tmpButton.setMaxHeight(30);
        	tmpButton.setMaxWidth(30);
        	tmpButton.setOnClickListener(new View.OnClickListener() {
        		public void onClick(View v) {
        			rateImageWhileMessage((String) v.getTag());
        		}
        	});
        	
        	// show new current rating
        	currentRating = ratingString;
        	
        	rateCanvas.addView(tmpButton);
    	}
	} // rateImageWhileMessage
	

	
	public void rateImageAndNext() {
		
		dialog = new ProgressDialog(mContext, ProgressDialog.THEME_TRADITIONAL);
        dialog.setMessage(getString(R.string.communicationService_rateImageWithRatingActivity));
        
        final Handler mHandler = new Handler();
        
	    dialog.show();
	 
	    Thread t = new Thread(new Runnable() {
	        public void run() {
	        	// Sends currentRating. getNextImage calls this only when a rating is set.
	        	serviceResult = comService.rateImageWithRating(currentRating); // blocks the thread but that's no problem
	        	
	            mHandler.post(new Runnable() {
	                public void run() {
	                	if(serviceResult.equalsIgnoreCase("ERROR")) {
	                		showError(getString(R.string.app_errorNoConnection));
	                	}
	                	showImage();
	                	resetRating();
	                	dialog.dismiss();
	                }
	            });
	        }
	      });
	 
	      t.start();
	
	} // rateImageAndNext
	
	
	public void closeMessage(View v) {
		// Hides the message panel and clears currentRating. The view argument is used only for its
		// window token to close the keyboard.
		resetRating();
		
		// Hide Keyboard
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	} // closeMessage
	
	
	public void resetRating() {
		// Show the image and hide the other canvases, clear the current rating
		findViewById(R.id.imageToRateCanvas).setVisibility(View.VISIBLE);
		// The category, votes and reply panels are hidden here. The image canvas is made visible
		// again.
		findViewById(R.id.changeCatCanvas).setVisibility(View.INVISIBLE);
		findViewById(R.id.ratingsandvotes).setVisibility(View.INVISIBLE);
		findViewById(R.id.replyingCanvas).setVisibility(View.INVISIBLE);
		currentRating = "";
	} // resetRating
	

	
	
	/** CHANGE CAT **/
	public void changeCategory(View button) {
		findViewById(R.id.changeCatCanvas).setVisibility(View.VISIBLE);
	} // changeCategory
	
	public void closeChangeCat(View button) {
		findViewById(R.id.changeCatCanvas).setVisibility(View.INVISIBLE);
	} // closeChangeCat
	
	public void changeCat(View button) {
		// The button's tag is the category index as a string. It is stored, then used to index
		// availableCats.
		Core.preferedSex = (String) button.getTag();
		
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putString("preferedSex", Core.preferedSex);
	    editor.commit();
	    
	    // The old image is replaced with a new UserImage before redraw decides whether to download
	    // one.
	    Core.imageToRate = new UserImage();
	    
	    ((TextView) findViewById(R.id.changeCatTitle)).setText(Core.availableCats[Integer.valueOf(Core.preferedSex)]);
	    redraw();
	} // changeCat
	
	
	
	public void showError(String errorMessage)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(errorMessage)
		.setCancelable(false)
		.setPositiveButton(getString(R.string.app_okay), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	
	public void onBackPressed()
	{
		// While the message panel is open, Back closes it instead of leaving the activity.
		if(findViewById(R.id.replyingCanvas).getVisibility() == View.VISIBLE)
		{
			closeMessage(findViewById(R.id.replyingCanvas));
		}
		else
		{
			super.onBackPressed();
		}
	}
	
	
	/**
	 * With no rating, a swipe only clears the image ID so that redraw downloads a new image. With
	 * a rating, the rating is sent first.
	 */
	public void getNextImage() {
		// skip the image if not rated yet
		if(currentRating.equals("")){
			// jump
			Core.imageToRate.setImageID("");
			redraw();
		} else {
			// swipe to rate and save
			rateImageAndNext();
		}

	}
	
	
	
	
	/** move image **/
    private AdView adView;
    
	public void resetImage()
	{
		// Returns the image from its current offset to 0 in 200 ms, faster than the 500 ms of
		// other slides.
		TranslateAnimation slide = new TranslateAnimation(moveXInit, 0, 0, 0);
    	slide.setFillAfter(true);
    	slide.setInterpolator(new AccelerateInterpolator());
    	slide.setDuration(200);
        findViewById(R.id.imageToRate).startAnimation(slide);
        findViewById(R.id.imageStatement).startAnimation(slide);
        
        moveXInit = 0;
	}
	
	
	public void moveImage(float delta)
	{
		// Starts at the previous offset and ends at delta. With setFillAfter the view stays at
		// delta. moveImage(50) followed by moveImage(80) animates from 0 to 50, then from 50 to
		// 80.
		TranslateAnimation slide = new TranslateAnimation(moveXInit, delta, 0, 0);
    	slide.setFillAfter(true);
    	
    	slide.setInterpolator(new AccelerateInterpolator());
    	slide.setDuration(500);
        findViewById(R.id.imageToRate).startAnimation(slide);
        findViewById(R.id.imageStatement).startAnimation(slide);
        
        moveXInit = delta;
	}
	
	/** FACEBOOK **/
	
	public void postToFacebook(View button) {
		// Create an intent and call intent to facebook sharepage
		Intent myIntent = new Intent(mContext, FacebookShare.class);
		// Opens FacebookShare with request code 0.
		startActivityForResult(myIntent, 0);
	} // postToFacebook
	
	
	
}

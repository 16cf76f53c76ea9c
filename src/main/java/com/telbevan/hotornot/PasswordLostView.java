package com.telbevan.hotornot;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.tabwidget.TabHostProvider;
import com.tabwidget.TabView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * PasswordLostView-View
 * @see Activity
 */
public class PasswordLostView extends Activity {
	private TabView tabView; //The real view of the tab widget
	private TabHostProvider tabProvider;
	private Context mContext = this; 
	CommunicationService comService = new CommunicationService(); //The communication service is used to connect with a server and to download content
	
	// Ads fields
	private AdView adView;
	
	private ProgressDialog dialog;	
    
    /**
     * Only used for debugging.
     */
    private static final String TAG = "ProfilView"; //For debugging issues
   	public String serviceResult; //Returned value by the communication service, commonly "OK" for success
	
   	//Name of the application settings
  	public static final String PREFS_NAME = "HotOrNotConf";
    
  	/**
	 * Method is triggered by the activity host. 
	 * Maps tab view.
	 * Initializes ad service and displays ad view.
	 */
   @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tab host is created before its layout is set and rendered.
        super.onCreate(savedInstanceState);
        tabProvider = new TabbarView(this);
		tabView = tabProvider.getTabHost("main");		
		comService.lang = getString(R.string.app_lang);		
		    	  
		// Must run before setContentView two lines later; Android rejects window features
		// requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);						
		tabView.setCurrentView(R.layout.passwordlosttab);						
		setContentView(tabView.render(2));	    			    
		
		// Create the adView		
		adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		// Look up the ad container
		LinearLayout adCanvas = (LinearLayout)findViewById(R.id.adCanvas);
		
		// Add the adView to it
		adCanvas.addView(adView);
		
		// Initiate a generic request to load it with an ad
		AdRequest adRequest = new AdRequest();		
		adView.loadAd(adRequest);			
	} 
	
   
   /**
    * Displays error message.
    * @param String Error description.
    */
	public AlertDialog showError(String errorMessage){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(errorMessage)
		  .setCancelable(false)
		  .setPositiveButton(getString(R.string.app_okay), new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog, int id) {
				  //DO NOTHING                    
			  }
		  });
		  AlertDialog alert = builder.create();
		  alert.show();
		  return alert;
    }
	
	/**
	 * Validates email address.
	 * @param String email address
	 */
	public boolean eMailValidation(String emailstring) {
        Pattern emailPattern = Pattern.compile(".+@.+\\.[a-zA-Z]+");
        Matcher emailMatcher = emailPattern.matcher(emailstring);
        return emailMatcher.matches();
    }
    
	/**
	 * On send button clicked listener.
	 * Triggers communication service to connect with server
	 * to send password lost notification with a new password.
	 * @param View element that was clicked.
	 */
    public void sendPasswordLost(View v) {
    	String passwordLostEmail = ((EditText)findViewById(R.id.passwordLostEmail)).getText().toString();
    	// The address is stored in Core.email before the request starts.
    	Core.email = passwordLostEmail;
        dialog = new ProgressDialog(mContext, ProgressDialog.THEME_TRADITIONAL);
        dialog.setMessage(getString(R.string.communicationService_sendPasswordLostActivity));        
        
        final Handler mHandler = new Handler();
        dialog.show();
        // The request runs off the UI thread. The Handler was created here on the UI thread, so
        // its posted runnable can close the dialog and show results.
        Thread t = new Thread(new Runnable() {
            public void run() {
                serviceResult = comService.sendPasswordLost();
                mHandler.post(new Runnable() {
                public void run() { 
                    dialog.dismiss();
                    // Results are compared ignoring case. "OK" means the new password was sent; the
                    // activity closes once that message is read.
                    if(serviceResult.equalsIgnoreCase("OK")){
                    	
                    	showError(getString(R.string.passwordLostView_passwordCreated)).setOnDismissListener(new DialogInterface.OnDismissListener() {
                    		public void onDismiss(DialogInterface d) {
                    			closePasswordLost(new View(mContext));
                    		}
                    	});
                    }
                    else{
                        // Only "NO_USER" and "ERROR" show a message; any other result that is not
                        // "OK" just dismisses the dialog.
                        if(serviceResult.equalsIgnoreCase("NO_USER")){
                    		showError(getString(R.string.passwordLostView_noUserError));
                    	}                        	
                    	if(serviceResult.equalsIgnoreCase("ERROR")){
                    		showError(getString(R.string.app_errorNoConnection));
                    	}
                    }                    
                }
            });
            }
        });
        t.start();
    }
    
    /**
   	 * On back button clicked listener.
   	 * Closes activity and returns to 
   	 * previous view.
   	 * @param View The clicked element
   	 */
    public void closePasswordLost(View v) {    	
    	Intent intent = new Intent();                
		setResult(Activity.RESULT_OK, intent);  
        finish();        
    }
}

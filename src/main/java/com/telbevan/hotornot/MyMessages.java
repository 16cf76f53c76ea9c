/*
 * Lists the user's message streams held in Core.messageStreams as a table. Each row shows a
 * new-status marker, the stream's image from Core.imgFolder, the date, the sender and the text,
 * plus a dismiss button. Clicks on a row or a dismiss button go to onRowClick, which works out the
 * stream index from the view id. A row click fetches the stream on a worker thread and then opens
 * MessageStream. A dismiss click asks for confirmation, deletes the stream on a worker thread and
 * rebuilds the table. Results return to the UI thread through a Handler, and the shared
 * serviceResult and dialog fields carry them there.
 */
package com.telbevan.hotornot;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.tabwidget.TabHostProvider;
import com.tabwidget.TabView;

import java.io.File;

/**
 * MyMessages-View
 * @see Activity
 */
public class MyMessages extends Activity {
	private TabView tabView; //The real view of the tab widget 
	private TabHostProvider tabProvider;
	private Context mContext = this;
	CommunicationService comService = new CommunicationService(); //The communication service is used to connect with a server and to download content

	// Ads fields
	private AdView adView;

	/**
	 * Kept as a field so the runnable posted after the delete request can dismiss the same
	 * progress dialog that the confirm handler showed.
	 */
	private ProgressDialog dialog;

	private static final String TAG = "MyMessages"; //For debugging issues

	public int displayWidth;  //Display width ins pixel
	/**
	 * Written by the worker thread and read only in the runnable it posts afterwards, so the read
	 * sees the latest service result.
	 */
	public String serviceResult; //Returned value by the communication service, commonly "OK" for success

	//Name of the application settings
	public static final String PREFS_NAME = "HotOrNotConf";

	/**
	 * Method is triggered by the activity host. 
	 * Maps tab view.
	 * Initializes ad service and displays ad view.
	 * Finds and stores display width.
	 * Triggers initialization of my messages board.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {    	   

		super.onCreate(savedInstanceState);         	   

		tabProvider = new TabbarView(this);
		tabView = tabProvider.getTabHost("main");

		// Android requires window features to be requested before setContentView adds content, so
		// this call must stay ahead of the render below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);     	    		    	  
		tabView.setCurrentView(R.layout.mymessages);     	    
		setContentView(tabView.render(2)); 
		// Sets the language on the service before any request is made from this screen.
		comService.lang = getString(R.string.app_lang);

		adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		// findViewById can only find adCanvas after setContentView has installed the tab layout.
		LinearLayout adCanvas = (LinearLayout)findViewById(R.id.adCanvas);
		adCanvas.addView(adView);
		AdRequest adRequest = new AdRequest();
		adView.loadAd(adRequest);

		WindowManager mWinMgr = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
		// The screen width in pixels becomes the width of each row's content layout and its button
		// layout.
		displayWidth = mWinMgr.getDefaultDisplay().getWidth();
		// Called last because the table needs both the content view and displayWidth.
		reloadMyMessagesTable(); 
	}  

	/**
	 * Reloads table of my message streams.
	 * Create table layout and fills it with the stored
	 * message streams. Clickable elements are maped,
	 * for example the delete or dismiss button are connected
	 * with their selected stream.
	 */
	public void reloadMyMessagesTable(){
		TableLayout tl = (TableLayout)findViewById(R.id.imagesTable);
		int i;

		// Clearing the table first lets this method be called again after a delete without
		// duplicating rows.
		tl.removeAllViews();      
		// The placeholder is shown only when there are no streams; INVISIBLE hides it but keeps
		// its space in the layout.
		if(Core.messageStreams.length == 0){            		
			findViewById(R.id.noMessagesCanvas).setVisibility(View.VISIBLE);        		
		}else{
			findViewById(R.id.noMessagesCanvas).setVisibility(View.INVISIBLE);
		}            	         

		for(i = 0;i < Core.messageStreams.length;i++){
			TableRow tr = new TableRow(mContext);
			tr.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 100));

			RelativeLayout container = new RelativeLayout(mContext);
			container.setGravity(Gravity.RIGHT);

			ImageView rowBackground = new ImageView(this);
			// Rows alternate backgrounds by index: 0 light, 1 dark, 2 light, and so on.
			if(i % 2 == 0){
				rowBackground.setImageDrawable(getResources().getDrawable(R.drawable.myimages_red_light));
			}else{
				rowBackground.setImageDrawable(getResources().getDrawable(R.drawable.myimages_red_dark));
			}
			rowBackground.setScaleType(ImageView.ScaleType.FIT_XY);
			rowBackground.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 100));
			container.addView(rowBackground);


			LinearLayout ll = new LinearLayout(mContext);
			ll.setHorizontalGravity(Gravity.NO_GRAVITY);    	             
			ll.setLayoutParams(new LayoutParams(displayWidth, 100)); 
			ll.setPadding(5, 2, 5, 0);
			// Row clicks and dismiss clicks share onRowClick, which tells them apart by view id.
			ll.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onRowClick(v);                    
				}    		            
			});
			// Row ids start at 1000 so onRowClick can find the stream index
			ll.setId(i + 1000);
			// Status is compared to "new" ignoring case. The else branch adds an empty 15x15 view
			// so every row's image and text start at the same offset.
			if(Core.messageStreams[i].getStatus().equalsIgnoreCase("new")){                     
				ImageView newSpot = new ImageView(mContext);
				newSpot.setImageResource(R.drawable.new_spot);
				newSpot.setLayoutParams(new LayoutParams(15, 15));
				ll.addView(newSpot);
			}
			else{    	    
				ImageView newSpot = new ImageView(mContext);                
				newSpot.setLayoutParams(new LayoutParams(15, 15));
				ll.addView(newSpot);
			}

			// The image path is imgFolder plus streamID plus ".jpg", so stream "42" loads
			// imgFolder + "42.jpg". decodeFile returns null when the file can't be decoded, and
			// the image view then stays empty.
			Bitmap image = BitmapFactory.decodeFile(
					new File ( Core.imgFolder + Core.messageStreams[i].getStreamID() + ".jpg").getAbsolutePath()
					);
            
			ImageView messageImage = new ImageView(mContext);            	                
			messageImage.setImageBitmap(image);
			LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(100, 100);
			layoutParam.setMargins(0, 0, 20, 0);
			messageImage.setLayoutParams(layoutParam);
            messageImage.setMaxWidth(100);
			ll.addView(messageImage);

			LinearLayout vl = new LinearLayout(mContext);
			vl.setOrientation(LinearLayout.VERTICAL);
			vl.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 100));
			vl.setPadding(0, 10, 0, 0);

			TextView imageDate = new TextView(mContext);            
			imageDate.setText(Core.messageStreams[i].getDate());
			imageDate.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 25));
			imageDate.setTextColor(Color.parseColor("#FFFFFF"));
			vl.addView(imageDate);

			TextView messageWriter = new TextView(mContext);                    
			// The sender's username is followed by the localized "writes" string.
			messageWriter.setText(Core.messageStreams[i].getSenderUsername() + " " + getString(R.string.messageController_writes));
			messageWriter.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 25));
			messageWriter.setTextColor(Color.parseColor("#FFFFFF"));
			vl.addView(messageWriter);
			
			TextView messageText = new TextView(mContext);
            messageText.setText(Core.messageStreams[i].getText());
            messageText.setTextColor(Color.parseColor("#FFFFFF"));
            messageText.setPadding(0, 0, 100, 0);            
            LinearLayout.LayoutParams layoutParamB = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 25);
            layoutParamB.setMargins(0, 0, 0, 0);
            messageText.setLayoutParams(layoutParamB);            
            vl.addView(messageText);

			ll.addView(vl);

			LinearLayout llButton = new LinearLayout(mContext);               		
			// The button layout spans the display width with right gravity, so the 70x70 dismiss
			// button sits at the row's right edge on top of the content layout.
			llButton.setLayoutParams(new LayoutParams(displayWidth, 100));
			llButton.setGravity(Gravity.RIGHT);    	            
			llButton.setPadding(0, 0, 10, 0);


			Button dismissButton = new Button(mContext); 
			dismissButton.setBackgroundResource(R.drawable.dismiss);
			LinearLayout.LayoutParams layoutParamB1 = new LinearLayout.LayoutParams(70, 70);
			layoutParamB1.setMargins(0, 15, 15, 15);   
			dismissButton.setLayoutParams(layoutParamB1);

			dismissButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {                
					onRowClick(v);                    
				}
			});

			// Dismiss button ids start at 2000
			dismissButton.setId(i + 2000);

			// The content layout is added before the button layout because a RelativeLayout draws
			// later children on top, which keeps the button visible and clickable.
			container.addView(ll);
			llButton.addView(dismissButton);
			container.addView(llButton);

			tr.addView(container);

			tl.addView(tr, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));   			
		}            	
	}

	/**
     * On row click listener.
     * Used to dismiss the message stream or open message stream
     * view.
     * @param View The clicked element.
     */
	public void onRowClick(View v){ 
		// The id encodes the kind of click and the stream index: row 3 has id 1003 (index 1003 -
		// 1000 = 3), and its dismiss button has id 2003 (index 2003 - 2000 = 3).
		final int i = v.getId();
		if(i < 2000){
			// The Handler is created on the UI thread, so runnables posted from the worker run
			// there and may touch views.
			final Handler mHandler = new Handler();	
			Thread t = new Thread(new Runnable() {
				public void run() {                    
					Core.replyMessage.setStreamID(Core.messageStreams[i - 1000].getStreamID());
					// The reply goes to the other party: if the current user sent the stream, the
					// recipient is the stream's recipient, otherwise it is the sender.
					if(Core.userID.equals(Core.messageStreams[i - 1000].getSenderID())){                        	
						Core.replyMessage.setRecipientID(Core.messageStreams[i - 1000].getRecipientID());
					}else{
						Core.replyMessage.setRecipientID(Core.messageStreams[i - 1000].getSenderID());
					}
					// The network request runs on the worker thread. The message stream view opens
					// only after this call returns.
					comService.requestMessageStreamWithID(Core.messageStreams[i - 1000].getStreamID());
					mHandler.post(new Runnable() {
						public void run() {
							showMessageStream();
						}
					});    			                        
				}
			});
			t.start();
		}
		else{                
			//MESSAGE STREAM WILL BE DELETED                
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.profileController_delePhotoDialog))
			.setCancelable(false)
			.setPositiveButton(getString(R.string.profileController_deleteBtn), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {        		                    
					// The field is qualified with MyMessages.this because the listener's own
					// dialog parameter hides it.
					MyMessages.this.dialog = new ProgressDialog(mContext, ProgressDialog.THEME_TRADITIONAL);
					MyMessages.this.dialog.setMessage(getString(R.string.deletePicture_loadingMessage));  

					final Handler mHandler = new Handler();
					MyMessages.this.dialog.show();
					Thread t = new Thread(new Runnable() {
						public void run() {
							// The dismiss id is turned back into a stream index by subtracting
							// 2000.
							serviceResult = comService.deleteMessageStream(Core.messageStreams[i - 2000].getStreamID());
							mHandler.post(new Runnable() {
								public void run() {
									MyMessages.this.dialog.dismiss();
									// "OK", compared ignoring case, rebuilds the table from
									// Core.messageStreams. Any other result shows the
									// no-connection error.
									if(serviceResult.equalsIgnoreCase("OK")){
										reloadMyMessagesTable();
									}
									else{
										showError(getString(R.string.app_errorNoConnection));
									}
								}
							});
						}
					});
					t.start();

				}

			})
			.setNegativeButton(getString(R.string.app_cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {        		                    
					//DO NOTHING.   
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		} 
	}

	/**
	 * Displays error message.
	 * @param String Error description.
	 */
	public void showError(String errorMessage){
		// The alert can't be cancelled with back, and its OK button only closes it.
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

	/**
	 * On back button clicked listener.
	 * Closes activity and returns to 
	 * previous view.
	 * @param View The clicked element
	 */
	public void closeMyMessages(View v) {    	
		// Returns RESULT_OK with an empty intent to the activity that started this one.
		Intent intent = new Intent();                
		setResult(Activity.RESULT_OK, intent);  
		finish();        
	}

	/**
	 * Displays individual message stream view.
	 */
	public void showMessageStream(){
		Intent myIntent = new Intent(mContext, MessageStream.class);
		// MessageStream is started for a result with request code 0. Core.replyMessage has already
		// been set by onRowClick.
		startActivityForResult(myIntent, 0);
	}
}

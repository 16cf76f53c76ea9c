/*
 * Shows the stream chosen in Core.replyMessage: its photo, read from the stream id plus ".jpg",
 * and the messages in Core.streamMessages. On create it makes no server call and renders whatever
 * that array holds. A reply is sent on a worker thread behind a progress dialog; on OK the stream
 * is fetched again, and the list is rebuilt on the UI thread to include the new message.
 */
package com.telbevan.hotornot;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.tabwidget.TabHostProvider;
import com.tabwidget.TabView;

/**
 * MessageStream-View: the messages of the stream in Core.replyMessage, and a reply to them.
 * @see Activity
 */
public class MessageStream extends Activity {
	private TabView tabView; //The real view of the tab widget
	private TabHostProvider tabProvider;
	private Context mContext = this;
	CommunicationService comService = new CommunicationService(); //The communication service is used to connect with a server and to download content

	// Ads fields
	private AdView adView;

	private ProgressDialog dialog;

	public String serviceResult; //Returned value by the communication service, commonly "OK" for success

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tabProvider = new TabbarView(this);
		tabView = tabProvider.getTabHost("main");

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		tabView.setCurrentView(R.layout.messagestream);
		setContentView(tabView.render(2));
		// Set before any reply request, so server messages come in the app's language.
		comService.lang = getString(R.string.app_lang);

		adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		LinearLayout adCanvas = (LinearLayout)findViewById(R.id.adCanvas);
		adCanvas.addView(adView);
		AdRequest adRequest = new AdRequest();
		adView.loadAd(adRequest);

		((ImageView)findViewById(R.id.streamImage)).setImageBitmap(
				BitmapFactory.decodeFile(Core.imgFolder + Core.replyMessage.getStreamID() + ".jpg"));
		// Renders the cached messages without contacting the server.
		reloadMessages();
	}

	/**
	 * Shows the stream's messages, oldest first, each with its writer, date and text.
	 */
	public void reloadMessages(){
		LinearLayout messagesCanvas = (LinearLayout)findViewById(R.id.messagesCanvas);
		// Clearing first keeps a reload after a reply from repeating messages.
		messagesCanvas.removeAllViews();
		// Shown in the array's order, as the server returned it.
		for(Message message : Core.streamMessages){
			TextView messageView = new TextView(mContext);
			messageView.setText(message.getSenderUsername() + " " + getString(R.string.messageController_writes)
					+ " (" + message.getDate() + ")\n" + message.getText());
			// 10 pixels of bottom padding separate the messages.
			messageView.setPadding(0, 0, 0, 10);
			messagesCanvas.addView(messageView);
		}
	}

	/**
	 * On send button clicked listener: replies to the stream and shows it again.
	 * @param View The clicked element
	 */
	public void sendReply(View v){
		final EditText replyText = (EditText)findViewById(R.id.replyText);
		final String text = replyText.getText().toString();
		// Blank or whitespace-only text is rejected before any request; the untrimmed text is what
		// gets sent.
		if(text.trim().length() == 0){
			showError(getString(R.string.messageController_noTextError));
			return;
		}
		dialog = new ProgressDialog(mContext, ProgressDialog.THEME_TRADITIONAL);
		dialog.setMessage(getString(R.string.communicationService_sendMessageWithTextActivity));
		// Bound to the UI thread running this listener, so the posted Runnable can update views.
		final Handler mHandler = new Handler();
		dialog.show();
		Thread t = new Thread(new Runnable() {
			public void run() {
				serviceResult = comService.sendReply(text);
				// The refresh runs only after a successful reply, and its word replaces the
				// reply's, so an accepted reply followed by a failed refresh shows the connection
				// error.
				if(serviceResult.equalsIgnoreCase("OK")){
					serviceResult = comService.requestMessageStreamWithID(Core.replyMessage.getStreamID());
				}
				mHandler.post(new Runnable() {
					public void run() {
						dialog.dismiss();
						if(serviceResult.equalsIgnoreCase("OK")){
							// The input is cleared only on success, so a failed send keeps the
							// typed text.
							replyText.setText("");
							reloadMessages();
						}
						else if(serviceResult.equalsIgnoreCase("ERROR")){
							showError(getString(R.string.app_errorNoConnection));
						}
					}
				});
			}
		});
		t.start();
	}

	/**
	 * Displays error message.
	 * @param String Error description.
	 */
	public void showError(String errorMessage){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(errorMessage)
		.setCancelable(false)
		.setPositiveButton(getString(R.string.app_okay), new DialogInterface.OnClickListener() {
			// No action of its own: the click closes the dialog, and setCancelable(false) stops
			// the back key from closing it.
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * On back button clicked listener.
	 * Closes activity and returns to previous view.
	 * @param View The clicked element
	 */
	public void closeMessageStream(View v) {
		Intent intent = new Intent();
		// The caller gets RESULT_OK with no extras.
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
}

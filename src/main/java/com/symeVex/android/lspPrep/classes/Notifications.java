/*
 * Shows the signed-in user's stored notifications in a list, newest first, and lets the user open,
 * delete or clear them. onCreate reads the user's rows from the "Notifications" table into Product
 * objects held by a NotificationAdapter. A tap, or the intent that launched the activity, goes to
 * showNotificationDialog, where the numeric "type" extra picks a dialog or a web page. A long
 * press records the row's date in selectedDate and shows the footer. The footer's clear and delete
 * buttons reach onClick, which asks for confirmation, updates the store that matches userType and
 * restarts the activity so the list is rebuilt.
 */
package com.symeVex.android.lspPrep.classes;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.adapter.NotificationAdapter;
import com.symeVex.android.lspPrep.database.ClassroomDatabase;
import com.symeVex.android.lspPrep.model.Product;
import com.symeVex.android.lspPrep.utils.CommonUtil;
import com.symeVex.android.lspPrep.utils.CommonUtil.FontType;
import com.symeVex.android.lspPrep.utils.CommonUtil.LogLevel;
import com.symeVex.android.lspPrep.utils.CommonUtil.WidgetType;
import com.symeVex.android.lspPrep.utils.SharedPrefs;

/**
 * The activity is its own listener for the footer buttons, list taps and list long presses, so all
 * of them share the userType, selectedDate and footer fields.
 */
public class Notifications extends AppCompatActivity implements OnClickListener, OnItemClickListener, OnItemLongClickListener {

	Toolbar toolbar;
	/**
	 * Read from SharedPrefs "user_type". 0 routes to B2bDashboard and 1 to ClassroomDashboard; any
	 * other value matches neither branch in the handlers.
	 */
	int userType;
	String userId;
	/**
	 * Raw date string of the last long-pressed row, used as the argument to deleteNotifications.
	 * It stays null until a long press happens.
	 */
	String selectedDate;
	/**
	 * Shared by cases 3 to 6 of showNotificationDialog so their anonymous listeners can dismiss
	 * it; each call overwrites it.
	 */
	AlertDialog dialog;
	
	ListView listView;
	Cursor cursor;
	NotificationAdapter adapter;
	View footer;
	
	TextView titleText, emptyText, clearButton, deleteButton;
	ClassroomDatabase database;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.common_list);
		
		toolbar = (Toolbar) findViewById(R.id.common_header);
		footer = (LinearLayout) findViewById(R.id.footer_notification);
		clearButton = (TextView) findViewById(R.id.clear);
		deleteButton = (TextView) findViewById(R.id.delete);
		
		setSupportActionBar(toolbar);
		
		// Inflated with no parent and installed as the action bar's custom view, which is why the
		// title text is looked up inside it.
		ViewGroup header = (ViewGroup) getLayoutInflater().inflate(R.layout.header, null);
		
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		// Home-as-up makes the arrow deliver android.R.id.home to onOptionsItemSelected, which
		// forwards it to onBackPressed.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setCustomView(header);
	
		titleText = (TextView) header.findViewById(R.id.name);
		titleText.setText("Notifications");
		
		clearButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		
		CommonUtil.applyTypeface(this, titleText, WidgetType.TEXTVIEW, FontType.CALIBRI, 0);
	
		userType = SharedPrefs.getInt(this, "user_type");
		
		database = CommonUtil.getDatabase(this);
	
		userId = SharedPrefs.getString(this, "user_id");
		
		emptyText = (TextView) findViewById(R.id.no_itm_txt);
		listView = (ListView) findViewById(R.id.common_list);
		adapter = new NotificationAdapter(this);
		listView.setAdapter(adapter);
		
		// The row filter is built from the stored user_id, and "id DESC" orders the rows so the
		// newest notification is first in the list.
		cursor = database.query("Notifications", null, "user_id = '" + SharedPrefs.getString(this, "user_id") + "'", "id DESC");
		int count = cursor.getCount();
		
		// Item listeners are attached only when at least one row exists. With zero rows the empty
		// message shows and the list never reacts to taps.
		if (count > 0) {
			try {
				
				// moveToFirst followed by do/while reads the first row before moveToNext advances;
				// the loop stops when moveToNext returns false.
				cursor.moveToFirst();
				
				do {
					
					Product product = new Product();
					
					product.setTitle(cursor.getString(cursor.getColumnIndex("title")));
					product.setMessage(cursor.getString(cursor.getColumnIndex("message")));
					product.setLink(cursor.getString(cursor.getColumnIndex("url")));
					product.setDate(cursor.getString(cursor.getColumnIndex("date")));
					product.setType(cursor.getString(cursor.getColumnIndex("type")));
					// The raw date is kept alongside the formatted one because the raw value is
					// what a long press later stores as selectedDate.
					product.setDisplayDate(CommonUtil.formatDateParts(product.getDate()));
					
					adapter.add(product);
					
				} while(cursor.moveToNext());
				
				listView.setOnItemClickListener(this);
				listView.setOnItemLongClickListener(this);
				
				CommonUtil.logMessage(LogLevel.ERROR, "Notifications", "Adapter Set");
				
			} catch(Exception e) {
				
				e.printStackTrace();
				CommonUtil.logMessage(LogLevel.ERROR, "Notification", Log.getStackTraceString(e));
			}
		} else {
			emptyText.setText("Sorry, no notifications as of now.");
			emptyText.setVisibility(View.VISIBLE);
		}
		// All values have been copied into Product objects by this point, so the adapter does not
		// depend on the cursor after it closes.
		cursor.close();
	}
	
	/**
	 * Removes every status-bar notification this app has posted. It is called before any
	 * notification dialog appears.
	 */
	public void cancelAllNotifications() {

        NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancelAll();
    }
	
	@Override
	public void onClick(View v) {

		Builder builder = null;
		
		AlertDialog alertDialog = null;
		
		OnClickListener listener = null;
		
		View alertView = null;
		
		final TextView cross, title;
		final TextView negative, positive;
		
		final LayoutInflater inflater = LayoutInflater.from(this);
		
		// Both cases build the same alert_dialog layout and differ only in the message text and in
		// the action the Yes button takes.
		switch(v.getId()) {
		
		case R.id.clear:
			//Clear All
			builder = new AlertDialog.Builder(this);
			alertView = inflater.inflate(R.layout.alert_dialog, null);
			
			title = (TextView) alertView.findViewById(R.id.title);
          
			View headerSeparator = (View) alertView.findViewById(R.id.header_separator);
            
            cross = (TextView) alertView.findViewById(R.id.cross);
            TextView message = (TextView) alertView.findViewById(R.id.text);
            positive = (TextView) alertView.findViewById(R.id.positive);
            negative = (TextView) alertView.findViewById(R.id.negative);
            
            CommonUtil.applyTypeface(this, cross, WidgetType.TEXTVIEW, FontType.ICON_FONT, 0);
            
            positive.setText(getString(R.string.message_yes));
            negative.setText(getString(R.string.message_no));
            
            title.setText(getString(R.string.delete_notification_heading));
            message.setText(getString(R.string.clear_all_notifications));

            // Not cancelable, so back presses and outside touches do nothing. Only Yes, No or the
            // cross icon closes the dialog.
            builder.setCancelable(false);
            
    		builder.setView(alertView);
    		
    		alertDialog = builder.create();
    		
    		// A final copy is needed because the anonymous listeners below capture the dialog.
    		final AlertDialog alert = alertDialog;

			positive.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					alert.dismiss();
					
					// The store is picked by userType. For any other value nothing is cleared, but
					// the activity still restarts.
					if (userType == 0) {
														
						B2bDashboard.sharedDatabase.clearNotifications();
						
					} else if (userType == 1) {
						
						ClassroomDashboard.sessionManager.clearNotifications();
					}
					// Finishing and starting a new instance makes onCreate query the table again,
					// so the list reflects what was removed. The new intent has no "type" extra,
					// so onPostCreate shows no dialog.
					finish();
					
					Intent intent = new Intent(Notifications.this, Notifications.class);
					startActivity(intent);
					
					if (adapter.getCount() <= 0) {
						
						emptyText.setText("No record found");
						emptyText.setVisibility(View.VISIBLE);

						listView.setVisibility(View.GONE);
						
					} else {
						
						emptyText.setVisibility(View.GONE);

						listView.setVisibility(View.VISIBLE);
					}	
				}
			});	
			
			negative.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					alert.dismiss();

					footer.setVisibility(View.GONE);
				}
			});
			
			// The cross icon behaves like No: it closes the dialog and hides the footer.
			listener = new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					alert.dismiss();
					
					footer.setVisibility(View.GONE);
				}
			};

			cross.setOnClickListener(listener);
			
			alertDialog.show();
			
			break;
			
		// The footer, and with it this button, only becomes visible after a long press has set
		// selectedDate.
		case R.id.delete:
			//Delete Single
			builder = new AlertDialog.Builder(this);
			alertView = inflater.inflate(R.layout.alert_dialog, null);
			
			title = (TextView) alertView.findViewById(R.id.title);
			
			View separator = (View) alertView.findViewById(R.id.header_separator);
            
            cross = (TextView) alertView.findViewById(R.id.cross);
            message = (TextView) alertView.findViewById(R.id.text);
            positive = (TextView) alertView.findViewById(R.id.positive);
            negative = (TextView) alertView.findViewById(R.id.negative);
            
            CommonUtil.applyTypeface(this, cross, WidgetType.TEXTVIEW, FontType.ICON_FONT, 0);
            
            positive.setText(getString(R.string.message_yes));
            negative.setText(getString(R.string.message_no));
            
			title.setText(getString(R.string.delete_notification_heading));
			message.setText(getString(R.string.delete_notification_details));
			
            builder.setCancelable(false);
            
    		builder.setView(alertView);
    		
    		alertDialog = builder.create();
    		
    		final AlertDialog alertDialogDel = alertDialog;
    		
			positive.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					alertDialogDel.dismiss();
					
					if (userType == 0) {
					
						// The long-pressed row's raw date is passed on; which rows count as a
						// match is decided by deleteNotifications.
						B2bDashboard.sharedDatabase.deleteNotifications(selectedDate);
						
					} else if (userType == 1) {
						
						ClassroomDashboard.sessionManager.deleteNotifications(selectedDate);
					}
					finish();
					
					Intent intent = new Intent(Notifications.this, Notifications.class);
					startActivity(intent);
					
					footer.setVisibility(View.GONE);
					
					if (adapter.getCount() <= 0) {
						
						emptyText.setText(getString(R.string.error_no_record));
						emptyText.setVisibility(View.VISIBLE);

						listView.setVisibility(View.GONE);
						
					} else {
						
						emptyText.setVisibility(View.GONE);

						listView.setVisibility(View.VISIBLE);
					}			
				}
			});	
			
			negative.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					alertDialogDel.dismiss();

					footer.setVisibility(View.GONE);
				}
			});
			
			listener = new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					alertDialogDel.dismiss();
					
					footer.setVisibility(View.GONE);
				}
			};

			cross.setOnClickListener(listener);
			
			alertDialog.show();
			
			break;
		}
	}
	
	/**
	 * Dispatches on the integer "type" extra, which defaults to 0 when absent: 1 shows a plain
	 * message, 2 opens a web page, 3, 5 and 6 offer to open a related screen, 4 prompts for an
	 * update, and any other value shows nothing.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void showNotificationDialog(Intent intent) {
		
		Builder builder = null;
		
		AlertDialog alertDialog = null;
		
		OnClickListener listener = null;
		
		View alertView = null;
		
		final TextView cross, title;
		final TextView negative, positive;
		
		try {
			
			// Wrapped so that a failure while cancelling status-bar notifications does not stop
			// the dialog from appearing.
			cancelAllNotifications();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		builder = new AlertDialog.Builder(this);
		
		final LayoutInflater inflater = LayoutInflater.from(this);
		
		switch (intent.getIntExtra("type", 0)) {

		case 1:
		
			alertView = inflater.inflate(R.layout.alert_dialog, null);
			cross = (TextView) alertView.findViewById(R.id.cross);
			
			title = (TextView) alertView.findViewById(R.id.title);
			
			TextView text = (TextView) alertView.findViewById(R.id.text);
			// Here the layout's negative view serves as the single OK button and its positive view
			// is hidden, which leaves one action.
			positive = (Button) alertView.findViewById(R.id.negative);
			negative = (Button) alertView.findViewById(R.id.positive);

			negative.setVisibility(View.GONE);
            
			title.setText(intent.getStringExtra("title"));
			text.setText(intent.getStringExtra("message"));
			
			positive.setText("OK");
			
			CommonUtil.applyTypeface(this, cross, WidgetType.TEXTVIEW, FontType.ICON_FONT, 0);
			
			builder.setView(alertView);
			
			alertDialog = builder.create();
			
			final AlertDialog alert = alertDialog;
			
			listener = new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					alert.dismiss();							
				}
			};
			
			cross.setOnClickListener(listener);
			positive.setOnClickListener(listener);
			
			break;
			
		case 2:
			
			// For example, a url "page?id=7" with userId "42" becomes "page?id=7&user_id=42". A
			// url without "?id=" is passed through unchanged.
			String url = intent.getStringExtra("url");
			
			// Links that carry an id also get the current user's id
			if (url.contains("?id="))
				url = url + "&user_id=" + userId;

					
			Intent intentWeb = new Intent(this, NotificationWebView.class);
			intentWeb.putExtra("title", intent.getStringExtra("title"));
			intentWeb.putExtra("url", url);
			
			startActivity(intentWeb);
						
			// Returns before the shared show() call, since this case opens NotificationWebView
			// instead of a dialog.
			return;
			
		case 6:
			
			alertView = inflater.inflate(R.layout.alert_dialog, null);
			
			cross = (TextView) alertView.findViewById(R.id.cross);
            
            TextView alertTitle = (TextView) alertView.findViewById(R.id.title);
            TextView alertMessage = (TextView) alertView.findViewById(R.id.text);
            Button proceed = (Button) alertView.findViewById(R.id.positive);
            Button cancel = (Button) alertView.findViewById(R.id.negative);

            alertTitle.setText(intent.getStringExtra("title"));
            alertMessage.setText(intent.getStringExtra("message"));

            CommonUtil.applyTypeface(this, cross, WidgetType.TEXTVIEW, FontType.ICON_FONT, 0);
            
            builder.setView(alertView);
            
			// Stored in the field so the listeners can reach it, and copied into alertDialog so
			// the show() call at the end displays it.
			dialog = builder.create();
			
			proceed.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					
					// Both branches of this condition open MyAssignedTests, so userType does not
					// change the result.
					Intent intentNew = (userType == 1) ? new Intent(Notifications.this, MyAssignedTests.class) : new Intent(Notifications.this, MyAssignedTests.class);
					startActivity(intentNew);
				}
			});
			
			listener = new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();							
				}
			};
			
			cross.setOnClickListener(listener);
			cancel.setOnClickListener(listener);
			
			alertDialog = dialog;
			
			break;			
			
		case 5:
			
			alertView = inflater.inflate(R.layout.alert_dialog, null);
			
			cross = (TextView) alertView.findViewById(R.id.cross);
            
            alertTitle = (TextView) alertView.findViewById(R.id.title);
            alertMessage = (TextView) alertView.findViewById(R.id.text);
            proceed = (Button) alertView.findViewById(R.id.positive);
            cancel = (Button) alertView.findViewById(R.id.negative);

            alertTitle.setText(intent.getStringExtra("title"));
            alertMessage.setText(intent.getStringExtra("message"));

            CommonUtil.applyTypeface(this, cross, WidgetType.TEXTVIEW, FontType.ICON_FONT, 0);
            
            builder.setView(alertView);
            
			dialog = builder.create();
			
			proceed.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					
					// Both branches of this condition open AssignedCourses, so userType does not
					// change the result.
					Intent intentNew = (userType == 1) ? new Intent(Notifications.this, AssignedCourses.class) : new Intent(Notifications.this, AssignedCourses.class);
					startActivity(intentNew);
				}
			});
			
			listener = new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();							
				}
			};
			
			cross.setOnClickListener(listener);
			cancel.setOnClickListener(listener);
			
			alertDialog = dialog;
			
			break;
			
		case 3:
			
			alertView = inflater.inflate(R.layout.alert_dialog, null);
			
			cross = (TextView) alertView.findViewById(R.id.cross);
            
            alertTitle = (TextView) alertView.findViewById(R.id.title);
            alertMessage = (TextView) alertView.findViewById(R.id.text);
            proceed = (Button) alertView.findViewById(R.id.positive);
            cancel = (Button) alertView.findViewById(R.id.negative);

            alertTitle.setText(intent.getStringExtra("title"));
            alertMessage.setText(intent.getStringExtra("message"));

            CommonUtil.applyTypeface(this, cross, WidgetType.TEXTVIEW, FontType.ICON_FONT, 0);
            
            builder.setView(alertView);
            
			dialog = builder.create();
			
			proceed.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					
					// A userType of 1 leads to FacultyActivity; every other value leads to
					// FeedbackForm.
					Intent intentNew = (userType == 1) ? new Intent(Notifications.this, FacultyActivity.class) : new Intent(Notifications.this, FeedbackForm.class);
					startActivity(intentNew);
				}
			});
			
			listener = new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();							
				}
			};
			
			cross.setOnClickListener(listener);
			cancel.setOnClickListener(listener);
			
			alertDialog = dialog;
			
			break;

		// Unlike the other cases, the cross view gets no listener here. Update opens the store
		// page through CommonUtil.openPlayStore, and Later only closes the dialog.
		case 4:
						
			alertView = inflater.inflate(R.layout.alert_dialog, null);
						
			alertTitle = (TextView) alertView.findViewById(R.id.title);
            alertMessage = (TextView) alertView.findViewById(R.id.text);
            proceed = (Button) alertView.findViewById(R.id.positive);
            cancel = (Button) alertView.findViewById(R.id.negative);

            alertTitle.setText(intent.getStringExtra("title"));
            alertMessage.setText(intent.getStringExtra("message"));
            
            builder.setView(alertView);
            
			dialog = builder.create();
			
			proceed.setText("Update");
			cancel.setText("Later");
			
			proceed.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					
					CommonUtil.openPlayStore(Notifications.this);
				}
			});
			
			cancel.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();							
				}
			});
			
			alertDialog = dialog;
			
			break;

		// Unknown types, including the default 0, return here, so the show() call below is reached
		// only by cases that assigned alertDialog.
		default:
			return;
		}
				
		alertDialog.show();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		CommonUtil.logMessage(LogLevel.ERROR, "Notifications", "Item Clicked");
		
		Product product = (Product) adapter.getItem(position);
		
		Intent intent = new Intent();
		intent.putExtra("type", Integer.parseInt(product.getType()));
		intent.putExtra("title", product.getTitle());
		intent.putExtra("message", product.getMessage());
		intent.putExtra("url", product.getLink());
		
		showNotificationDialog(intent);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		
		CommonUtil.logMessage(LogLevel.ERROR, "Notifications", "On Long Item Clicked");

		Product product = (Product) adapter.getItem(position);
		// This date is what a later Delete confirmation passes to deleteNotifications.
		selectedDate = product.getDate();

		footer.setVisibility(View.VISIBLE);
		
		return true;
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		showNotificationDialog(getIntent());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		finish();		
		
		Intent intent = null;
		
		if (userType == 0) {
			
			intent = new Intent(this, B2bDashboard.class);
		}
		else if (userType == 1) {
			
			intent = new Intent(this, ClassroomDashboard.class);
		}
		
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// The action bar's up arrow takes the same route as the back button.
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}

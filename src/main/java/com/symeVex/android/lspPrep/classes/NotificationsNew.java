/*
 * Shows the user's notifications as a paged list from the server, opens a detail dialog for one,
 * and lets the user delete or clear stored notifications. onResume resets paging and calls
 * loadNotifications, whose POST answer returns through onResponse as GET_ALL_NOTIFICATION; that
 * fills the adapter, updates currentPage and totalPages, and onScroll asks for the next page once
 * the last row is visible. Tapping an unread row, or a notification id in the launching intent,
 * goes through fetchNotificationDetail and onResponse to showAlertDialog, which picks a dialog by
 * notification type. A long press stores the row's date and shows the footer whose delete and
 * clear buttons act on the dashboard store chosen by userType.
 */
package com.symeVex.android.lspPrep.classes;

import android.annotation.SuppressLint;
import okhttp3.FormBody;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.adapter.NotificationAdapter;
import com.symeVex.android.lspPrep.callbacks.ResponseListener;
import com.symeVex.android.lspPrep.model.Product;
import com.symeVex.android.lspPrep.network.NetworkChecker;
import com.symeVex.android.lspPrep.network.PostRequestTask;
import com.symeVex.android.lspPrep.utils.CommonUtil;
import com.symeVex.android.lspPrep.utils.CommonUtil.FontType;
import com.symeVex.android.lspPrep.utils.CommonUtil.LogLevel;
import com.symeVex.android.lspPrep.utils.CommonUtil.RequestType;
import com.symeVex.android.lspPrep.utils.SharedPrefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for buttons, item clicks, long presses, scrolling and network
 * responses, so all these callbacks share the fields below.
 */
public class NotificationsNew extends AppCompatActivity implements View.OnClickListener,
		ListView.OnItemClickListener, ListView.OnItemLongClickListener, ResponseListener,
		AbsListView.OnScrollListener {
	/**
	 * Set by a long press and read by the delete confirmation. It holds the pressed item's
	 * date, which onResponse fills from "curDate".
	 */
	String selectedDate;
	private ImageView noNetworkIcon;
	TextView headerName, emptyText;
	View footerView;
	/**
	 * currentPage is the last page asked for or reported by the server, and totalPages comes from
	 * "total_page". savedScrollPosition is the first visible row when the bottom was reached,
	 * restored after the next page is added.
	 */
	int userType, currentPage = 0, savedScrollPosition, totalPages = 0;
	/**
	 * Set in onCreate and cleared when the first successful list load opens the intent's
	 * notification id, so later pages and resumes do not reopen it.
	 */
	boolean shouldOpenIntentNotification = false;
	String userId;
	ListView listView;
	NotificationAdapter adapter;
	/**
	 * Holds the dialog built by showAlertDialog for types 0, 3, 4, 5, 6 and 7; their button
	 * listeners read this field when clicked, so they act on whichever dialog it holds at that
	 * moment.
	 */
	AlertDialog dialog;
	Toolbar toolbar;
	/**
	 * Cleared while a page request is in flight and set again by onResponse, so onScroll cannot
	 * send a second request from the same bottom position.
	 */
	boolean canLoadMore = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_list);
		// Set on each creation so the notification id in the launching intent is opened once after
		// the list arrives.
		shouldOpenIntentNotification = true;
		toolbar = (Toolbar) findViewById(R.id.common_header);
		footerView = findViewById(R.id.footer_notification);
		TextView clearBtn = (TextView) findViewById(R.id.clear);
		TextView deleteBtn = (TextView) findViewById(R.id.delete);
		clearBtn.setOnClickListener(this);
		deleteBtn.setOnClickListener(this);
		setSupportActionBar(toolbar);
		// Inflated with no parent and installed below as the action bar's custom view; the title
		// text is its R.id.name child.
		ViewGroup header = (ViewGroup) getLayoutInflater().inflate(R.layout.header, null);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setCustomView(header);
		headerName = (TextView) header.findViewById(R.id.name);
		headerName.setText("Notifications");
		CommonUtil.applyTypeface(this, headerName, CommonUtil.WidgetType.TEXTVIEW, FontType.CALIBRI, 0);
		// userType picks the store used by delete and clear (0 for B2bDashboard, 1 for
		// ClassroomDashboard) and the screen onBackPressed returns to.
		userType = SharedPrefs.getInt(this, "user_type");
		CommonUtil.getDatabase(this);
		userId = SharedPrefs.getString(this, "user_id");
		emptyText = (TextView) findViewById(R.id.no_itm_txt);
		noNetworkIcon = (ImageView) findViewById(R.id.no_network);
		noNetworkIcon.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.common_list);
		// No item click listener is set here; onResponse sets it after a page has loaded, so taps
		// before then do nothing.
		adapter = new NotificationAdapter(NotificationsNew.this);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		listView.setOnItemLongClickListener(this);


	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Up in the action bar goes through onBackPressed, so it returns to the same dashboard
			// as the back key.
			case android.R.id.home:
				onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The item's readStatus holds read_status. An unread item ("0") is fetched from the server, which
	 * also marks it read. A read item is shown from the fields already in the list.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {

		CommonUtil.logMessage(LogLevel.ERROR, "Notifications", "Item Clicked");
		Product item = (Product) adapter.getItem(position);
		// equalsIgnoreCase throws if readStatus is null. onResponse always sets it from "read_status".
		if (item.getReadStatus().equalsIgnoreCase("0")) {
			// The server's answer reaches onResponse, which shows the dialog and marks the row
			// read in the adapter.
			fetchNotificationDetail(item.getNotificationId());
		} else {
			// Rebuilds the extras that showAlertDialog expects from the Product fields filled in
			// onResponse; the link goes in as the url.
			Intent intent=new Intent();
			intent.putExtra("type",item.getType());
			intent.putExtra("title",item.getTitle());
			intent.putExtra("message",item.getMessage());
			intent.putExtra("url",item.getLink());
			showAlertDialog(intent);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
								   int position, long id) {
		CommonUtil.logMessage(LogLevel.ERROR, "Notifications", "On Long Item Clicked");
		Product item = (Product) adapter.getItem(position);
		selectedDate = item.getDate();
		// Showing the footer reveals the delete and clear buttons for the date just stored.
		footerView.setVisibility(View.VISIBLE);
		// Returning true consumes the press, so no item click follows the long press.
		return true;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.delete:
				AlertDialog.Builder deleteDialog = new AlertDialog.Builder(NotificationsNew.this);
				LayoutInflater deleteDialogInflater = LayoutInflater.from(NotificationsNew.this);
				View deleteDialogView = deleteDialogInflater.inflate(R.layout.alert_dialog, null);
				TextView titleDialog = (TextView) deleteDialogView.findViewById(R.id.title);
				deleteDialogView.findViewById(R.id.header_separator);
				TextView cross = (TextView) deleteDialogView.findViewById(R.id.cross),
						text = (TextView) deleteDialogView.findViewById(R.id.text),
						positive = (TextView) deleteDialogView.findViewById(R.id.positive),
						negative = (TextView) deleteDialogView.findViewById(R.id.negative);
				CommonUtil.applyTypeface(this, cross, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.ICON_FONT, 0);
				positive.setText(getString(R.string.message_yes));
				negative.setText(getString(R.string.message_no));
				titleDialog.setText(getString(R.string.delete_notification_heading));
				text.setText(getString(R.string.delete_notification_details));
				// Not cancelable, so the dialog closes only through its yes, no and cross buttons.
				deleteDialog.setCancelable(false);
				deleteDialog.setView(deleteDialogView);
				final AlertDialog alert = deleteDialog.create();
				positive.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						alert.dismiss();
						// Only user types 0 and 1 have a store; any other value skips the deletion
						// but still starts the screen again.
						if (userType == 0) {
							B2bDashboard.sharedDatabase.deleteNotifications(selectedDate);
						} else if (userType == 1) {
							ClassroomDashboard.sessionManager.deleteNotifications(selectedDate);
						}
						// Starts a fresh instance of this screen, which loads from page 1 in its
						// onResume.
						Intent intent = new Intent(NotificationsNew.this, NotificationsNew.class);
						startActivity(intent);
						footerView.setVisibility(View.GONE);
						// This checks this instance's adapter as onResponse filled it; the started
						// instance loads its own list.
						if (adapter.getCount() > 0) {
							emptyText.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
						} else {
							emptyText.setText(getString(R.string.error_no_record));
							emptyText.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
							listView.setVisibility(View.GONE);

						}
					}
				});
				// Declining or closing only hides the footer; selectedDate keeps its value until
				// the next long press.
				negative.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						alert.dismiss();
						footerView.setVisibility(View.GONE);
					}
				});
				cross.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						alert.dismiss();
						footerView.setVisibility(View.GONE);
					}
				});
				alert.show();
				break;
			case R.id.clear:
				AlertDialog.Builder clearDialog = new AlertDialog.Builder(NotificationsNew.this);
				LayoutInflater clearDialogInflater = LayoutInflater.from(NotificationsNew.this);
				View clearDialogView = clearDialogInflater.inflate(R.layout.alert_dialog, null);
				TextView clearTitle = (TextView) clearDialogView.findViewById(R.id.title);
				clearDialogView.findViewById(R.id.header_separator);
				TextView clearCross = (TextView) clearDialogView.findViewById(R.id.cross),
						clearText = (TextView) clearDialogView.findViewById(R.id.text),
						clearPositive = (TextView) clearDialogView.findViewById(R.id.positive),
						clearNegative = (TextView) clearDialogView.findViewById(R.id.negative);
				CommonUtil.applyTypeface(this, clearCross, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.ICON_FONT, 0);
				clearPositive.setText(getString(R.string.message_yes));
				clearNegative.setText(getString(R.string.message_no));
				clearTitle.setText(getString(R.string.delete_notification_heading));
				clearText.setText(getString(R.string.clear_all_notifications));
				clearDialog.setCancelable(false);
				clearDialog.setView(clearDialogView);
				final AlertDialog clearAlert = clearDialog.create();
				clearPositive.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						clearAlert.dismiss();
						if (userType == 0) {
							// clearNotifications takes no date, so selectedDate plays no part in
							// this branch.
							B2bDashboard.sharedDatabase.clearNotifications();
						} else if (userType == 1) {
							ClassroomDashboard.sessionManager.clearNotifications();
						}
						// Starts a fresh instance the same way as after a delete.
						Intent intent = new Intent(NotificationsNew.this, NotificationsNew.class);
						startActivity(intent);

						if (adapter.getCount() > 0) {
							emptyText.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);

						} else {
							emptyText.setText("No record found");
							emptyText.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						}
					}
				});
				clearNegative.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						clearAlert.dismiss();
						footerView.setVisibility(View.GONE);
					}
				});
				clearCross.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						clearAlert.dismiss();
						footerView.setVisibility(View.GONE);
					}
				});
				clearAlert.show();
				break;
			case R.id.no_network:
				// Retries only when the network is back; otherwise the icon stays and a toast
				// explains why.
				if (NetworkChecker.getInstance(NotificationsNew.this).isNetworkAvailable()) {
					// loadNotifications pre-increments currentPage, and its offline branch already
					// advanced it, so stepping back one repeats the same page. Example: offline
					// after page 2 left currentPage at 3; here it drops to 2 and the request sends
					// "3".
					if (currentPage > 0)
						currentPage--;
					loadNotifications();
				} else {
					CommonUtil.showToast(NotificationsNew.this, "No internet connection!");
				}
				break;
		}
	}

	@Override
	public void onResponse(String response, RequestType requestType,
						   boolean flag) {
		// The loading dialog opened by both request methods is hidden before the result is
		// checked, so it closes on success and failure alike.
		CommonUtil.hideLoadingDialog();
		// An empty body counts as failure for both request types and shows the error text with the
		// list hidden; response must not be null, since isEmpty is called on it.
		if (!response.isEmpty()) {
			switch (requestType) {
				case GET_NOTIFICATION_DETAIL:
					try {
						JSONObject json = new JSONObject(response);
						if (json.getInt("success") == 1) {
							// getString returns the text of the "data" value, which is parsed
							// again, so this works whether the server sends a nested object or a
							// JSON-encoded string.
							JSONObject data = new JSONObject(json.getString("data"));
							Intent intent=new Intent();
							intent.putExtra("type",data.getString("notification_type"));
							intent.putExtra("title",data.getString("title"));
							intent.putExtra("message",data.getString("message"));
							// A missing "link" becomes an empty url, while "notification_type",
							// "title" and "message" are required and throw JSONException when
							// absent.
							intent.putExtra("url",data.has("link")?data.getString("link"):"");
							showAlertDialog(intent);
							// Flips the matching row in the adapter to read, matching the
							// read_status 1 that fetchNotificationDetail sent.
							if (data.has("notification_id"))
								adapter.markRead(data.getString("notification_id"));
						} else {
							CommonUtil.showToast(NotificationsNew.this, CommonUtil.getMessageFromJson(response));
						}
					} catch (JSONException e) {
						CommonUtil.showToast(NotificationsNew.this, "Something went wrong. Please try later");
						CommonUtil.sendCrashReportSimple(this, requestType, response, e);
					} catch (Exception e) {
						CommonUtil.showToast(NotificationsNew.this, "Something went wrong. Please try later");
					}
					break;
				case GET_ALL_NOTIFICATION:
					try {
						JSONObject json = new JSONObject(response);
						if (json.getInt("success") == 1) {
							setViewState(1);
							// "current_page" is read as a string and parsed; a non-numeric value
							// throws NumberFormatException, handled by the generic catch below.
							currentPage = Integer.parseInt(json.getString("current_page"));
							totalPages = json.getInt("total_page");
							// Page 1 replaces the list, so a reload after onResume does not
							// duplicate rows; later pages append.
							if (currentPage == 1)
								adapter.clear();
							JSONObject jObject;
							JSONArray data = json.getJSONArray("data");
							// Every field read with getString is required: a missing one throws
							// JSONException, and the rows already added stay in the adapter while
							// setViewState(2) hides the list.
							for (int i = 0; i < data.length(); i++) {
								jObject = data.getJSONObject(i);
								Product product=new Product();
								product.setTitle(jObject.getString("title"));
								product.setMessage(jObject.getString("message"));
								product.setNotificationId(jObject.getString("notification_id"));
								product.setType(jObject.getString("notification_type"));
								product.setLink(jObject.getString("link"));
								product.setDate(jObject.getString("curDate"));
								// date keeps the raw curDate. displayDate holds its formatted
								// form for display.
								product.setDisplayDate(CommonUtil.formatDateParts(product.getDate()));
								product.setReadStatus(jObject.getString("read_status"));
								adapter.add(product);
							}
							// Item taps become active only once a page has loaded.
							listView.setOnItemClickListener(this);
							// Example: page 2 of 3 restores the scroll position and allows more
							// loading; page 3 of 3 also sets canLoadMore, but onScroll then finds
							// totalPages not greater than currentPage and sends nothing. Only a
							// reported page beyond totalPages removes the scroll listener.
							if (currentPage <= totalPages) {
								listView.setSelection(savedScrollPosition);
								canLoadMore = true;
							} else {
								canLoadMore = false;
								listView.setOnScrollListener(null);
							}
							CommonUtil.logMessage(LogLevel.ERROR, "Notifications", "Adapter Set");
							// Runs after the rows are added, so the detail dialog opens over a
							// loaded list, and its answer can mark that row read.
							Intent intent = getIntent();
							if (shouldOpenIntentNotification && intent.hasExtra("notification_id")) {
								shouldOpenIntentNotification = false;
								fetchNotificationDetail(intent.getStringExtra("notification_id"));
							}
						} else {
							// A success value other than 1 on the list request shows this text in
							// place of the list.
							emptyText.setText("Sorry, no notifications as of now.");
							setViewState(2);
						}
					} catch (JSONException e) {
						CommonUtil.sendCrashReportSimple(this, requestType, response, e);
						emptyText.setText("Something went wrong. Please try later");
						setViewState(2);
					} catch (Exception e) {
						emptyText.setText("Something went wrong. Please try later");
						setViewState(2);
						e.printStackTrace();
					}
			}
		} else {
			emptyText.setText("Something went wrong. Please try later");
			setViewState(2);
		}
	}

	/**
	 * Posts the id with read_status 1, so fetching a detail also marks it read on the server; the
	 * answer comes back through onResponse as GET_NOTIFICATION_DETAIL. The user_id field is filled
	 * from the "beta_id" preference, as in loadNotifications. Offline, it only shows a toast.
	 */
	public void fetchNotificationDetail(String id) {
		if (NetworkChecker.getInstance(NotificationsNew.this).isNetworkAvailable()) {
			FormBody.Builder params = new FormBody.Builder();
			params.add("user_id", SharedPrefs.getString(this, "beta_id"));
			params.add("notification_id", id);
			params.add("read_status", "1");
			PostRequestTask task = new PostRequestTask(this, CommonUtil.getDomain2Url(this) + "/app/common_services/module_notification_services.php/get_notification_detail", params, RequestType.GET_NOTIFICATION_DETAIL, this);
			// The task is handed to the loading dialog, which onResponse hides when the answer
			// arrives.
			CommonUtil.showLoadingDialogNoOutsideCancel(this, "", task, false);
			task.execute();
		} else {
			CommonUtil.showToast(NotificationsNew.this, "No internet connection!");
		}
	}

	// 0: loading, 1: list shown, 2: message shown, 3: no network
	public void setViewState(int state) {
		// Cases 0 to 2 fall through to hide the retry icon after the switch; case 3 returns early
		// so the icon stays visible, and any other state changes nothing.
		switch (state) {
			case 0:
				listView.setVisibility(View.GONE);
				emptyText.setVisibility(View.GONE);
				break;
			case 1:
				listView.setVisibility(View.VISIBLE);
				emptyText.setVisibility(View.GONE);
				break;
			case 2:
				listView.setVisibility(View.GONE);
				emptyText.setVisibility(View.VISIBLE);
				break;
			case 3:
				listView.setVisibility(View.GONE);
				emptyText.setVisibility(View.GONE);
				noNetworkIcon.setVisibility(View.VISIBLE);
				return;
			default:
				return;
		}
		noNetworkIcon.setVisibility(View.GONE);
	}

	@Override
	public void onBackPressed() {
		// After the default back handling and finish, the dashboard for userType is brought up;
		// any other userType just leaves.
		super.onBackPressed();
		finish();
		Intent intent = null;
		if (userType == 0)
			intent = new Intent(this, B2bDashboard.class);
		else if (userType == 1)
			intent = new Intent(this, ClassroomDashboard.class);
		if (intent != null) {
			// CLEAR_TOP closes any activities above an existing dashboard instance in the task
			// instead of stacking a new copy over them.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reset on every resume, so returning to the screen requests page 1 and onResponse clears
		// the old rows.
		currentPage = 0;
		loadNotifications();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		CommonUtil.logMessage(LogLevel.ERROR, "in onScroll", currentPage + " " + totalPages);
		// True when the last row is on screen. Example: first visible 10, 5 visible, 15 total
		// gives 10 + 5 = 15, so the next page is requested if one remains. An empty list also
		// matches (0 + 0 = 0), and totalPages then decides.
		if ((visibleItemCount + firstVisibleItem) == totalItemCount) {
			savedScrollPosition = firstVisibleItem;
			if (canLoadMore) {
				// currentPage equal to totalPages means the last page is already in the adapter.
				if (totalPages > currentPage) {
					loadNotifications();
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int i) {

	}

	/**
	 * Removes every notification this app has posted in the status bar, not only the one being
	 * opened.
	 */
	public void cancelSystemNotifications() {
		NotificationManager notificationManager =
				(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
	}

	public void loadNotifications() {
		if (NetworkChecker.getInstance(NotificationsNew.this).isNetworkAvailable()) {
			FormBody.Builder params = new FormBody.Builder();
			params.add("user_id", SharedPrefs.getString(this, "beta_id"));
			// Pre-increment sends the page after the last one. Example: currentPage 0 sends "1"
			// and hides list and text while loading; currentPage 2 sends "3" and keeps the list
			// visible.
			params.add("current_page", "" + ++currentPage);
			if (currentPage == 1)
				setViewState(0);
			else
				setViewState(1);
			// The answer returns through onResponse as GET_ALL_NOTIFICATION.
			PostRequestTask task = new PostRequestTask(this, CommonUtil.getDomain2Url(this) + "/app/common_services/module_notification_services.php/get_all_notification", params, RequestType.GET_ALL_NOTIFICATION, this);
			CommonUtil.showLoadingDialogNoOutsideCancel(this, "", task, false);
			// no further paging until this page's response arrives
			canLoadMore = false;
			task.execute();
		} else {
			// Without a network the page still counts as requested. Tapping the icon then retries it
			// via onClick.
			currentPage++;
			setViewState(3);
		}
	}

	/**
	 * Builds a dialog from the intent's type, title, message and url extras. The type is parsed as
	 * an integer, with an empty or missing type treated as 0; a non-numeric type throws
	 * NumberFormatException to the caller, and types outside 0 to 7 return without showing
	 * anything.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void showAlertDialog(final Intent intent) {
		try {
			// Runs before any dialog is built, so status bar notifications are cleared even for
			// types that show nothing; failures are printed and ignored.
			cancelSystemNotifications();
		} catch (Exception e) {
			e.printStackTrace();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(NotificationsNew.this);
		final LayoutInflater inflater = LayoutInflater.from(NotificationsNew.this);
		View dialogView;
		TextView title, text, cross;
		Button positive, negative;
		final AlertDialog alert;
		final String url;
		switch (Integer.parseInt(TextUtils.isEmpty(intent.getStringExtra("type")) ? "0" : intent.getStringExtra("type"))) {
			// Types 0 and 4 share the update prompt: Update opens the store listing, Later only
			// closes.
			case 0:
			case 4:
				dialogView = inflater.inflate(R.layout.alert_dialog, null);
				title = (TextView) dialogView.findViewById(R.id.title);
				text = (TextView) dialogView.findViewById(R.id.text);
				positive = (Button) dialogView.findViewById(R.id.positive);
				negative = (Button) dialogView.findViewById(R.id.negative);
				title.setText(intent.getStringExtra("title"));
				text.setText(intent.getStringExtra("message"));
				builder.setView(dialogView);
				dialog = builder.create();
				positive.setText("Update");
				negative.setText("Later");
				positive.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						CommonUtil.openPlayStore(NotificationsNew.this);
					}
				});
				negative.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				alert = dialog;
				break;
			case 1:
				dialogView = inflater.inflate(R.layout.alert_dialog, null);
				cross = (TextView) dialogView.findViewById(R.id.cross);
				title = (TextView) dialogView.findViewById(R.id.title);
				text = (TextView) dialogView.findViewById(R.id.text);
				positive = (Button) dialogView.findViewById(R.id.positive);
				negative = (Button) dialogView.findViewById(R.id.negative);
				// Type 1 is informational: OK and the cross both just close it.
				negative.setVisibility(View.GONE);
				title.setText(intent.getStringExtra("title"));
				text.setText(intent.getStringExtra("message"));
				positive.setText("OK");
				CommonUtil.applyTypeface(this, cross, CommonUtil.WidgetType.TEXTVIEW, FontType.ICON_FONT, 0);
				builder.setView(dialogView);
				alert = builder.create();
				View.OnClickListener NotificationCloseListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alert.dismiss();
					}
				};
				cross.setOnClickListener(NotificationCloseListener);
				positive.setOnClickListener(NotificationCloseListener);
				break;
			case 2:
				// Only urls containing "?id=" get the user id added. Example: "page?id=5" becomes
				// "page?id=5&user_id=" followed by userId, while "page" is passed unchanged. The
				// url extra must not be null, since contains is called on it.
				url = (intent.getStringExtra("url").contains("?id=")) ?
						intent.getStringExtra("url") + "&user_id=" + userId : intent.getStringExtra("url");
				dialogView = inflater.inflate(R.layout.alert_dialog, null);
				cross = (TextView) dialogView.findViewById(R.id.cross);
				title = (TextView) dialogView.findViewById(R.id.title);
				text = (TextView) dialogView.findViewById(R.id.text);
				positive = (Button) dialogView.findViewById(R.id.positive);
				negative = (Button) dialogView.findViewById(R.id.negative);
				title.setText(intent.getStringExtra("title"));
				text.setText(intent.getStringExtra("message"));
				positive.setText("OK");
				CommonUtil.applyTypeface(this, cross, CommonUtil.WidgetType.TEXTVIEW, FontType.ICON_FONT, 0);
				builder.setView(dialogView);
				alert = builder.create();
				View.OnClickListener dialogCloseListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alert.dismiss();
					}
				};
				// OK opens the web screen with the title and the adjusted url; the negative button
				// and cross only close.
				positive.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alert.dismiss();
						startActivity(new Intent(NotificationsNew.this,
								NotificationWebView.class)
								.putExtra("title", intent.getStringExtra("title"))
								.putExtra("url", url));
					}
				});
				cross.setOnClickListener(dialogCloseListener);
				negative.setOnClickListener(dialogCloseListener);
				break;
			case 3:
				dialogView = inflater.inflate(R.layout.alert_dialog, null);
				cross = (TextView) dialogView.findViewById(R.id.cross);
				title = (TextView) dialogView.findViewById(R.id.title);
				text = (TextView) dialogView.findViewById(R.id.text);
				positive = (Button) dialogView.findViewById(R.id.positive);
				negative = (Button) dialogView.findViewById(R.id.negative);
				title.setText(intent.getStringExtra("title"));
				text.setText(intent.getStringExtra("message"));
				CommonUtil.applyTypeface(this, cross,CommonUtil.WidgetType.TEXTVIEW, FontType.ICON_FONT, 0);
				builder.setView(dialogView);
				dialog = builder.create();
				positive.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
						// userType 1 opens FacultyActivity; every other value opens FeedbackForm.
						startActivity(userType==1?new Intent(NotificationsNew.this, FacultyActivity.class)
								:new Intent(NotificationsNew.this, FeedbackForm.class));
					}
				});
				View.OnClickListener faceBookNotificationCloseListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				};
				cross.setOnClickListener(faceBookNotificationCloseListener);
				negative.setOnClickListener(faceBookNotificationCloseListener);
				alert = dialog;
				break;
			case 5:
				dialogView = inflater.inflate(R.layout.alert_dialog, null);
				cross = (TextView) dialogView.findViewById(R.id.cross);
				title = (TextView) dialogView.findViewById(R.id.title);
				text = (TextView) dialogView.findViewById(R.id.text);
				positive = (Button) dialogView.findViewById(R.id.positive);
				negative = (Button) dialogView.findViewById(R.id.negative);
				title.setText(intent.getStringExtra("title"));
				text.setText(intent.getStringExtra("message"));
				CommonUtil.applyTypeface(this, cross,CommonUtil.WidgetType.TEXTVIEW, FontType.ICON_FONT, 0);
				builder.setView(dialogView);
				dialog = builder.create();
				positive.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
						startActivity(new Intent(NotificationsNew.this, AssignedCourses.class));
					}
				});
				View.OnClickListener intentNotificationCloseListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				};
				cross.setOnClickListener(intentNotificationCloseListener);
				negative.setOnClickListener(intentNotificationCloseListener);
				alert = dialog;
				break;
			case 6:
				dialogView = inflater.inflate(R.layout.alert_dialog, null);
				cross = (TextView) dialogView.findViewById(R.id.cross);
				title = (TextView) dialogView.findViewById(R.id.title);
				text = (TextView) dialogView.findViewById(R.id.text);
				positive = (Button) dialogView.findViewById(R.id.positive);
				negative = (Button) dialogView.findViewById(R.id.negative);
				title.setText(intent.getStringExtra("title"));
				text.setText(intent.getStringExtra("message"));
				CommonUtil.applyTypeface(this, cross, CommonUtil.WidgetType.TEXTVIEW, FontType.ICON_FONT, 0);
				builder.setView(dialogView);
				dialog = builder.create();
				positive.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
						startActivity(new Intent(NotificationsNew.this, MyAssignedTests.class));
					}
				});
				View.OnClickListener myTestCloseListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				};
				cross.setOnClickListener(myTestCloseListener);
				negative.setOnClickListener(myTestCloseListener);
				alert = dialog;
				break;
			case 7:
				dialogView = inflater.inflate(R.layout.alert_dialog, null);
				cross = (TextView) dialogView.findViewById(R.id.cross);
				title = (TextView) dialogView.findViewById(R.id.title);
				text = (TextView) dialogView.findViewById(R.id.text);
				positive = (Button) dialogView.findViewById(R.id.positive);
				negative = (Button) dialogView.findViewById(R.id.negative);
				title.setText(intent.getStringExtra("title"));
				text.setText(intent.getStringExtra("message"));
				CommonUtil.applyTypeface(this, cross, CommonUtil.WidgetType.TEXTVIEW, FontType.ICON_FONT,0);
				builder.setView(dialogView);
				dialog = builder.create();
				positive.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
						// The url extra is passed on as "link", with get_auto_login set to 1.
						startActivity(new Intent(NotificationsNew.this, TestPlatformWebView.class)
								.putExtra("link", intent.getStringExtra("url"))
								.putExtra("header_text", intent.getStringExtra("title"))
								.putExtra("get_auto_login", 1));
					}
				});
				View.OnClickListener testCloseListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				};
				cross.setOnClickListener(testCloseListener);
				negative.setOnClickListener(testCloseListener);
				alert = dialog;
				break;
			default:
				return;
		}
		// alert is assigned in every case that reaches here, because the default case returns
		// first.
		alert.show();
	}
}

/*
 * Lets a user apply for leave for one or more batches over a date range. onCreate sets up the date
 * pickers and calls sendRequest("batch"), and onResponse turns the returned batches into
 * checkboxes. Each checkbox keeps selectedBatchIds in step with its checked state, using the batch
 * id as the view id. Submit checks the form and calls sendRequest("send"), which reformats the
 * dates for the server. A successful reply closes the form and opens LeaveStatus. sendRequest
 * serves both requests, and onResponse tells them apart by RequestType.
 */
package com.symeVex.android.lspPrep.classes;

import android.app.DatePickerDialog;
import okhttp3.FormBody;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.callbacks.ResponseListener;
import com.symeVex.android.lspPrep.model.Login;
import com.symeVex.android.lspPrep.network.NetworkChecker;
import com.symeVex.android.lspPrep.network.PostRequestTask;
import com.symeVex.android.lspPrep.utils.CommonUtil;
import com.symeVex.android.lspPrep.utils.CommonUtil.LogLevel;
import com.symeVex.android.lspPrep.utils.CommonUtil.RequestType;
import com.symeVex.android.lspPrep.utils.NetworkStatus;
import com.symeVex.android.lspPrep.utils.SharedPrefs;


import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TutorApplyLeave extends AppCompatActivity implements View.OnClickListener,
		View.OnFocusChangeListener, ResponseListener {

	LinearLayout batchLayout;
	private DatePickerDialog fromDatePicker, toDatePicker;
	private SimpleDateFormat displayFormat;
	EditText reasonInput, fromDateInput, toDateInput;
	List<Login> batches;
	PostRequestTask currentTask;
	String requestUrl;
	ArrayList<String> selectedBatchIds;
	NestedScrollView rootScroll;
	SimpleDateFormat parseFormat, apiDateFormat;
	
	/**
	 * Both dialogs open on today's date and write the picked day into their field as dd-MM-yyyy
	 * through displayFormat. displayFormat is assigned in onCreate before this runs. The show
	 * listener hides the soft keyboard whenever either dialog appears.
	 */
	private void setupDatePickers() {
		Calendar newCalendar = Calendar.getInstance();
		DialogInterface.OnShowListener dialogShowListener = new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				CommonUtil.hideKeyboard(TutorApplyLeave.this);
			}
		};

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1){
			fromDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
		        @Override
		        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		            Calendar newDate = Calendar.getInstance();
		            // DatePicker months are 0-based, the same as Calendar's, so monthOfYear is
		            // passed on unchanged.
		            newDate.set(year, monthOfYear, dayOfMonth);
		            fromDateInput.setText(displayFormat.format(newDate.getTime()));
		        }
		    },newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
		}
		else {
			fromDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
		        @Override
		        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		            Calendar newDate = Calendar.getInstance();
		            newDate.set(year, monthOfYear, dayOfMonth);
		            fromDateInput.setText(displayFormat.format(newDate.getTime()));
		        }
		    },newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1){
			toDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
		        @Override
		        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		            Calendar newDate = Calendar.getInstance();
		            newDate.set(year, monthOfYear, dayOfMonth);
		            toDateInput.setText(displayFormat.format(newDate.getTime()));
		        }
		    },newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
		}
		else {
			toDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
		        @Override
		        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		            Calendar newDate = Calendar.getInstance();
		            newDate.set(year, monthOfYear, dayOfMonth);
		            toDateInput.setText(displayFormat.format(newDate.getTime()));
		        }
		    },newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
		}

		fromDatePicker.setOnShowListener(dialogShowListener);
		toDatePicker.setOnShowListener(dialogShowListener);
	}

	View.OnClickListener list = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
		}
	};

	public void Submit(View v) {
		
		// Every failed check adds a message, but only the first one is shown, so fields are
		// reported in form order: batch, from date, to date, date order, then reason.
		boolean canSubmit = true;
		List<String> missingFields = new ArrayList<String>();
        if(selectedBatchIds.toString().isEmpty()) {
			missingFields.add("Select Batch");
			canSubmit = false;
		}
		if (fromDateInput.getText().toString().isEmpty()){
			missingFields.add("Select From Date");
			canSubmit = false;
		}
		if (toDateInput.getText().toString().isEmpty()){
			missingFields.add("Select To Date");
			canSubmit = false;
		}
		// If either date is empty or does not parse, the exception skips the order check, and the
		// empty-field checks above already block submission. For example, a from date on the 10th
		// and a to date on the 9th of the same month fail the before() test.
		try {
			Date fromDate = parseFormat.parse(fromDateInput.getText().toString());
			Date toDate = parseFormat.parse(toDateInput.getText().toString());
			if(toDate.before(fromDate)) {
				canSubmit = false;
				missingFields.add("'To Date' can't be before 'From Date'");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(reasonInput.getText().toString().trim().isEmpty()){
			missingFields.add("Specify Reason");
			canSubmit = false;
		}
		
		if (canSubmit) {
			sendRequest("send");
		}
		else{
			if(missingFields.size() > 0)
				CommonUtil.showSnackbarWithDuration(rootScroll, missingFields.get(0), true);
			else
				CommonUtil.showSnackbarWithDuration(rootScroll, "All fields are mandatory.", true);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onResponse(String result, RequestType type,
			boolean hasIssueThatRequiresNotification) {
		CommonUtil.hideLoadingDialog();
		switch (type) {

		case SERVICE_FEED_BACK_BATCH:
			batches = parseBatches(result);

			for (Login batch : batches) {
				// The checkbox id is the batch id parsed as an int, and the change listener turns
				// it back into a string. A batch with id "12" is therefore added or removed as
				// "12".
				CheckBox box  = new CheckBox(getApplicationContext());
				box.setText(batch.getBatchName());
				box.setId(Integer.valueOf(batch.getBatchId()));
				box.setTextColor(Color.parseColor("#808080"));
				final float scale = this.getResources().getDisplayMetrics().density;
				// Adds 10dp of left padding, converted to pixels. At density 2.0 this is
				// (int)(10*2+0.5) = 20 px. The top and bottom margins are raw pixels.
				int padding_5dp = (int) (10 * scale + 0.5f);
				box.setPadding(box.getPaddingLeft() + padding_5dp, box.getPaddingTop(), box.getPaddingRight(), box.getPaddingBottom());
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.topMargin = 5;
				lp.bottomMargin = 5;
				box.setButtonDrawable(R.drawable.custom_checkbox_selector);
				
				batchLayout.addView(box, lp);
				
				box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
							// remove() drops the first equal string and add() appends, so a check
							// followed by an uncheck leaves the list as it was.
							if(!isChecked)
							selectedBatchIds.remove(""+buttonView.getId());
							else
							selectedBatchIds.add(""+buttonView.getId());
							
					}
				});
			}
			break;

		case SERVICE_APPLY_LEAVE:
			try {
				JSONObject mainObject = new JSONObject(result);
				// The server message is shown whatever the outcome. Only a success of 1 closes
				// this screen and opens LeaveStatus.
				CommonUtil.showSnackbar(rootScroll, mainObject.getString("message"));
				if(mainObject.getInt("success") == 1) {
					finish();
					startActivity(new Intent(this, LeaveStatus.class));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}

	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void sendRequest(String request) {

		FormBody.Builder params = null;
		// Starts as the batch-request type. The "send" branch switches it to SERVICE_APPLY_LEAVE
		// only after every parameter has been built.
		RequestType type = RequestType.SERVICE_FEED_BACK_BATCH;
		
		if (request.equalsIgnoreCase("batch")) {
			params = new FormBody.Builder();
			params.add("user_id", SharedPrefs.getString(this, "user_id"));
			requestUrl = CommonUtil.getDomain2Url(this)
					+ "/app/k12/K12_TA.php/student_batch";
			type = RequestType.SERVICE_FEED_BACK_BATCH;
		} else if (request.equalsIgnoreCase("send")) {
			try {
				CommonUtil.logMessage(LogLevel.ERROR, "batch", "batch= "+selectedBatchIds.toString());
				// Returning here and in the catch below stops before any request is posted or
				// loading dialog shown.
				if(selectedBatchIds.size() == 0) {
					CommonUtil.showSnackbar(batchLayout, "Please select batch");
					return;
				}
				
				FormBody.Builder leaveParams = new FormBody.Builder();
				leaveParams.add("user_id", SharedPrefs.getString(this, "user_id"));
				// List.toString gives "[3, 7]", and removing the first and last characters sends
				// "3, 7".
				leaveParams.add("batch_id", selectedBatchIds.toString().substring(1, selectedBatchIds.toString().length()-1));

				// The field text is parsed as dd-MM-yyyy and sent as yyyy-MM-dd, so "05-03-2024"
				// is sent as "2024-03-05". A parse failure lands in the catch with the "valid
				// dates" message.
				leaveParams.add("from_date", apiDateFormat.format(parseFormat.parse(fromDateInput.getText().toString())));
				leaveParams.add("to_date", apiDateFormat.format(parseFormat.parse(toDateInput.getText().toString())));
				leaveParams.add("reason", reasonInput.getText().toString());
				params = leaveParams;
						
			} catch (Exception e) {
				e.printStackTrace();
				CommonUtil.showSnackbar(batchLayout, "Please select valid dates");
				return;
			}
			requestUrl = CommonUtil.getDomain2Url(this)
					+ "/app/k12/K12_TA.php/apply_leave";
			type = RequestType.SERVICE_APPLY_LEAVE;
		}
		
		// Offline, nothing is posted and a snackbar is shown instead. No loading dialog is opened,
		// so there is none for onResponse to hide.
		if (NetworkChecker.getInstance(this).isNetworkAvailable()) {
			currentTask = new PostRequestTask(this, requestUrl, params,
					type, this);
			CommonUtil.showLoadingDialog(this, currentTask, "Loading...",
					false, false);
			currentTask.execute();
		} else {
			CommonUtil.showSnackbar(batchLayout, NetworkStatus.networkUnavailableMessage);
		}
	}

	/**
	 * Reads each batch's id and name into a Login. Keys that
	 * are absent leave those fields unset. A JSON error returns the batches parsed so far, so a
	 * bad response gives an empty list.
	 */
	public List<Login> parseBatches(String result) {

		List<Login> list = new ArrayList<Login>();
		try {
			JSONObject object = new JSONObject(result);
			JSONArray batchesArray = object.getJSONArray("batch");
			for (int i = 0; i < batchesArray.length(); i++) {
				JSONObject currentObject = batchesArray.getJSONObject(i);
				Login detail = new Login();

				if (currentObject.has("id")) {
					detail.setBatchId(currentObject.getString("id"));
				}

				if (currentObject.has("name")) {
					detail.setBatchName(currentObject.getString("name"));
				}

				list.add(detail);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onClick(View v) {
		// Click and focus both open the pickers, so the dialog appears whether the tap gives the
		// field focus or the field already has it.
		if (v.getId() == fromDateInput.getId()) {
			fromDatePicker.show();
		} else if (v.getId() == toDateInput.getId()) {
			toDatePicker.show();
			CommonUtil.hideKeyboard(TutorApplyLeave.this);
		}

	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.apply_leave);
		Toolbar myChildToolbar = (Toolbar) findViewById(R.id.common_header);
		setSupportActionBar(myChildToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle("Apply Leave");
		fromDateInput = (EditText) findViewById(R.id.from_date);
		toDateInput = (EditText) findViewById(R.id.to_date);
		// displayFormat is fixed to Locale.US, while parseFormat and apiDateFormat below use the
		// device's default locale.
		displayFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

		batchLayout = (LinearLayout) findViewById(R.id.BatchLayout);

		rootScroll = (NestedScrollView) findViewById(R.id.mRoot);

		fromDateInput.setOnClickListener(this);
		toDateInput.setOnClickListener(this);
		selectedBatchIds = new ArrayList<String>();
		batches = new ArrayList<Login>();
		new ArrayList<>();
		reasonInput = (EditText) findViewById(R.id.reason);

		setupDatePickers();
		parseFormat = new SimpleDateFormat("dd-MM-yyyy");
		apiDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		// The batch request is sent only after the views, lists and formats it relies on are set.
		// The checkbox listeners write into the selectedBatchIds list created above.
		sendRequest("batch");
		
		fromDateInput.setOnFocusChangeListener(this);
		toDateInput.setOnFocusChangeListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		CommonUtil.hideKeyboard(TutorApplyLeave.this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		CommonUtil.hideKeyboard(TutorApplyLeave.this);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Focus moving into a date field opens its picker and hides the keyboard, so the date is
		// chosen from the dialog rather than typed.
		if(v.getId() == fromDateInput.getId() && hasFocus) {
			fromDatePicker.show();
			CommonUtil.hideKeyboard(TutorApplyLeave.this);
		}
		else if(v.getId() == toDateInput.getId() && hasFocus) {
			toDatePicker.show();
			CommonUtil.hideKeyboard(TutorApplyLeave.this);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			
			break;

		default:
			
			break;
		}
		// Every menu item is reported as handled. Only the up button does anything, and it closes
		// the screen.
		return true;
	}

}

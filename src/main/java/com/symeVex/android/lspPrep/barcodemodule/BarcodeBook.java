/*
 * Provides a screen where the user types or scans a test code and is taken to BarcodeDetails.
 * Typed codes are checked in onClick. Scans go through startScan, which may first ask for camera
 * permission and resume the launch in onRequestPermissionsResult; the scanned code then returns
 * through onActivityResult. onResponse handles a BARCODE_BOOK server reply by parsing its JSON and
 * opening an analysis, test, web or book-solution screen. The shared code field is written by each
 * of these paths.
 */
package com.symeVex.android.lspPrep.barcodemodule;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.analytics.GeneralAnalysis;
import com.symeVex.android.lspPrep.barCodeScanDetail.BarcodeDetails;
import com.symeVex.android.lspPrep.callbacks.ResponseListener;
import com.symeVex.android.lspPrep.classes.WebLinkNew;
import com.symeVex.android.lspPrep.customViews.CustomTextviews;
import com.symeVex.android.lspPrep.customViews.TouchImageViewNew;
import com.symeVex.android.lspPrep.test_solution.BookSolution;
import com.symeVex.android.lspPrep.testplatform.TestInfo;
import com.symeVex.android.lspPrep.utils.CommonUtil;

import okhttp3.FormBody;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class BarcodeBook extends AppCompatActivity implements
        View.OnClickListener, ResponseListener {
    TextView helpView;
    /**
     * Holds the scanner class while a camera permission request is outstanding, so the grant
     * callback can launch it.
     */
    private Class<?> pendingScanner;
    RelativeLayout parentLayout;
    String code;
    EditText codeInput;
    Button searchButton, scanButton;
    /**
     * Passed to the crash report when a BARCODE_BOOK reply fails to parse.
     */
    FormBody.Builder requestParams;
    /**
     * Accepts only letters, digits and hyphens, and also matches an empty string because of the *
     * quantifier. For example, "AB-12" matches and "AB_12" does not.
     */
    Pattern codePattern = Pattern.compile("^[a-zA-Z0-9-]*$");


    /**
     * Launches the scanner for a result immediately if the camera permission is held. Otherwise it
     * stores the class and asks for permission first.
     */
    public void startScan(Class<?> clazz) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            pendingScanner = clazz;
            // This request code must equal the one checked in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 191);
        } else {
            Intent i = new Intent(this, clazz);
            // This request code must equal the one checked in onActivityResult.
            startActivityForResult(i, 9001);
        }
    }


    @Override
    public void onResponse(String result, CommonUtil.RequestType requestType, boolean status) {
        // The loading dialog is hidden first, for every request type and outcome.
        CommonUtil.hideLoadingDialog();
        switch (requestType) {
            case BARCODE_BOOK:
                try {

                    // An empty reply shows a generic alert and stops. A null reply would throw
                    // here and be caught and logged by the final catch.
                    if (result.isEmpty()) {

                        CommonUtil.showSimpleAlert(BarcodeBook.this, "", "Something went wrong. Please try later");
                        return;
                    }
                    JSONObject data = new JSONObject(result);
                    // On a success value of 1, the "data" field is read as a string and parsed
                    // again as its own object. Any other value shows the server's message.
                    if (data.getInt("success") == 1) {
                        JSONObject userD = new JSONObject(data.getString("data"));
                        // Type 1 routes to an analysis. With handle 1 it uses the app's own
                        // screens; any other handle opens the analysis link in WebLinkNew.
                        if (userD.getInt("type") == 1) {//open analysis
                            Intent i;
                            if (userD.getInt("handle") == 1) {
                                // A ttakenid greater than zero opens GeneralAnalysis with the
                                // stored attempt. Zero or less opens TestInfo so the test can be
                                // taken.
                                if (userD.getInt("ttakenid") > 0) {//already attempted, open analysis

                                    i = new Intent(this, GeneralAnalysis.class);
                                    i.putExtra("ttakenId", userD.getString("ttakenid"));
                                    i.putExtra("test_id", userD.getString("testid"));
                                    i.putExtra("handle", userD.getInt("handle"));
                                    i.putExtra("lang", userD.getInt("lang"));
                                    i.putExtra("isMock", userD.getString("isMock"));
                                    i.putExtra("test_name", userD.getString("s_name"));
                                    i.putExtra("main_cat_id", userD.getString("category_id"));
                                    i.putExtra("no_entry_in_database", true);
                                    i.putExtra("main_cat_name", userD.getString("cat_name"));
                                    startActivity(i);

                                } else {//not attempted yet, open test taking page
                                    i = new Intent(this, TestInfo.class);
                                    i.putExtra("test_id", userD.getString("testid"));
                                    i.putExtra("lang", userD.getInt("lang"));
                                    i.putExtra("isMock", userD.getString("isMock"));
                                    i.putExtra("module", true);
                                    i.putExtra("main_cat_id", userD.getString("category_id"));
                                    i.putExtra("no_entry_in_database", true);
                                    i.putExtra("main_cat_name", userD.getString("cat_name"));
                                    startActivity(i);
                                }

                            } else {
                                //otherwise open the analysis link in a web view
                                i = new Intent(this, WebLinkNew.class);

                                // is_header is optional in the reply and defaults to 0 when
                                // absent.
                                i.putExtra("is_header", userD.has("is_header") ? userD.getInt("is_header") : 0);
                                i.putExtra("link", userD.getString("analysis_link"));
                                i.putExtra("header_text", userD.getString("s_name"));
                                startActivity(i);
                            }

                        } else if ((userD.getInt("type")) == 0) {
                            // 0 for book solution
                            String solution = data.getString("data");
                            // This inner catch only logs, so a malformed solution object never
                            // reaches the crash report below.
                            try {
                                JSONObject solData=new JSONObject(solution);
                                code=solData.getString("test_id");
                                startActivity(new Intent(this, BookSolution.class)
                                        .putExtra("lang", solData.getInt("lang")).putExtra("data", solution).putExtra("test_id",code));
                            } catch (Exception e) {
                                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "BarCodebook ", "exception " + e.toString());
                            }
                        }

                    } else {
                        CommonUtil.showSimpleAlert(BarcodeBook.this, "", data.getString("message"));
                    }
                } catch (JSONException e) {
                    // Sends the request type, the request parameters and the raw reply so the
                    // parse failure can be reproduced.
                    CommonUtil.sendCrashReport(BarcodeBook.this, requestType, requestParams, result, e);
                    e.printStackTrace();
                } catch (Exception e) {
                    Log.e("error", "=" + e.toString());
                    e.printStackTrace();
                }


                break;
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 9001) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // "code" is the extra that SimpleScannerActivity puts into its result intent.
                    code = data.getStringExtra("code");
                    codeInput.setText(code);
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Success", "Barcode read: " + code);

                    // Scanned codes go straight to BarcodeDetails without the format checks that
                    // onClick applies to typed codes.
                    startActivity(new Intent(this, BarcodeDetails.class).putExtra("barcodeId", code));


                } else {
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Error", "No barcode captured, intent data is null");
                }
            } else {
                // Any result other than RESULT_OK, such as a cancel, is only logged using the
                // status code's name.
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Error", String.format(getString(R.string.barcode_error), CommonStatusCodes.getStatusCodeString(resultCode)));
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden for every click before dispatching on the view id.
        CommonUtil.hideKeyboard(this);
        switch (view.getId()) {
            case R.id.btn_search_sol:
                code = codeInput.getText().toString();

                // An empty code shows a toast. When CommonUtil.containsLetter is true, the code
                // must match codePattern, contain no space and contain a hyphen; "AB-12" passes
                // and "AB12" fails. Otherwise the code only needs no space and at most 10
                // characters; "1234567890" passes and "12345678901" fails.
                if (!code.isEmpty()) {

                    if (CommonUtil.containsLetter(code)) {

                        if (!codePattern.matcher(code).matches() || code.contains(" ") || !code.contains("-")) {
                            CommonUtil.showSnackbar(parentLayout, "Please enter valid Test Id.");
                            return;
                        }
                    } else if (code.contains(" ") || code.length() > 10) {

                        CommonUtil.showSnackbar(parentLayout, "Please enter valid Test Id.");
                        return;
                    }

                    startActivity(new Intent(this, BarcodeDetails.class).putExtra("barcodeId", code));

                } else {
                    CommonUtil.showToast(this, "Please enter Test Code.");
                }

                break;
            case R.id.layout_barcodescan:
                startScan(SimpleScannerActivity.class);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_book_solution);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The stock back arrow is tinted white before it becomes the Up indicator.
        Drawable backArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        backArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(backArrow);
        setTitle("Test Code");

        searchButton = (Button) findViewById(R.id.btn_search_sol);
        scanButton = (Button) findViewById(R.id.layout_barcodescan);
        parentLayout = (RelativeLayout) findViewById(R.id.parent);
        searchButton.setOnClickListener(this);
        scanButton.setOnClickListener(this);
        codeInput = (EditText) findViewById(R.id.ed_test_id);
        helpView = (TextView) findViewById(R.id.help_test_code);
        helpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHelpDialog();
            }
        });
        // Adds the underline flag while keeping the view's existing paint flags.
        helpView.setPaintFlags(helpView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = false;
        switch (item.getItemId()) {
            // The home arrow acts as Back and returns true so the superclass does not handle it
            // too.
            case android.R.id.home:
                result = true;
                onBackPressed();
                CommonUtil.hideKeyboard(this);
                break;
        }

        if (result) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 191) {
            // Launches the scanner saved by startScan only if the first result is a grant. An
            // empty result array or a denial shows a toast instead.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (pendingScanner != null) {
                    Intent i = new Intent(this, pendingScanner);
                    startActivityForResult(i, 9001);
                }
            } else {
                Toast.makeText(this, "Please grant camera permission to use the QR Scanner", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shows a title-less dialog with a transparent background that fills the window and displays
     * the barcode_popup image. It closes on the cross view or on a touch outside.
     */
    public void showHelpDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
            }
        });
        LayoutInflater inflater = getLayoutInflater();
        View dialoglayout = inflater.inflate(R.layout.full_screen_image_dialog, null);

        TouchImageViewNew imageView = (TouchImageViewNew) dialoglayout.findViewById(R.id.touch_image_view);
        CustomTextviews textViewCross = (CustomTextviews) dialoglayout.findViewById(R.id.tv_cross);
        textViewCross.setFont(CommonUtil.FontType.AWESOME, 0);
        textViewCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Glide loads the drawable resource by its id, and dontAnimate shows it without a fade.
        DrawableTypeRequest<Integer> request =Glide.with(this).load(Integer.valueOf(R.drawable.barcode_popup));
        request.dontAnimate();
        request.into(imageView);

        dialog.addContentView(dialoglayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // The window layout is set after the content is added so that the dialog fills the screen
        // rather than wrapping its content.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.show();
    }

}

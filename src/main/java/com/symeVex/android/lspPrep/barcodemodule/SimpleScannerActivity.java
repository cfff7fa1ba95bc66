/*
 * Hosts a ZXing scanner view that runs the camera only while the activity is resumed. The first
 * non-null decode puts the text into the "code" extra of the launching intent, returns it with
 * RESULT_OK and finishes, which hands it to BarcodeBook.onActivityResult. A null result only shows
 * a toast and keeps scanning.
 */
package com.symeVex.android.lspPrep.barcodemodule;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.zxing.Result;
import com.symeVex.android.lspPrep.R;

public class SimpleScannerActivity extends BaseActivity implements ZxingScannerView.ResultHandler {
    private ZxingScannerView scannerView;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_simple_scanner);
        ViewGroup contentFrame = (ViewGroup) findViewById(R.id.content_frame);
        // The scanner view is created in code and added to the layout's content_frame container.
        scannerView = new ZxingScannerView(this);
        contentFrame.addView(scannerView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler is set again on every resume, before the camera starts, so results are
        // delivered to this activity.
        scannerView.setResultHandler(this);
        scannerView.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        scannerView.stopCamera();
    }

    @Override
    public void handleResult(Result result) {
        if (result != null) {
            // Reuses the launching intent as the result intent, adding the decoded text as "code".
            Intent i = getIntent();
            i.putExtra("code", result.getText());
            setResult(RESULT_OK, i);
            finish();
        } else {
            Toast.makeText(this, getString(R.string.barcode_failure), Toast.LENGTH_SHORT).show();
        }
    }


}

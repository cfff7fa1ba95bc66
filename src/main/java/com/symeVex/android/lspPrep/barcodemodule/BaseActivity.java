package com.symeVex.android.lspPrep.barcodemodule;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the scanner screens.
 */
public class BaseActivity extends AppCompatActivity {
}

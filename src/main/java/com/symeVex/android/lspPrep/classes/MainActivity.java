/*
 * Sets the activity_main layout as its screen content when created, and holds no state or input
 * handling of its own.
 */
package com.symeVex.android.lspPrep.classes;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.symeVex.android.lspPrep.R;

public class MainActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}

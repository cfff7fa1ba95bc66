package com.symeVex.android.lspPrep.classes;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.database.ClassroomDatabase;
import com.symeVex.android.lspPrep.utils.SharedPrefs;

/**
 * The home screen of user_type 0: a toolbar with the user's name and one entry per screen, each
 * shown only when the flags stored at login allow it.
 */
public class B2bDashboard extends AppCompatActivity {
    public static ClassroomDatabase sharedDatabase;
    private LinearLayout entries;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_b2b_dashboard);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(SharedPrefs.getString(this, "name"));
        setSupportActionBar(toolbar);
        sharedDatabase = ClassroomDatabase.getInstance(this);
        entries = (LinearLayout) findViewById(R.id.entries);
        addEntry(R.string.gk_updates, SharedPrefs.getInt(this, "show_gk") == 1, new Intent(this, GkUpdates.class));
        addEntry(R.string.gk_updates_new, SharedPrefs.getInt(this, "show_gk") == 1, new Intent(this, GkUpdatesNew.class));
        addEntry(R.string.post_doubt, SharedPrefs.getInt(this, "show_doubt") == 1, new Intent(this, PostDoubtWebView.class).putExtra("action", "post_doubt").putExtra("header_text", getString(R.string.post_doubt)));
    }

    private void addEntry(int title, boolean shown, final Intent intent) {
        if (!shown) {
            return;
        }
        Button entry = new Button(this);
        entry.setText(title);
        entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(intent);
            }
        });
        entries.addView(entry);
    }
}

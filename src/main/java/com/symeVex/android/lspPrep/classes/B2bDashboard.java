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
import com.symeVex.android.lspPrep.vocket.VocketMain;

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
        addEntry(R.string.e_books, SharedPrefs.getInt(this, "show_e_book") == 1, new Intent(this, Ebook.class));
        addEntry(R.string.study_material, SharedPrefs.getInt(this, "show_study_material") == 1, new Intent(this, StudyMaterial.class));
        addEntry(R.string.e_vocket, SharedPrefs.getInt(this, "e_vocket") == 1, new Intent(this, VocketMain.class));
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

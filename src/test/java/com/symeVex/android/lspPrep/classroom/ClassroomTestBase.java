package com.symeVex.android.lspPrep.classroom;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.symeVex.android.lspPrep.AppTestBase;
import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.utils.CommonUtil;

import org.json.JSONObject;
import org.junit.Before;

import java.util.List;

/** The classroom tests: signed in as student1, with helpers that read what the screens show. */
public abstract class ClassroomTestBase extends AppTestBase {

    @Before
    public void signIn() throws Exception {
        loginAs("student1");
    }

    /** The child views of a group, in order. */
    protected static View child(View group, int index) {
        return ((ViewGroup) group).getChildAt(index);
    }

    protected List<JSONObject> stored(String kind) {
        return server.data().stored(kind);
    }
}

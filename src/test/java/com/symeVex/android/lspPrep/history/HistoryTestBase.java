/*
 * Shared setup for history tests: each test starts logged in as student1, with that user's id in
 * userId. seedAttempt writes a submitted attempt straight into the server's data store. post sends
 * a form the way the app does and parses the JSON reply. fromHome clicks a dashboard entry and
 * returns the intent it started.
 */
package com.symeVex.android.lspPrep.history;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.symeVex.android.lspPrep.AppTestBase;
import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.classes.B2bDashboard;
import com.symeVex.android.lspPrep.utils.SharedPrefs;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;

/** A logged-in student whose submitted attempts are in the stand-in's store. */
public abstract class HistoryTestBase extends AppTestBase {
    /**
     * The owner of seeded attempts and the user_id sent in posted forms.
     */
    protected String userId;

    @Before
    public void student() throws Exception {
        loginAs("student1");
        // Read after loginAs, so it holds the id that login stored.
        userId = SharedPrefs.getString(app, "user_id");
    }

    /** Stores an attempt as the test-taking stand-in keeps a submitted result, with the given question ids and answers. */
    protected void seedAttempt(String testId, String ttakenId, double score, String... answers) throws Exception {
        JSONArray given = new JSONArray();
        // answers are read in pairs, question id then answer. An odd count makes answers[i + 1]
        // throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < answers.length; i += 2) given.put(new JSONObject().put("qid", answers[i]).put("useranswer", answers[i + 1]));
        // The ids are stored under both key spellings, uid and user_id, ttakenid and
        // test_taken_id. max_score is 6.0 whatever score is given.
        server.data().store("test_attempt", new JSONObject().put("uid", userId).put("user_id", userId).put("test_id", testId)
                .put("ttakenid", ttakenId).put("test_taken_id", ttakenId).put("lang_id", "1")
                .put("json", new JSONObject().put("id", testId).put("questions", given))
                .put("score", score).put("max_score", 6.0));
    }

    /** Posts a form to the stand-in as the app does; the answer. */
    protected JSONObject post(String path, String... fields) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        // fields alternate names and values. An odd count throws on the missing value.
        for (int i = 0; i < fields.length; i += 2) form.add(fields[i], fields[i + 1]);
        // Try-with-resources closes the response, and a body that is not a JSON object makes
        // JSONObject throw.
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(server.baseUrl() + path).post(form.build()).build()).execute()) {
            return new JSONObject(r.body().string());
        }
    }

    /** The intent a home-screen entry starts. */
    protected Intent fromHome(int title) {
        B2bDashboard home = Robolectric.buildActivity(B2bDashboard.class).setup().get();
        ViewGroup entries = home.findViewById(R.id.entries);
        // Every entry whose label matches is clicked. If none matches, nothing is started and
        // getNextStartedActivity returns null.
        for (int i = 0; i < entries.getChildCount(); i++) {
            if (((TextView) entries.getChildAt(i)).getText().toString().equals(app.getString(title))) {
                entries.getChildAt(i).performClick();
            }
        }
        return shadowOf(home).getNextStartedActivity();
    }

}

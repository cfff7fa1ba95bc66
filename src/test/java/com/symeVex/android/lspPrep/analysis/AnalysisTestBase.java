package com.symeVex.android.lspPrep.analysis;

import android.content.Intent;
import android.view.View;

import com.symeVex.android.lspPrep.AppTestBase;
import com.symeVex.android.lspPrep.analytics.GeneralAnalysis;
import com.symeVex.android.lspPrep.utils.SharedPrefs;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;

/** A student (student1) with a submitted attempt, and the analysis screen opened as after a submit. */
public abstract class AnalysisTestBase extends AppTestBase {
    protected String userId;

    @Before
    public void student() throws Exception {
        userId = server.data().find("users", "username", "student1").getString("beta_id");
    }

    /** The questions of a test of tests.json, in order, each with its decoded answer key under "key". */
    protected List<JSONObject> questions(String testId) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        JSONObject catalog = server.data().object("tests");
        JSONArray sections = find(catalog.getJSONArray("tests"), "id", testId).getJSONArray("sections");
        for (int s = 0; s < sections.length(); s++) {
            JSONArray ids = sections.getJSONObject(s).getJSONArray("questions");
            for (int q = 0; q < ids.length(); q++) {
                JSONObject question = new JSONObject(find(catalog.getJSONArray("questions"), "id", ids.getString(q)).toString());
                out.add(question.put("key", new String(Base64.getDecoder().decode(question.getString("answer")))));
            }
        }
        return out;
    }

    protected static JSONObject find(JSONArray a, String field, String value) throws Exception {
        for (int i = 0; i < a.length(); i++) if (a.getJSONObject(i).optString(field).equals(value)) return a.getJSONObject(i);
        return null;
    }

    /**
     * Stores a submitted attempt as the test-taking stand-in keeps it: the first question answered
     * right, the second wrong, the rest left; each answered question took the given seconds.
     */
    protected void seedAttempt(String testId, String ttakenId, String uid, int seconds) throws Exception {
        JSONArray answers = new JSONArray();
        List<JSONObject> qs = questions(testId);
        for (int i = 0; i < qs.size(); i++) {
            String key = qs.get(i).getString("key");
            String given = i == 0 ? key : i == 1 ? (key.equals("A") ? "B" : "A") : "u";
            answers.put(new JSONObject().put("qid", qs.get(i).getString("id")).put("useranswer", given)
                    .put("time", i < 2 ? seconds : 0));
        }
        JSONObject result = new JSONObject().put("id", testId).put("questions", answers);
        server.data().store("test_attempt", new JSONObject().put("test_taken_id", ttakenId).put("user_id", uid)
                .put("test_id", testId).put("json", result.toString()));
    }

    /** Logged in as student1, GeneralAnalysis with the extras TestPlatformFragment puts after a submit (plus isMock). */
    protected GeneralAnalysis openAnalysis(String testId, String ttakenId, int isMock) throws Exception {
        loginAs("student1");
        Intent intent = new Intent(app, GeneralAnalysis.class);
        intent.putExtra("test_name", "Test " + testId);
        intent.putExtra("test_id", testId);
        intent.putExtra("ttakenId", ttakenId);
        intent.putExtra("no_entry_in_database", true);
        intent.putExtra("boolFlag", false);
        intent.putExtra("main_cat_id", SharedPrefs.getString(app, "main_cat_id"));
        intent.putExtra("show_sectional_analysis", true);
        intent.putExtra("lang", 1);
        intent.putExtra("isMock", isMock);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return Robolectric.buildActivity(GeneralAnalysis.class, intent).setup().get();
    }

    protected static boolean shown(View v) {
        return v != null && v.getVisibility() == View.VISIBLE;
    }
}

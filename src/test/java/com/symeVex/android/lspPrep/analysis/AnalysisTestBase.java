package com.symeVex.android.lspPrep.analysis;

import android.content.Intent;
import android.view.View;

import com.symeVex.android.lspPrep.AppTestBase;
import com.symeVex.android.lspPrep.analytics.GeneralAnalysis;
import com.symeVex.android.lspPrep.utils.SharedPrefs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;

/** A logged-in student with a submitted attempt, and the analysis screen opened as after a submit. */
public abstract class AnalysisTestBase extends AppTestBase {
    protected String userId;

    @Before
    public void student() throws Exception {
        loginAs("student1");
        userId = SharedPrefs.getString(app, "user_id");
    }

    /** The questions of a stored test, in order. */
    protected List<JSONObject> questions(String testId) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        JSONArray sections = server.data().find("tests", "test_id", testId).getJSONArray("sections");
        for (int s = 0; s < sections.length(); s++) {
            JSONArray qs = sections.getJSONObject(s).getJSONArray("question_array");
            for (int q = 0; q < qs.length(); q++) out.add(qs.getJSONObject(q));
        }
        return out;
    }

    /**
     * Stores a submitted attempt as the test-taking stand-in keeps it: the first question answered
     * right, the second wrong, the rest left; each answered question took the given seconds.
     */
    protected void seedAttempt(String testId, String ttakenId, String uid, int seconds) throws Exception {
        JSONArray answers = new JSONArray();
        List<JSONObject> qs = questions(testId);
        for (int i = 0; i < qs.size(); i++) {
            String key = qs.get(i).getString("answer");
            String given = i == 0 ? key : i == 1 ? (key.equals("a") ? "b" : "a") : "u";
            answers.put(new JSONObject().put("qid", qs.get(i).getString("question_id")).put("useranswer", given)
                    .put("time", i < 2 ? seconds : 0));
        }
        JSONObject result = new JSONObject().put("id", testId).put("questions", answers);
        server.data().store("test_attempt", new JSONObject().put("ttakenid", ttakenId).put("uid", uid).put("json", result.toString()));
    }

    /** GeneralAnalysis with the extras TestPlatformFragment puts after a submit (plus isMock). */
    protected GeneralAnalysis openAnalysis(String testId, String ttakenId, int isMock) {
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

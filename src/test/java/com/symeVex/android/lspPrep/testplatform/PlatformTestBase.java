/*
 * Lets tests open a test and take it the way a user would, without a JavaScript engine.
 * openTestInfo reaches TestInfo, either directly or by downloading from the test list, and waits
 * until it has a testTakenId. startTest then builds TestPlatform and takes the TestJsBridge2 the
 * WebView exposes as "interface_obj". After that, show, choose, leave and pageSubmits call the
 * bridge in the order the page's script would. answers holds each question's letter across the
 * whole test, with "u" meaning unanswered. Every helper numbers questions by one flat index across
 * sections, which question(g) maps back to a section. rows reads the local database, and tick and
 * setNetwork drive time and connectivity.
 */
package com.symeVex.android.lspPrep.testplatform;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;

import androidx.recyclerview.widget.RecyclerView;

import com.symeVex.android.lspPrep.AppTestBase;
import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.adapter.TestListAdapter2;
import com.symeVex.android.lspPrep.classes.Tests;
import com.symeVex.android.lspPrep.database.ClassroomDatabase;
import com.symeVex.android.lspPrep.utils.CommonUtil;
import com.symeVex.android.lspPrep.utils.SharedPrefs;
import com.symeVex.android.lspPrep.webbridge.TestJsBridge2;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Opens a test the way a user does (TestInfo, Start, "Start Now") and plays the part of
 * assets/index.html by calling TestJsBridge2 as its script does (Robolectric runs no JavaScript).
 */
abstract class PlatformTestBase extends AppTestBase {
    static final String PAGE = "file:///android_asset/index.html";
    /**
     * The controller is kept so a test can pause, stop and destroy the platform later.
     */
    ActivityController<TestPlatform> platformHost;
    TestPlatform platform;
    TestPlatformFragment fragment;
    /**
     * The bridge object itself; tests call its methods directly in place of the page.
     */
    TestJsBridge2 page;
    /** The answers the page holds, by question across the test. */
    String[] answers;

    TestInfo openTestInfo(String testId) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The extras are built by hand. main_cat_id comes from prefs, so a test can set it before
        // calling this, e.g. to 107197.
        Intent intent = new Intent(app, TestInfo.class).putExtra("test_id", testId)
                .putExtra("main_cat_id", SharedPrefs.getString(app, "main_cat_id")).putExtra("main_cat_name", "Bank PO")
                .putExtra("isMock", 0).putExtra("lang", 1).putExtra("btn", "Start");
        TestInfo info = Robolectric.buildActivity(TestInfo.class, intent).setup().get();
        // testTakenId is filled in asynchronously, so starting the test before it is set would
        // begin without a taken id.
        waitUntil(() -> info.testTakenId != null);
        return info;
    }

    /** Downloads the test of this name from the test list, taps Take Test and lets TestInfo load. */
    TestInfo openTestInfo(Tests tests, String name) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 1000000 blocks as total, free and available on external storage, so StatFs on
        // that path reports room for the download.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 1000000, 1000000);
        RecyclerView list = tests.findViewById(R.id.testlists);
        int at = 0;
        while (!TestListAdapter2.items.get(at).getTestName().equals(name)) at++;
        final int position = at;
        row(list, position).findViewById(R.id.download).performClick();
        // The row is fetched again on each poll because the list may rebind it while the download
        // finishes. The second action button reading "Take Test" marks the end.
        waitUntil(() -> "Take Test".equals(text(row(list, position), R.id.action_btn2)));
        row(list, position).findViewById(R.id.action_btn2).performClick();
        TestInfo info = open(tests, TestInfo.class);
        waitUntil(() -> info.testTakenId != null);
        return info;
    }

    /** Taps Start (or Resume), opens the platform it starts, taps "Start Now" and lets the page load. */
    void startTest(TestInfo info) throws Exception {
        info.startButton.performClick();
        Intent started = shadowOf(info).getNextStartedActivity();
        // The intent that Start sent becomes the platform's launch intent.
        platformHost = Robolectric.buildActivity(TestPlatform.class, started).setup();
        platform = platformHost.get();
        fragment = platform.fragment;
        // "Start Now" is the positive button of the section dialog.
        fragment.sectionDialog.findViewById(R.id.dialog_pos_btn).performClick();
        page = (TestJsBridge2) shadowOf(fragment.webView).getJavascriptInterface("interface_obj");
        // Called by hand because no page actually loads in the WebView.
        shadowOf(fragment.webView).getWebViewClient().onPageFinished(fragment.webView, PAGE);
        // answers is created only on the first start, so a test started again keeps the letters
        // chosen earlier.
        if (answers == null) {
            answers = new String[fragment.totalQuestions];
            java.util.Arrays.fill(answers, "u");
        }
        show(0, 0);
    }

    /** index.html's show(): reports the question on screen. */
    void show(int section, int inSection) throws Exception {
        // The flat index is inSection added to what countAnsweredBefore returns for the section.
        // Every bridge call below and question(g) use this same index.
        int g = fragment.countAnsweredBefore(section) + inSection;
        page.saveInDB(g, section, inSection);
        page.quesNotVisited(section, g, inSection);
        // The label is 1-based: g = 0 in a ten-question test gives "1 of 10".
        page.setQueText((g + 1) + " of " + fragment.totalQuestions);
        page.setToolbarSubtitle(fragment.sectionsArray.getJSONObject(section).getString("name"));
        page.setQuesMark(fragment.markedFlags[g]);
        page.hideComponents();
        JSONObject q = question(g);
        // Type "36" sets up speaking, and "25" or "26" gets the descriptive view; matches needs
        // the whole string to match, so "250" is neither.
        if (q.getString("ques_type").equals("36")) page.setupPteSpeaking(q.toString());
        else if (q.getString("ques_type").matches("25|26")) page.descriptiveQuePTE(q.toString());
    }

    /** index.html's choose(): the user taps an option of the question on screen. */
    void choose(String letter) {
        // answerCounter is the fragment's flat index of the question on screen.
        answers[fragment.answerCounter] = letter;
        page.setSelectedOption(letter);
    }

    /** index.html's leave(): saves the question on screen before another is shown. */
    void leave(boolean exit) throws Exception {
        int g = fragment.answerCounter;
        // A question with no options that is not type 36 takes its answer from the text the bridge
        // reads back, replacing any letter stored before.
        if (!question(g).has("options") && !question(g).getString("ques_type").equals("36")) answers[g] = page.getDescriptiveAnswer(g);
        // answerMarks[g] is also what pageSubmits sends as timePerQuestion.
        page.saveScoreNew(answers[g], fragment.markedFlags[g], question(g).getString("question_id"), exit, fragment.answerMarks[g]);
    }

    /** Taps Submit in the test's menu and confirms it. */
    void submit() {
        // The menu item is built here and given straight to the fragment's handler.
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.evaluate_test));
        fragment.alertDialog.findViewById(R.id.dialog_pos_btn).performClick();
        // Runs the work the confirmation posted on the main looper.
        ShadowLooper.idleMainLooper();
    }

    /** index.html's calculateResult() and then, when the platform asks, saveTestDetails(). */
    void pageSubmits() throws Exception {
        int n = fragment.totalQuestions, correct = 0, attempted = 0;
        double max = 0, score = 0;
        JSONObject details = new JSONObject().put("totalquestions", n);
        JSONArray resultant = new JSONArray(), type = new JSONArray(), id = new JSONArray(), given = new JSONArray(),
                section = new JSONArray(), time = new JSONArray(), key = new JSONArray();
        for (int s = 0, g = 0; s < fragment.sectionCount; s++) {
            JSONObject sec = fragment.sectionsArray.getJSONObject(s);
            for (int i = 0; i < sec.getJSONArray("question_array").length(); i++, g++) {
                JSONObject q = question(g);
                // The key is stored Base64-encoded in the question JSON and decoded as UTF-8 text.
                String k = new String(Base64.decode(q.getString("answer"), Base64.DEFAULT), "UTF-8");
                // The result code is 0 for "u" (unanswered), 1 when the answer equals the key
                // ignoring case, and 2 otherwise.
                int r = answers[g].equalsIgnoreCase("u") ? 0 : answers[g].equalsIgnoreCase(k) ? 1 : 2;
                max += sec.getDouble("correct");
                attempted += r == 0 ? 0 : 1;
                correct += r == 1 ? 1 : 0;
                // Per section marks: e.g. with correct 1 and incorrect 0.25, one right and one
                // wrong answer score 0.75 out of a max of 2.
                score += r == 1 ? sec.getDouble("correct") : r == 2 ? -sec.getDouble("incorrect") : 0;
                resultant.put(r); type.put(q.getString("ques_type")); id.put(q.getString("question_id"));
                given.put(answers[g]); section.put(sec.getInt("section_no")); time.put(fragment.answerMarks[g]); key.put(k);
            }
        }
        // The max is cut to an int and the score narrowed to a float, as the bridge method takes
        // them.
        page.saveTestInfo(fragment.sectionCount, n, (int) max, attempted, correct, (float) score);
        // saveTestInfo must make the platform load saveTestDetails() before the details are sent.
        assertEquals("javascript:saveTestDetails()", shadowOf(fragment.webView).getLastLoadedUrl());
        page.saveTestDetails(details.put("resultant", resultant).put("questionType", type).put("questionId", id)
                .put("ansArray", given).put("sectionId", section).put("timePerQuestion", time).put("correctAns", key).toString());
    }

    /**
     * Walks the sections, subtracting each one's length. With sections of 3 and 2 questions, g = 4
     * becomes 1 in the second section, and an index past the total returns null.
     */
    JSONObject question(int g) throws Exception {
        for (int s = 0; s < fragment.sectionCount; s++) {
            JSONArray qs = fragment.sectionsArray.getJSONObject(s).getJSONArray("question_array");
            if (g < qs.length()) return qs.getJSONObject(g);
            g -= qs.length();
        }
        return null;
    }

    static void tick(int seconds) {
        // Runs the main looper's tasks due within that many seconds, moving its clock forward by
        // the same amount.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static void setNetwork(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // On gives a connected Wi-Fi NetworkInfo, and off leaves no active network at all.
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED) : null);
    }

    /** Rows of a table for the logged-in user's test, each as column -> value. */
    List<JSONObject> rows(String table, String testId) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        // The table name is concatenated in while the test id is bound as an argument. Rows come
        // in id order, every value is read as a string, and the cursor is closed by
        // try-with-resources.
        try (Cursor c = ClassroomDatabase.getInstance(app).rawQuery("SELECT * FROM " + table + " WHERE test_id = ? ORDER BY id", new String[]{testId})) {
            while (c.moveToNext()) {
                JSONObject row = new JSONObject();
                for (int i = 0; i < c.getColumnCount(); i++) row.put(c.getColumnName(i), c.getString(i));
                out.add(row);
            }
        }
        return out;
    }

}

/*
 * Tests the classroom feedback forms and the message to the CEO. Each test fills the views
 * directly, submits, and then checks the message shown and what the test server stored under
 * "feedback" or "message_ceo". Success cases wait for alertText before reading the stored records,
 * so they do not read the store before the submission has been stored. Refusal cases idle the main
 * looper and then check that nothing was stored. The faculty tests sign in as teacher1 and reach
 * FacultyActivity through the dashboard drawer, where the teacher's batches start at spinner index
 * 1.
 */
package com.symeVex.android.lspPrep.classroom;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.classes.ClassroomDashboard;
import com.symeVex.android.lspPrep.classes.FacultyActivity;
import com.symeVex.android.lspPrep.classes.FacultyFeedback;
import com.symeVex.android.lspPrep.classes.FeedbackForm;
import com.symeVex.android.lspPrep.classes.FeedbackFormNew;
import com.symeVex.android.lspPrep.classes.MessageToCEO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class FeedbackTest extends ClassroomTestBase {

    /**
     * setText still fires the field's TextWatchers, which is how the FacultyFeedback counter
     * updates.
     */
    private static void type(android.app.Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * All three forms use the same ratingbar id, so one helper serves them all.
     */
    private static void rate(android.app.Activity screen, float stars) {
        ((RatingBar) screen.findViewById(R.id.ratingbar)).setRating(stars);
    }

    @Test
    public void feedbackFormSendsRatingSubjectAndDescription() throws Exception {
        FeedbackForm screen = Robolectric.buildActivity(FeedbackForm.class).setup().get();
        rate(screen, 4);
        type(screen, R.id.cfe_subject, "Classes");
        type(screen, R.id.cfe_description, "More practice tests please");
        screen.findViewById(R.id.submitFeedback).performClick();

        waitUntil(() -> alertText() != null);
        assertEquals("Thank you for your feedback", alertText());
        JSONObject sent = stored("feedback").get(0);
        assertEquals("9101", sent.getString("student_id"));
        // FeedbackForm sends the rating as a float string, "4.0", while FeedbackFormNew sends "4".
        assertEquals("4.0", sent.getString("rating"));
        assertEquals("Classes", sent.getString("title"));
        assertEquals("More practice tests please", sent.getString("comment"));
        // After a successful send the form clears its subject and resets the rating to zero.
        assertEquals("", text(screen, R.id.cfe_subject));
        assertEquals(0f, ((RatingBar) screen.findViewById(R.id.ratingbar)).getRating(), 0f);
    }

    @Test
    public void feedbackFormNewSendsTheRatingLabelAndCloses() throws Exception {
        FeedbackFormNew screen = Robolectric.buildActivity(FeedbackFormNew.class).setup().get();
        rate(screen, 4);
        // Four stars show the label "Good" and the rating image; the label is also sent as the
        // title.
        assertEquals("Good", text(screen, R.id.rating_text));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rate_img).getVisibility());
        screen.findViewById(R.id.submit_rating).performClick();

        waitUntil(() -> alertText() != null);
        assertEquals("Thank you for your feedback", alertText());
        JSONObject sent = stored("feedback").get(0);
        assertEquals("4", sent.getString("rating"));
        assertEquals("Good", sent.getString("title"));
        assertEquals("", sent.getString("comment"));
        // The alert's positive button closes the screen.
        com.symeVex.android.lspPrep.utils.CommonUtil.alertDialog.findViewById(R.id.positive).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void facultyFeedbackFromTheDrawerRatesTheChosenTeacher() throws Exception {
        ClassroomDashboard home = startSignedIn("teacher1", ClassroomDashboard.class);
        NavigationView drawer = home.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.faculty_feedback, 0);
        FacultyActivity faculty = open(home, FacultyActivity.class);
        Spinner batches = faculty.findViewById(R.id.batchspinner);
        // Two spinner entries: one before the batch and teacher1's single batch.
        waitUntil(() -> batches.getCount() == 2);
        assertEquals("Weekend Batch", batches.getItemAtPosition(1));
        batches.setSelection(1);
        LinearLayout list = faculty.findViewById(R.id.faculty_list);
        // The chosen batch's list has two children, with the teacher's name at index 1.
        waitUntil(() -> list.getChildCount() == 2);
        TextView arun = (TextView) list.getChildAt(1);
        assertEquals("Arun Das", arun.getText().toString());
        arun.performClick();
        Intent next = shadowOf(faculty).getNextStartedActivity();
        assertEquals(FacultyFeedback.class.getName(), next.getComponent().getClassName());
        assertEquals("53", next.getStringExtra("facid"));

        FacultyFeedback screen = Robolectric.buildActivity(FacultyFeedback.class, next).setup().get();
        assertEquals("Arun Das", text(screen, R.id.facid));
        rate(screen, 5);
        type(screen, R.id.description, "Clear explanations");
        // "Clear explanations" is 18 characters, counted against the 250 limit.
        assertEquals("18/250", text(screen, R.id.txtwatcher));
        screen.findViewById(R.id.submit).performClick();

        waitUntil(() -> alertText() != null);
        JSONObject sent = stored("feedback").get(0);
        assertEquals("53", sent.getString("faculty_id"));
        assertEquals("5.0", sent.getString("rating"));
        assertEquals("Clear explanations", sent.getString("comment"));
        // 9104 is teacher1's user id, taken from the signed-in account.
        assertEquals("9104", sent.getString("student_id"));
    }

    @Test
    public void choosingAnotherBatchShowsOnlyItsFaculty() throws Exception {
        // Gives teacher1 a second batch before the dashboard loads, so the spinner holds three
        // entries.
        server.data().object("classroom").getJSONObject("students").getJSONObject("teacher1").getJSONArray("batches").put("3");
        ClassroomDashboard home = startSignedIn("teacher1", ClassroomDashboard.class);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.faculty_feedback, 0);
        FacultyActivity faculty = open(home, FacultyActivity.class);
        Spinner batches = faculty.findViewById(R.id.batchspinner);
        waitUntil(() -> batches.getCount() == 3);
        LinearLayout list = faculty.findViewById(R.id.faculty_list);
        batches.setSelection(2);
        waitUntil(() -> list.getChildCount() > 0);
        assertEquals("Ravi Kumar", ((TextView) list.getChildAt(1)).getText().toString());

        batches.setSelection(1);
        // The batch at index 2 left four children, so waiting for any other count waits for the
        // reload; after it the list has two.
        waitUntil(() -> list.getChildCount() != 4);
        assertEquals(2, list.getChildCount());
        assertEquals("Arun Das", ((TextView) list.getChildAt(1)).getText().toString());
    }

    @Test
    public void unansweredFormsShowTheCodesMessageAndSendNothing() throws Exception {
        FeedbackForm form = Robolectric.buildActivity(FeedbackForm.class).setup().get();
        // The checks run in order: the rating is refused first, then the missing subject.
        form.findViewById(R.id.submitFeedback).performClick();
        assertEquals("Please provide the star rating.", ShadowToast.getTextOfLatestToast());
        rate(form, 3);
        form.findViewById(R.id.submitFeedback).performClick();
        assertEquals("Please enter subject", ShadowToast.getTextOfLatestToast());

        FeedbackFormNew formNew = Robolectric.buildActivity(FeedbackFormNew.class).setup().get();
        formNew.findViewById(R.id.submit_rating).performClick();
        // FeedbackFormNew reports its errors in a snackbar rather than a toast, so the test waits
        // for the text.
        waitUntil(() -> app.getString(R.string.error_star_rating).equals(snackbarText(formNew)));
        rate(formNew, 2);
        formNew.findViewById(R.id.submit_rating).performClick();
        waitUntil(() -> "Please write your suggestion".equals(snackbarText(formNew)));

        Intent rateOne = new Intent(app, FacultyFeedback.class).putExtra("nameselected", "Arun Das").putExtra("facid", "53");
        FacultyFeedback faculty = Robolectric.buildActivity(FacultyFeedback.class, rateOne).setup().get();
        rate(faculty, 4);
        faculty.findViewById(R.id.submit).performClick();
        assertEquals(app.getString(R.string.error_reviews_suggestions), ShadowToast.getTextOfLatestToast());
        // 251 characters, one more than the 250 limit; the screen refuses the text and clears the
        // field.
        type(faculty, R.id.description, new String(new char[251]).replace('\0', 'a'));
        faculty.findViewById(R.id.submit).performClick();
        assertEquals(app.getString(R.string.error_text_range_exceeded), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(faculty, R.id.description));

        // Idling runs any queued work, so a send would already be stored by the time the emptiness
        // check runs.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(stored("feedback").isEmpty());
    }

    @Test
    public void messageToCeoFromTheClassroomHomeIsSentAndStored() throws Exception {
        ClassroomDashboard home = startSignedIn("teacher1", ClassroomDashboard.class);
        // The CEO button on the classroom home opens MessageToCEO.
        home.findViewById(R.id.message_to_ceo_classroom).performClick();
        MessageToCEO screen = open(home, MessageToCEO.class);
        type(screen, R.id.subject, "Library hours");
        type(screen, R.id.suggesstion, "Please keep the library open on Sundays");
        screen.findViewById(R.id.ceo_submit).performClick();

        waitUntil(() -> alertText() != null);
        assertEquals("Your message has been sent", alertText());
        JSONObject sent = stored("message_ceo").get(0);
        assertEquals("9104", sent.getString("user_id"));
        assertEquals("Library hours", sent.getString("subject"));
        assertEquals("Please keep the library open on Sundays", sent.getString("message"));
        assertEquals("", text(screen, R.id.subject));
    }

    @Test
    public void emptyMessageToCeoIsRefused() throws Exception {
        MessageToCEO screen = Robolectric.buildActivity(MessageToCEO.class).setup().get();
        screen.findViewById(R.id.ceo_submit).performClick();
        assertEquals(app.getString(R.string.error_missing_subject), ShadowToast.getTextOfLatestToast());
        type(screen, R.id.subject, "Library hours");
        // A message of spaces only is refused with the same error as a missing suggestion.
        type(screen, R.id.suggesstion, "   ");
        screen.findViewById(R.id.ceo_submit).performClick();
        assertEquals(app.getString(R.string.error_reviews_suggestions), ShadowToast.getTextOfLatestToast());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(stored("message_ceo").isEmpty());
    }
}

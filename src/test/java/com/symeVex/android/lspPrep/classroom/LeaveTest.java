/*
 * Drives the leave flow through the UI under Robolectric. openForm walks from the signed-in home
 * screen to the leave form, then pickDate and submit act on that form as a user would, and the
 * tests inspect what was stored and which activity was started. One test follows a valid
 * application into the leave status list and back to the form. The other submits the form three
 * times, each time with a different field still wrong, and checks that nothing is stored and the
 * form stays open.
 */
package com.symeVex.android.lspPrep.classroom;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.classes.B2bDashboard;
import com.symeVex.android.lspPrep.classes.LeaveStatus;
import com.symeVex.android.lspPrep.classes.TutorApplyLeave;
import com.symeVex.android.lspPrep.classes.UserAttendance;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class LeaveTest extends ClassroomTestBase {

    /** From the start: the home screen's attendance entry, then its apply button. */
    private TutorApplyLeave openForm() throws Exception {
        B2bDashboard home = startSignedIn("student1", B2bDashboard.class);
        UserAttendance attendance = openFromHome(home, UserAttendance.class, R.string.dashboard_user_attendance);
        attendance.findViewById(R.id.apply).performClick();
        TutorApplyLeave form = open(attendance, TutorApplyLeave.class);
        LinearLayout batches = form.findViewById(R.id.BatchLayout);
        // The form is returned only after BatchLayout holds two children, so callers can take its
        // first child as the morning batch checkbox.
        waitUntil(() -> batches.getChildCount() == 2);
        return form;
    }

    /** Picks a date with the field's date picker, as a user does. */
    private static void pickDate(TutorApplyLeave form, int field, int year, int month, int day) {
        form.findViewById(field).performClick();
        // Clicking the field shows the picker, so the latest dialog is taken to be that picker.
        // Months are zero-based here, so month 2 is the third month.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the pending main-looper tasks lets the positive button's callback write the
        // chosen date into the field before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void submit(TutorApplyLeave form) {
        // The submit control is found by position, as the last child of mRoot's first child, so
        // the test depends on it staying last.
        View content = child(form.findViewById(R.id.mRoot), 0);
        child(content, ((LinearLayout) content).getChildCount() - 1).performClick();
    }

    @Test
    public void appliedLeaveShowsInLeaveStatusAsPending() throws Exception {
        TutorApplyLeave form = openForm();
        CheckBox morning = (CheckBox) ((LinearLayout) form.findViewById(R.id.BatchLayout)).getChildAt(0);
        assertEquals("Morning Batch", morning.getText().toString());
        morning.setChecked(true);
        pickDate(form, R.id.from_date, 2026, 2, 10);
        pickDate(form, R.id.to_date, 2026, 2, 12);
        // The field shows the date as dd-MM-yyyy, with zero-based month 2 shown as 03, while the
        // stored record checked below uses yyyy-MM-dd.
        assertEquals("10-03-2026", ((EditText) form.findViewById(R.id.from_date)).getText().toString());
        ((EditText) form.findViewById(R.id.reason)).setText("Family function");
        submit(form);

        // The form finishing marks a successful submit, and only then are the stored record and
        // the started activity read.
        waitUntil(() -> form.isFinishing());
        JSONObject leave = stored("leave").get(0);
        assertEquals("9101", leave.getString("user_id"));
        assertEquals("3", leave.getString("batch_id"));
        assertEquals("2026-03-10", leave.getString("from_date"));
        assertEquals("2026-03-12", leave.getString("to_date"));
        assertEquals("Family function", leave.getString("reason"));
        // getNextStartedActivity removes the intent it returns, and that same intent, with its
        // extras, is used to build LeaveStatus.
        Intent next = shadowOf(form).getNextStartedActivity();
        assertEquals(LeaveStatus.class.getName(), next.getComponent().getClassName());

        LeaveStatus status = Robolectric.buildActivity(LeaveStatus.class, next).setup().get();
        RecyclerView list = status.findViewById(R.id.recycler);
        // The list must hold three items and have position 0 bound before any of that row's texts
        // are read.
        waitUntil(() -> list.getAdapter().getItemCount() == 3 && list.findViewHolderForAdapterPosition(0) != null);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        // The newest row shows whole below the toolbar
        int[] rowAt = new int[2], toolbarAt = new int[2];
        row.itemView.getLocationOnScreen(rowAt);
        status.findViewById(R.id.toolbar).getLocationOnScreen(toolbarAt);
        // The row's top in screen coordinates must be at or below the toolbar's bottom edge, so
        // the toolbar covers no part of it.
        assertTrue(rowAt[1] >= toolbarAt[1] + status.findViewById(R.id.toolbar).getHeight());
        assertEquals("Pending", text(row.itemView, R.id.status));
        assertEquals("Morning Batch", text(row.itemView, R.id.batch_name));
        assertEquals("2026-03-10 - 2026-03-12", text(row.itemView, R.id.date));
        assertEquals("Mar", text(row.itemView, R.id.monthName));
        // Pending is checked by its text colour as well as by its word.
        assertEquals(Color.parseColor("#FFA000"), ((android.widget.TextView) row.itemView.findViewById(R.id.status)).getCurrentTextColor());

        // Its own apply button opens the form again
        status.findViewById(R.id.applyLeave).performClick();
        // The apply button finishes LeaveStatus as it starts the form, so the status screen is not
        // left under the new form.
        assertTrue(status.isFinishing());
        assertEquals(TutorApplyLeave.class.getName(), shadowOf(status).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void incompleteFormsShowTheCodesMessageAndSendNothing() throws Exception {
        TutorApplyLeave form = openForm();
        // The untouched form must stop at the first check, the missing from-date.
        submit(form);
        waitUntil(() -> snackbarText(form) != null);
        assertEquals("Select From Date", snackbarText(form));

        pickDate(form, R.id.from_date, 2026, 2, 12);
        // The to-date picked is two days before the from-date and a reason is filled in, so the
        // date-order check is the one that fails next.
        pickDate(form, R.id.to_date, 2026, 2, 10);
        ((EditText) form.findViewById(R.id.reason)).setText("Trip");
        submit(form);
        waitUntil(() -> "'To Date' can't be before 'From Date'".equals(snackbarText(form)));

        // The to-date now falls after the from-date and no batch is checked, so only the batch
        // check is left to fail.
        pickDate(form, R.id.to_date, 2026, 2, 13);
        submit(form);
        waitUntil(() -> "Please select batch".equals(snackbarText(form)));
        // None of the three submits may store a leave or close the form.
        assertTrue(stored("leave").isEmpty());
        assertFalse(form.isFinishing());
    }
}

/*
 * Tests the study-material screen. The signed-in user's two items are listed, and tapping the PDF
 * item downloads it into external storage and fires a view intent of type application/pdf. A
 * second tap opens the saved file without another request to the server. Two more tests cover
 * starting with no network and a user who has no material.
 */
package com.symeVex.android.lspPrep.ebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.symeVex.android.lspPrep.AppTestBase;
import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.classes.StudyMaterial;
import com.symeVex.android.lspPrep.utils.CommonUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

public class StudyMaterialTest extends AppTestBase {

    @Test
    public void theUsersMaterialListsAndADocumentDownloadsOnceAndOpens() throws Exception {
        loginAs("student1");
        StudyMaterial screen = openFromHome(StudyMaterial.class, R.string.study_material);
        RecyclerView list = screen.findViewById(R.id.rec_studyMaterial);
        // Waits for both rows, since the list is filled only after the server answers.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        View worksheet = row(list, 0);
        assertEquals("Algebra worksheet", text(worksheet, R.id.material_name));
        assertEquals("Lesson video", text(row(list, 1), R.id.material_name));

        // External storage is marked mounted before the tap, as the download writes under the
        // app's external files directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        worksheet.performClick();
        // The download finishes after the click returns, so the test polls with peek, which leaves
        // the intent queued for the get on the next line.
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        // The saved file sits in a folder named 9101 under the external files path; its first
        // bytes being "%PDF" shows the server's body was written, not an empty file.
        File file = new File(CommonUtil.getExternalFilesDirPath(app) + "9101/algebra.pdf");
        assertTrue(new String(Files.readAllBytes(file.toPath())).startsWith("%PDF"));
        // The server's count of download requests is taken here so the second tap can be shown to
        // add none.
        int fetches = server.data().stored("ebook_download").size();

        worksheet.performClick();
        // No wait here: with the file already on disk, the view intent is fired straight from the
        // click.
        assertEquals(Intent.ACTION_VIEW, shadowOf(screen).getNextStartedActivity().getAction());
        assertEquals(fetches, server.data().stored("ebook_download").size());
    }

    @Test
    public void offlineShowsTheCodesMessage() {
        // With no active network set before the activity is built, the offline text is already
        // visible when setup returns, so no wait is needed.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        StudyMaterial screen = Robolectric.buildActivity(StudyMaterial.class).setup().get();
        TextView none = screen.findViewById(R.id.tv_noRecordfound);
        assertEquals(View.VISIBLE, none.getVisibility());
        assertEquals("No Internet", none.getText().toString());
    }

    @Test
    public void noMaterialShowsNoItemFound() throws Exception {
        // The "nocat" user has no material, and the text shown is the app's own string resource,
        // not one sent by the server.
        loginAs("nocat");
        StudyMaterial screen = Robolectric.buildActivity(StudyMaterial.class).setup().get();
        TextView none = screen.findViewById(R.id.tv_noRecordfound);
        waitUntil(() -> none.getVisibility() == View.VISIBLE);
        assertEquals(screen.getString(R.string.no_itm_found), none.getText().toString());
    }
}

/*
 * Checks the barcode screens' rules under Robolectric: what a typed code must look like, the
 * camera permission, and the scanner's decoding of preview frames. It also covers the messages of
 * locked cards, the offline state, and that heard sections survive on a new screen. Screens are
 * built from the intents the previous ones recorded, and main-thread time moves only through play.
 * The static CommonUtil.alertDialog field is read to find the latest alert, so a test clears it
 * when it must prove that no new alert appears.
 */
package com.symeVex.android.lspPrep.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.barCodeScanDetail.BarcodeAudio;
import com.symeVex.android.lspPrep.barCodeScanDetail.BarcodeAudioDetail;
import com.symeVex.android.lspPrep.barCodeScanDetail.BarcodeDetails;
import com.symeVex.android.lspPrep.barcodemodule.BarcodeBook;
import com.symeVex.android.lspPrep.barcodemodule.SimpleScannerActivity;
import com.symeVex.android.lspPrep.utils.CommonUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BarcodeRulesTest extends BarcodeTestBase {

    /**
     * Types the code into the field and taps search, as a user would.
     */
    private static void search(BarcodeBook book, String code) {
        ((EditText) book.findViewById(R.id.ed_test_id)).setText(code);
        book.findViewById(R.id.btn_search_sol).performClick();
    }

    /**
     * An empty field gives a toast, and each malformed code gives a snackbar and starts nothing. A
     * plain number of up to ten digits opens the details with the code as barcodeId.
     */
    @Test
    public void aTypedCodeNeedsAHyphenWithLettersOrAtMostTenDigitsAndTheHelpShowsWhereItIs() {
        BarcodeBook book = Robolectric.buildActivity(BarcodeBook.class).setup().get();
        search(book, "");
        assertEquals("Please enter Test Code.", ShadowToast.getTextOfLatestToast());
        // BK1001 lacks the hyphen, BK-10 01 has a space, and 12345678901 has eleven digits, one
        // over the limit.
        for (String wrong : new String[]{"BK1001", "BK-10 01", "12345678901"}) {
            search(book, wrong);
            assertEquals(wrong, "Please enter valid Test Id.", snackbarText(book));
            // The code is passed as the assertion message, so a failure names the rejected input.
            assertNull(wrong, shadowOf(book).getNextStartedActivity());
        }
        search(book, "2001");
        assertEquals("2001", shadowOf(book).getNextStartedActivity().getStringExtra("barcodeId"));

        book.findViewById(R.id.help_test_code).performClick();
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        help.findViewById(R.id.tv_cross).performClick();
        assertFalse(help.isShowing());
    }

    /**
     * Tapping scan without the permission asks for it with request code 191. A denial shows a
     * toast, while a grant starts the scanner for result 9001. The scanner ignores a frame with no
     * code, returns the first code it reads, and releases the camera when paused.
     */
    @Test
    public void theScannerWaitsForTheCameraPermissionAndForAFrameHoldingACode() throws Exception {
        BarcodeBook book = Robolectric.buildActivity(BarcodeBook.class).setup().get();
        book.findViewById(R.id.layout_barcodescan).performClick();
        String[] camera = {Manifest.permission.CAMERA};
        assertEquals(191, shadowOf(book).getLastRequestedPermission().requestCode);
        // Robolectric records a permission request as an activity started for result with this
        // action.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(book).getNextStartedActivityForResult().intent.getAction());
        book.onRequestPermissionsResult(191, camera, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Please grant camera permission to use the QR Scanner", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(book).getNextStartedActivityForResult());

        // The permission is granted on the application as well, so a check made inside the grant
        // callback sees it.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        book.onRequestPermissionsResult(191, camera, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult scan = shadowOf(book).getNextStartedActivityForResult();
        assertEquals(9001, scan.requestCode);

        ActivityController<SimpleScannerActivity> controller = Robolectric.buildActivity(SimpleScannerActivity.class, scan.intent).setup();
        SimpleScannerActivity scanner = controller.get();
        surfaceCreated(scanner);
        Camera opened = camera(scanner);
        // An all-white frame holds no code, so the scanner stays open.
        shadowOf(opened).invokePreviewCallback(frame(scanner, ""));
        assertFalse(scanner.isFinishing());
        shadowOf(opened).invokePreviewCallback(frame(scanner, "2001"));
        assertEquals("2001", shadowOf(scanner).getResultIntent().getStringExtra("code"));
        // Pausing the scanner must release the camera.
        controller.pause();
        assertTrue(shadowOf(opened).isReleased());
    }

    /**
     * BOOK's solution is still locked and the book has no test, so both cards answer with a
     * snackbar and start nothing. With no active network, a new details screen shows its
     * no-network icon and hides the content.
     */
    @Test
    public void aDimmedCardShowsItsMessageAndOfflineTheDetailsShowTheNoNetworkIcon() throws Exception {
        BarcodeDetails details = openBook(BOOK);
        details.findViewById(R.id.book_sol_layer).performClick();
        assertEquals("Listen to every audio section to unlock the solution.", snackbarText(details));
        details.findViewById(R.id.take_test_layer).performClick();
        assertEquals("No test comes with this book.", snackbarText(details));
        assertNull(shadowOf(details).getNextStartedActivity());

        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        BarcodeDetails offline = Robolectric.buildActivity(BarcodeDetails.class,
                new Intent(app, BarcodeDetails.class).putExtra("barcodeId", BOOK)).setup().get();
        assertShown(offline, R.id.no_network);
        assertEquals(View.GONE, offline.findViewById(R.id.content_layer).getVisibility());
    }

    /**
     * A section heard on one screen stays heard on a new screen built from the same intent. A
     * question section left after its part audio reopens with question 1 enabled and no begin
     * prompt.
     */
    @Test
    public void whatWasHeardIsKeptAcrossVisits() throws Exception {
        knowTones("conversation.wav", "part1.wav");
        BarcodeDetails details = openBook(BOOK);
        details.findViewById(R.id.audio_layer).performClick();
        Intent list = shadowOf(details).getNextStartedActivity();
        BarcodeAudio audio = Robolectric.buildActivity(BarcodeAudio.class, list).setup().get();
        row(audio.findViewById(R.id.audio_recycler), 1).performClick();
        // 2100 ms plays the conversation through before the screen is closed.
        play(2100);
        audio.finish();

        BarcodeAudio again = Robolectric.buildActivity(BarcodeAudio.class, list).setup().get();
        RecyclerView sections = again.findViewById(R.id.audio_recycler);
        row(sections, 1).performClick();
        assertEquals("You have already listened this section", alertText());
        confirm();

        row(sections, 0).performClick();
        Intent part = shadowOf(again).getNextStartedActivity();
        BarcodeAudioDetail detail = Robolectric.buildActivity(BarcodeAudioDetail.class, part).setup().get();
        confirm();
        row(detail.findViewById(R.id.rec_quesList), 0);
        play(2100);
        detail.onBackPressed();
        assertEquals("Do you want to exit?", alertText());
        confirm();
        assertTrue(detail.isFinishing());

        // The static field still holds the exit alert; clearing it lets the next check prove that
        // the resumed screen shows no begin prompt.
        CommonUtil.alertDialog = null;
        BarcodeAudioDetail resumed = Robolectric.buildActivity(BarcodeAudioDetail.class, part).setup().get();
        assertNull(CommonUtil.alertDialog);
        RecyclerView questions = resumed.findViewById(R.id.rec_quesList);
        assertEquals(3, questions.getAdapter().getItemCount());
        assertTrue(row(questions, 1).isEnabled());
    }
}

package com.symeVex.android.lspPrep.barcode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.symeVex.android.lspPrep.AppTestBase;
import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.barCodeScanDetail.BarcodeDetails;
import com.symeVex.android.lspPrep.barcodemodule.BarcodeBook;
import com.symeVex.android.lspPrep.barcodemodule.SimpleScannerActivity;
import com.symeVex.android.lspPrep.classes.B2bDashboard;
import com.symeVex.android.lspPrep.utils.CommonUtil;

import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Helpers of the barcode tests: camera frames holding a code, the served tones, dialogs, the clock. */
abstract class BarcodeTestBase extends AppTestBase {
    static final String BOOK = "BK-1001";

    @Before
    public void signIn() throws Exception {
        loginAs("student1");
    }

    /** An NV21 camera frame of the scanner's preview size: white, with a QR code of the text drawn in it (empty: none). */
    static byte[] frame(SimpleScannerActivity scanner, String text) throws Exception {
        Camera.Size size = camera(scanner).getParameters().getPreviewSize();
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 0xFF);
        Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
        if (!text.isEmpty()) {
            BitMatrix code = new MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            int left = (size.width - 300) / 2, top = (size.height - 300) / 2;
            for (int y = 0; y < 300; y++) {
                for (int x = 0; x < 300; x++) {
                    if (code.get(x, y)) frame[(top + y) * size.width + left + x] = 0;
                }
            }
        }
        return frame;
    }

    /** The camera the scanner's view opened, once its preview surface exists. */
    static Camera camera(SimpleScannerActivity scanner) {
        View view = ((ViewGroup) scanner.findViewById(R.id.content_frame)).getChildAt(0);
        return ReflectionHelpers.getField(view, "camera");
    }

    /** The preview surface appears, as the window creates it. */
    static void surfaceCreated(SimpleScannerActivity scanner) {
        ViewGroup view = (ViewGroup) ((ViewGroup) scanner.findViewById(R.id.content_frame)).getChildAt(0);
        SurfaceView surface = (SurfaceView) view.getChildAt(0);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
    }

    /** Starts the app as student1 with a saved login, the camera allowed, and taps the home screen's Scan Book. */
    BarcodeBook openScanBook() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        return openFromHome(startSignedIn("student1", B2bDashboard.class), BarcodeBook.class, R.string.scan_book);
    }

    /** Taps scan on Scan Book and shows the camera a frame holding the code; returns the details screen it opens, once its answer is shown. */
    static BarcodeDetails scan(BarcodeBook book, String code) throws Exception {
        book.findViewById(R.id.layout_barcodescan).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(book).getNextStartedActivityForResult();
        assertEquals(SimpleScannerActivity.class.getName(), scan.intent.getComponent().getClassName());
        SimpleScannerActivity scanner = Robolectric.buildActivity(SimpleScannerActivity.class, scan.intent).setup().get();
        surfaceCreated(scanner);
        assertEquals(true, shadowOf(camera(scanner)).isPreviewing());
        shadowOf(camera(scanner)).invokePreviewCallback(frame(scanner, code));
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        shadowOf(book).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        assertEquals(code, ((EditText) book.findViewById(R.id.ed_test_id)).getText().toString());
        BarcodeDetails details = Robolectric.buildActivity(BarcodeDetails.class, shadowOf(book).getNextStartedActivity()).setup().get();
        waitUntil(() -> CommonUtil.loadingDialog == null);
        return details;
    }

    /** BarcodeDetails of a code, once its answer is shown. */
    BarcodeDetails openBook(String code) throws Exception {
        BarcodeDetails details = Robolectric.buildActivity(BarcodeDetails.class,
                new Intent(app, BarcodeDetails.class).putExtra("barcodeId", code)).setup().get();
        waitUntil(() -> CommonUtil.loadingDialog == null);
        return details;
    }

    /** Lets the media players know the served tones: their length read from the WAV header of each. */
    void knowTones(String... files) throws Exception {
        for (String file : files) {
            String link = server.baseUrl() + "/uploads/barcode/" + file;
            byte[] header = new byte[44];
            try (InputStream in = new URL(link).openStream()) {
                in.readNBytes(header, 0, 44);
            }
            ByteBuffer wav = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
            int ms = (int) (wav.getInt(40) * 1000L / wav.getInt(28));
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(link), new ShadowMediaPlayer.MediaInfo(ms, 0));
        }
    }

    /** Lets time pass on the main thread (playback, delayed posts). */
    static void play(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Taps the alert's positive button. */
    static void confirm() {
        View positive = CommonUtil.alertDialog.findViewById(R.id.positive);
        (positive != null ? positive : CommonUtil.alertDialog.findViewById(R.id.dialog_pos_btn)).performClick();
    }

    static int image(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static void assertShown(Activity activity, int id) {
        assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
    }
}

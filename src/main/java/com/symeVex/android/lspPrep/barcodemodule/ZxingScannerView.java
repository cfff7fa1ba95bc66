/*
 * Scans barcodes from the live camera preview shown in a SurfaceView child. The camera and the
 * drawing surface can become ready in either order. startCamera and surfaceCreated each start the
 * preview only once the other is ready too. Each preview frame's luminance is decoded with one
 * reused MultiFormatReader. On the first success the frame callback is removed, so no more frames
 * are decoded, and the result goes to the handler if one is set. stopCamera detaches the callback,
 * stops the preview and releases the camera. startCamera must run again before scanning restarts.
 */
package com.symeVex.android.lspPrep.barcodemodule;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

/**
 * Camera preview whose frames are decoded with ZXing; the first code found goes to the result
 * handler and the frames stop.
 */
public class ZxingScannerView extends FrameLayout implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public interface ResultHandler {
        void handleResult(Result result);
    }

    private final SurfaceView preview;
    /**
     * A single reader is reused for every frame and reset after each decode attempt, so no state
     * carries over between frames.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private Camera camera;
    /**
     * True between surfaceCreated and surfaceDestroyed. The preview can only be shown while this
     * holds.
     */
    private boolean surfaceReady;
    private ResultHandler resultHandler;

    public ZxingScannerView(Context context) {
        super(context);
        preview = new SurfaceView(context);
        preview.getHolder().addCallback(this);
        addView(preview);
    }

    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    /**
     * Opens the first back-facing camera. If the surface does not exist yet, surfaceCreated will
     * start the preview later.
     */
    public void startCamera() {
        camera = Camera.open();
        if (surfaceReady) {
            startPreview();
        }
    }

    public void stopCamera() {
        if (camera != null) {
            // The frame callback is removed before stopping and releasing, so onPreviewFrame is
            // not called with a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void startPreview() {
        try {
            // If the surface cannot be attached, the method returns before the frame callback is
            // set, so no frames are scanned.
            camera.setPreviewDisplay(preview.getHolder());
        } catch (IOException e) {
            return;
        }
        // The callback is set before startPreview so the first frame is already delivered to
        // onPreviewFrame.
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        // The surface may arrive after startCamera has already opened the camera; the preview
        // starts here in that case.
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        if (camera != null) {
            // Only the preview stops here; the camera stays open, so a later surfaceCreated starts
            // the preview again without reopening it.
            camera.stopPreview();
        }
    }

    /**
     * Frames come in the camera's default NV21 format, whose first width x height bytes are the
     * luminance ZXing reads.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The size is read on every frame so the buffer is read with the dimensions the camera
        // actually uses.
        Camera.Size size = camera.getParameters().getPreviewSize();
        try {
            // The crop is the whole frame from corner (0, 0) with no mirroring. For 640 by 480 the
            // first 307200 bytes are decoded.
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false))));
            // Removed before the handler runs, so no further frames arrive while the result is
            // being handled.
            camera.setPreviewCallback(null);
            if (resultHandler != null) {
                resultHandler.handleResult(result);
            }
        } catch (ReaderException e) {
            // no code in this frame: wait for the next one
        } finally {
            // The reset runs whether a code was found or not, clearing the reader before the next
            // frame.
            reader.reset();
        }
    }
}

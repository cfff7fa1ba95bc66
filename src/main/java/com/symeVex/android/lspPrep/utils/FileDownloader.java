/*
 * Downloads a URL to a file on a background thread with OkHttp, resuming a partial file with an
 * HTTP range request and retrying after failures. download waits for a network, checks free space
 * against the body size and streams the body to the file, reporting a percentage to the
 * ProgressListener. Errors close the streams, report onStopped(0) and call retryDownload with the
 * stored url and targetFile; lack of space instead reports onStopped(1), asks the user to close
 * the activity and stops retrying. etag, downloadedBytes and totalLength stay in the instance
 * between attempts, which lets a retry resume.
 */
package com.symeVex.android.lspPrep.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.View;

import com.symeVex.android.lspPrep.TCYClassrooms;
import com.symeVex.android.lspPrep.network.NetworkChecker;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;

public class FileDownloader {

    private Call call;
    private Request.Builder requestBuilder;
    BufferedSource source;
    private Buffer bufferedSource;
    private BufferedSink sink;
    /**
     * Holds the Last-Modified header of the first full response and is sent as If-Range when
     * resuming; while it is empty an existing file is not resumed.
     */
    private String etag = "";
    /**
     * Set only from the file length when resuming, so it carries over between retries of this
     * instance.
     */
    long downloadedBytes = 0;
    private boolean cancelled = false;
    long totalLength;
    File targetFile;
    DownloadStopListener stopListener;
    ProgressListener progressListener;
    /**
     * Once set, no later failure of this instance starts a retry.
     */
    private boolean notEnoughSpace = false;
    Context context;
    String url;

    public FileDownloader(Context context) {
        this.context = context;
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Const", "Yo This one");
    }


    private long availableMegabytes() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());

        // This is the free space available to the app (block size times available block count);
        // e.g. 4096 x 1,000,000 blocks gives 3906 MB.
        long bytesAvailable = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? stat.getBlockSizeLong() * stat.getAvailableBlocksLong() : (long) stat.getBlockSize() * (long) stat.getAvailableBlocks());
        // Integer division rounds down, so 1.9 MB free counts as 1.
        long megAvailable = bytesAvailable / 1048576;
        System.out.println("Megs :" + megAvailable);

        return megAvailable;
    }


    public void setStopListener(DownloadStopListener stopListener) {
        this.stopListener = stopListener;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }


    public void retryDownload() {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "retryDownload url", url);
        download(url, targetFile);
    }

    public void download(final String url, final File targetFile) {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Const", "Starting of download function");
        Thread download = new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    // Wait until the network is available
                    while (true) {
                        // Checks again with no pause until a network is reported; the download
                        // then goes on in this same thread.
                        NetworkChecker checker = NetworkChecker.getInstance(context);
                        if (checker.isNetworkAvailable()) {
                            break;
                        }
                    }

                    FileDownloader.this.url = url;
                    FileDownloader.this.targetFile = targetFile;

                    requestBuilder = new Request.Builder();
                    requestBuilder.url(url);
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "url", url);
                    // Resumes only when both the file and an etag from an earlier attempt exist;
                    // otherwise an existing file is overwritten.
                    if (targetFile.exists()) {
                        if (!etag.isEmpty()) {
                            downloadedBytes = targetFile.length();
                            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "File", "file located");
                        }
                    }

                    if (downloadedBytes > 0) {
                        // Range asks for bytes from the current length onward; If-Range makes the
                        // server send the whole file instead if its Last-Modified no longer
                        // matches.
                        requestBuilder.addHeader("Range", "bytes=" + downloadedBytes + "-");
                        requestBuilder.addHeader("If-Range", etag);
                    }

                    Request request = requestBuilder.build();
                    call = new OkHttpClient().newCall(request);
                    final Response response = call.execute();

                    ResponseBody body = response.body();
                    // An error code closes the body and goes to the catch, which reports a stop
                    // and retries.
                    if (!response.isSuccessful()) {
                        body.close();
                        throw new IOException("Unexpected response code " + response.code());
                    }



                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "spaces", "avail= " + availableMegabytes() + " file size= " + body.contentLength());
                    // Needs free space, in whole MB, above twice the body size in whole MB: a
                    // 157,286,400-byte (150 MB) body needs at least 301 MB. When resuming, the
                    // body is only the remaining part.
                    if (availableMegabytes() <= ((2 * body.contentLength()) / 1048576)) {
                        notEnoughSpace = true;
                        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "i am ", "here ditto");

                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // context must be an Activity: this runs on its UI thread, and the
                                // button dismisses the dialog and finishes the activity.
                                CommonUtil.showCustomDialog(context, "", "Not enough memory to store files.", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        CommonUtil.alertDialog.dismiss();
                                        ((Activity) context).finish();
                                    }
                                }, null, 0, "", "", 0);


                            }
                        });

                        if (stopListener != null) {
                            TCYClassrooms.apiKey = "";
                            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "stopped ", " 1");
                            stopListener.onStopped(1);
                        }
                        body.close();
                        // The catch skips the onStopped(0) report for this exception type, and
                        // notEnoughSpace stops the retry.
                        throw new InterruptedIOException();
                    }


                    Headers tempy = response.headers();

                    for (int i = 0; i < tempy.size(); i++) {
                        System.out.println(tempy.name(i) + ": " + tempy.value(i));
                    }

                    // totalLength is taken only on a fresh download, where the body is the whole
                    // file; a resumed attempt keeps the earlier value for the percentage.
                    if (downloadedBytes <= 0) {
                        etag = response.headers().get("Last-Modified") != null ? response.headers().get("Last-Modified") : "";
                        totalLength = body.contentLength();
                        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "new flie", totalLength + "");
                    }

                    source = body.source();
                    // A 206 reply to a range request is appended; any other reply rewrites the
                    // file from the start.
                    sink = Okio.buffer(downloadedBytes > 0 && response.code() == 206 ? Okio.appendingSink(targetFile) : Okio.sink(targetFile));
                    bufferedSource = sink.buffer();
                    long total = 0;
                    if (downloadedBytes > 0) total = downloadedBytes;

                    while (true) {
                        // Reads up to 8192 bytes straight into the sink's own buffer, with no
                        // separate copy array.
                        long read = source.read(bufferedSource, 8192);

                        if (read != -1) {
                            if (cancelled) {
                                call.cancel();
                                break;
                            }
                            sink.emitCompleteSegments(); // write to disk (optimal)
                            total += read;
                            // total includes bytes from earlier attempts: 250,000 of 1,000,000
                            // gives 25.
                            int progressPercent = (int) (100 * total / totalLength);



                            if (progressListener != null) {
                                progressListener.onProgress(progressPercent);
                            }
                        } else {
                            break;
                        }
                    }


                    // flush writes out the partial segment that emitCompleteSegments left in the
                    // buffer.
                    sink.flush();
                    sink.close();
                    source.close();
                } catch (Exception ex) {

                    // Streams are closed quietly so the retry can reopen the file.
                    try {
                        if (sink != null) sink.close();
                        if (source != null) source.close();
                    } catch (Exception ignored) {
                    }
                    TCYClassrooms.apiKey = "";
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Error", Log.getStackTraceString(ex));
                    if(!(ex instanceof InterruptedIOException)) {
                        if (stopListener != null) {
                            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "stopped ", " 0");
                            stopListener.onStopped(0);


                            if (progressListener!=null)progressListener.onProgress(0);

                        }
                    }
                    if (!notEnoughSpace)
                        retryDownload();
                }
            }
        });
        download.start();
    }


    public interface DownloadStopListener {
        void onStopped(int i);
    }

    public interface ProgressListener {
        void onProgress(int i);
    }

}

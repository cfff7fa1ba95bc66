/*
 * Downloads a file from a URL into a per-user folder under the app's external files directory,
 * shows a horizontal progress dialog, and opens the file when the download is done. execute
 * expects the URL in params[0] and the file name in params[1]. onPreExecute shows the dialog,
 * doInBackground runs downloadFile, which publishes percentages, and onPostExecute treats a final
 * progress of 100 as success: it notifies the listener and opens the file, and otherwise deletes
 * the partial file. context, fileName and savedFilePath are static, so every instance shares them.
 */
package com.symeVex.android.lspPrep.backgroundservices;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.symeVex.android.lspPrep.TCYClassrooms;
import com.symeVex.android.lspPrep.utils.CommonUtil;
import com.symeVex.android.lspPrep.utils.SharedPrefs;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;

public class FileDownloadTask extends AsyncTask<String, Integer, String> {
    /**
     * Because these fields are static, a second task overwrites the first one's context, file name
     * and saved path.
     */
    static Context context;
    ProgressDialog progressDialog;
    double totalBytes;
    public static String fileName;
    double downloadedBytes;
    static String savedFilePath = "";
    String totalSizeText, downloadDir;
    DownloadListener l;

    public interface DownloadListener {
        public void onDownloadFinished(boolean isSuccess);
    }

    public FileDownloadTask(Context context) {
        FileDownloadTask.context = context;
        progressDialog = new ProgressDialog(context);

        // The target directory is the external files path followed by the user_id and a slash, and
        // it is created here if it does not exist.
        downloadDir = CommonUtil.getExternalFilesDirPath(context)
                + SharedPrefs.getString(context, "user_id") + "/";
        CommonUtil.createDirectoryIfMissing(downloadDir);
    }

    /**
     * The threshold is 1048576 bytes, or 1 MB. For example, 1,572,864 bytes gives "1.5 MB" and
     * 512,000 bytes gives "500 KB", with at most two decimals.
     */
    protected String formatSize(double bytes) {
        DecimalFormat decimalFormat = new DecimalFormat("###.##");
        if (bytes > 1048576) {
            return decimalFormat.format(bytes / 1048576) + " MB";
        }
        return decimalFormat.format(bytes / 1024) + " KB";
    }

    @Override
    protected String doInBackground(String... sUrl) {

        String fileUrl = sUrl[0];
        // The return value is null and onPostExecute ignores it. Success is read from the dialog's
        // progress instead.
        downloadFile(sUrl);
        return null;

    }

    public void setListener(DownloadListener l) {
        this.l = l;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // getProgress still returns the last value after the dialog is dismissed, so the check
        // below works.
        progressDialog.dismiss();
        // progress reaches 100 only when the whole file was written
        if (progressDialog.getProgress() == 100) {
            if (l != null) {
                l.onDownloadFinished(true);
            }
            CommonUtil.openDocumentFile(context, savedFilePath);
        } else {
            try {

                // If the download failed before the output was opened, savedFilePath is "". The
                // File then does not exist, so nothing is deleted.
                File file = new File(savedFilePath);
                if (file.exists()) {
                    file.delete();
                }
            } catch (Exception ex) {

            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        progressDialog.setProgress(progress[0]);
        // downloadedBytes is the running total, shown against the total size text that
        // downloadFile worked out from the content length.
        progressDialog.setMessage("Downloading...\n" + formatSize(downloadedBytes) + " of " + totalSizeText);

    }

    /**
     * Read-only storage counts as not mounted, so a download is only tried when the storage is
     * writable.
     */
    protected boolean isStorageMounted() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {

        }
        return false;
    }

    protected void downloadFile(String[] params) {
        // The path is reset so that a run which fails early never points onPostExecute at the
        // previous download's file.
        savedFilePath = "";
        InputStream input = null;
        OutputStream output = null;
        try {

            TCYClassrooms.apiBaseUrl = CommonUtil.getToken(context, TCYClassrooms.apiKey);

            if (!isStorageMounted()) {
                return;
            }
            fileName = params[1];
            // The canonical path check rejects names such as "../x" that resolve outside
            // downloadDir, before any connection is made.
            if (!isInsideDownloadDir(new File(downloadDir, fileName))) {
                return;
            }
            // Fixed query parameters and the stored beta_id are appended to the given URL.
            URL url = new URL(params[0] + "?dev=1" + "&platform=android" + "&app_type=mycoach" + "&app_flag=142" + "&beta_idd=" + SharedPrefs.getString(context, "beta_id"));
            URLConnection connection = url.openConnection();
            // getContentLength returns -1 when the server sends no length. totalBytes <= 0 then
            // marks the length as unknown.
            totalBytes = connection.getContentLength();
            totalSizeText = formatSize(totalBytes);

            // url.openStream opens its own connection. The earlier one is used only to read the
            // length.
            input = new BufferedInputStream(url.openStream());
            output = new FileOutputStream(downloadDir + fileName);
            savedFilePath = downloadDir + fileName;
            byte data[] = new byte[4096];
            downloadedBytes = 0;
            int count;
            while ((count = input.read(data)) != -1) {

                downloadedBytes += count;
                if (totalBytes > 0) {
                    // For example, 2,048 of 8,192 bytes publishes 25.
                    publishProgress((int) ((downloadedBytes * 100) / totalBytes));
                }
                output.write(data, 0, count);
            }
            output.flush();
            output.close();
            input.close();
            // When the length is unknown, no percentage is published during the loop, and 100 is
            // published once the file has been written.
            if (totalBytes <= 0) {
                publishProgress(100);
            }


        } catch (Exception ex) {
            // On any failure the streams are closed and progress stays below 100, which
            // triggers the delete.
            TCYClassrooms.apiKey = "";
            ex.printStackTrace();
        } finally {
            // The finally block also runs after the early returns and after exceptions, and
            // closeQuietly ignores null streams and close errors.
            closeQuietly(output);
            closeQuietly(input);
        }
    }

    private void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    private boolean isInsideDownloadDir(File file) throws IOException {
        // The separator is appended so that a prefix such as /dir/u1 does not accept a path like
        // /dir/u12/x.
        String base = new File(downloadDir).getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The maximum of 100 matches the percentages that downloadFile publishes.
        progressDialog.setMax(100);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage("Downloading....");
        progressDialog.show();
    }
}

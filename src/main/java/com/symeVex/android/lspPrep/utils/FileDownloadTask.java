/*
 * Downloads one file into a per-user folder behind a progress dialog that cannot be dismissed,
 * then opens the file or deletes what was written. execute takes the URL and the file name;
 * doInBackground streams the data and publishes percentages, onProgressUpdate refreshes the bar
 * and size text, and onPostExecute treats a bar at 100 as success, tells the callback and opens or
 * deletes the file. The context, file path, name and URL are static, so openDownloadedFile acts on
 * the latest download of any instance.
 */
package com.symeVex.android.lspPrep.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.symeVex.android.lspPrep.TCYClassrooms;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;

public class FileDownloadTask extends AsyncTask<String, Integer, String> {

    static Context context;
    static String filePath = "";
    public static String fileName;
    ProgressDialog progressDialog;
    double totalBytes, downloadedBytes;
    String downloadDir;
    String sizeText;
    public static String currentUrl;


    DownloadCallback callback;

    public interface DownloadCallback {
        void onDownloadFinished(boolean downloadFinished);
    }

    public FileDownloadTask(Context context) {
        FileDownloadTask.context = context;
        progressDialog = new ProgressDialog(context);

        // Joins the external files directory, the package name, "/files/" and the stored user id,
        // and creates the folder so the later FileOutputStream can write into it.
        downloadDir = context.getExternalFilesDir(null)
                + context.getApplicationContext().getPackageName() +
                "/files/" + SharedPrefs.getString(context, "user_id") + "/";
        CommonUtil.createDirectoryIfMissing(downloadDir);
    }


    /**
     * The flags let the chosen app read and write the content URI; getUriForFile needs this
     * authority to match a FileProvider declared for the app.
     */
    public static void openFile(Context context, String filepath) {
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_REQUIRE_NON_BROWSER);
        File file = new File(filepath);
        Uri fileUri = FileProvider.getUriForFile(context, "com.symeVex.android.lspPrep.provider", file);
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        // Fall back to a generic type when the extension or its mime type is unknown
        if (extension.equalsIgnoreCase("") || type == null) {
            intent.setDataAndType(fileUri, "text/*");
        } else {
            intent.setDataAndType(fileUri, type);
        }
        context.startActivity(Intent.createChooser(intent, "Choose an Application:"));
    }

    /**
     * Needs currentUrl, context and filePath set by an earlier download; a URL containing ".pdf"
     * in any case goes to the PDF opener, any other to the chooser.
     */
    public static void openDownloadedFile() {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Current Name of file", filePath);

        if (currentUrl.toLowerCase().contains(".pdf")) {
            CommonUtil.openPdfFile(context, filePath);
        } else
            openFile(context, filePath);
    }


    /**
     * Sizes above 1,048,576 bytes show in MB, others in KB, with up to two decimals: 3,145,728
     * gives "3 MB", 512,000 gives "500 KB".
     */
    protected String formatSize(double size) {

        String suffix = null;
        DecimalFormat dec = new DecimalFormat("###.##");

        if (size > 0x100000) {
            suffix = " MB";
            size /= 0x100000;
        } else {
            suffix = " KB";
            size /= 1024;
        }
        return dec.format(size) + suffix;
    }

    @Override
    protected String doInBackground(String... f_url) {

        // The first argument is the URL, the second the file name; the null return is not used by
        // onPostExecute.
        currentUrl = f_url[0];
        downloadFile(f_url);
        return null;
    }


    public void setCallback(DownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPostExecute(String file_url) {
        super.onPostExecute(file_url);
        progressDialog.dismiss();

        // Progress reaches 100 when the byte count hits the content length, or through the forced
        // 100 after a download of unknown length; an early return or exception normally leaves it
        // lower.
        if (progressDialog.getProgress() == 100) {
            if (callback != null) callback.onDownloadFinished(true);
            openDownloadedFile();
        } else {
            if (callback != null) callback.onDownloadFinished(false);
            try {
                File f = new File(filePath);
                if (f.exists()) {
                    f.delete();
                }
            } catch (Exception ex) {
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        progressDialog.setProgress(values[0]);
        // sizeText is set in downloadFile before any progress is published; e.g.
        // "Downloading...\n1.5 MB of 3 MB".
        String msg = formatSize(downloadedBytes);
        progressDialog.setMessage("Downloading...\n" + msg + " of " + sizeText);
    }

    // Checks whether external storage is mounted and writable
    protected boolean isStorageMounted() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state))
            return true;

        if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
            return false;

        return false;
    }

    protected void downloadFile(String[] f_url) {
        // Cleared first so a failure before the file is created does not point onPostExecute at
        // the previous download's file.
        filePath = "";
        try {
            TCYClassrooms.apiBaseUrl = CommonUtil.getToken(context, TCYClassrooms.apiKey);
            if (!isStorageMounted())
                return;

            // The URL is opened twice, once for the length and once for the data; a missing length
            // (-1) shows 0 until the download completes.
            URL url = new URL(f_url[0] + "?dev=1&platform=android&app_type=mycoach&app_flag=142&beta_idd=" + SharedPrefs.getString(context, "beta_id"));
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "DownloadFileService", "url=" + url);
            URLConnection connection = url.openConnection();
            totalBytes = connection.getContentLength();
            sizeText = formatSize(totalBytes);
            InputStream input = new BufferedInputStream(url.openStream());
            OutputStream output = null;
            try {
            //Create file
            fileName = f_url[1];
            output = new FileOutputStream(downloadDir + fileName);
            filePath = downloadDir + fileName;

            byte data[] = new byte[4096];
            downloadedBytes = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                downloadedBytes += count;

                // E.g. 2,000,000 of 4,000,000 bytes gives 50.
                publishProgress(totalBytes > 0 ? (int) (downloadedBytes * 100 / totalBytes) : 0);

                output.write(data, 0, count);

            }

            output.flush();
            } finally {
                // The output is closed before the input even when reading or writing throws.
                try {
                    if (output != null) output.close();
                } finally {
                    input.close();
                }
            }
            if (totalBytes <= 0) publishProgress(100);
        } catch (Exception ex) {
            TCYClassrooms.apiKey = "";
            ex.printStackTrace();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog.setMax(100);
        // Back and outside touches are ignored, so the dialog stays until onPostExecute.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage("Downloading....");
        progressDialog.show();
    }
}

/*
 * Lists Contact items by file name. Tapping a row resolves where that note's file lives on the
 * device. The local path is the app's external files path, then the stored user_id, a slash and
 * the last segment of the file link. If that file exists it is opened. Otherwise, if the network
 * is up, a FileDownloadTask is started with the link and file name; with no network, a toast shows
 * the connectivity error.
 */
package com.symeVex.android.lspPrep.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.backgroundservices.FileDownloadTask;
import com.symeVex.android.lspPrep.model.Contact;
import com.symeVex.android.lspPrep.utils.CommonUtil;
import com.symeVex.android.lspPrep.utils.SharedPrefs;

import java.io.File;
import java.util.List;

/**
 * The note files of a topic; a tap opens the file when it was downloaded before, else downloads it.
 */
public class NotesAdapter extends BaseAdapter {

    private final Context context;
    private final List<Contact> notes;

    public NotesAdapter(Context context, List<Contact> notes) {
        this.context = context;
        this.notes = notes;
    }

    @Override
    public int getCount() {
        return notes.size();
    }

    @Override
    public Object getItem(int position) {
        return notes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not stay with a note if the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.notes_row, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.note_name)).setText(notes.get(position).getFileName());
        // The listener is set again on every getView because a recycled row must act on its new
        // position, not the one it had before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String link = notes.get(position).getFileLink();
                // The file name is whatever follows the last slash. For "docs/unit1.pdf" that is
                // "unit1.pdf". A link with no slash gives lastIndexOf -1, so the substring starts
                // at 0 and the whole link is used.
                String fileName = link.substring(link.lastIndexOf("/") + 1);
                // Files are kept per user, under a folder named by the stored user_id. The same
                // link downloaded under another login is therefore not found here.
                String path = CommonUtil.getExternalFilesDirPath(context) + SharedPrefs.getString(context, "user_id") + "/" + fileName;
                if (new File(path).exists()) {
                    CommonUtil.openDocumentFile(context, path);
                } else if (CommonUtil.isNetworkAvailable(context)) {
                    // The download gets the full link and the bare file name. A later tap finds
                    // the file only if it was saved under this same user path.
                    new FileDownloadTask(context).execute(link, fileName);
                } else {
                    CommonUtil.showToast(context, context.getString(R.string.error_connectivity_details));
                }
            }
        });
        return convertView;
    }
}

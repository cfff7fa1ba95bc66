/*
 * Lists ProfileData items with their material name and a "start - end" date range. Clicks are
 * handled by openMaterial, which the holder's constructor wires to the row. A type of "video",
 * compared without case, starts VideoPlayer with the link in the "video_link" extra. Any other
 * type is treated as a document file in the user's folder. An existing file is opened; otherwise,
 * with a network, a FileDownloadTask is started, and with none a snackbar shows the
 * network-unavailable message on the tapped view.
 */
package com.symeVex.android.lspPrep.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.backgroundservices.FileDownloadTask;
import com.symeVex.android.lspPrep.classes.VideoPlayer;
import com.symeVex.android.lspPrep.model.ProfileData;
import com.symeVex.android.lspPrep.network.NetworkChecker;
import com.symeVex.android.lspPrep.utils.CommonUtil;
import com.symeVex.android.lspPrep.utils.NetworkStatus;
import com.symeVex.android.lspPrep.utils.SharedPrefs;

import java.io.File;
import java.util.List;

/**
 * The user's study material: name and validity dates per row. A tap plays a video, or opens the
 * document, downloading it first when it is not yet in the user's folder.
 */
public class StudyMaterialAdapter extends RecyclerView.Adapter<StudyMaterialAdapter.MaterialViewHolder> {
    private Context context;
    private List<ProfileData> materials;

    public StudyMaterialAdapter(Context context, List<ProfileData> materials) {
        this.context = context;
        this.materials = materials;
    }

    public class MaterialViewHolder extends RecyclerView.ViewHolder {
        TextView nameView, dateView;

        MaterialViewHolder(View v) {
            super(v);
            nameView = v.findViewById(R.id.material_name);
            dateView = v.findViewById(R.id.material_date);
            // The click handler is set once per holder and looks up the material at the current
            // adapter position when tapped, so it follows the row across rebinds.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openMaterial(v, materials.get(getAdapterPosition()));
                }
            });
        }
    }

    /**
     * Every branch uses the material's link. A video needs nothing but the link, while a document
     * turns the link into a local file name and path.
     */
    private void openMaterial(View v, ProfileData material) {
        String link = material.getLink();
        // "Video", "VIDEO" and "video" all go to the player. A null type is not a video, because
        // equalsIgnoreCase is called on the constant.
        if ("video".equalsIgnoreCase(material.getType())) {
            context.startActivity(new Intent(context, VideoPlayer.class).putExtra("video_link", link));
            // The return keeps the video link from going through the file-path lookup below.
            return;
        }
        // The file name is the text after the last slash. "files/book.pdf" gives "book.pdf", and a
        // link with no slash is used whole.
        String filename = link.substring(link.lastIndexOf("/") + 1);
        // Documents are stored per user, under a folder named by the stored user_id inside the
        // external files path.
        String path = CommonUtil.getExternalFilesDirPath(context) + SharedPrefs.getString(context, "user_id") + "/" + filename;
        if (new File(path).exists()) {
            CommonUtil.openDocumentFile(context, path);
        } else if (NetworkChecker.getInstance(context).isNetworkAvailable()) {
            new FileDownloadTask(context).execute(link, filename);
        } else {
            // The message is shown as a snackbar anchored to the tapped row's view, so it needs
            // that view and not just a context.
            CommonUtil.showSnackbar(v, NetworkStatus.networkUnavailableMessage);
        }
    }

    @Override
    public MaterialViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MaterialViewHolder(LayoutInflater.from(context).inflate(R.layout.study_material_row, parent, false));
    }

    @Override
    public void onBindViewHolder(MaterialViewHolder holder, int position) {
        ProfileData material = materials.get(position);
        holder.nameView.setText(material.getMaterialName());
        // For start "01-01" and end "31-12" the row reads "01-01 - 31-12".
        holder.dateView.setText(material.getStartDate() + " - " + material.getEndDate());
    }

    @Override
    public int getItemCount() {
        return materials.size();
    }
}

/*
 * Binds one row per ContactDetails entry, showing a section's name, score, attempted over total
 * questions, and correct over wrong answers. The wrong count is not stored on the entry;
 * onBindViewHolder computes it from the attempted and correct strings each time a row is bound.
 * View lookups happen once per holder in SectionViewHolder and are reused on every bind.
 */
package com.symeVex.android.lspPrep.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.model.ContactDetails;

import java.util.List;

public class SectionWiseAdapter extends RecyclerView.Adapter<SectionWiseAdapter.SectionViewHolder> {

    List<ContactDetails> items;
    LayoutInflater inflater;

    public SectionWiseAdapter(Context context, List<ContactDetails> data) {

        this.items = data;
        inflater = LayoutInflater.from(context);
    }



    @Override
    public void onBindViewHolder(final SectionViewHolder holder, final int position) {

        holder.sectionName.setText(items.get(position).getSectionName());
        holder.score.setText(items.get(position).getScore());
        // Joins the two strings, so attempted "12" of question count "20" shows "12/20".
        holder.attemptTotal.setText(items.get(position).getAttempted()+"/"+items.get(position).getQuestionCount());




        // Wrong answers are derived as attempted minus correct, e.g. attempted "12" and correct "9" give
        // 3.
        int tempWrong = Integer.parseInt(items.get(position).getAttempted())-Integer.parseInt(items.get(position).getCorrect());

        // Shows correct over wrong, such as "9/3". Both strings must parse as integers, or
        // parseInt throws NumberFormatException and the bind fails.
        holder.correctWrong.setText(items.get(position).getCorrect()+"/"+tempWrong);


    }



    @Override
    public SectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.sectionwise_row, null);
        return new SectionViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The fields are filled once when the holder is created, and they require sectionwise_row to
     * contain all four ids.
     */
    public class SectionViewHolder extends RecyclerView.ViewHolder {
        TextView sectionName;
        TextView attemptTotal;
        TextView correctWrong;
        TextView score;


        public SectionViewHolder(View itemView) {
            super(itemView);

            sectionName = (TextView) itemView.findViewById(R.id.section_name);
            attemptTotal = (TextView) itemView.findViewById(R.id.attempt_total);
            correctWrong = (TextView) itemView.findViewById(R.id.correct_wrong);
            score = (TextView) itemView.findViewById(R.id.score);

        }

    }
}

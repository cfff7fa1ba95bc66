/*
 * Lists UserProfile entries as test rows in a RecyclerView, with a brief or full row layout chosen
 * by mode. Binding sets each row's name, time and question count, and it picks a button label from
 * the entry's taken id and, when needed, from a count of matching resume_test rows for the current
 * user. Each row can expand a panel that lists the entry's weak topics, parsed from a JSON array.
 * Button clicks and panel toggles go to the one RemedialClickListener set through
 * setOnItemClickListener, which receives the adapter position at click time.
 */
package com.symeVex.android.lspPrep.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.database.ClassroomDatabase;
import com.symeVex.android.lspPrep.model.UserProfile;
import com.symeVex.android.lspPrep.utils.CommonUtil;
import com.symeVex.android.lspPrep.utils.SharedPrefs;

import java.util.List;

import org.json.JSONArray;

public class RemedialAdapter  extends RecyclerView.Adapter<RemedialAdapter.RemedialViewHolder>  {

    /**
     * Held by reference; positions passed to the listener index into this list.
     */
    private List<UserProfile> items;
    Context context;
    /**
     * Mode 1 selects remedial_brief_row and any other value selects remedial_fragment_row; both
     * layouts must contain every id that RemedialViewHolder looks up.
     */
    int mode;
    /**
     * Used while binding to count resume_test rows, so binding a row can run a database query.
     */
    ClassroomDatabase db;
    /**
     * Reassigned for each topic row inflated, so it only holds the latest one.
     */
    private View weakTopicView;
    private RemedialClickListener clickListener;
    public RemedialAdapter(Context context,List<UserProfile> myDataset, int mode ) {
        this.mode = mode;
        db = CommonUtil.getDatabase(context);
        this.context=context;
        items =myDataset;
    }


    @Override
    public RemedialViewHolder onCreateViewHolder(ViewGroup parent,
                                                  int viewType) {


         View v =null;
        if(mode==1) {
             v = LayoutInflater.from(context).inflate(R.layout.remedial_brief_row, parent, false);
        }
        else {
              v = LayoutInflater.from(context).inflate(R.layout.remedial_fragment_row, parent, false);
        }

        return new RemedialViewHolder(v);


    }

    class RemedialViewHolder extends RecyclerView.ViewHolder {
        TextView testName;
        TextView testTimeQues;
        TextView weakTopics;
        Button takeTestButton;
        LinearLayout weakTopicsRow;
        RelativeLayout cardView;




        RemedialViewHolder(View view) {
            super(view);
            testName = (TextView)view.findViewById(R.id.test_name);
            testTimeQues = (TextView)view.findViewById(R.id.test_time_ques);
            weakTopics = (TextView)view.findViewById(R.id.weak_topics);
            takeTestButton = (Button)view.findViewById(R.id.take_test);
            weakTopicsRow = (LinearLayout) view.findViewById(R.id.weak_topics_row);
            cardView =  (RelativeLayout)view.findViewById(R.id.rl2);



            // Listeners are attached once per holder and look up the row through getAdapterPosition() when clicked,
            // so they follow recycling.
            takeTestButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(clickListener!=null)
                        clickListener.onTestClick(view,getAdapterPosition());
                }
            });

            weakTopics.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"weakTopicsRow","topics="+items.get(getAdapterPosition()).getWeakTopics()+" cardView2.isShown()="+cardView.isShown());

                    // The panel's visibility serves as its open or closed state: a hidden panel is
                    // filled and shown, and a visible one is emptied and hidden.
                    if(!cardView.isShown()) {
                        cardView.setVisibility(View.VISIBLE);
                        // The topics must form a JSON array; for example ["Loops","Arrays"] adds
                        // rows "1) Loops" and "2) Arrays". A parse failure is caught and printed,
                        // and the panel stays visible with only the rows added before the failure.
                        String topics = items.get(getAdapterPosition()).getWeakTopics();
                        try {
                            JSONArray tArray = new JSONArray(topics);
                            for (int t = 0; t < tArray.length(); t++) {

                                // The cast requires the adapter to be built with an Activity
                                // context. Each topic row is inflated without a parent and then
                                // added to weakTopicsRow.
                                weakTopicView = ((Activity) context).getLayoutInflater().inflate(R.layout.remedial_weak_topics_row, null);
                                TextView weakTopicName = (TextView) weakTopicView.findViewById(R.id.weak_topic_name);
                                weakTopicName.setText((t + 1) + ") " + tArray.get(t).toString());
                                weakTopicsRow.addView(weakTopicView);


                            }


                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                    else {
                        // The rows are removed before hiding so that the next opening does not
                        // append a second copy of the topics.
                        weakTopicsRow.removeAllViews();
                        cardView.setVisibility(View.GONE);
                    }

                    // The listener is told after the local toggle, for both opening and closing.
                    if(clickListener!=null)
                        clickListener.onWeakTopicsToggle(view,getAdapterPosition());
                }
            });
        }


    }


    @Override
    public void onBindViewHolder(final RemedialViewHolder holder, final int position) {

        UserProfile entry = items.get(position);
        holder.testName.setText(entry.getTestName());
        // A zero time or a zero question count hides the line; for example, time 0 with 20
        // questions shows nothing.
        if(entry.getTotalTime()==0||entry.getTotalQuestions()==0)
            holder.testTimeQues.setVisibility(View.GONE);
        else{
            holder.testTimeQues.setVisibility(View.VISIBLE);
            holder.testTimeQues.setText("Time: "+CommonUtil.formatDurationMinutes(""+entry.getTotalTime())+" | Ques: "+entry.getTotalQuestions());
        }
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"RFA","ttaken="+entry.getTtakenId()+" test_id="+entry.getTestId());

        // A taken id other than "" or "0" marks the test as taken, so the button offers Analysis
        // and no database count is made.
        if(!entry.getTtakenId().equalsIgnoreCase("") && !entry.getTtakenId().equalsIgnoreCase("0")) {
            holder.takeTestButton.setText("Analysis");
        }
        else {
            // Without a taken id, a non-empty test id is counted in resume_test for the user id
            // from shared preferences, and one or more rows gives Resume. LIKE treats any % or _
            // in the id as a wildcard.
            if(!entry.getTestId().equalsIgnoreCase("")) {

                int resumeCheck = db.countRows("resume_test","test_id like '"+escapeSql(entry.getTestId())+"' AND user_id = '"+escapeSql(SharedPrefs.getString(context,"user_id"))+"'");
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"RFA","resumeCheck="+resumeCheck);
               if(resumeCheck>0) {
                    holder.takeTestButton.setText("Resume");
                }
                else {
                    holder.takeTestButton.setText("Take Test");
                }

            }
            else {
                holder.takeTestButton.setText("Take Test");
            }
        }


        // Hides the link when there are no weak topics and shows it otherwise.
        if(entry.getWeakTopics().equalsIgnoreCase("")) {
            holder.weakTopics.setVisibility(View.GONE);
        }
        else {
            holder.weakTopics.setVisibility(View.VISIBLE);
        }
        // A recycled holder may still carry an open panel from another row, so every bind empties
        // and hides it.
        holder.weakTopicsRow.removeAllViews();
        holder.cardView.setVisibility(View.GONE);



        CommonUtil.applyTypeface(context,holder.testName, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI,1);
        CommonUtil.applyTypeface(context,holder.testTimeQues, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI,0);
        CommonUtil.applyTypeface(context,holder.weakTopics, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI,0);
        CommonUtil.applyTypeface(context,holder.takeTestButton, CommonUtil.WidgetType.BUTTON, CommonUtil.FontType.CALIBRI,0);


    }

    // Doubles single quotes so the value stays inside its SQL string literal
    private static String escapeSql(String value) {
        // String.valueOf turns a null into the text "null" instead of throwing.
        return String.valueOf(value).replace("'", "''");
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * onTestClick fires from the take-test button, and onWeakTopicsToggle fires after the weak
     * topics panel opens or closes.
     */
    public interface RemedialClickListener {
         void onTestClick(View v, int position);
         void onWeakTopicsToggle(View v, int position);
    }

    public void setOnItemClickListener(RemedialClickListener clickListener) {
        this.clickListener = clickListener;
    }



}

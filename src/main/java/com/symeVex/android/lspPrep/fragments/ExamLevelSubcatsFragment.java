/*
 * Loads a list of items for one category, sub-category and exam level from the server and shows
 * them in a RecyclerView; tapping a row opens the Tests activity for that item. loadProducts
 * stores the four IDs, posts them with a PostRequestTask that reports back to this fragment, and
 * onResponse hands TEST_LIST replies to parseProducts, which refills the shared products list and
 * builds a new adapter over it. The products list and the stored IDs are shared state: onItemClick
 * reads both, and a tap on the network icon repeats loadProducts with the IDs from the last call.
 */
package com.symeVex.android.lspPrep.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.symeVex.android.lspPrep.R;
import com.symeVex.android.lspPrep.TCYClassrooms;
import com.symeVex.android.lspPrep.adapter.ExamLevelAdapter;
import com.symeVex.android.lspPrep.classes.Tests;
import com.symeVex.android.lspPrep.customViews.DividerDecoration;
import com.symeVex.android.lspPrep.callbacks.ResponseListener;
import com.symeVex.android.lspPrep.model.Item;
import com.symeVex.android.lspPrep.network.NetworkChecker;
import com.symeVex.android.lspPrep.network.PostRequestTask;
import com.symeVex.android.lspPrep.utils.CommonUtil;
import com.symeVex.android.lspPrep.utils.SharedPrefs;

import okhttp3.FormBody;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamLevelSubcatsFragment extends Fragment implements ResponseListener,
        ExamLevelAdapter.OnItemClickListener, View.OnClickListener
{
    ExamLevelAdapter adapter;
    List<Item> products = new ArrayList<>();
    View rootView;
    RecyclerView recyclerView;
    RelativeLayout parentLayout;
    TextView emptyText;
    String mainCatName, categoryId, subCatId, examLevelId;
    ImageView networkIcon;

    public ExamLevelSubcatsFragment()
    {

    }

    /**
     * Expects a JSON object with an int "success"; 0 shows its "message" in the empty text,
     * otherwise every entry of "product_list" must have name, id, total_attempted and total_tests.
     * A missing or mistyped key raises JSONException, which sends a crash report with the raw
     * response.
     */
    private void parseProducts(String response, CommonUtil.RequestType requestType)
    {
        try
        {
            JSONObject respObj = new JSONObject(response);
            if (respObj.getInt("success") == 0)
            {
                emptyText.setText(respObj.getString("message"));
                emptyText.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                parentLayout.setVisibility(View.VISIBLE);
                return;
            }
            products.clear();
            emptyText.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

            JSONArray productArray = respObj.getJSONArray("product_list");

            for (int i = 0; i < productArray.length(); i++)
            {
                JSONObject productObject = productArray.getJSONObject(i);
                Item product = new Item();
                product.setName(productObject.getString("name"));
                product.setId(productObject.getString("id"));
                product.setTotalAttempted(productObject.getInt("total_attempted"));
                product.setTotalTests(productObject.getInt("total_tests"));
                products.add(product);
            }

            try
            {
                // A fresh adapter is built on each successful parse, over the same products list
                // that onItemClick indexes, so row positions and list indexes match.
                adapter = new ExamLevelAdapter(getActivity(), products);
                recyclerView.setVisibility(View.VISIBLE);
                // The divider is added only when the RecyclerView has none yet, so a reload keeps
                // the single decoration already on it.
                if (recyclerView.getItemDecorationCount() == 0)
                    recyclerView.addItemDecoration(new DividerDecoration(ContextCompat.getDrawable(getActivity(),
                            R.drawable.line_horizontal), false, false));
                adapter.setOnItemClickListener(ExamLevelSubcatsFragment.this);
                recyclerView.setAdapter(adapter);
                // The layout manager is replaced on every reload as well, so scroll position is
                // not kept between loads.
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            } catch (Exception e)
            {
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "exam_level=", e.toString());
            }
        } catch (JSONException e)
        {
            CommonUtil.sendCrashReportSimple(getActivity(), requestType, response, e);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {

        // attachToRoot is false because the fragment machinery attaches the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.subcat_inner_view, container,
                false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.exam_level);
        // The recycler stays hidden and the list empty until a load succeeds, so a recreated view
        // never shows rows without a matching adapter.
        products.clear();
        recyclerView.setVisibility(View.GONE);
        parentLayout = (RelativeLayout) rootView.findViewById(R.id.parent);
        emptyText = (TextView) rootView.findViewById(R.id.no_item);
        networkIcon = (ImageView) rootView.findViewById(R.id.no_network);
        networkIcon.setOnClickListener(this);
        return rootView;
    }

    /**
     * Can run before onCreateView, which is why each view is null-checked here. The IDs are stored
     * before the request so the network-icon retry and onItemClick can reuse them.
     */
    public void loadProducts(Context context, String sub_cat_id, String main_cat_name, String category_id, String exam_level_id)
    {
        // A null context returns at once, without storing the IDs.
        if (context == null)
            return;
        try
        {
            mainCatName = main_cat_name;
            categoryId = category_id;
            subCatId = sub_cat_id;
            examLevelId = exam_level_id;
            FormBody.Builder requestParams = new FormBody.Builder();
            // The user ID is read from shared preferences.
            requestParams.add("user_id", SharedPrefs.getString(context, "user_id"));
            requestParams.add("category_id", category_id);
            requestParams.add("exam_level_id", exam_level_id);
            requestParams.add("sub_cat_id",sub_cat_id);
            // The request always sends "false" for ischallenge, while onItemClick forwards the
            // host activity's own ischallenge extra.
            requestParams.add("ischallenge","false");
            if(NetworkChecker.getInstance(context).isNetworkAvailable())
            {
                PostRequestTask postRequestTask = new PostRequestTask(context, CommonUtil
                        .getDomain1Url(context) + "/app/exam_prep_app_upgraded/exam_prep.php/exam_level_products",
                        requestParams, CommonUtil.RequestType.TEST_LIST, this);
                // All three views are hidden while loading; onResponse or parseProducts decides
                // which one to show.
                if (recyclerView != null)
                    recyclerView.setVisibility(View.GONE);
                if (networkIcon != null)
                    networkIcon.setVisibility(View.GONE);
                if (emptyText != null)
                    emptyText.setVisibility(View.GONE);
                // The dialog is given the task and is hidden again at the start of onResponse.
                CommonUtil.showLoadingDialog(getActivity(), postRequestTask, "Loading..", false, false);
                postRequestTask.execute();
            }
            else if(products.size()>0)
                CommonUtil.showNoInternetSnackbarNoRetry(parentLayout);
            else
            {
                // Offline with no items loaded: only the network icon shows, and tapping it
                // retries. When items are already loaded, the offline branch above only shows a
                // snackbar and keeps the list.
                CommonUtil.hideLoadingDialog();
                if (recyclerView != null)
                    recyclerView.setVisibility(View.GONE);

                if (emptyText != null)
                    emptyText.setVisibility(View.GONE);
                if (networkIcon != null)
                    networkIcon.setVisibility(View.VISIBLE);
            }
        }
        catch(Exception e)
        {
            try
            {
                // Any exception while building or starting the request shows an alert whose button
                // finishes the host activity.
                CommonUtil.showAlertDialog(context, "", "Something went wrong. Please try later", new View
                        .OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        CommonUtil.dismissAlertDialog();

                        Activity activity;
                        // Objects.requireNonNull is only available from API 19, so older versions
                        // use an explicit null check and return if the fragment is detached.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                        {
                            activity = Objects.requireNonNull(getActivity());
                        } else
                        {
                            if (getActivity() == null)
                                return;
                            activity = getActivity();
                        }

                        activity.finish();
                    }
                }, 1);
            }
            catch (Exception e1)
            {
                e1.printStackTrace();
            }
        }
    }

    /**
     * The position indexes the products list directly. For example, position 2 opens the third
     * parsed item with its name and id.
     */
    @Override
    public void onItemClick(View view, int position)
    {
        Intent intent = new Intent(getActivity(), Tests.class);
        intent.putExtra("test_name", products.get(position).getName());
        intent.putExtra("product_id", products.get(position).getId());
        // Requires the host activity's intent to carry an extras bundle; the ischallenge value is
        // copied from it.
        intent.putExtra("ischallenge", getActivity().getIntent().getExtras().getBoolean("ischallenge"));

        // These four extras come from the last loadProducts call.
        intent.putExtra("category_id", categoryId);
        intent.putExtra("main_cat_name", mainCatName);
        intent.putExtra("exam_level_id", examLevelId);
        intent.putExtra("sub_cat_id", subCatId);

        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in,
                R.anim.slide_out);
    }

    /**
     * An empty response string is treated as a failure and shows a generic error in place of the
     * list.
     */
    @Override
    public void onResponse(String response, CommonUtil.RequestType type, boolean isNetworkOff) {
        CommonUtil.hideLoadingDialog();
        if (response.isEmpty()) {
            parentLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            emptyText.setText("Something went wrong. Please try later");
            emptyText.setVisibility(View.VISIBLE);
            return;
        }
        // Only TEST_LIST replies are parsed; other request types are ignored.
        switch (type) {
            case TEST_LIST:
                parseProducts(response, type);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        TCYClassrooms.getInstance().logItemEvent("Exam Level Subcats Fragment");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Retries with the IDs stored by the last loadProducts call.
        if(id==networkIcon.getId())
        {
            loadProducts(getActivity(), subCatId, mainCatName, categoryId, examLevelId);
        }
    }
}

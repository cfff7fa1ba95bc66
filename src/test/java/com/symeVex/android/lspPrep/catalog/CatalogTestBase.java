/*
 * Shared setup and helpers for the catalogue tests, built on AppTestBase. Before each test it
 * mounts external storage with registered space figures for the download paths. It also clears the
 * static adapter state that would otherwise carry over between tests in the same process. Small
 * helpers reach the local ClassroomDatabase, count stored test_json rows, tap a child view and
 * take the next started intent.
 */
package com.symeVex.android.lspPrep.catalog;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.symeVex.android.lspPrep.AppTestBase;
import com.symeVex.android.lspPrep.adapter.SearchTestAdapter;
import com.symeVex.android.lspPrep.adapter.TestListAdapter2;
import com.symeVex.android.lspPrep.classes.Tests;
import com.symeVex.android.lspPrep.database.ClassroomDatabase;
import com.symeVex.android.lspPrep.utils.CommonUtil;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** Helpers of the test-catalogue tests: rows of a list laid out at full height, taps, the local database. */
abstract class CatalogTestBase extends AppTestBase {

    /**
     * searchFor and openTests wait for these static lists to fill, so they must start empty here
     * or those waits could pass on stale data.
     */
    @Before
    public void resetCatalogState() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers the same count, 1000000, as total, free and available blocks for the external
        // storage directory.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 1000000, 1000000);
        SearchTestAdapter.isDownloading = false;
        SearchTestAdapter.testList = null;
        TestListAdapter2.items.clear();
    }

    static ClassroomDatabase db() {
        return ClassroomDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * A null where counts every row of test_json.
     */
    static int stored(String where) {
        return db().countRows("test_json", where);
    }

    static void tap(View parent, int id) {
        parent.findViewById(id).performClick();
    }

    /**
     * Each call removes one intent from the shadow's queue, so calls must follow the order of the
     * taps that started them.
     */
    static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The tests of a product, opened as the products tab opens them. */
    Tests openTests(String productId) throws Exception {
        // The extras match those the products tab sends for the Banking prelims product.
        Intent intent = new Intent(app, Tests.class).putExtra("test_name", "Prelims Mock Tests")
                .putExtra("product_id", productId).putExtra("ischallenge", false).putExtra("category_id", "1")
                .putExtra("main_cat_name", "Banking").putExtra("exam_level_id", "11").putExtra("sub_cat_id", "111");
        Tests tests = Robolectric.buildActivity(Tests.class, intent).setup().get();
        // Returns only after the adapter's static items list has rows, which resetCatalogState
        // cleared beforehand.
        waitUntil(() -> TestListAdapter2.items.size() > 0);
        return tests;
    }

    String filesDir() {
        return CommonUtil.getExternalFilesDirPath(app);
    }
}

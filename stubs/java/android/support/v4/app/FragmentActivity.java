package android.support.v4.app;

/**
 * Stand-in for the support library's FragmentActivity, which Glide 3 tests for with instanceof;
 * the app uses AndroidX, so no activity is ever one.
 */
public class FragmentActivity extends android.app.Activity {
}

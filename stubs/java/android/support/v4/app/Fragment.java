package android.support.v4.app;

/**
 * Stand-in for the support library's Fragment, which Glide 3 names in its overloads; the app
 * uses AndroidX, so no instance of it is ever made.
 */
public class Fragment {
}

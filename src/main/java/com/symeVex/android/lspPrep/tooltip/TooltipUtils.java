/*
 * Shows a tooltip as a dark text popup dropped below an anchor view: make builds the popup from a
 * builder, and Tooltip.show posts it after the show delay and, when set, a timed close. Two static
 * lists shared by every tooltip track what is still waiting to show and what is on screen, so
 * removeAll can cancel the waiting ones and dismiss the shown ones. A dismiss from any cause takes
 * the popup out of the shown list through its dismiss listener.
 */
package com.symeVex.android.lspPrep.tooltip;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A small tooltip: the text in a popup below its anchor, closed after the close policy's time,
 * by a touch, or by removeAll.
 */
public class TooltipUtils {
    /**
     * Popups now on screen; an entry is added when a popup shows and removed in its dismiss
     * listener.
     */
    private static final List<PopupWindow> shown = new ArrayList<>();
    /**
     * Handlers whose show is still waiting; each one leaves this list when its delayed show runs.
     */
    private static final List<Handler> pending = new ArrayList<>();

    public enum Gravity { BOTTOM }

    public static class AnimationSettings {
        public static final AnimationSettings DEFAULT = new AnimationSettings();
    }

    public static class ClosePolicy {
        /**
         * Default false for both, so a policy that is never set leaves the popup closing only by
         * the timer or removeAll.
         */
        boolean inside, outside;

        public ClosePolicy insidePolicy(boolean close, boolean consume) {
            inside = close;
            return this;
        }

        public ClosePolicy outsidePolicy(boolean close, boolean consume) {
            outside = close;
            return this;
        }
    }

    public static class TooltipBuilder {
        /**
         * Stored by the constructor only; showing and closing never read it.
         */
        final int id;
        View anchor;
        ClosePolicy closePolicy = new ClosePolicy();
        /**
         * Both in milliseconds; a zero showDelay posts the show at once, and a zero closeAfter
         * leaves the popup up until it is touched or removed.
         */
        long closeAfter, showDelay;
        String text;
        int styleId;

        public TooltipBuilder(int id) { this.id = id; }
        public TooltipBuilder anchor(View view, Gravity gravity) { anchor = view; return this; }
        public TooltipBuilder closePolicy(ClosePolicy policy, long millis) { closePolicy = policy; closeAfter = millis; return this; }
        public TooltipBuilder activateDelay(long millis) { return this; }
        public TooltipBuilder showDelay(long millis) { showDelay = millis; return this; }
        public TooltipBuilder text(String text) { this.text = text; return this; }
        public TooltipBuilder withStyleId(int styleId) { this.styleId = styleId; return this; }
        public TooltipBuilder withArrow(boolean arrow) { return this; }
        public TooltipBuilder withOverlay(boolean overlay) { return this; }
        public TooltipBuilder floatingAnimation(AnimationSettings settings) { return this; }
        public TooltipBuilder build() { return this; }
    }

    public static class Tooltip {
        final PopupWindow popup;
        final TooltipBuilder builder;

        Tooltip(PopupWindow popup, TooltipBuilder builder) {
            this.popup = popup;
            this.builder = builder;
        }

        /**
         * Posts rather than shows directly, so the popup appears on a later pass of the calling
         * thread's looper after showDelay.
         */
        public void show() {
            // Must be created on a thread with a looper, normally the main thread, since new
            // Handler() binds to the current thread's looper.
            final Handler handler = new Handler();
            pending.add(handler);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Leaves pending first, so removeAll no longer cancels this show once it has
                    // started running.
                    pending.remove(handler);
                    // An anchor that is detached or not yet attached has no window token, and
                    // showing against it would fail, so the tooltip is quietly skipped.
                    if (builder.anchor.getWindowToken() == null) return;
                    popup.showAsDropDown(builder.anchor);
                    shown.add(popup);
                    if (builder.closeAfter > 0) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                popup.dismiss();
                            }
                        }, builder.closeAfter);
                    }
                }
            }, builder.showDelay);
        }
    }

    /**
     * Builds the popup but shows nothing; the caller must call show on the returned Tooltip.
     */
    public static Tooltip make(Context context, final TooltipBuilder builder) {
        TextView textView = new TextView(context);
        textView.setText(builder.text);
        // A styleId of 0 means no style, keeping the TextView's default look.
        if (builder.styleId != 0) textView.setTextAppearance(context, builder.styleId);
        textView.setBackgroundColor(Color.DKGRAY);
        // setPadding takes pixels, so 16 is a fixed pixel gap, not scaled for screen density.
        textView.setPadding(16, 16, 16, 16);
        final PopupWindow popup = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // With outside set, a touch outside the popup dismisses it.
        popup.setOutsideTouchable(builder.closePolicy.outside);
        if (builder.closePolicy.inside) {
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                }
            });
        }
        // Keeps the shown list in step with the screen for every way a popup can close: touch,
        // timer or removeAll.
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                shown.remove(popup);
            }
        });
        return new Tooltip(popup, builder);
    }

    public static void removeAll(Activity activity) {
        // Passing null removes every callback and message on each handler, so no waiting show will
        // run afterwards.
        for (Handler handler : pending) handler.removeCallbacksAndMessages(null);
        pending.clear();
        // Iterates over a copy because each dismiss runs the listener that removes the popup from
        // shown, which would break iteration over the list itself.
        for (PopupWindow popup : new ArrayList<>(shown)) popup.dismiss();
    }
}

// Stand-in for Sneaker (com.irozon:sneaker): not the real library; only the members the app calls.
// Shows a custom view at the top of the activity's content (or of the given ViewGroup) and removes it after 3 s.
package com.irozon.sneaker;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class Sneaker {
    private static final long DURATION_MS = 3000;
    private final ViewGroup target;

    private Sneaker(ViewGroup target) {
        this.target = target;
    }

    public static Sneaker with(Activity activity) {
        return new Sneaker((ViewGroup) activity.findViewById(android.R.id.content));
    }

    public static Sneaker with(androidx.fragment.app.Fragment fragment) {
        return with(fragment.requireActivity());
    }

    public static Sneaker with(ViewGroup viewGroup) {
        return new Sneaker(viewGroup);
    }

    /** The group the sneaker view is added to; callers inflate against it. */
    public ViewGroup getView() {
        return target;
    }

    public Sneaker sneakCustom(final View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) lp).gravity = Gravity.TOP;
        } else if (lp == null && target instanceof FrameLayout) {
            lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
        }
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
        if (lp != null) target.addView(view, lp); else target.addView(view);
        view.bringToFront();
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (view.getParent() == target) target.removeView(view);
        }, DURATION_MS);
        return this;
    }
}

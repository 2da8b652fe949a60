// Stand-in for androidx.core:core-ktx (View extensions), which no registry here serves.
// RecyclerView's pooling container walks a view's ancestors and subtree through it.
package androidx.core.view;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.ArrayList;

import kotlin.sequences.Sequence;

public final class ViewKt {

    private ViewKt() {
    }

    /** The parents of the view, nearest first. */
    public static Sequence<ViewParent> getAncestors(View view) {
        final ArrayList<ViewParent> ancestors = new ArrayList<>();
        for (ViewParent parent = view.getParent(); parent != null; parent = parent.getParent()) {
            ancestors.add(parent);
        }
        return () -> ancestors.iterator();
    }

    /** The view and all views below it, depth first. */
    public static Sequence<View> getAllViews(View view) {
        final ArrayList<View> views = new ArrayList<>();
        addAll(view, views);
        return () -> views.iterator();
    }

    private static void addAll(View view, ArrayList<View> views) {
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                addAll(((ViewGroup) view).getChildAt(i), views);
            }
        }
    }
}

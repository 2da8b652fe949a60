// Stand-in for androidx.core:core-ktx (ViewGroup extensions), which no registry here serves.
// RecyclerView's pooling container walks the children of a view group through it.
package androidx.core.view;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import kotlin.sequences.Sequence;

public final class ViewGroupKt {

    private ViewGroupKt() {
    }

    /** The direct children of the group, in drawing order. */
    public static Sequence<View> getChildren(ViewGroup group) {
        final ArrayList<View> children = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            children.add(group.getChildAt(i));
        }
        return () -> children.iterator();
    }
}

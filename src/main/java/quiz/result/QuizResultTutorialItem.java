/*
 * A non-selectable FlexibleAdapter row that shows one of two hints in the quiz result list, chosen
 * by its kind. Kind 2 pairs a list-add icon with a long-press hint, and any other kind pairs a
 * details icon with a tap hint. createViewHolder builds the holder, which looks up the icon and
 * text views once, and bindViewHolder fills them in. The label is never displayed; it only takes
 * part in equality.
 */
package quiz.result;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrevio.android.jasensei.R;

import java.io.Serializable;
import java.util.List;


import androidx.appcompat.content.res.AppCompatResources;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

public class QuizResultTutorialItem extends AbstractFlexibleItem implements Serializable {

	public final String label;
	public final int kind;

	public QuizResultTutorialItem(final String label, final int kind) {
		this.label = label;
		this.kind = kind;
		setSelectable(false);
	}

	@Override
	public QuizResultTutorialViewHolder createViewHolder(final View v, final FlexibleAdapter adapter) {
		return new QuizResultTutorialViewHolder(v, adapter);
	}

	public int getKind() {
		return kind;
	}

	@Override
	public int getLayoutRes() {
		return R.layout.fragment_quiz_result_tutorial;
	}

	@Override
	public boolean equals(final Object o) {
        // Items match on both label and kind, while hashCode uses the label alone, which still
        // gives equal items equal hashes. label must be non-null, since both methods call into it.
        return o instanceof QuizResultTutorialItem && label.equals(((QuizResultTutorialItem) o).label) && ((QuizResultTutorialItem) o).kind == kind;
    }

	@Override
	public int hashCode() {
        return label.hashCode();
	}

	@Override
	public void bindViewHolder(final FlexibleAdapter ia, final RecyclerView.ViewHolder vh, final int position, final List list) {
		bindContent(ia, (QuizResultTutorialViewHolder) vh, position, list);
	}

	public void bindContent(final FlexibleAdapter ia, final QuizResultTutorialViewHolder vh, final int position, final List list) {
		final Context ctx = vh.itemView.getContext();
		// Kind 2 explains long-press to add to a list, others explain tap for details
		if (kind == 2) {
			QuizResultTutorialViewHolder.getIconView(vh).setImageDrawable(AppCompatResources.getDrawable(ctx, R.drawable.ic_list_add_plus));
			QuizResultTutorialViewHolder.getTextView(vh).setText(R.string.quiz_result_tutorial_long_press_to_list);
		} else {
			QuizResultTutorialViewHolder.getIconView(vh).setImageDrawable(AppCompatResources.getDrawable(ctx, R.drawable.ic_detail_more_info_view));
			QuizResultTutorialViewHolder.getTextView(vh).setText(R.string.quiz_result_tutorial_tap_to_open_details);
		}
	}

	public static class QuizResultTutorialViewHolder extends FlexibleViewHolder {

		public final ImageView iconView;
		public final TextView textView;

		/**
		 * The views are looked up once here so each bind can reuse them. Both ids must exist in
		 * the item layout, or findViewById leaves the fields null.
		 */
		public QuizResultTutorialViewHolder(final View view, final FlexibleAdapter ia) {
			super(view, ia);
			this.iconView = view.findViewById(R.id.quiz_result_tutorial_icon);
			this.textView = view.findViewById(R.id.quiz_result_tutorial_text);
		}

		public static ImageView getIconView(final QuizResultTutorialViewHolder vh) {
			return vh.iconView;
		}

		public static TextView getTextView(final QuizResultTutorialViewHolder vh) {
			return vh.textView;
		}

	}

}

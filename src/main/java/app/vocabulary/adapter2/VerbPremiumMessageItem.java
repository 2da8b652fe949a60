/*
 * Shows one fixed message row whose text is a string resource filled with the length of the array
 * returned by SortDialogFragment.values(). The item holds no verb data, and rows are matched by
 * key alone. The header link is the category field, which setHeader and setCategory both write.
 */
package app.vocabulary.adapter2;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrevio.android.jasensei.R;

import java.io.Serializable;
import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.flexibleadapter.items.ISectionable;
import eu.davidea.viewholders.FlexibleViewHolder;

import app.callbacks.AdapterCallback;
import verbs.SortDialogFragment;

/**
 * Section row that shows only a message about premium verb forms; it holds no verb data, just a
 * key and its VocabularyHeaderItem header.
 */
public class VerbPremiumMessageItem extends AbstractFlexibleItem implements ISectionable, Serializable {
    /**
     * Sole input to equals and hashCode; it must be non-null, and equal keys make two items the
     * same row.
     */
    public String key;
    /**
     * Returned by isEnabled; nothing in this class changes it.
     */
    public boolean enabled = true;
    public VocabularyHeaderItem category;

    public static class VerbPremiumMessageViewHolder extends FlexibleViewHolder {

        public TextView messageText;

        /**
         * The single message view is found once here and reused on each bind.
         */
        public VerbPremiumMessageViewHolder(@NonNull View itemView, AdapterCallback callback) {
            super(itemView, callback);
            //ui
            messageText = itemView.findViewById(R.id.verb_premium_message);
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
        }
    }


    public VerbPremiumMessageItem(String key, VocabularyHeaderItem category) {
        this.key = key;
        this.category = category;
    }

    @NonNull
    @Override
    public VerbPremiumMessageViewHolder createViewHolder(@NonNull View itemView, FlexibleAdapter adapter) {
        // Requires the adapter to implement AdapterCallback, or the cast throws
        // ClassCastException.
        return new VerbPremiumMessageItem.VerbPremiumMessageViewHolder(itemView, (AdapterCallback) adapter);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_vocabulary_learning_detailed_verb_premium_message;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj instanceof VerbPremiumMessageItem) {
            VerbPremiumMessageItem compObj = (VerbPremiumMessageItem) obj;
            return key.equals(compObj.key);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, @NonNull RecyclerView.ViewHolder vh, int position, @NonNull List payloads) {
        // Requires a holder made by createViewHolder; any other holder type fails the cast.
        bindData(adapter, (VerbPremiumMessageItem.VerbPremiumMessageViewHolder) vh, position, payloads);
    }

    public void bindData(FlexibleAdapter adapter, VerbPremiumMessageViewHolder holder, int position, @NonNull List payloads) {
        Context context = holder.itemView.getContext();

        // The count is read on every bind, so the message tracks the current array length; for
        // example, 12 entries put 12 into the resource's format argument.
        String message = context.getString(R.string.verbs_forms_for_premium_message, SortDialogFragment.values().length);

        holder.messageText.setText(message);
    }

    @Override
    public VocabularyHeaderItem getHeader() {
        return this.category;
    }

    /**
     * Only VocabularyHeaderItem headers are accepted; any other IHeader type makes this cast throw.
     */
    @Override
    public void setHeader(IHeader header) {
        setCategory((VocabularyHeaderItem) header);
    }

    /**
     * The only writer of the header field besides the constructor; setHeader routes through here.
     */
    public void setCategory(VocabularyHeaderItem category) {
        this.category = category;
    }

}

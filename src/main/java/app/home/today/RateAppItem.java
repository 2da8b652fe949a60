/*
 * Shows a non-selectable rating prompt with three buttons and routes each tap to its own optional
 * callback. The adapter inflates the layout, createViewHolder finds the contact, Google Play and
 * later buttons, and bindViewHolder casts the holder and calls bind, which wires each button to
 * its handler. Each handler calls a notify method that invokes its listener only when that
 * listener is non-null. Equality and hashing use key alone.
 */
package app.home.today;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.dorrevio.android.jasensei.R;

import java.io.Serializable;
import java.util.List;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

public class RateAppItem extends AbstractFlexibleItem implements Serializable {
    public final String key;
    /**
     * All three listeners are transient, so Java serialization skips them and a deserialized item
     * holds null in each; the notify methods then do nothing.
     */
    public final transient GooglePlayListener googlePlayListener;
    public final transient ContactListener contactListener;
    public final transient LaterListener laterListener;

    public RateAppItem(
            String key,
            GooglePlayListener googlePlayListener,
            ContactListener contactListener,
            LaterListener laterListener
    ) {
        this.key = key;
        this.googlePlayListener = googlePlayListener;
        this.contactListener = contactListener;
        this.laterListener = laterListener;

        setSelectable(false);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_main_main_menu_today_rate_app_item;
    }

    @Override
    public RateAppViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new RateAppViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bind(adapter, (RateAppViewHolder) holder, position, payloads);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof RateAppItem)) {
            return false;
        }

        RateAppItem other = (RateAppItem) obj;

        // Only key is compared; two items with the same key but different listeners are equal, and
        // key must be non-null because it is dereferenced here and in hashCode.
        return key.equals(other.key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    public void bind(FlexibleAdapter adapter, RateAppViewHolder holder, int position, List payloads) {
        // Listeners are reassigned on every bind, replacing those from any item previously bound
        // to this recycled holder; each method reference captures this item.
        RateAppViewHolder.getGooglePlayButton(holder).setOnClickListener(this::onGooglePlayClick);
        RateAppViewHolder.getContactButton(holder).setOnClickListener(this::onContactClick);
        RateAppViewHolder.getLaterButton(holder).setOnClickListener(this::onLaterClick);
    }

    private void onGooglePlayClick(View v) {
        notifyGooglePlay();
    }

    private void onContactClick(View v) {
        notifyContact();
    }

    /**
     * Unlike the other two handlers it is public, so it can also be called directly; the View
     * argument is ignored.
     */
    public final void onLaterClick(View v) {
        notifyLater();
    }

    /**
     * Does nothing when no Google Play listener was supplied or the item was deserialized.
     */
    public final void notifyGooglePlay() {
        if (googlePlayListener != null) {
            googlePlayListener.onClick();
        }
    }

    public final void notifyContact() {
        if (contactListener != null) {
            contactListener.onClick();
        }
    }

    public final void notifyLater() {
        if (laterListener != null) {
            laterListener.onClick();
        }
    }

    public interface GooglePlayListener {
        void onClick();
    }

    public interface ContactListener {
        void onClick();
    }

    public interface LaterListener {
        void onClick();
    }

    public static class RateAppViewHolder extends FlexibleViewHolder {
        public final MaterialButton contactButton;
        public final MaterialButton googlePlayButton;
        public final MaterialButton laterButton;

        public RateAppViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);

            // Each lookup expects the layout to hold a MaterialButton with that id; the cast fails
            // otherwise.
            contactButton = (MaterialButton) view.findViewById(R.id.today_rate_app_contact_button);
            googlePlayButton = (MaterialButton) view.findViewById(R.id.today_rate_app_google_play_button);
            laterButton = (MaterialButton) view.findViewById(R.id.today_rate_app_later_button);
        }

        public static MaterialButton getGooglePlayButton(RateAppViewHolder holder) {
            return holder.googlePlayButton;
        }

        public static MaterialButton getContactButton(RateAppViewHolder holder) {
            return holder.contactButton;
        }

        public static MaterialButton getLaterButton(RateAppViewHolder holder) {
            return holder.laterButton;
        }
    }
}

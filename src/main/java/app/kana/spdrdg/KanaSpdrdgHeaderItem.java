/*
 * Section header for the kana spdrdg list, drawn as a disabled, non-selectable row. It keeps a
 * title, a subtitle, colour resource IDs and an image number. On a full bind it shows the
 * subtitle, applies the colours through the stored Context and loads a numbered WebP image from
 * the app assets, hiding the image view when that asset cannot be opened. Equality and hashing use
 * only the title, so two headers with the same title count as the same section.
 */
package app.kana.spdrdg;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.common.ItemAdapter;
import app.common.holders.BaseViewHolder;
import app.common.items.HeaderItemBase;
import androidx.core.content.ContextCompat;

import com.dorrevio.android.jasensei.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class KanaSpdrdgHeaderItem extends HeaderItemBase {

    public String title;
    public String subtitle;
    /**
     * Used as the file name prefix for the header image; the default 1 loads
     * img/kana_spdrdg/1b.webp.
     */
    public long imageNumber = 1;
    /**
     * Colour resource IDs, not colour values. They are resolved through ContextCompat at bind
     * time.
     */
    public int backgroundColor = R.color.ja_light_medium_grey;
    // Ajouter dans le constructeur ?
    public int textColor = R.color.ja_dark_blue;
    /**
     * Kept so that colours and assets can be resolved at bind time, where no Context is passed in.
     */
    public Context context;

    /**
     * Disabled and not selectable, so taps and selection pass the header by.
     */
    public KanaSpdrdgHeaderItem(String title, Context context) {
        this.title = title;
        this.context = context;
        setSelectable(false);
        setEnabled(false);
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setImageNumber(long imageNumber) {
        this.imageNumber = imageNumber;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_kana_spdrdg_list_row_header;
    }

    @Override
    @SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
    public boolean equals(Object o) {
        if (o instanceof KanaSpdrdgHeaderItem) {
            KanaSpdrdgHeaderItem headerItem = (KanaSpdrdgHeaderItem) o;
            // Matches hashCode, which hashes the same title, so equal headers share a hash; a null
            // title throws in both.
            return getTitle().equals(headerItem.getTitle());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return title.hashCode();
    }

    @Override
    public HeaderViewHolder createViewHolder(View v, ItemAdapter adapter) {
        return new HeaderViewHolder(v, adapter);
    }

    @Override
    public void bindViewHolder(ItemAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bindHeader(adapter, (HeaderViewHolder) holder, position, payloads);
    }

    public void bindHeader(ItemAdapter adapter, HeaderViewHolder headerViewHolder, int position, List payloads) {
            // Empty payloads mean a full bind. A partial update with payloads leaves text, colours
            // and image as they were.
            if (payloads.size() == 0) {
            // Textes
            headerViewHolder.titleView.setText(getSubtitle());
            // Couleurs
            headerViewHolder.backgroundLayout.setBackgroundColor(ContextCompat.getColor(context, backgroundColor));
            headerViewHolder.titleView.setTextColor(ContextCompat.getColor(context, textColor));
            // Image

                try {
                    // imageNumber 4 gives the asset path img/kana_spdrdg/4b.webp.
                    String imageName = this.imageNumber + "b";
                    InputStream ims = context.getAssets().open("img/kana_spdrdg/" + imageName + ".webp");
                    // The inner finally closes the stream whether decoding succeeds or not; a
                    // failure to open goes straight to the catch.
                    try {
                        Drawable drawable = Drawable.createFromStream(ims, null);
                        headerViewHolder.sectionImageView.setImageDrawable(drawable);
                        headerViewHolder.sectionImageView.setVisibility(View.VISIBLE);
                    } finally {
                        if (ims != null) {
                            ims.close();
                        }
                    }
                } catch (IOException ex) {
                    // Masquer si l'image n'existe pas
                    headerViewHolder.sectionImageView.setVisibility(View.GONE);
                    Log.e("ImageLoading", "Error loading image", ex);
                }
            }
        // Runs on every bind, including partial ones with payloads.
        adapter.getSectionItems(this);
    }

    public static class HeaderViewHolder extends BaseViewHolder {

        public TextView titleView;
        public ConstraintLayout backgroundLayout;
        public ImageView sectionImageView;

        public HeaderViewHolder(View view, ItemAdapter adapter) {
            super(view, adapter, true);
            // The title view ID comes from the uCrop library's R class rather than the app's own.
            titleView = view.findViewById(com.yalantis.ucrop.R.id.title);
            backgroundLayout = view.findViewById(R.id.background);
            sectionImageView = view.findViewById(R.id.section_image);
        }
    }
}

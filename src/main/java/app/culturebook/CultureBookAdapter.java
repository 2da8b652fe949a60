/*
 * Binds lesson rows from a cursor into RecyclerView cards for a culture book list, using the
 * current language for titles and asset images for covers. For each row, bindItem builds a Lesson2
 * from the cursor. It then loads the row's cover and, for the first row, a day or night header
 * image. Next it dims lessons that are not free while the module-installed flag read in the
 * constructor is 0. Last it wires a click that reports the lesson's row id to the listener.
 */
package app.culturebook;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.lesson2.Lesson2;
import app.prefs.AppPreferences;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.dalrenix.list.fragments.DalrenixListFragment;

import java.io.IOException;
import java.io.InputStream;

/**
 * RecyclerView adapter for culture book lessons backed by a cursor; dims locked lessons while the
 * module is not installed.
 */
public class CultureBookAdapter extends app.adapter3.CursorAdapter2 {

    /**
     * Receives the row id of a tapped lesson; may be null, in which case taps do nothing.
     */
    final public DalrenixListFragment.OnTextSelectedListener listener;
    final public SharedPreferences prefs;
    final public Context context3;
    /**
     * Read once from the preference "module_installed" at construction, so a later change to that
     * preference does not reach this adapter instance; 0 enables the dimming rule in bindItem.
     */
    final public int installedState;
    public String searchQuery;
    /**
     * When true, the row at cursor position 0 shows the header card and header image; defaults to
     * true.
     */
    public boolean showFirstHeader=true;

    // Constructor
    public CultureBookAdapter(Context context, Cursor cursor, DalrenixListFragment.OnTextSelectedListener listener) {
        super(context,cursor);
        context3 = context;
        this.listener = listener;
        this.prefs = AppPreferences.getPreferences(context,"dalrenix_module_prefs");
        this.installedState = prefs.getInt("module_installed", 0);
    }

    // View holder
    public class CultureBookViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public final TextView  titleView;
        public final TextView  descriptionView;
        public final TextView  introductionView;
        public final ImageView coverImage;
        public final ImageView headerImage;
        public final CardView headerArea;

        public CultureBookViewHolder(View view) {
            super(view);
            rootView = view;
            titleView = view.findViewById(R.id.dalrenix_title);
            coverImage = view.findViewById(R.id.dalrenix_image);
            headerImage = view.findViewById(R.id.dalrenix_image_header);
            descriptionView = view.findViewById(R.id.dalrenix_module_description);
            introductionView = view.findViewById(R.id.dalrenix_image_header_introduction);
            headerArea = view.findViewById(R.id.dalrenix_image_header_area);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + titleView.getText() + "'";
        }
    }

    @Override
    public void onBindCursor(RecyclerView.ViewHolder vh, Cursor cursor) {
        // The cast holds because onCreateViewHolder only ever creates CultureBookViewHolder
        // instances.
        bindItem((CultureBookViewHolder)vh,cursor);
    }

    public void clearSearchQuery() {
        searchQuery = "";
    }

    public void bindItem(final CultureBookViewHolder vh, final Cursor cursor) {
        // Get lesson and language
        final Lesson2 lesson = new Lesson2(cursor, false);
        String language = AppPreferences.getLanguage(context3);

        // Set title and description
        vh.titleView.setText(lesson.getTitle(language));
        // Both visibilities are set on every bind because holders are recycled and may carry state
        // from another row.
        vh.descriptionView.setVisibility(View.GONE);
        vh.titleView.setVisibility(View.VISIBLE);

        // The else branch is needed so a recycled holder that once showed the header hides it
        // again at any other position.
        if ((cursor.getPosition() ==0)&&(showFirstHeader)){
            vh.headerArea.setVisibility(View.VISIBLE);
        }
        else {
            vh.headerArea.setVisibility(View.GONE);
        }

        // Get lesson cover image
        try {
            AssetManager assetManager = context3.getAssets();
            // The cover asset name comes from the lesson row id, e.g. row id 12 opens
            // "img/dalrenix/headers/cb_header_12.webp".
            InputStream ims = assetManager.open("img/dalrenix/headers/cb_header_"+lesson.getRowId()+".webp");

            // Load image as Drawable
            Drawable d = Drawable.createFromStream(ims, null);
            // The stream is closed after the Drawable is decoded from it, before the header stream
            // is opened.
            ims.close();
            // Set image to ImageView
            vh.coverImage.setImageDrawable(d);
            vh.coverImage.setVisibility(View.VISIBLE);

            // This sits inside the same try as the cover, so if the cover asset cannot be opened
            // the header image is not loaded either.
            if ((cursor.getPosition() ==0)&&(showFirstHeader)){
                // Get header image
                InputStream ims2;
                // The night_mode boolean resource selects between the day and night header asset.
                if (!context3.getResources().getBoolean(R.bool.night_mode)) {
                    ims2 = assetManager.open("img/dalrenix/headers/cb_header.webp");
                } else {
                    ims2 = assetManager.open("img/dalrenix/headers/cb_header_night.webp");
                }

                // Load image as Drawable
                Drawable d2 = Drawable.createFromStream(ims2, null);
                ims2.close();
                // Set image to ImageView
                vh.headerImage.setImageDrawable(d2);
            }
        } catch (final IOException e) {
            // A missing header asset also lands here, after the cover has already been set, so the
            // cover is cleared as well.
            e.printStackTrace();
            // A missing cover leaves the row without an image; opacity and click listener are still set below.
            vh.coverImage.setImageDrawable(null);
        }

        // Example with installedState 0: a lesson with free 0 and order 5 is drawn at 0.4 alpha,
        // while one with free 1 or order -1 stays at full opacity.
        if (installedState==0) {
            // Check if lesson is free
            if ((lesson.getFree() == 1)||(installedState!=0)||(lesson.getOrder() <= -1))  {
                vh.coverImage.setAlpha(1f);
                vh.titleView.setAlpha(1f);
            }
            else {
                vh.coverImage.setAlpha(0.4f);
                vh.titleView.setAlpha(0.4f);
            }
        }
        else {
            // With the module installed every lesson is shown at full opacity, reset explicitly
            // for recycled holders.
            vh.coverImage.setAlpha(1f);
            vh.titleView.setAlpha(1f);
        }

        // Attach an event to the root view that triggers callback when user selects an item
        vh.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Verify that listener and lesson id are valid
                if (listener != null && lesson.getRowId() > -1) {
                    // The lesson is captured at bind time, so the click reports the row id of the
                    // lesson this holder last displayed.
                    listener.onTextSelected(lesson.getRowId());
                }
            }
        });
    }


    @Override
    public CultureBookViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_dalrenix_list_row, parent, false);
        return new CultureBookViewHolder(view);
    }

    public void setSearchQuery(String query) {
        searchQuery=query;
    }

    public void setShowFirstHeader(boolean showHeader) {
        // Only stores the flag; rows already on screen keep their header state until they are
        // bound again.
        showFirstHeader = showHeader;
    }
}

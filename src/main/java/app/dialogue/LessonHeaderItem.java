/*
 * Represents a lesson header row in the dialogue list: a title, an optional intro, an optional
 * illustration fetched from a URL, and a settings button. The adapter builds a LessonHeaderHolder
 * from the layout, then bindHeader fills it. The adapter passed in must be a
 * ReaderSettingsAdapter, as the cast there requires. The illustration starts hidden each bind, and
 * IllustrationLoader downloads and decodes it off the main thread. It is shown only if the
 * ImageView's tag still holds the same URL when decoding finishes. Items compare equal by id
 * alone.
 */
package app.dialogue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.dorrevio.android.jasensei.R;

import app.common.ItemAdapter;
import app.settings2.ReaderSettingsAdapter;

import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.List;

import app.common.items.BaseItem2;
import app.common.holders.BaseViewHolder;

public class LessonHeaderItem extends BaseItem2 implements Serializable {

    /**
     * Sole identity of the item: equals and hashCode use only this, so two headers with the same
     * id but different text count as the same item.
     */
    public final long id;
    public final String title;
    public final String intro;
    public final String illustrationUrl;

    public LessonHeaderItem(long id, String title, String intro, String illustrationUrl) {
        this.id = id;
        this.title = title;
        this.intro = intro;
        this.illustrationUrl = illustrationUrl;
    }

    @Override
    public LessonHeaderHolder createViewHolder(View v, ItemAdapter adapter) {
        return new LessonHeaderHolder(v, adapter);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_dialogues_conversation_lesson_header_item;
    }

    @Override
    public boolean equals(Object aThat) {
        // This also rejects null, since instanceof is false for null.
        if (!(aThat instanceof LessonHeaderItem)) return false;
        LessonHeaderItem that = (LessonHeaderItem) aThat;
        return this.id == that.id;
    }

    @Override
    public int hashCode() {
        return Long.valueOf(id).hashCode();
    }

    @Override
    public void bindViewHolder(ItemAdapter adapter, RecyclerView.ViewHolder viewHolder, int pos, List list) {
        bindHeader(adapter, (LessonHeaderHolder) viewHolder, pos, list);
    }

    public void bindHeader(ItemAdapter adapter, LessonHeaderHolder h, int pos, List payloads) {
        // Throws ClassCastException if the list is served by any other ItemAdapter type.
        ReaderSettingsAdapter sa = (ReaderSettingsAdapter) adapter;
        h.titleView.setText(title);
        h.introView.setText(intro);
        // A null or whitespace-only intro hides the view with GONE, so it takes no space; for
        // example "  " trims to empty and yields GONE.
        h.introView.setVisibility(intro != null && !intro.trim().isEmpty() ? View.VISIBLE : View.GONE);
        h.settingsButton.setOnClickListener(v -> onSettingsClick(sa, v));

        // Hidden on every bind so a recycled holder never keeps the previous item's picture; the
        // loader makes it visible again only on success.
        h.illustration.setVisibility(View.GONE);
        if (illustrationUrl != null && !illustrationUrl.trim().isEmpty()) {
            // The tag lets the loader skip a view that was rebound meanwhile
            h.illustration.setTag(illustrationUrl);
            // Each bind starts a new download and nothing here cancels an earlier one, so the tag
            // check in onPostExecute decides which result reaches the view.
            new IllustrationLoader(h.illustration).execute(illustrationUrl);
        }
    }

    private static void onSettingsClick(ReaderSettingsAdapter adapter, View v) {
        adapter.getListener().openSettings();
    }

    public static class LessonHeaderHolder extends BaseViewHolder {
        public ImageView illustration;
        public TextView titleView;
        public TextView introView;
        public MaterialButton settingsButton;

        public LessonHeaderHolder(View v, ItemAdapter adapter) {
            super(v, adapter);
            illustration = v.findViewById(R.id.dialogue_conversation_lesson_illustration);
            titleView = v.findViewById(R.id.dialogue_conversation_lesson_title);
            introView = v.findViewById(R.id.dialogue_conversation_lesson_intro);
            settingsButton = v.findViewById(R.id.dialogue_conversation_lesson_settings);
        }
    }

    /**
     * Loads one bitmap per execution: the first argument is the URL, the result is null on any
     * failure, and the Integer progress type is not used.
     */
    public static class IllustrationLoader extends AsyncTask<String, Integer, Bitmap> {
        public final ImageView imageView;
        public String url;

        public IllustrationLoader(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public Bitmap doInBackground(String... strings) {
            // Stored so onPostExecute, which runs on the main thread, can compare it with the
            // view's tag.
            url = strings[0];
            InputStream inputStream = null;
            try {
                inputStream = new URL(url).openStream();
                return BitmapFactory.decodeStream(inputStream);
            } catch (Exception e) {
                return null;
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (Exception ignored) {
                }
            }
        }

        @Override
        public void onPostExecute(Bitmap result) {
            // A null bitmap, or a tag replaced by a later bind with another URL, leaves the view
            // hidden as bindHeader left it.
            if (result != null && url.equals(imageView.getTag())) {
                imageView.setImageBitmap(result);
                imageView.setVisibility(View.VISIBLE);
            }
        }
    }
}

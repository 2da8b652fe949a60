/*
 * Displays one kana list as a row of a RecyclerView list. createViewHolder builds a
 * KanaListViewHolder, which looks up the row's views once and wires the edit button to the
 * adapter's callback. bindViewHolder hands off to bind, which fills that holder from the wrapped
 * KanaEntry: the localized name, the recognition and writing progress bars from SRS counts read
 * from the database, an icon or an edit area depending on the category, the locked or unlocked
 * styling and the element count.
 */
package kanalist;

import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrevio.android.jasensei.R;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.List;

import app.common.ItemAdapter;
import app.database.DatabaseHelper;
import app.kana.KanaEntry;
import app.prefs.AppPreferences;
import androidx.core.content.ContextCompat;
import kana.KanaModuleAdapter;
import app.common.items.BaseItem2;
import app.common.holders.BaseViewHolder;

public class KanaListItem extends BaseItem2 implements Serializable {

    public KanaEntry kanaList;

    /**
     * The text argument is not kept, and kanaList stays null here; bind reads kanaList on every
     * call, so a bound item must come from the two-argument constructor.
     */
    public KanaListItem(String text) {

    }

    public KanaListItem(String text, KanaEntry kanaList) {
        this(text);
        this.kanaList = kanaList;
    }


    @Override
    public boolean equals(Object t) {
        // An item compares equal only to itself.
        return this == t;
    }


    @Override
    public KanaListViewHolder createViewHolder(View v, ItemAdapter adapter) {
        // The adapter must be a KanaModuleAdapter, because the holder reads its callback field;
        // any other adapter fails this cast.
        return new KanaListViewHolder(v, (KanaModuleAdapter) adapter);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_kana_list_selector_row;
    }

    @Override
    public void bindViewHolder(ItemAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bind(adapter, (KanaListViewHolder) holder, position, payloads);
    }

    public static class KanaListViewHolder extends BaseViewHolder {
        public ImageView kanaIcon;
        public RelativeLayout editArea;
        public ImageView editButton;
        public TextView nameText;
        public TextView countText;
        public ImageView lockIcon;
        public com.dorrevio.android.jasensei.views.ColoredStackedBar recognitionBar;
        public com.dorrevio.android.jasensei.views.ColoredStackedBar writingBar;

        public KanaListViewHolder(View v, final KanaModuleAdapter adapter) {
            super(v, adapter);
            kanaIcon = (ImageView) v.findViewById(R.id.kana_icon);
            editArea = (RelativeLayout) v.findViewById(R.id.personal_list_edit_area);
            editButton = (ImageView) v.findViewById(R.id.personal_list_edit_button);
            nameText = (TextView) v.findViewById(R.id.text_list_name);
            countText = (TextView) v.findViewById(R.id.text_number_elements);
            lockIcon = (ImageView) v.findViewById(R.id.icon_locked);
            recognitionBar = (com.dorrevio.android.jasensei.views.ColoredStackedBar) v.findViewById(R.id.progress_recognition);
            writingBar = (com.dorrevio.android.jasensei.views.ColoredStackedBar) v.findViewById(R.id.progress_writing);

            // The callback is checked only when the holder is built, so a callback set on the
            // adapter later never reaches holders that already exist. The position passed to test
            // is read at click time, so it follows the row after items move.
            if (adapter.callback != null) {
                editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adapter.callback.test(getFlexibleAdapterPosition());
                    }
                });
            }
        }
    }

    public KanaEntry getKanaList() {
        return kanaList;
    }

    public void bind(ItemAdapter adapter, KanaListViewHolder holder, int position, List payloads) {
        Context e = holder.itemView.getContext();

        holder.nameText.setText(kanaList.getLocalizedName(AppPreferences.getLanguage(e)));

        // extract progression SRS indicator values from database
        DatabaseHelper db = DatabaseHelper.getInstance(e);
        SQLiteDatabase sqLiteDatabase = db.openDatabase2();
        // The table is keyed by colour per skill; bars get segments 1 to 4 as green, orange, red
        // and grey. Each value is unboxed with an int cast, so a missing key throws a
        // NullPointerException.
        Hashtable table = kanaList.computeSrsCounts(sqLiteDatabase);

        // progression
        holder.recognitionBar.setSegmentFraction(1, (int) table.get("srs_reconnaissance_green"));
        holder.recognitionBar.setSegmentFraction(2, (int) table.get("srs_reconnaissance_orange"));
        holder.recognitionBar.setSegmentFraction(3, (int) table.get("srs_reconnaissance_red"));
        holder.recognitionBar.setSegmentFraction(4, (int) table.get("srs_reconnaissance_grey"));
        holder.writingBar.setSegmentFraction(1, (int) table.get("srs_ecriture_green"));
        holder.writingBar.setSegmentFraction(2, (int) table.get("srs_ecriture_orange"));
        holder.writingBar.setSegmentFraction(3, (int) table.get("srs_ecriture_red"));
        holder.writingBar.setSegmentFraction(4, (int) table.get("srs_ecriture_grey"));

        int blackColor = ContextCompat.getColor(e, R.color.ja_black);

        holder.countText.setTextColor(blackColor);

        // Only a category of exactly "private" shows the edit area in place of the icon. If
        // getIcon throws, the exception is only printed: the icon keeps whatever a recycled holder
        // last showed, and the edit area is not hidden.
        try {
            if (kanaList.getCategory().equals("private")) {
                holder.kanaIcon.setVisibility(View.GONE);
                holder.editArea.setVisibility(View.VISIBLE);
            } else {
                holder.kanaIcon.setImageDrawable(kanaList.getIcon(e));
                holder.editArea.setVisibility(View.GONE);
            }
        } catch (Resources.NotFoundException ex) {
            ex.printStackTrace();
        }

        // A state of 1 counts as unlocked; every other value is drawn as locked, in medium blue
        // with the lock icon, and the row's tag becomes 5 instead of 1.
        if (kanaList.getState() == 1) {
            // unlocked
            holder.lockIcon.setVisibility(View.GONE);
            holder.nameText.setTextColor(blackColor);
            holder.countText.setTextColor(blackColor);
            holder.nameText.setTypeface(null, Typeface.NORMAL);
            holder.itemView.setTag(Integer.valueOf(1));
        } else {
            // locked
            holder.lockIcon.setVisibility(View.VISIBLE);
            holder.nameText.setTextColor(ContextCompat.getColor(e, R.color.ja_medium_blue));
            holder.countText.setTextColor(ContextCompat.getColor(e, R.color.ja_medium_blue));
            holder.nameText.setTypeface(null, Typeface.NORMAL);
            holder.itemView.setTag(Integer.valueOf(5));
        }

        // The record id is cut to an int to serve as the view id, so ids beyond the int range wrap
        // around.
        holder.itemView.setId(kanaList.getRecordId().intValue());
        holder.countText.setText(String.valueOf(kanaList.getElementCount()));
    }

    public interface EditCallback {
        boolean test(int position);
    }

}

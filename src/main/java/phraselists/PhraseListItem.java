/*
 * Shows one phrase list as a RecyclerView row: its localized name, its element count, two stacked
 * progress bars, an icon or an edit area, and a locked or unlocked style. createViewHolder builds
 * a PhrasesViewHolder tied to the PhrasesModule adapter, whose listener is wired to the row's edit
 * button when the holder is built. bindViewHolder casts the holder and passes it to bindData,
 * which reads the language and the list's progress from the database on every bind. The list field
 * has to be set, through the two-argument constructor, before any bind.
 */
package phraselists;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.views.ColoredStackedBar;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.List;

import app.common.ItemAdapter;
import app.database.DatabaseHelper;
import app.phrasemodule.PhrasesModule;
import app.prefs.AppPreferences;
import app.common.items.BaseItem2;
import app.common.holders.BaseViewHolder;
import srs.PhraseList;
import androidx.core.content.ContextCompat;

public class PhraseListItem extends BaseItem2 implements Serializable
{
    // Données
    public PhraseList list;

    // View
    public Integer position = -1;
    
    /**
     * Held by PhrasesModule.listener; the edit button calls it with the row's position.
     */
    public interface PhrasesSelectionListener
    {
        // Interface pour la sélection de la liste
        boolean isSelectable(int position);
    }

    @Override
    public @LayoutRes
    int getLayoutRes()
    {
        return R.layout.fragment_dorbeno_list_selector_row;
    }

    /**
     * Equality is identity only, so two items that wrap the same PhraseList still count as
     * different items.
     */
    @Override
    public boolean equals(@Nullable Object obj)
    {
        boolean equals = this == obj;
        return equals;
    }

    @Override
    public PhraseListItem.PhrasesViewHolder createViewHolder(View v, ItemAdapter adapter)
    {
        // The adapter must be a PhrasesModule, because the holder reads its listener; any other
        // ItemAdapter causes a ClassCastException.
        return new PhrasesViewHolder(v, (PhrasesModule)adapter);
    }

    @Override
    public void bindViewHolder(ItemAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads)
    {
        // The cast holds because createViewHolder for this item always builds a PhrasesViewHolder.
        PhraseListItem.PhrasesViewHolder vh = (PhraseListItem.PhrasesViewHolder) holder;
        bindData(adapter, vh, position, payloads);
    }

    public void bindData(ItemAdapter adapter, PhraseListItem.PhrasesViewHolder vh, int position, List payloads)
    {
        // Contexte
        Context ctx = vh.itemView.getContext();

        // DATA - Info de la liste
        vh.nameText.setText(list.getLocalizedName(AppPreferences.getLanguage(ctx)));

        // DATA - Indicateurs de progression
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(ctx);
        // Recognition counts fill the expression bar and writing counts fill the comprehension
        // bar, always as segments 1 to 4 in the order green, orange, red, grey.
        Hashtable progress = list.getProgress(dbHelper.openDatabase2());
        vh.expressionBar.setSegmentFraction(1, (Integer) progress.get("srs_reconnaissance_green"));
        vh.expressionBar.setSegmentFraction(2, (Integer) progress.get("srs_reconnaissance_orange"));
        vh.expressionBar.setSegmentFraction(3, (Integer) progress.get("srs_reconnaissance_red"));
        vh.expressionBar.setSegmentFraction(4, (Integer) progress.get("srs_reconnaissance_grey"));
        vh.comprehensionBar.setSegmentFraction(1, (Integer) progress.get("srs_ecriture_green"));
        vh.comprehensionBar.setSegmentFraction(2, (Integer) progress.get("srs_ecriture_orange"));
        vh.comprehensionBar.setSegmentFraction(3, (Integer) progress.get("srs_ecriture_red"));
        vh.comprehensionBar.setSegmentFraction(4, (Integer) progress.get("srs_ecriture_grey"));

        // DATA - Style en fonction du type de liste
        vh.countText.setTextColor(ContextCompat.getColor(ctx, R.color.ja_black));
        try
        {
            // Private lists swap the icon for the edit area, and other lists show their own icon.
            // If getIcon throws NotFoundException, the visibility calls after it are skipped, so a
            // recycled holder keeps whatever it showed for its previous list.
            if(list.getCategory().equals("private"))
            {
                vh.icon.setVisibility(View.GONE);
                vh.editArea.setVisibility(View.VISIBLE);
            }
            else
            {
                vh.icon.setImageDrawable(list.getIcon(ctx));
                vh.icon.setVisibility(View.VISIBLE);
                vh.editArea.setVisibility(View.GONE);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        // State 1 means unlocked and any other value means locked. The item view's tag records
        // which one it is, as 1 or 5.
        if (list.getState() == 1)
        {
            // Liste débloquée
            vh.lockIcon.setVisibility(View.GONE);
            vh.nameText.setTextColor(ContextCompat.getColor(ctx, R.color.ja_black));
            vh.countText.setTextColor(ContextCompat.getColor(ctx, R.color.ja_black));
            vh.nameText.setTypeface(null, Typeface.NORMAL);
            vh.itemView.setTag(1);
        }
        else
        {
            // Liste verrouillée
            vh.lockIcon.setVisibility(View.VISIBLE);
            vh.nameText.setTextColor(ContextCompat.getColor(ctx, R.color.ja_medium_blue));
            vh.countText.setTextColor(ContextCompat.getColor(ctx, R.color.ja_medium_blue));
            vh.nameText.setTypeface(null, Typeface.NORMAL);
            vh.itemView.setTag(5);
        }
        // The row's view id carries the list's id narrowed to int, so ids beyond int range wrap
        // around.
        vh.itemView.setId(list.getId().intValue());
        vh.countText.setText(String.valueOf(list.getElementCount()));
    }

    public static class PhrasesViewHolder extends BaseViewHolder
    {
        // Eléments de la vue
        public ImageView icon;
        public RelativeLayout editArea;
        public ImageView editButton;
        public TextView nameText;
        public TextView countText;
        public ImageView lockIcon;
        public ColoredStackedBar expressionBar;
        public ColoredStackedBar comprehensionBar;

        /**
         * The listener is read only here. If it is null when the holder is built, this holder's
         * edit button never gets a click handler, even if a listener is set later.
         */
        public PhrasesViewHolder(View view, PhrasesModule module)
        {
            super(view, module);
            icon = view.findViewById(R.id.dorbeno_icon);
            editArea = view.findViewById(R.id.personal_list_edit_area);
            editButton = view.findViewById(R.id.personal_list_edit_button);
            nameText = view.findViewById(R.id.text_list_name);
            countText = view.findViewById(R.id.text_number_elements);
            lockIcon = view.findViewById(R.id.icon_locked);
            expressionBar =  view.findViewById(R.id.progress_expression);
            comprehensionBar = view.findViewById(R.id.progress_comprehension);

            if(module.listener != null)
            {
                editButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Transmet la position de la liste au listener
                        module.listener.isSelectable(getPosition());
                    }
                });
            }
        }
    }

    /**
     * Only this constructor sets list. The data string is not kept.
     */
    public PhraseListItem(String data, PhraseList list)
    {
        this(data);
        this.list = list;
    }

    /**
     * This leaves list null, so bindData would fail until list is assigned.
     */
    public PhraseListItem(String data)
    {
        // nothing
    }

    public PhraseList getList()
    {
        return list;
    }
}

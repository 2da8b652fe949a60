/*
 * A list row for one adjective conjugation form: the category subtitle names the form, and the
 * category's groups of entries are rendered as coloured kanji text and, optionally, as romaji
 * text. buildSpannedText walks the groups in order, starting a new line for each group after the
 * first and colouring highlighted entries green and the others black. Premium categories show a
 * red "Premium" label instead and hide the romaji line. Equality and hash code depend only on key.
 */
package app.vocabulary.adapter2;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.AdapterCallback;
import app.common.ItemAdapter;
import androidx.core.content.ContextCompat;
import app.common.holders.BaseViewHolder;
import app.common.items.BaseItem2;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.flexibleadapter.items.ISectionable;
import settings.DisplaySettings;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

import java.io.Serializable;
import java.util.List;

import lt.neworld.spanner.Spanner;
import lt.neworld.spanner.Spans;

public class AdjectiveConjugationItem extends BaseItem2 implements ISectionable, Serializable
{
    
    public boolean enabled = true;
    public String key;
    public VocabularyCategory category;
    public VocabularyHeaderItem header;

    public AdjectiveConjugationItem(
            final String key,
            final VocabularyCategory category,
            final VocabularyHeaderItem header)
    {
        this.key = key;
        this.category = category;
        this.header = header;
    }

    @Override
    public int getLayoutRes()
    {
        return R.layout.fragment_vocabulary_learning_detailed_adjective_conjugation;
    }

    public void setHeader(VocabularyHeaderItem header)
    {
        this.header = header;
    }

    @Override
    public VocabularyHeaderItem getHeader()
    {
        return header;
    }

    /**
     * Entries in a group are concatenated with no separator, and groups are separated by newlines.
     * For example, groups [[A highlighted, B], [C]] yield "AB\nC" with A in green and B and C in
     * black.
     */
    public final Spanner buildSpannedText(final Context context, boolean isRomaji)
    {
        Spanner text = new Spanner();

        // Pour chaque section, consiste un texte avec tous les mots en couleur
        List<VocabularyCategory.VocabularyGroup> sections = this.category.getGroups();
        for (int i = 0; i < sections.size(); i++)
        {
            // The newline goes before each group except the first, so there is no trailing
            // newline; an empty middle group still adds one, as in [[A], [], [C]] giving "A\n\nC".
            if (i > 0)
            {
                text.append(("\n"));
            }

            VocabularyCategory.VocabularyGroup section = sections.get(i);
            for (VocabularyCategory.VocabularyEntry entry : (List<VocabularyCategory.VocabularyEntry>) section.getEntries())
            {
                String item;
                if (isRomaji)
                {
                    item = entry.getRomaji();
                } else
                {
                    item = entry.getKanji();
                }

                // Null or empty text is skipped without adding anything, so missing romaji do not
                // leave gaps or coloured blanks.
                if(item == null || item.length() == 0)
                {
                    // Sanity check
                    continue;
                }
                // Vert si mis en évidence, noir sinon
                if (entry.isHighlighted())
                {
                    text.append(item, Spans.foreground(ContextCompat.getColor(context, R.color.ja_green)));
                } else
                {
                    text.append(item, Spans.foreground(ContextCompat.getColor(context, R.color.ja_black)));
                }
            }
        }

        return text;
    }

    @Override
    public boolean isEnabled()
    {
        return enabled;
    }

    @Override
    public boolean equals(Object object)
    {
        if (object instanceof AdjectiveConjugationItem)
        {
            AdjectiveConjugationItem q = (AdjectiveConjugationItem) object;
            return key.equals(q.key);
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        return key.hashCode();
    }

    @Override
    public void setHeader(IHeader parent)
    {
        setHeader((VocabularyHeaderItem) parent);
    }

    @Override
    public AdjectiveConjugationViewHolder createViewHolder(View v, ItemAdapter a)
    {
        return new AdjectiveConjugationViewHolder(v, (AdapterCallback) a);
    }

    @Override
    public void bindViewHolder(ItemAdapter a, RecyclerView.ViewHolder vh, int position, List list)
    {
        bindItem(a, (AdjectiveConjugationViewHolder) vh, position, list);
    }

    /**
     * Sets the form name, then either the premium label or the two flection texts.
     */
    public void bindItem(ItemAdapter a, AdjectiveConjugationViewHolder vh, int position, List payloads)
    {
        final Context context = vh.itemView.getContext();
        vh.formText.setText(category.getSubtitle());

        // Premium categories show neither kanji nor romaji, only the red label.
        if (category.isPremium() == true)
        {
            Spanner text = new Spanner();
            text.append("Premium", Spans.foreground(ContextCompat.getColor(context, R.color.ja_red)));
            vh.kanjiText.setText(text);
            vh.romajiText.setVisibility(View.GONE);
        } else
        {
            // Both texts are built on every bind. The romaji visibility is set explicitly in both
            // cases, so a holder recycled from a premium row gets its romaji line back when the
            // setting is 1.
            vh.kanjiText.setText(buildSpannedText(context, false));
            vh.romajiText.setText(buildSpannedText(context, true));

            // Affichage des romaji activé
            if (DisplaySettings.displayRomaji == 1)
            {
                vh.romajiText.setVisibility(View.VISIBLE);
            } else
            {
                vh.romajiText.setVisibility(View.GONE);
            }
        }
    }

    public static class AdjectiveConjugationViewHolder extends BaseViewHolder
    {
        public TextView formText;
        public TextView kanjiText;
        public TextView romajiText;

        public AdjectiveConjugationViewHolder(View v, AdapterCallback a)
        {
            super(v, a);
            this.formText = (TextView) v.findViewById(R.id.adjective_form);
            this.kanjiText = (TextView) v.findViewById(R.id.adjective_flection_kanji);
            this.romajiText = (TextView) v.findViewById(R.id.adjective_flection_romaji);
            // Police Japonaise
            JaSenseiApplication.setJapaneseLocale(kanjiText);
        }
    }
}

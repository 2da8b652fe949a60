/*
 * A draggable kana keyboard cell that shows one kana character with its uppercase romaji, or a
 * small-tsu hint in place of つ. Flags set before binding decide how the cell looks. hidden blanks
 * both texts and makes the item unselectable, romajiVisible hides only the romaji, and tsuHint
 * swaps the つ cell for っ with consonant hints. Every bind also rewrites enabled and selectable, so
 * after binding they follow the hidden flag, not the constructor.
 */
package app.kanakeyboard;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.kana.KanaEntry2;

import com.google.android.material.button.MaterialButton;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

import java.io.Serializable;
import java.util.List;

import app.common.ItemAdapter;

import app.common.items.BaseItem2;

import app.common.holders.BaseViewHolder;

public class KanaRowItem extends BaseItem2 implements Serializable {
    
    /**
     * Must be non-null when the item is bound, because bindKana reads its kana and romaji
     * directly.
     */
    public KanaEntry2 kana;
    public boolean hidden = false; //only for keyboard
    public boolean reserved = true;
    public boolean tsuHint = false;
    public boolean romajiVisible = true; //true = kana + romaji | false = kana only
    
    public KanaRowItem(String key) {
        // The cell starts disabled; bindKana switches it to enabled for any cell that is not
        // hidden.
        setEnabled(false);
        setDraggable(true);
    }
    
    public KanaRowItem(String key, KanaEntry2 kana, boolean romajiVisible) {
        this(key);
        this.kana = kana;
        setRomajiVisible(romajiVisible);
    }
    
    @Override
    public int getLayoutRes() {
        return R.layout.fragment_verbs_quizconjugate_keyboard_row;
    }
    
    @Override
    public KanaViewHolder createViewHolder(View v, ItemAdapter adapter) {
        return new KanaViewHolder(v, adapter);
    }
    
    @Override
    public boolean equals(Object o) {
        return this == o;
    }
    
    @Override
    public void bindViewHolder(ItemAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        bindKana(adapter, (KanaViewHolder) holder, position, payloads);
    }
    
    public KanaEntry2 getKana() {
        return kana;
    }
    
    public void bindKana(ItemAdapter adapter, KanaViewHolder holder, int position, List payloads) {
        holder.itemView.getContext();
        KanaEntry2 spinner_item = getKana();
        // The button is made invisible on every bind, so the cell shows only its two text views.
        holder.button.setVisibility(View.INVISIBLE);
        //load kana char
        holder.kanaText.setText(spinner_item.getKana());
        // Romaji is always shown uppercase, for example "ka" becomes "KA".
        holder.romajiText.setText(spinner_item.getRomaji().toUpperCase());
        //special tsu hint
        if (tsuHint && spinner_item.getKana().equals("つ")) {
            //load special tsu hint
            holder.kanaText.setText("っ");
            holder.romajiText.setText("t k p c");
            holder.romajiText.setTypeface(null, Typeface.ITALIC);
        } else {
            // Resetting to normal type stops a recycled holder that last showed the italic tsu
            // hint from keeping it.
            holder.romajiText.setTypeface(null, Typeface.NORMAL);
        }
        // setEnabled and setSelectable change this item's state, not the view, and they are
        // recomputed on every bind from hidden.
        if (isHidden()) {
            setEnabled(false);
            setSelectable(false);
            holder.kanaText.setVisibility(View.GONE);
            holder.romajiText.setVisibility(View.GONE);
        } else {
            setEnabled(true);
            setSelectable(true);
            holder.kanaText.setVisibility(View.VISIBLE);
            // When the cell is visible, the kana always shows and only the romaji depends on this
            // flag.
            if (isRomajiVisible()) { //display mode
                holder.romajiText.setVisibility(View.VISIBLE);
            } else {
                holder.romajiText.setVisibility(View.GONE);
            }
        }
    }
    
    public boolean isHidden() {
        return hidden;
    }
    
    public boolean isRomajiVisible() {
        return romajiVisible;
    }
    
    public void setTsuHint(boolean bool) {
        tsuHint = bool;
    }
    
    public void setHidden(boolean bool) {
        hidden = bool;
    }
    
    public void setRomajiVisible(boolean bool) {
        romajiVisible = bool;
    }
    
    public static class KanaViewHolder extends BaseViewHolder {
        
        public KanaViewHolder(View itemView, ItemAdapter adapter) {
            super(itemView, adapter);
            button = (MaterialButton) itemView.findViewById(R.id.button);
            romajiText = (TextView) itemView.findViewById(R.id.romaji);
            kanaText = (TextView) itemView.findViewById(R.id.kana);
            JaSenseiApplication.setJapaneseLocale(kanaText);
        }
        
        public TextView kanaText;
        public TextView romajiText;
        public MaterialButton button;
        
        @Override
        public void onClick(View v) {
            super.onClick(v);
        }
        
    }
}

package app.quiz4;

import android.util.TypedValue;

import com.google.android.material.button.MaterialButton;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

import java.util.ArrayList;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * Binds each choice string to a button. When hasOtherOption is set, the last choice shows the
 * "other" label instead of its text.
 */
public class MultipleChoiceAdapter extends BaseQuickAdapter {
    public boolean hasOtherOption = false;
    public int textSizeRes = R.dimen.quiz_text_multichoice_medium;

    public MultipleChoiceAdapter(int itemLayoutId, ArrayList items) {
        super(itemLayoutId, items);
    }

    public void bindButton(BaseViewHolder viewHolder, String item) {
        MaterialButton button = (MaterialButton) viewHolder.getView(R.id.button_test_multichoice);
        // position is getLayoutPosition() minus getHeaderLayoutCount(); only a non-negative position can be the other option.
        int position = viewHolder.getLayoutPosition() - getHeaderLayoutCount();
        if (position >= 0 && isOtherOption(position)) {
            button.setText(R.string.quiz_multichoice_other_label);
        } else {
            button.setText(getChoiceText(position, item));
        }
        // getDimension already returns pixels, so COMPLEX_UNIT_PX keeps the size from being scaled
        // twice.
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, button.getResources().getDimension(textSizeRes));
        JaSenseiApplication.setJapaneseLocale(button);
        viewHolder.addOnClickListener(R.id.button_test_multichoice);
    }

    public final String getChoiceText(int position, String item) {
        // Falls back to the given item when position is negative, getData() is null, or position is
        // past the end.
        if (position < 0 || getData() == null || position >= getData().size()) {
            return item;
        }
        return (String) getData().get(position);
    }

    public final int getLastIndex() {
        // Returns -1 when getData() is null or empty; bindButton asks only about non-negative
        // positions, so none is then the other option.
        if (getData() == null || getData().isEmpty()) {
            return -1;
        }
        return getData().size() - 1;
    }

    @Override
    public void convert(BaseViewHolder viewHolder, Object item) {
        bindButton(viewHolder, (String) item);
    }

    public void setHasOtherOption(boolean hasOtherOption) {
        this.hasOtherOption = hasOtherOption;
    }

    /**
     * Takes a dimension resource id, not a size; it is read at the next bind.
     */
    public void setTextSizeRes(int textSizeRes) {
        this.textSizeRes = textSizeRes;
    }

    // The last choice is shown as the "other" option when that option is enabled.
    public final boolean isOtherOption(int position) {
        return hasOtherOption && position == getLastIndex();
    }
}

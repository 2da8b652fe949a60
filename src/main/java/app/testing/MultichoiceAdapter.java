/*
 * Binds multiple-choice test buttons, each of which draws a kanji from a stroke string onto a
 * KanjiVGView. Every list item must be a String, because convert casts it before passing it to
 * showStrokes. showStrokes splits the string on '#', parses each stroke into a path with the one
 * parser the adapter shares across rows, and registers the card view for child clicks.
 */
package app.testing;

import android.content.Context;

import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.views.KanjiVGView;

import java.util.ArrayList;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import app.paths.SvgPathParser;

public class MultichoiceAdapter extends BaseQuickAdapter {

    public final Context context;
    public final ArrayList items;
    public SvgPathParser converter;

    public MultichoiceAdapter(int layoutId, ArrayList items, Context context) {
        super(layoutId, items);
        this.context = context;
        this.items = items;
        this.converter = new SvgPathParser();
    }

    public void showStrokes(BaseViewHolder viewHolder, String strokes) {

        KanjiVGView kanjiVGView = (KanjiVGView) viewHolder.getView(R.id.button_test_multichoice_svg);

        kanjiVGView.setActivateBackground(false);
        kanjiVGView.setBrushColorMain(6);
        kanjiVGView.setStrokeSizeOffset(0.3f);
        ArrayList paths = new ArrayList();

        // split the strokes string on '#' and parse each stroke into a path
        for (String stroke : strokes.split("\\#")) {
            // For example "A#B" yields two paths; trailing '#' characters add none, because
            // String.split drops trailing empty strings.
            paths.add(converter.parse(stroke));
        }
        kanjiVGView.setStrokes(paths, false);
        viewHolder.addOnClickListener(R.id.button_test_multichoice_cardview);
    }

    @Override
    public void convert(final BaseViewHolder holder, Object object) {
        String entity = (String) object;
        showStrokes(holder, entity);
    }
}

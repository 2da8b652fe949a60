/*
 * Adapter for a set of multiple-choice answers where each item is a string of SVG path data for
 * one kanji. convert casts the item to String, and bindKanjiSvg splits it on '#', parses each
 * piece with the shared SvgPathParser and hands the strokes to the row's KanjiVGView. It also
 * registers the card view for child click events so the host can react to a choice.
 */
package app.multichoice;

import android.content.Context;

import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.views.KanjiVGView;

import java.util.ArrayList;

import app.paths.SvgPathParser;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class MultichoiceKanjiAdapter extends BaseQuickAdapter {

    public final ArrayList<String> items;

    public final Context context;

    public SvgPathParser converter;

    public MultichoiceKanjiAdapter(int idRes, ArrayList<String> items, Context context) {

        super(idRes, items);

        this.context = context;

        this.items = items;

        // One parser is reused for every row.
        converter = new SvgPathParser();

    }

    @Override
    public void convert(BaseViewHolder holder, Object item) {

        String svg = (String) item;

        bindKanjiSvg(holder, svg);

    }

    public void bindKanjiSvg(BaseViewHolder holder, String svgRaw) {

        KanjiVGView kanjiSVG = (KanjiVGView) holder.getView(R.id.button_test_multichoice_svg);

        kanjiSVG.setActivateBackground(false);
        kanjiSVG.setBrushColorMain(6);

        kanjiSVG.setStrokeSizeOffset(0.3f);

        ArrayList androidPaths = new ArrayList<>();

        // Les tracés sont séparés par '#'
        String[] paths = svgRaw.split("\\#");

        for (String path : paths) {

            androidPaths.add(converter.parse(path));

        }

        kanjiSVG.setStrokes(androidPaths, false);

        holder.addOnClickListener(R.id.button_test_multichoice_cardview);

    }

}

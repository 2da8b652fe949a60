/*
 * Lists the radicals of one kanji. Each row shows the radical's localized meanings, the whole
 * kanji drawn with that radical's strokes highlighted, a frequency arrow, and one or two position
 * images. The highlight color is read once from the kanji module preferences in the constructor,
 * while the language is read again on every bind. BaseQuickAdapter calls convert for each item,
 * and convert hands the cast Radical to bindRadical.
 */
package kanji.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.kanji.Radical;
import app.kanji2.KanjiEntry;
import app.prefs.AppPreferences;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.views.KanjiVGView;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class RadicalAdapter extends BaseQuickAdapter {
  public final KanjiEntry currentKanji;
  public final Context appContext;
  public final SharedPreferences prefs;
  public ArrayList<Radical> radicals = new ArrayList<>();
  /**
   * The constructor replaces this initial value with the stored preference, or 2 when none is
   * stored.
   */
  public int radicalColor = 4;

  public RadicalAdapter(int itemType, KanjiEntry currentKanji, ArrayList<Radical> radicals, Context context) {
    super(itemType, radicals);
    this.currentKanji = currentKanji;
    this.radicals = radicals;
    appContext = context;
    prefs = AppPreferences.getPreferences(context, "kanji_module_prefs");
    radicalColor = prefs.getInt("kanji_learning_radical_color", 2);
  }

  public void bindRadical(BaseViewHolder holder, Radical currentRadical) {
    String language = AppPreferences.getLanguage(appContext);

    String meanings = currentRadical.getMeaning(language);
    // replaceAll takes a regex, so the pipe is escaped; "a|b" becomes "a, b".
    meanings = meanings.replaceAll("\\|", ", ");

    TextView meaningView = (TextView) holder.getView(R.id.radical_meaning);
    meaningView.setText(meanings);

    // The kanji's own radical is shown bold; the other branch resets to normal for recycled rows.
    if (currentKanji.getRadicalId() == currentRadical.getRowId().longValue()) {
      // radical of the current kanji, in bold
      meaningView.setTypeface(null, Typeface.BOLD);
    } else {
      meaningView.setTypeface(null, Typeface.NORMAL);
    }

    KanjiVGView drawingView = (KanjiVGView) holder.getView(R.id.radical_drawing);
    drawingView.setActivateBackground(false);
    drawingView.setStrokeSizeOffset(0.2F);
    // The extras value is turned into a string with String.valueOf, so a missing key yields the
    // text "null".
    drawingView.setRadicalStrokesPositions(String.valueOf(currentRadical.getExtras().get("radicalStrokePositionsInKanji")));
    drawingView.setHighlightRadicalStrokes(true);
    // The kanji itself uses a fixed main brush color, while radical strokes use the color from
    // preferences.
    drawingView.setBrushColorMain(5);
    drawingView.setBrushColorRadical(radicalColor);
    drawingView.setStrokes(currentKanji.getStrokes(), false);

    holder.setImageResource(R.id.radical_frequency_image, getFrequencyIcon(currentRadical.getFrequencyGroup()));

    // Positions are pipe-separated; the first token drives the main image and the second the
    // secondary one. StringTokenizer skips empty tokens, so "|x" yields the single token "x".
    StringTokenizer tokenizer = new StringTokenizer(currentRadical.getPosition(), "|");
    ArrayList<String> positions = new ArrayList<>();
    while (tokenizer.hasMoreTokens()) positions.add(tokenizer.nextToken());

    // The secondary image's flags are reset on every bind before the second position is checked.
    holder.setVisible(R.id.radical_position_image_secondary, true);
    holder.setGone(R.id.radical_position_image_secondary, false);

    if (positions.size() > 0) {
      if (positions.get(0) != null) {
        if (positions.get(0).length() > 0) {
          // The drawable is resolved by name at runtime, "radical_pos_" plus the token, through
          // the package's resources.
          String imageName = "radical_pos_" + positions.get(0);
          holder.setImageDrawable(R.id.radical_position_image, ContextCompat.getDrawable(appContext, appContext.getResources().getIdentifier(imageName, "drawable", appContext.getPackageName())));
        }
      }
    }

    if (positions.size() > 1) {
      if (positions.get(1) != null) {
        if (positions.get(1).length() > 0) {
          String imageName = "radical_pos_" + positions.get(1);
          holder.setImageDrawable(R.id.radical_position_image_secondary, ContextCompat.getDrawable(appContext, appContext.getResources().getIdentifier(imageName, "drawable", appContext.getPackageName())));
          holder.setVisible(R.id.radical_position_image_secondary, false);
          holder.setGone(R.id.radical_position_image_secondary, true);
        }
      }
    }

    // With no tokens, for example an empty or pipes-only position, the main image falls back to
    // the general position drawable.
    if (positions.size() == 0) {
      // position not set
      holder.setImageDrawable(R.id.radical_position_image, ContextCompat.getDrawable(appContext, appContext.getResources().getIdentifier("radical_pos_general", "drawable", appContext.getPackageName())));
    }
  }

  /**
   * Frequency groups 1 to 5 map to arrows from up to down; any other value leaves the result at 0.
   */
  public final int getFrequencyIcon(int frequency) {
    int resourceIcon = 0;
    switch (frequency) {
      case 1:
        resourceIcon = R.drawable.ic_arrow_up;
        break;
      case 2:
        resourceIcon = R.drawable.ic_arrow_up_right;
        break;
      case 3:
        resourceIcon = R.drawable.ic_arrow_right;
        break;
      case 4:
        resourceIcon = R.drawable.ic_arrow_down_right;
        break;
      case 5:
        resourceIcon = R.drawable.ic_arrow_down;
        break;
    }
    return resourceIcon;
  }

  @Override
  public void convert(BaseViewHolder holder, Object item) {
    bindRadical(holder, (Radical) item);
  }

  @Override
  public int getItemCount() {
    // The count comes from the radicals field, the same list handed to the base adapter.
    return radicals.size();
  }
}

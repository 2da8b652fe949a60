/*
 * Backs a list that shows the same kana character once per font, each row using a different font
 * loaded from the app assets. Rows are inflated from one of two layouts chosen at construction and
 * reused through convertView.
 */
package app.kana3;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrevio.android.jasensei.R;

import java.util.ArrayList;

/**
 * Handles displaying the example of a given kana (hiragana or katakana) in each of the given typography fonts
 */
public class KanaTypographyAdapter extends BaseAdapter
{
	public Context context;
	/**
	 * The size is read once here, and getCount returns this stored value.
	 */
	public final int itemCount;
	/**
	 * Each element is a list whose first value is an asset path to a font file.
	 */
	public final ArrayList items;
    public final boolean doubleLayout;
    public final String text;

	public KanaTypographyAdapter(Context context, ArrayList typographyChars, String kanaChar, boolean doubleLayout) {
		this.context = context;
		this.itemCount = typographyChars.size();
		this.items = typographyChars;
        this.text = kanaChar;
        this.doubleLayout = doubleLayout;
	}

	@Override
	public int getCount() {
		return this.itemCount;
	}

	@Override
	public Object getItem(final int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(final int position) {
		// Ids are plain positions, so they do not follow an item when the data changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
        // A recycled convertView keeps the layout it was inflated with; doubleLayout is fixed per
        // adapter, so every row shares one layout.
        if (convertView == null) {
            if (doubleLayout) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_kana_learning_typographic_examples_double, parent, false);
            } else {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_kana_learning_typographic_examples, parent, false);
            }
        }

		TextView example = (TextView) convertView.findViewById(R.id.kana_typography_text);
		ArrayList info = (ArrayList) this.items.get(position);
        String file = (String) info.get(0);
        // The typeface is built from the asset path on every call to getView.
        example.setTypeface(Typeface.createFromAsset(context.getAssets(), file));
        example.setText(this.text);

		return convertView;
	}
}

/*
 * Turns a test's answered questions into result rows and shows them in a list. The constructor
 * calls loadRows, which looks up each question by id through NumberDao and copies its counters
 * into plain string arrays. getCount, getItem and getView read only those arrays, not the list
 * passed to the superclass. Each shown row gets a success percentage coloured by threshold, a
 * favourite star and a right or wrong icon.
 */
package numbers;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.dorrevio.android.jasensei.R;

import app.database.NumberDao;
import app.display.IconTintHelper;
import app.vocabulary2.Vocabulary;

import java.util.ArrayList;

public class NumbersTestResultAdapter extends ArrayAdapter {
    public final LayoutInflater inflater;
    public final NumberDao database;
    public String category;
    /**
     * Each entry is a String[7] holding the id, the answer flag, the value, the kanji, the right
     * count, the wrong count and the favourite flag.
     */
    public ArrayList rows;
    public Context context;

    public NumbersTestResultAdapter(Context context, ArrayList<?> objects, String category) {
        super(context, R.layout.fragment_numbers_test_result_row, objects);
        database = new NumberDao(context);
        this.context = context;
        this.category = category;
        loadRows(objects);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public String[] getItem(int position) {
        // An index out of range returns null instead of throwing.
        if (rows != null && position >= 0 && position < rows.size()) return (String[]) rows.get(position);
        return null;
    }

    /**
     * Each input entry must be a String[] whose [0] parses as a long id and whose [1] is the
     * answer flag. Ids with no cursor are skipped, so rows can be shorter than objects.
     */
    public void loadRows(ArrayList<?> objects) {
        database.open();
        rows = new ArrayList<>();
        for (Object object : objects) {
            String[] pRow = (String[]) object;
            long dbId = Long.parseLong(pRow[0]);
            Cursor dbCursor = database.getNumberById(dbId);
            if (dbCursor != null) {
                String[] row = new String[7];
                Vocabulary vocabulary = new Vocabulary(dbCursor);
                dbCursor.close();
                String text = vocabulary.getKanji();
                row[0] = String.valueOf(dbId);
                row[1] = pRow[1];
                row[2] = String.valueOf(vocabulary.getValue());
                row[3] = text;
                row[4] = String.valueOf(vocabulary.getRight());
                row[5] = String.valueOf(vocabulary.getWrong());
                row[6] = String.valueOf(vocabulary.getFavorite());
                rows.add(row);
            }
        }
        database.resetDatabase();
    }

    @Override
    public int getCount() {
        return rows == null ? 0 : rows.size();
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        // A new view is inflated on every call, and the recycled view v is ignored.
        View row = inflater.inflate(R.layout.fragment_numbers_test_result_row, parent, false);
        String[] currentRow = (String[]) rows.get(position);
        TextView pos = row.findViewById(R.id.text_numbers_test_result_row_number);
        ImageView icon = row.findViewById(R.id.image_numbers_test_result_row_icon);
        TextView rowText = row.findViewById(R.id.text_numbers_test_result_row_text);
        TextView percentageValue = row.findViewById(R.id.text_numbers_test_result_row_percentage_value);
        ImageView fav = row.findViewById(R.id.image_numbers_test_result_row_favorite);
        pos.setText("Question " + String.valueOf(position + 1));
        // This shows the value in [2], not the kanji in [3].
        rowText.setText(currentRow[2]);
        int right = Integer.parseInt(currentRow[4]);
        int wrong = Integer.parseInt(currentRow[5]);
        int sum = right + wrong;
        // The integer division happens before the floor, so right 2 and wrong 1 give 200 / 3 = 66,
        // which is orange. No attempts give 0, which is red.
        int percentage = sum > 0 ? (int) Math.floor(100 * right / sum) : 0;
        percentageValue.setText(percentage + "%");
        if (percentage < 50) {
            percentageValue.setTextColor(ResourcesCompat.getColor(this.getContext().getResources(), R.color.ja_red, null));
        } else if (percentage < 80) {
            percentageValue.setTextColor(ResourcesCompat.getColor(this.getContext().getResources(), R.color.ja_orange, null));
        } else {
            percentageValue.setTextColor(ResourcesCompat.getColor(this.getContext().getResources(), R.color.ja_green, null));
        }
        // Only "1" sets the star, and anything else keeps the layout's image.
        if (Integer.parseInt(currentRow[6]) == 1) {
            fav.setImageResource(R.drawable.star_on);
        }
        // prepare right/wrong icons
        IconTintHelper.tintImageView(context, icon, R.color.ja_red);
        // The icon starts red, and only the flag "1" turns it into a green done mark.
        if (currentRow[1].equals("1")) {
            icon.setImageResource(R.drawable.ic_done_black_24dp);
            IconTintHelper.tintImageView(context, icon, R.color.ja_green);
        }
        // prepare view
        row.setId(Integer.parseInt(currentRow[0]));
        return row;
    }
}

/*
 * Shows one radical's frequency statistics in a dialog. onViewCreated opens a RadicalsDbAdapter,
 * binds the views, then queries by the element string from the arguments, falling back to the id
 * argument when that query does not return exactly one row. On a match it builds a Radical from
 * the cursor, closes the cursor and fills the views through showRadicalStats. The adapter stays
 * open for the fragment's life and is closed in onDestroy, together with any cursor still held.
 */
package app.kanji.skills;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dorrevio.android.jasensei.R;

import app.database.RadicalsDbAdapter;
import app.display.DialogWindowUtils;
import app.kanji.Radical;
import androidx.core.content.ContextCompat;

public class RadicalFrequencyFragment extends DialogFragment {
     /**
      * Opened in onViewCreated and closed by closeHelper in onDestroy, so it is shared by both
      * lookups.
      */
     public RadicalsDbAdapter radicalDb;
    public Radical radical;
      /**
       * Holds the latest query result; it is nulled right after a Radical is read from it, so
       * onDestroy only closes a cursor left by a lookup that did not match.
       */
      public Cursor cursor;
     /**
      * Filled by showRadicalStats; every view field is assigned in bindViews and stays null until
      * onViewCreated runs.
      */
     public TextView elementText;
    public TextView generalText;
    public TextView generalNumbers;
     public TextView jlptN5Text;
     public TextView jlptN4Text;
    public TextView jlptN3Text;
    public TextView jlptN2Text;
     public TextView jlptN1Text;
    public TextView joyo3Text;
     public TextView joyo2Text;
     public TextView joyo4Text;
    public TextView joyo5Text;
  public TextView joyo6Text;
    public TextView joyo8Text;
     public TextView joyo1Text;
    public ImageView generalIcon;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
   }

   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState) {
      return super.onCreateDialog(savedInstanceState);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      if (this.getDialog() != null && this.getDialog().getWindow() != null) {
         // hide the dialog title bar
         this.getDialog().getWindow().requestFeature(1);
      }

      // attachToRoot is false because the DialogFragment places the returned view in its dialog
      // itself.
      return inflater.inflate(R.layout.fragment_radicals_learning_frequency, container, false);
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      // instanceof is false for null, so this acts as a null check and closes only a cursor that
      // was never consumed.
      if (this.cursor instanceof Cursor) {
         this.cursor.close();
      }

      this.radicalDb.closeHelper();
   }

   @Override
   public void onStart() {
      super.onStart();
      // Narrow screens get 93% of the width and large screens 40%. Nothing is styled while getActivity()
      // returns null.
      if (this.getActivity() != null) {
         if (!this.getActivity().getResources().getBoolean(R.bool.screen_is_large)) {
            DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.93F));
         } else {
            DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.4F));
         }
      }

   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      // Opened before any query, because both lookups below go through this adapter.
      this.radicalDb = new RadicalsDbAdapter(this.getActivity());
      this.radicalDb.open();
      // Views are bound before the lookups so that showRadicalStats, which can run within this
      // method, finds them assigned.
      this.bindViews(view);
      this.cursor = this.radicalDb.queryByElement(this.getArguments().getString("args_selected_radical_string"), this.cursor);
      // Exactly one row counts as a match: a null cursor, 0 rows or, say, 2 rows all fall through
      // to the id lookup.
      if (this.cursor instanceof Cursor && this.cursor.getCount() == 1) {
         // The Radical is built from the current row before the cursor is closed; nulling the
         // field afterwards keeps onDestroy from closing it a second time.
         this.radical = new Radical(this.cursor);
         if (this.cursor != null) {
            this.cursor.close();
            this.cursor = null;
         }

         this.showRadicalStats();
      } else if (this.getArguments().getLong("args_selected_radical_id_long", 0L) > 0L) {
         // fall back to lookup by id
         this.cursor = this.radicalDb.queryById(this.getArguments().getLong("args_selected_radical_id_long"), this.cursor);
         // The id branch runs only for ids above 0, and 0 is also the default when the argument is
         // absent; if this lookup fails too, showRadicalStats is never called and the views keep
         // the layout's own content.
         if (this.cursor instanceof Cursor && this.cursor.getCount() == 1) {
            this.radical = new Radical(this.cursor);
            if (this.cursor != null) {
               this.cursor.close();
               this.cursor = null;
            }

            this.showRadicalStats();
         }
      }

   }

   /**
    * Needs radical set and bindViews already run. Each count is shown with " kanji" appended, so
    * an occurrence of 12 reads "12 kanji"; the icon is a drawable resource id from the Radical,
    * resolved against the activity.
    */
   public void showRadicalStats() {
      this.elementText.setText(this.radical.getElement());
      this.generalText.setText(this.radical.getFrequencyLabel());
      this.generalNumbers.setText(this.radical.getKanjiPercentage());
      this.generalIcon.setImageDrawable(ContextCompat.getDrawable(this.getActivity(), this.radical.getFrequencyIcon()));
      this.jlptN5Text.setText(this.radical.getOccurrenceN5() + " kanji");
      this.jlptN4Text.setText(this.radical.getOccurrenceN4() + " kanji");
      this.jlptN3Text.setText(this.radical.getOccurrenceN3() + " kanji");
      this.jlptN2Text.setText(this.radical.getOccurrenceN2() + " kanji");
      this.jlptN1Text.setText(this.radical.getOccurrenceN1() + " kanji");
      // The grade rows are filled for 1 to 6 and then 8, matching the seven joyo views bound in
      // bindViews.
      this.joyo1Text.setText(this.radical.getOccurrenceJ1() + " kanji");
      this.joyo2Text.setText(this.radical.getOccurrenceJ2() + " kanji");
      this.joyo3Text.setText(this.radical.getOccurrenceJ3() + " kanji");
      this.joyo4Text.setText(this.radical.getOccurrenceJ4() + " kanji");
      this.joyo5Text.setText(this.radical.getOccurrenceJ5() + " kanji");
      this.joyo6Text.setText(this.radical.getOccurrenceJ6() + " kanji");
      this.joyo8Text.setText(this.radical.getOccurrenceJ8() + " kanji");
   }

   /**
    * Each lookup uses an id from the inflated layout; adding a row to showRadicalStats needs a
    * matching field and binding here.
    */
   private void bindViews(View view) {
      this.elementText = view.findViewById(R.id.general_element);
      this.generalText = view.findViewById(R.id.general_text);
      this.generalNumbers = view.findViewById(R.id.general_numbers);
      this.jlptN5Text = view.findViewById(R.id.jlpt_n5_pct);
      this.jlptN4Text = view.findViewById(R.id.jlpt_n4_pct);
      this.jlptN3Text = view.findViewById(R.id.jlpt_n3_pct);
      this.jlptN2Text = view.findViewById(R.id.jlpt_n2_pct);
      this.jlptN1Text = view.findViewById(R.id.jlpt_n1_pct);
      this.joyo3Text = view.findViewById(R.id.joyo_3_pct);
      this.joyo2Text = view.findViewById(R.id.joyo_2_pct);
      this.joyo4Text = view.findViewById(R.id.joyo_4_pct);
      this.joyo5Text = view.findViewById(R.id.joyo_5_pct);
      this.joyo6Text = view.findViewById(R.id.joyo_6_pct);
      this.joyo8Text = view.findViewById(R.id.joyo_8_pct);
      this.joyo1Text = view.findViewById(R.id.joyo_1_pct);
      this.generalIcon = view.findViewById(R.id.general_icon);
   }
}

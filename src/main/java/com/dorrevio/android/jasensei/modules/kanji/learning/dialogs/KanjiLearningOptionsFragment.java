/*
 * Shows a dialog of kanji learning display options, sets each control from the stored settings and
 * saves every change in the "kanji_module_prefs" preferences. Each change is also reported to the
 * fragment that opened the dialog, and most switches also update the static KanjiSettings fields.
 * onCreateView looks up every control, builds the coloured JLPT legend and calls
 * applyStoredOptions. Only after that does it attach handlers, so restoring state is never
 * mistaken for user changes. Switches use checked-change handlers, while checkboxes use click
 * handlers, which run only on user taps. Enabled states are stored as ints, 1 for on and 0 for
 * off, and onStart sizes the window to a fraction of the screen width.
 */
package com.dorrevio.android.jasensei.modules.kanji.learning.dialogs;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.switchmaterial.SwitchMaterial;

import androidx.fragment.app.DialogFragment;

import com.dorrevio.android.jasensei.R;

import app.display.DialogWindowUtils;
import app.display.JlptSpanner;
import app.prefs.AppPreferences;
import kanji2.KanjiSettings;

import lt.neworld.spanner.Spanner;
import lt.neworld.spanner.Spans;

/**
 * Handlers write static KanjiSettings fields, so other code that reads KanjiSettings sees a change
 * at once, without reloading from preferences.
 */
public class KanjiLearningOptionsFragment extends DialogFragment {

    /**
     * Callbacks for the target fragment, each sent after the preference has been put and applied
     * or committed; every boolean is the new enabled state.
     */
    public interface OptionsListener {
        void onDrawingStrokesToggled(boolean enabled);

        /**
         * Takes no argument and is sent both by the four colour boxes and by the radical display
         * switch, so the receiver cannot tell which one changed; both kinds of handler update
         * KanjiSettings before calling it.
         */
        void onRadicalColorChanged();

        void onWordExamplesRomajiToggled(boolean enabled);

        void onKanaReadingToggled(boolean enabled);

        void onJlptColoredKanjiToggled(boolean enabled);

        void onForeignReadingsToggled(boolean enabled);

        void onNanoriToggled(boolean enabled);

        void onJlptNumberKanjiToggled(boolean enabled);

        void onRomajiReadingToggled(boolean enabled);

        /**
         * Sent by all twenty-one book reference checkboxes; option is the upper-case code each
         * handler passes, for example "DON" from the donToggle handler, and enabled matches the
         * stored 1 or 0.
         */
        void onKanjiOptionToggled(String option, boolean enabled);

        /**
         * Sent by the switch that shows or hides the list of those checkboxes, not by the
         * checkboxes themselves.
         */
        void onBookReferencesToggled(boolean enabled);
    }

    /**
     * Set by casting getTargetFragment(), so the dialog must be shown with a target that
     * implements OptionsListener: another type throws ClassCastException in onCreateView, and with
     * no target each handler throws NullPointerException on its last line.
     */
    private OptionsListener listener;
    /**
     * The radical switch and the colour boxes take a new editor from this for each change.
     */
    private SharedPreferences prefs;
    /**
     * One editor shared by the other handlers for the whole dialog; each apply or commit writes
     * every put still pending on it, not only the latest one.
     */
    private SharedPreferences.Editor prefsEditor;

    private SwitchMaterial drawingStrokesSwitch;
    private SwitchMaterial kanaReadingSwitch;
    private SwitchMaterial romajiReadingSwitch;
    private SwitchMaterial nanoriSwitch;
    private SwitchMaterial foreignReadingsSwitch;

    /**
     * The four colour boxes act as one exclusive choice: each click handler checks its own box and
     * unchecks the other three.
     */
    private MaterialCheckBox redRadicalCheckBox;
    private MaterialCheckBox blueRadicalCheckBox;
    private MaterialCheckBox greenRadicalCheckBox;
    private MaterialCheckBox pinkRadicalCheckBox;
    /**
     * When on, the colour area is shown and the description hidden; when off, the reverse.
     */
    private SwitchMaterial radicalSwitch;
    private TextView radicalDescription;
    private RelativeLayout radicalColorArea;

    private SwitchMaterial sourceSwitch;

    private SwitchMaterial jlptColoredKanjiSwitch;
    /**
     * Shown only while jlptColoredKanjiSwitch is on; jlptNumberKanjiSwitch keeps its value while
     * hidden.
     */
    private RelativeLayout jlptNumberKanjiArea;
    private SwitchMaterial jlptNumberKanjiSwitch;
    private TextView jlptColoredKanjiDescription;

    /**
     * Book reference checkboxes; each is stored under "kanji_options_" plus its code in lower case
     * and reports its code in upper case, for example nToggle, "kanji_options_n" and "N".
     */
    private MaterialCheckBox hToggle;
    private MaterialCheckBox nToggle;
    private MaterialCheckBox vToggle;
    private MaterialCheckBox eToggle;
    private MaterialCheckBox kToggle;
    private MaterialCheckBox lToggle;
    private MaterialCheckBox oToggle;
    private MaterialCheckBox dbToggle;
    private MaterialCheckBox dcToggle;
    private MaterialCheckBox dfToggle;
    private MaterialCheckBox dgToggle;
    private MaterialCheckBox dhToggle;
    private MaterialCheckBox djToggle;
    private MaterialCheckBox dkToggle;
    private MaterialCheckBox dmToggle;
    private MaterialCheckBox donToggle;
    private MaterialCheckBox drToggle;
    private MaterialCheckBox dsToggle;
    private MaterialCheckBox dtToggle;
    private MaterialCheckBox hwaToggle;
    private MaterialCheckBox hwbToggle;

    private SwitchMaterial bookReferencesSwitch;
    /**
     * Holds the book reference checkboxes; visible only while bookReferencesSwitch is on.
     */
    private LinearLayout bookReferencesList;

    /**
     * The public no-argument constructor lets the fragment manager re-create the dialog; option
     * values come from preferences, not from arguments.
     */
    public KanjiLearningOptionsFragment() {

    }

    /**
     * Only delegates; all setup is in onCreateView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Removes the dialog's title bar; requestFeature must run before the window content is
        // set, so this cannot move to onStart, when the dialog is already shown.
        if (getDialog() != null && getDialog().getWindow() != null)
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // Inflated without attaching; DialogFragment puts the returned view into the dialog
        // itself.
        final View rootView = inflater.inflate(R.layout.fragment_kanji_learning_detailed_options, container, false);
        //restore module prefs
        prefs = AppPreferences.getPreferences(getContext(), "kanji_module_prefs");
        //get listener
        listener = (OptionsListener) getTargetFragment();
        //get UI elements
        drawingStrokesSwitch = rootView.findViewById(R.id.options_drawing_strokes_toggle);
        // Every id must exist in fragment_kanji_learning_detailed_options; a missing one leaves
        // its field null, and the setChecked or listener call on it below throws.
        kanaReadingSwitch = rootView.findViewById(R.id.options_onkunyomi_kana_toggle);
        romajiReadingSwitch = rootView.findViewById(R.id.options_onkunyomi_romaji_toggle);
        nanoriSwitch = rootView.findViewById(R.id.options_display_nanori_toggle);
        foreignReadingsSwitch = rootView.findViewById(R.id.options_display_foreign_readings_toggle);
        radicalSwitch = rootView.findViewById(R.id.options_display_radical_switch);
        radicalDescription = rootView.findViewById(R.id.options_display_radical_description);
        radicalColorArea = rootView.findViewById(R.id.options_display_radical_color);
        //radical color
        blueRadicalCheckBox = rootView.findViewById(R.id.radical_color_blue);
        greenRadicalCheckBox = rootView.findViewById(R.id.radical_color_green);
        redRadicalCheckBox = rootView.findViewById(R.id.radical_color_red);
        pinkRadicalCheckBox = rootView.findViewById(R.id.radical_color_pink);
        //word examples romaji toggle
        sourceSwitch = rootView.findViewById(R.id.options_source_toggle);
        //jlpt colored kanji in examples
        jlptColoredKanjiSwitch = rootView.findViewById(R.id.options_display_jlpt_color_kanji_toggle);
        // Its text is replaced below by the coloured JLPT legend.
        jlptColoredKanjiDescription = rootView.findViewById(R.id.options_display_jlpt_color_kanji_description);
        //jlpt number of kanji in examples
        jlptNumberKanjiSwitch = rootView.findViewById(R.id.options_display_jlpt_number_kanji_toggle);
        jlptNumberKanjiArea = rootView.findViewById(R.id.options_display_jlpt_number_kanji_area);
        //book references options area
        bookReferencesList = rootView.findViewById(R.id.options_book_references_list_area);
        //book reference toggles
        hToggle = rootView.findViewById(R.id.options_H_toggle);
        nToggle = rootView.findViewById(R.id.options_N_toggle);
        vToggle = rootView.findViewById(R.id.options_V_toggle);
        eToggle = rootView.findViewById(R.id.options_E_toggle);
        kToggle = rootView.findViewById(R.id.options_K_toggle);
        lToggle = rootView.findViewById(R.id.options_L_toggle);
        oToggle= rootView.findViewById(R.id.options_O_toggle);
        dbToggle = rootView.findViewById(R.id.options_DB_toggle);
        dcToggle = rootView.findViewById(R.id.options_DC_toggle);
        dfToggle = rootView.findViewById(R.id.options_DF_toggle);
        dgToggle = rootView.findViewById(R.id.options_DG_toggle);
        dhToggle = rootView.findViewById(R.id.options_DH_toggle);
        djToggle = rootView.findViewById(R.id.options_DJ_toggle);
        dkToggle = rootView.findViewById(R.id.options_DK_toggle);
        dmToggle = rootView.findViewById(R.id.options_DM_toggle);
        donToggle = rootView.findViewById(R.id.options_DON_toggle);
        drToggle = rootView.findViewById(R.id.options_DR_toggle);
        dsToggle = rootView.findViewById(R.id.options_DS_toggle);
        dtToggle = rootView.findViewById(R.id.options_DT_toggle);
        hwaToggle = rootView.findViewById(R.id.options_HWA_toggle);
        hwbToggle = rootView.findViewById(R.id.options_HWB_toggle);
        // This id names a switch, the one that shows or hides bookReferencesList.
        bookReferencesSwitch = rootView.findViewById(R.id.options_book_references_area);
        //get preferences editor
        prefsEditor = AppPreferences.getPreferences(getContext(), "kanji_module_prefs").edit();
        //jlpt color legend
        Spanner s = new Spanner(getString(R.string.jlpt_international_exam)).append(" ");
        s.append(getString(R.string.jlpt_n5_beginner), Spans.foreground(JlptSpanner.getJlptColor(getContext(), 5))).append(" - ");
        s.append(getString(R.string.jlpt_n4_elementary), Spans.foreground(JlptSpanner.getJlptColor(getContext(), 4))).append(" - ");
        s.append(getString(R.string.jlpt_n3_intermediate), Spans.foreground(JlptSpanner.getJlptColor(getContext(), 3))).append(" - ");
        s.append(getString(R.string.jlpt_n2_advanced), Spans.foreground(JlptSpanner.getJlptColor(getContext(), 2))).append(" - ");
        // The last level has no separator after it.
        s.append(getString(R.string.jlpt_n1_expert), Spans.foreground(JlptSpanner.getJlptColor(getContext(), 1)));
        jlptColoredKanjiDescription.setText(s);
        //apply stored options
        applyStoredOptions();
        //set listeners
        drawingStrokesSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The static setting and the stored int use the same 1/0 encoding that
                // applyStoredOptions compares against 1.
                KanjiSettings.drawingStrokes = isChecked ? 1 : 0;
                int value = isChecked ? 1 : 0;
                prefsEditor.putInt("kanji_options_drawing_strokes", value);
                // apply queues the disk write and returns at once; the static field already holds
                // the new value, so readers in memory see it immediately.
                prefsEditor.apply();
                // Notified last, so the listener finds KanjiSettings already updated.
                listener.onDrawingStrokesToggled(isChecked);
            }
        });
        kanaReadingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Kana and romaji readings are separate settings; nothing here stops both being on
                // or both off.
                KanjiSettings.yomiKana = isChecked ? 1 : 0;
                int value = isChecked ? 1 : 0;
                prefsEditor.putInt("kanji_options_yomi_kana", value);
                prefsEditor.apply();
                listener.onKanaReadingToggled(isChecked);
            }
        });
        romajiReadingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                KanjiSettings.yomiRomaji = isChecked ? 1 : 0;
                int value = isChecked ? 1 : 0;
                prefsEditor.putInt("kanji_options_yomi_romaji", value);
                prefsEditor.apply();
                listener.onRomajiReadingToggled(isChecked);
            }
        });
        nanoriSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                KanjiSettings.displayNanori = isChecked ? 1 : 0;
                int value = isChecked ? 1 : 0;
                prefsEditor.putInt("kanji_learning_detailed_display_nanori", value);
                prefsEditor.apply();
                listener.onNanoriToggled(isChecked);
            }
        });
        foreignReadingsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                KanjiSettings.foreignReadings = isChecked ? 1 : 0;
                int value = isChecked ? 1 : 0;
                prefsEditor.putInt("kanji_learning_detailed_foreign_readings", value);
                prefsEditor.apply();
                listener.onForeignReadingsToggled(isChecked);
            }
        });
        radicalSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Takes its own editor from prefs instead of the shared prefsEditor; both write
                // the same preferences file.
                SharedPreferences.Editor editor = prefs.edit();
                KanjiSettings.displayRadicals = isChecked ? 1 : 0;
                editor.putInt("kanji_learning_detailed_display_radicals", (isChecked ? 1 : 0));
                // Matches applyStoredOptions: the colour area is shown with the switch on and the
                // description with it off.
                radicalColorArea.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                radicalDescription.setVisibility(!isChecked ? View.VISIBLE : View.GONE);
                editor.apply();
                // Reported through onRadicalColorChanged, since OptionsListener has no separate
                // callback for showing radicals.
                listener.onRadicalColorChanged();
            }
        });
        // A click handler rather than a checked-change one, so the setChecked calls in this group
        // and in applyStoredOptions do not re-enter it. By the time onClick runs, the tap has
        // already toggled the box, so tapping the checked red box unchecks it and the first line
        // here checks it again.
        redRadicalCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redRadicalCheckBox.setChecked(true);
                blueRadicalCheckBox.setChecked(false);
                greenRadicalCheckBox.setChecked(false);
                pinkRadicalCheckBox.setChecked(false);
                // Colour codes are green 1, red 2, pink 3 and blue 4, the same mapping
                // applyStoredOptions switches on.
                KanjiSettings.radicalColor = 2;
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("kanji_learning_radical_color", 2);
                // commit writes on the calling thread before returning and returns whether it
                // succeeded; the result is not used.
                editor.commit();
                listener.onRadicalColorChanged();
            }
        });
        blueRadicalCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redRadicalCheckBox.setChecked(false);
                blueRadicalCheckBox.setChecked(true);
                greenRadicalCheckBox.setChecked(false);
                pinkRadicalCheckBox.setChecked(false);
                // Blue is code 4, which is also the box applyStoredOptions checks for any code
                // outside 1 to 4.
                KanjiSettings.radicalColor = 4;
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("kanji_learning_radical_color", 4);
                editor.commit();
                listener.onRadicalColorChanged();
            }
        });
        greenRadicalCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redRadicalCheckBox.setChecked(false);
                blueRadicalCheckBox.setChecked(false);
                greenRadicalCheckBox.setChecked(true);
                pinkRadicalCheckBox.setChecked(false);
                KanjiSettings.radicalColor = 1;
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("kanji_learning_radical_color", 1);
                editor.commit();
                listener.onRadicalColorChanged();
            }
        });
        pinkRadicalCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redRadicalCheckBox.setChecked(false);
                blueRadicalCheckBox.setChecked(false);
                greenRadicalCheckBox.setChecked(false);
                pinkRadicalCheckBox.setChecked(true);
                KanjiSettings.radicalColor = 3;
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("kanji_learning_radical_color", 3);
                // apply here, where the other three boxes use commit: the value is queued for a
                // background write, while KanjiSettings already holds 3.
                editor.apply();
                listener.onRadicalColorChanged();
            }
        });
        sourceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stored under the word example romaji key and reported through
                // onWordExamplesRomajiToggled.
                KanjiSettings.wordExamplesRomaji = isChecked ? 1 : 0;
                int value = isChecked ? 1 : 0;
                prefsEditor.putInt("kanji_options_word_examples_romaji", value);
                prefsEditor.apply();
                listener.onWordExamplesRomajiToggled(isChecked);
            }
        });
        jlptColoredKanjiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning coloured kanji off hides the number switch's area but leaves
                // jlptNumberKanji and its stored value as they are, so the number switch comes
                // back in its old state when this is turned on again.
                jlptNumberKanjiArea.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                KanjiSettings.jlptColoredKanji = isChecked ? 1 : 0;
                int value = isChecked ? 1 : 0;
                prefsEditor.putInt("kanji_learning_detailed_word_examples_jlpt_colored_kanji", value);
                prefsEditor.apply();
                listener.onJlptColoredKanjiToggled(isChecked);
            }
        });
        jlptNumberKanjiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                KanjiSettings.jlptNumberKanji = isChecked ? 1 : 0;
                int value = isChecked ? 1 : 0;
                prefsEditor.putInt("kanji_learning_detailed_word_examples_jlpt_number_kanji", value);
                prefsEditor.apply();
                listener.onJlptNumberKanjiToggled(isChecked);
            }
        });
        hToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Click listeners run after CompoundButton has toggled, so isChecked already gives
                // the new value and state is 1 when the box is now checked. These handlers do not
                // touch KanjiSettings; applyStoredOptions reads its option fields after
                // loadSettings.
                int state = hToggle.isChecked() ? 1 : 0;
                prefsEditor.putInt("kanji_options_h", state);
                // commit waits for the write; any earlier puts still pending on the shared
                // prefsEditor are written with it.
                prefsEditor.commit();
                // state == 1 turns the stored int back into the boolean that the callback takes.
                listener.onKanjiOptionToggled("H", state == 1);
            }
        });
        nToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int state = nToggle.isChecked() ? 1 : 0;
                prefsEditor.putInt("kanji_options_n", state);
                prefsEditor.commit();
                listener.onKanjiOptionToggled("N", state == 1);
            }
        });
        vToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int state = vToggle.isChecked() ? 1 : 0;
                prefsEditor.putInt("kanji_options_v", state);
                prefsEditor.commit();
                listener.onKanjiOptionToggled("V", state == 1);
            }
        });
        eToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int state = eToggle.isChecked() ? 1 : 0;
                prefsEditor.putInt("kanji_options_e", state);
                prefsEditor.commit();
                listener.onKanjiOptionToggled("E", state == 1);
            }
        });
        kToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int state = kToggle.isChecked() ? 1 : 0;
                prefsEditor.putInt("kanji_options_k", state);
                prefsEditor.commit();
                listener.onKanjiOptionToggled("K", state == 1);
            }
        });
        lToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int state = lToggle.isChecked() ? 1 : 0;
                prefsEditor.putInt("kanji_options_l", state);
                prefsEditor.commit();
                listener.onKanjiOptionToggled("L", state == 1);
            }
        });
        oToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int state = oToggle.isChecked() ? 1 : 0;
                prefsEditor.putInt("kanji_options_o", state);
                prefsEditor.commit();
                listener.onKanjiOptionToggled("O", state == 1);
            }
        });
        // From here on the codes have two or three letters, and the key suffix is still the code
        // in lower case, for example "DB" is stored as "kanji_options_db".
        dbToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int state = dbToggle.isChecked() ? 1 : 0;
                prefsEditor.putInt("kanji_options_db", state);
                prefsEditor.commit();
                listener.onKanjiOptionToggled("DB", state == 1);
            }
        });
        dcToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int state = dcToggle.isChecked() ? 1 : 0;
                prefsEditor.putInt("kanji_options_dc", state);
                prefsEditor.commit();
                listener.onKanjiOptionToggled("DC", state == 1);
            }
        });
        dfToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int state = dfToggle.isChecked() ? 1 : 0;
                prefsEditor.putInt("kanji_options_df", state);
                prefsEditor.commit();
                listener.onKanjiOptionToggled("DF", state == 1);
            }
        });
        dgToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int state = dgToggle.isChecked() ? 1 : 0;
                prefsEditor.putInt("kanji_options_dg", state);
                prefsEditor.commit();
                listener.onKanjiOptionToggled("DG", state == 1);
            }
        });
        dhToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int state = dhToggle.isChecked() ? 1 : 0;
                prefsEditor.putInt("kanji_options_dh", state);
                prefsEditor.commit();
                listener.onKanjiOptionToggled("DH", state == 1);
            }
        });
        djToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int state = djToggle.isChecked() ? 1 : 0;
                prefsEditor.putInt("kanji_options_dj", state);
                prefsEditor.commit();
                listener.onKanjiOptionToggled("DJ", state == 1);
            }
        });
        dkToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int state = dkToggle.isChecked() ? 1 : 0;
                prefsEditor.putInt("kanji_options_dk", state);
                prefsEditor.commit();
                listener.onKanjiOptionToggled("DK", state == 1);
            }
        });
        dmToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int state = dmToggle.isChecked() ? 1 : 0;
                prefsEditor.putInt("kanji_options_dm", state);
                prefsEditor.commit();
                listener.onKanjiOptionToggled("DM", state == 1);
            }
        });
        donToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int state = donToggle.isChecked() ? 1 : 0;
                prefsEditor.putInt("kanji_options_don", state);
                prefsEditor.commit();
                listener.onKanjiOptionToggled("DON", state == 1);
            }
        });
        drToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int state = drToggle.isChecked() ? 1 : 0;
                prefsEditor.putInt("kanji_options_dr", state);
                prefsEditor.commit();
                listener.onKanjiOptionToggled("DR", state == 1);
            }
        });
        dsToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int state = dsToggle.isChecked() ? 1 : 0;
                prefsEditor.putInt("kanji_options_ds", state);
                prefsEditor.commit();
                listener.onKanjiOptionToggled("DS", state == 1);
            }
        });
        dtToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int state = dtToggle.isChecked() ? 1 : 0;
                prefsEditor.putInt("kanji_options_dt", state);
                prefsEditor.commit();
                listener.onKanjiOptionToggled("DT", state == 1);
            }
        });
        // HWA and HWB follow the same pattern as the codes above.
        hwaToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int state = hwaToggle.isChecked() ? 1 : 0;
                prefsEditor.putInt("kanji_options_hwa", state);
                prefsEditor.commit();
                listener.onKanjiOptionToggled("HWA", state == 1);
            }
        });
        hwbToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int state = hwbToggle.isChecked() ? 1 : 0;
                prefsEditor.putInt("kanji_options_hwb", state);
                prefsEditor.commit();
                listener.onKanjiOptionToggled("HWB", state == 1);
            }
        });
        bookReferencesSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Hides the checkbox list without changing any checkbox or its stored value.
                bookReferencesList.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                // Only the preference is written; this handler does not set
                // KanjiSettings.bookReferencesArea, which applyStoredOptions reads.
                prefsEditor.putInt("kanji_book_references_area", isChecked ? 1 : 0);
                prefsEditor.apply();
                listener.onBookReferencesToggled(isChecked);
            }
        });
        //return view
        return rootView;
    }

    /**
     * Runs after the dialog has been shown, so the window the style is applied to exists.
     */
    @Override
    public void onStart() {
        super.onStart();
        //set proper window size
        if (getContext() != null) {
            // screen_is_large is a boolean resource, so the resource qualifiers that match the
            // device choose its value; a small screen gets 93% of the width and a large one 40%.
            if (!getContext().getResources().getBoolean(R.bool.screen_is_large)) {
                DialogWindowUtils.applyDialogStyle(this,
                        DialogWindowUtils.DialogStyle.fromWidthRatio(0.93f));
            } else {
                DialogWindowUtils.applyDialogStyle(this,
                        DialogWindowUtils.DialogStyle.fromWidthRatio(0.40f));
            }
        }
    }

    /**
     * Sets every control from KanjiSettings after loadSettings; it must run before the listeners
     * are attached in onCreateView, or each setChecked would save and report a change.
     */
    private void applyStoredOptions() {
        //0 = false, 1 = true
        KanjiSettings.loadSettings(getContext());
        drawingStrokesSwitch.setChecked(KanjiSettings.drawingStrokes == 1);
        kanaReadingSwitch.setChecked(KanjiSettings.yomiKana == 1);
        romajiReadingSwitch.setChecked(KanjiSettings.yomiRomaji == 1);
        nanoriSwitch.setChecked(KanjiSettings.displayNanori == 1);
        foreignReadingsSwitch.setChecked(KanjiSettings.foreignReadings == 1);
        // Any value other than 0 counts as on here, while the handler only ever stores 0 or 1.
        if (KanjiSettings.displayRadicals == 0) {
            radicalSwitch.setChecked(false);
            radicalDescription.setVisibility(View.VISIBLE);
            radicalColorArea.setVisibility(View.GONE);
        } else {
            radicalSwitch.setChecked(true);
            radicalDescription.setVisibility(View.GONE);
            radicalColorArea.setVisibility(View.VISIBLE);
        }
        // All four boxes are cleared first, so exactly one ends up checked. For example code 3
        // checks pink, while 0 or 7 fall to default and check blue; KanjiSettings.radicalColor
        // keeps 0 or 7 until a box is tapped.
        int radicalColor = KanjiSettings.radicalColor;
        redRadicalCheckBox.setChecked(false);
        blueRadicalCheckBox.setChecked(false);
        greenRadicalCheckBox.setChecked(false);
        pinkRadicalCheckBox.setChecked(false);
        switch (radicalColor) {
            case 1:
                greenRadicalCheckBox.setChecked(true);
                break;
            case 2:
                redRadicalCheckBox.setChecked(true);
                break;
            case 3:
                pinkRadicalCheckBox.setChecked(true);
                break;
            case 4:
                blueRadicalCheckBox.setChecked(true);
                break;
            default:
                blueRadicalCheckBox.setChecked(true);
                break;
        }
        sourceSwitch.setChecked(KanjiSettings.wordExamplesRomaji == 1);
        jlptColoredKanjiSwitch.setChecked(KanjiSettings.jlptColoredKanji == 1);
        jlptNumberKanjiSwitch.setChecked(KanjiSettings.jlptNumberKanji == 1);
        // The visibility test is == 0 while the switch above tests == 1; for the 0 and 1 the
        // handlers store, the two agree.
        if (KanjiSettings.jlptColoredKanji == 0) {
            jlptNumberKanjiArea.setVisibility(View.GONE);
        } else {
            jlptNumberKanjiArea.setVisibility(View.VISIBLE);
        }
        // setChecked fires no click listener, so restoring these boxes writes nothing and notifies
        // no one.
        hToggle.setChecked(KanjiSettings.optionH == 1);
        nToggle.setChecked(KanjiSettings.optionN == 1);
        vToggle.setChecked(KanjiSettings.optionV == 1);
        eToggle.setChecked(KanjiSettings.optionE == 1);
        kToggle.setChecked(KanjiSettings.optionK == 1);
        lToggle.setChecked(KanjiSettings.optionL == 1);
        oToggle.setChecked(KanjiSettings.optionO == 1);
        dbToggle.setChecked(KanjiSettings.optionDb == 1);
        dcToggle.setChecked(KanjiSettings.optionDc == 1);
        dfToggle.setChecked(KanjiSettings.optionDf == 1);
        dgToggle.setChecked(KanjiSettings.optionDg == 1);
        dhToggle.setChecked(KanjiSettings.optionDh == 1);
        djToggle.setChecked(KanjiSettings.optionDj == 1);
        dkToggle.setChecked(KanjiSettings.optionDk == 1);
        dmToggle.setChecked(KanjiSettings.optionDm == 1);
        donToggle.setChecked(KanjiSettings.optionDon == 1);
        drToggle.setChecked(KanjiSettings.optionDr== 1);
        dsToggle.setChecked(KanjiSettings.optionDs == 1);
        dtToggle.setChecked(KanjiSettings.optionDt == 1);
        hwaToggle.setChecked(KanjiSettings.optionHwa == 1);
        hwbToggle.setChecked(KanjiSettings.optionHwb == 1);
        // The switch and the list visibility both test for exactly 1, so they agree for any stored
        // value.
        bookReferencesSwitch.setChecked(KanjiSettings.bookReferencesArea == 1);
        bookReferencesList.setVisibility(KanjiSettings.bookReferencesArea == 1 ? View.VISIBLE : View.GONE);
    }
}

/*
 * Shows a dialog with three switches for example-sentence display (furigana, gaps, romaji), saves
 * each choice as a 0/1 int in the "application_prefs" preferences, and reports each change to the
 * target fragment. onCreateView inflates the layout, casts the target fragment to
 * ExampleSentencesListener, finds the switches and opens one shared editor. It then loads the
 * saved states before attaching listeners, and each listener commits the new value and then
 * notifies the target. onStart sizes the dialog window by screen class, once the view exists.
 */
package app.examplesentences;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.dorrevio.android.jasensei.R;

import app.prefs.AppPreferences;

import app.display.DialogWindowUtils;

public class ExampleSentencesFragment extends DialogFragment {

    public SwitchMaterial furiganaToggle;
    public SwitchMaterial gapsToggle;
    public SwitchMaterial romajiToggle;
    /**
     * One editor is shared by all three switch listeners; each change is committed on its own
     * before the target is told.
     */
    public SharedPreferences.Editor prefsEditor;
    /**
     * The target fragment must implement ExampleSentencesListener; a target of another type makes
     * the cast in onCreateView throw ClassCastException.
     */
    public ExampleSentencesListener targetListener;

    /**
     * A stored 1 means on and anything else means off; when a key is absent, furigana and romaji
     * default to 1 (on) and gaps to 0 (off).
     */
    private void loadToggleStates() {

        SharedPreferences preferences = AppPreferences.getPreferences(this.getActivity(), "application_prefs");

        boolean furigana = preferences.getInt("example_sentences_furigana",1) == 1;
        furiganaToggle.setChecked(furigana);
        boolean gaps = preferences.getInt("example_sentences_gaps",0) == 1;
        gapsToggle.setChecked(gaps);
        boolean romaji = preferences.getInt("example_sentences_romaji",1) == 1;
        romajiToggle.setChecked(romaji);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // requestFeature must run before the dialog's content is set, so the title bar is removed
        // here in onCreateView.
        if(getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        View view = inflater.inflate(R.layout.fragment_options_example_sentences, container, false);

        targetListener = (ExampleSentencesListener) this.getTargetFragment();

        furiganaToggle = view.findViewById(R.id.furigana_toggle);
        romajiToggle = view.findViewById(R.id.romaji_toggle);
        gapsToggle = view.findViewById(R.id.gaps_toggle);

        prefsEditor = AppPreferences.getPreferences(this.getActivity(), "application_prefs").edit();

        // Runs before the listeners are attached, so these setChecked calls neither rewrite the
        // preferences nor call the target.
        loadToggleStates();

        furiganaToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Writes 1 or 0, the same encoding loadToggleStates reads; commit saves
                // synchronously, so the value is stored before onFuriganaChanged runs.
                prefsEditor.putInt("example_sentences_furigana", isChecked ? 1 : 0);
                prefsEditor.commit();
                targetListener.onFuriganaChanged(isChecked);
            }
        });

        gapsToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefsEditor.putInt("example_sentences_gaps", isChecked ? 1 : 0);
                prefsEditor.commit();
                targetListener.onGapsChanged(isChecked);
            }
        });

        romajiToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefsEditor.putInt("example_sentences_romaji", isChecked ? 1 : 0);
                prefsEditor.commit();
                targetListener.onRomajiChanged(isChecked);
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();

        // safety check
        if (this.getActivity() != null) {
            // The screen_is_large resource chooses the width: not large gives 93% of the width
            // (0.93f), large gives 40% (0.40f).
            boolean screenNormalOrSmall = !this.getActivity().getResources().getBoolean(R.bool.screen_is_large);

            if (screenNormalOrSmall) {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.93f));
            } else {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.40f));
            }
        }
    }

    /**
     * Each method receives the switch's new state after it has been committed to preferences.
     */
    public interface ExampleSentencesListener {
        void onFuriganaChanged(boolean isChecked);
        void onRomajiChanged(boolean isChecked);
        void onGapsChanged(boolean isChecked);
    }

}

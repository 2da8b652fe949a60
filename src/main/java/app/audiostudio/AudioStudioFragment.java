/*
 * Runs a dialog in which a learner hears a Japanese word or phrase and repeats it aloud, while
 * speech recognition checks each part. On view creation it reads the arguments and opens the word
 * and phrase DAOs. It then loads the item and builds ReadingItem chunks, plus the normalized text
 * variants that recognition results are compared against. The microphone flow goes from the
 * permission check to startSpeechSession, then startListening with a ten second inactivity alarm,
 * then onResults into processRecognitionResults. That method flags matched chunks and ends in
 * onCorrectAnswer or onWrongAnswer; a correct answer fades the list out and rebuilds it fresh, so
 * the item can be practised again, and reading style and playback speed persist in shared
 * preferences.
 */
package app.audiostudio;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.audiocache.Phrase;
import app.audiocache.ReadingChunker;
import app.common.ItemAdapter;
import app.database.KanaDao;
import app.database.PhraseDao;
import app.database.VocabularyDao;
import app.dictionary.VocabWord;
import app.display.DialogWindowUtils;
import app.kana.KanaConverter;
import app.normalize.AccentTable;
import app.normalize.PunctuationTable;
import app.normalize.WhitespaceTable;
import app.prefs.AppPreferences;
import app.recycler.Alignment;
import app.reading2.ReadingAdapter;
import app.reading2.ReadingItem;
import app.text.TextReplacer;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.slider.Slider;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.models.recyclerview.flowlayoutmanager.FlowLayoutManager;
import com.risingpark.risingvoiceindicator.RisingVoiceIndicator;
import eu.davidea.flexibleadapter.SelectableAdapter;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import speech.SpeechRecognizerHelper;
import speech.SpeechSupport;
import timer.Stopwatch;

/**
 * Receives recognizer callbacks (results, errors, sound levels, start and stop) and Stopwatch
 * alarms; the only alarm event it acts on is the inactivity event.
 */
public class AudioStudioFragment extends DialogFragment implements SpeechRecognizerHelper.SpeechResultListener, Stopwatch.AlarmListener {

    /**
     * Bundle keys written by newInstance and read back in onViewCreated; the two sides must stay
     * in step.
     */
    private static final String ARG_ITEM_ID = "arg_item_id";
    private static final String ARG_ITEM_TYPE = "arg_item_type";
    private static final String ARG_ALA = "arg_allow_native_audio_listening";

    /**
     * Item type values compared against itemType; any other value loads nothing and leaves both
     * item fields null.
     */
    private static final String ITEM_TYPE_WORD = "selected_item_type_word";
    private static final String ITEM_TYPE_PHRASE = "selected_item_type_phrase";

    /**
     * Preference file and keys for the romaji toggle and the slider progress step, which is stored
     * as an int from 0 to 10 rather than as the speed itself.
     */
    private static final String AUDIO_STUDIO_PREFERENCES_FILE = "dorrato_preferences_file";
    private static final String AUDIO_STUDIO_DISPLAY_ROMAJI_KEY = "dorrato_display_romaji_key";
    private static final String AUDIO_STUDIO_SPEED_PROGRESS_KEY = "dorrato_speed_progress_key";

    /**
     * Reading type values handed to ReadingItem.setReadingType, chosen from romajiEnabled.
     */
    private static final String READING_TYPE_ROMAJI = "romaji";
    private static final String READING_TYPE_KANA = "kana";

    /**
     * Event name registered on the inactivity Stopwatch and checked in onAlarm.
     */
    private static final String JATIMER_EVENT_INACTIVITY = "jatimer_event_inactivity";

    private static final String PREFERENCES_FILE_MODULE = "dialogues_module_prefs";
    /**
     * Counts how many times the start-speaking toast has been shown; startSpeechSession stops
     * showing it after five.
     */
    private static final String DIALOGUES_START_SPEAKING_TOAST_DISPLAYED_COUNT = "dialogues_start_speaking_toast_displayed_count";

    /**
     * DAOs opened in onViewCreated; onDestroy releases each one that is non-null.
     */
    public VocabularyDao wordDatabase;
    public PhraseDao phraseDatabase;
    public KanaDao audioDatabase;


    /**
     * Id and type of the item to practise, copied from the arguments; the defaults select no item.
     */
    public long itemId = 0;
    public String itemType = "";

    /**
     * loadItemFromDatabase sets at most one of these, the one matching itemType.
     */
    public VocabWord currentWord;
    public Phrase currentPhrase = null;

    public RecyclerView readingRecyclerView;
    public ReadingAdapter wordAdapter;
    public FlowLayoutManager layoutManager;

    public ConstraintLayout userAudioRecordArea;
    public MaterialButton microphoneButton;
    public ImageView microphoneOffCross;

    public RisingVoiceIndicator voiceIndicator;
    public TextView voiceHintText;
    public TextView voiceErrorText;

    public TextView meaningText;

    public MaterialButton playButton;
    public Slider speedSlider;
    public TextView speedLabel;
    public MaterialButton readingSwitchButton;

    /**
     * Only holds a cursor while loadItemFromDatabase runs; it is closed and nulled before that
     * method returns.
     */
    public Cursor cursor;

    public SpeechRecognizerHelper speechRecognizer;
    /**
     * Normalized whole-phrase texts that count as a full match; rebuilt by loadWordsForRecognition
     * and left empty for a single word.
     */
    public ArrayList<String> recognizedWords = new ArrayList<>();
    /**
     * Silence allowed before the inactivity alarm stops listening: 10000 ms, that is ten seconds.
     */
    public static final Long inactivityTimeoutMs = 10000L;
    public Stopwatch inactivityTimer;
    /**
     * Index into the validation message array of the last toast shown; -1 means none yet, a value
     * no random draw can equal.
     */
    public int lastToastIndex = -1;
    /**
     * Consecutive attempts in which no chunk was newly matched; while it is above zero, the
     * selected chunk is accepted on the next attempt.
     */
    public int mismatchCount = 0;

    /**
     * Loaded from preferences in loadPreferences, defaulting to true, and flipped by toggleRomaji.
     */
    public boolean romajiEnabled = false;

    /**
     * When false, bindViews hides the play button, the speed slider and its label.
     */
    public boolean nativeAudioAllowed = true;


    /**
     * Packs the item id, type and native-audio flag into the arguments bundle, which Android
     * restores when it recreates the fragment, unlike fields set after construction.
     */
    public static AudioStudioFragment newInstance(long itemId, String itemType, boolean isAudioListeningAllowed) {
        AudioStudioFragment frag = new AudioStudioFragment();
        Bundle a = new Bundle();
        a.putLong(ARG_ITEM_ID, itemId);
        a.putString(ARG_ITEM_TYPE, itemType);
        a.putBoolean(ARG_ALA, isAudioListeningAllowed);
        frag.setArguments(a);
        return frag;
    }

    @Override
    public void onCreate(Bundle s) {
        super.onCreate(s);
        // Applies the dialog theme before the dialog is created; STYLE_NORMAL keeps the standard
        // frame.
        setStyle(STYLE_NORMAL, com.yalantis.ucrop.R.style.Theme_AppCompat_Light_Dialog_Alert);
    }

    @Override
    public View onCreateView(LayoutInflater i, ViewGroup p, Bundle s) {
        // The no-title feature must be requested before window content is set, so it happens here
        // before inflation; the dialog is null when the fragment is not shown as a dialog.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return i.inflate(R.layout.fragment_dorrato, p, false);
    }

    /**
     * Releases the DAOs and the cursor when present, and drops the voice indicator reference.
     */
    @Override public void onDestroy() {
        super.onDestroy();
        if (wordDatabase != null) wordDatabase.notifyChanged();
        if (phraseDatabase != null) phraseDatabase.resetHelper();
        if (audioDatabase != null) audioDatabase.resetHelper();
        if (cursor instanceof Cursor) cursor.close();
        if (voiceIndicator != null) voiceIndicator = null;
    }

    @Override
    public void onPause() {
        // Ends listening and destroys the recognizer on pause; ensureSpeechRecognizer recreates it
        // on demand at the next session.
        super.onPause();
        stopListening();
        if (speechRecognizer != null) { speechRecognizer.destroy(); speechRecognizer = null; }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 1001 is the request code sent by requestMicPermissionAndStart. If permission is granted
        // the session starts at once; if denied, the permission error is shown and listening is
        // stopped.
        if (requestCode == 1001) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ensureSpeechRecognizer();
                startSpeechSession();
            } else {
                showError(getString(R.string.speech_error_insufficient_permissions), true);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() != null) {
            // A boolean resource picks the dialog width: 93% of the screen on small screens and
            // 30% on large ones.
            boolean isLargeScreen = getActivity().getResources().getBoolean(R.bool.screen_is_large);
            if (!isLargeScreen) {
                DialogWindowUtils.applyDialogStyle(
                        this,
                        DialogWindowUtils.DialogStyle.fromWidthRatio(0.93f)
                );
            } else {
                DialogWindowUtils.applyDialogStyle(
                        this,
                        DialogWindowUtils.DialogStyle.fromWidthRatio(0.30f)
                );
            }
        }
    }

    @Override
    public void onViewCreated(View v, Bundle s) {
        super.onViewCreated(v, s);

        // The arguments must be read first, because bindViews uses nativeAudioAllowed to hide the
        // playback controls.
        Bundle args = getArguments();
        if (args != null) {
            itemId = args.getLong(ARG_ITEM_ID);
            itemType = args.getString(ARG_ITEM_TYPE, "");
            nativeAudioAllowed = args.getBoolean(ARG_ALA, true);
        }


        // Both DAOs are opened before loadItemFromDatabase queries them.
        wordDatabase = new VocabularyDao(getActivity());
        wordDatabase.openDatabase();
        phraseDatabase = new PhraseDao(getActivity());
        phraseDatabase.open();


        // The order matters: loadPreferences needs the bound button and slider, setupRecyclerView
        // creates the adapter that loadWordsForRecognition fills, and refreshMeaning needs the
        // loaded item and romajiEnabled to build the chunks.
        bindViews(v);
        loadPreferences();
        setupRecyclerView();

        loadItemFromDatabase();
        refreshMeaning();
        // bindViews left the list invisible; this fades it in once it is filled.
        fadeInRecyclerView();

        // The recognizer is created up front, but listening starts only on a microphone tap.
        ensureSpeechRecognizer();
    }

    private void bindViews(View v) {
        playButton = v.findViewById(R.id.audio_japanese_play_btn);
        speedSlider = v.findViewById(R.id.audio_japanese_speed_seekbar);
        speedLabel = v.findViewById(R.id.audio_japanese_speed_seekbar_label_speed);

        readingRecyclerView = v.findViewById(R.id.reading_recyclerview);

        meaningText = v.findViewById(R.id.meaning_text);
        userAudioRecordArea = v.findViewById(R.id.user_audio_record_area);
        microphoneButton = v.findViewById(R.id.button_microphone);
        microphoneOffCross = v.findViewById(R.id.button_microphone_off_cross);

        voiceIndicator = v.findViewById(R.id.voice_indicator);
        voiceHintText = v.findViewById(R.id.voice_hint_text);
        voiceErrorText = v.findViewById(R.id.voice_error_text);
        readingSwitchButton = v.findViewById(R.id.reading_switch_button);

        // Kept hidden until fadeInRecyclerView shows it, so the list does not appear before its
        // fade-in.
        readingRecyclerView.setVisibility(View.INVISIBLE);

        if (nativeAudioAllowed) {
            playButton.setVisibility(View.VISIBLE);
            speedSlider.setVisibility(View.VISIBLE);
            speedLabel.setVisibility(View.VISIBLE);
        } else {
            playButton.setVisibility(View.GONE);
            speedSlider.setVisibility(View.GONE);
            speedLabel.setVisibility(View.GONE);
        }

        // Any active listening session is ended before the audio starts.
        playButton.setOnClickListener(view -> {
            if (null != speechRecognizer && speechRecognizer.isListening()) {
                stopListening();
            }
            playWord();
        });

        // The same button toggles: it stops an active session, or otherwise checks permission and
        // starts one.
        microphoneButton.setOnClickListener(view -> {
            if (null != speechRecognizer && speechRecognizer.isListening()) {
                stopListening();
            } else {
                requestMicPermissionAndStart();
            }
        });

        // The slider works in 0.1x steps starting at 0.5x: maxProgress is round(1.0 / 0.1) = 10,
        // which is 1.5x, and defaultProgress is round(0.5 / 0.1) = 5, which is 1.00x.
        int maxProgress = Math.round(1.0f / 0.1f);
        int defaultProgress = Math.round((1.00f - 0.5f) / 0.1f);

        speedSlider.setValueFrom(0);
        speedSlider.setValueTo(maxProgress);
        speedSlider.setStepSize(1);
        speedSlider.setValue(defaultProgress);

        // The label starts at 1.00x to match the default step; the change listener keeps it in
        // sync after that.
        speedLabel.setText(getString(R.string.reading_speed) + " " + String.format("%.2fx", 1.00f));

        // Material Slider also fires this on a programmatic setValue that changes the value, so
        // loadPreferences refreshes the label and saves again. For example, progress 7 gives 0.5 +
        // 0.7 = 1.20x.
        speedSlider.addOnChangeListener(new Slider.OnChangeListener() {
            @Override public void onValueChange(@NonNull Slider slider, float value, boolean fromUser) {
                int progress = Math.round(value);
                float speed = speedFromProgress(progress);
                speedLabel.setText(getString(R.string.reading_speed) + " " + String.format("%.2fx", speed));
                saveAudioPreferences();
            }
        });

        // The button always shows the style the user can switch to, not the current one.
        readingSwitchButton.setAllCaps(true);
        readingSwitchButton.setOnClickListener(click -> toggleRomaji());

    }

    private void setupRecyclerView() {
        // The adapter starts without data; loadWordsForRecognition later supplies the items
        // through updateDataSet.
        wordAdapter = new ReadingAdapter(null, getActivity());
        // IDLE turns off the adapter's own tap selection; chunk selection is driven by setSelected
        // in processRecognitionResults.
        wordAdapter.setMode(SelectableAdapter.Mode.IDLE);

        // The flow layout wraps chunks across lines, centres each line and measures its height
        // from the content.
        layoutManager = new FlowLayoutManager();
        layoutManager.setDefaults();
        layoutManager.setAutoMeasureEnabled(true);
        layoutManager.setAlignment(Alignment.CENTER);

        readingRecyclerView.setLayoutManager(layoutManager);
        readingRecyclerView.setAdapter(wordAdapter);

        wordAdapter.addListener(new ItemAdapter.OnItemClickListener() {
            // A tap consumes the event and returns true without changing any state.
            @Override public boolean onItemClick(View view, int position) {
                ReadingItem tapped = null;
                if (wordAdapter.getItem(position) instanceof ReadingItem) {
                    tapped = (ReadingItem) wordAdapter.getItem(position);
                }
                return true;
            }
        });
    }

    /**
     * Both items are cleared first, so an unknown type or a missing row leaves them null, and
     * later methods then do nothing.
     */
    public final void loadItemFromDatabase() {
        currentWord = null;
        currentPhrase = null;
        cursor = null;

        try {
            if (ITEM_TYPE_WORD.equals(itemType)) {
                cursor = wordDatabase.findById(itemId);
                if (cursor != null && cursor.moveToFirst()) {
                    currentWord = new VocabWord(cursor);
                }
            } else if (ITEM_TYPE_PHRASE.equals(itemType)) {
                cursor = phraseDatabase.getPhraseById(itemId);
                if (cursor != null && cursor.moveToFirst()) {
                    currentPhrase = new Phrase(cursor);
                }
            }
        } finally {
            // Runs even if building the model throws, so the cursor field never keeps an open
            // cursor after this method.
            if (cursor != null) { cursor.close(); cursor = null; }
        }
    }

    /**
     * The speed comes from the slider step; for example, step 3 plays at 0.80x.
     */
    public final void playWord() {
        int progress = currentSpeedProgress();
        float speed = speedFromProgress(progress);

        // A word plays by itemId and a phrase by the loaded phrase id; nothing plays if the
        // matching item failed to load.
        if (ITEM_TYPE_WORD.equals(itemType) && currentWord != null) {
            VocabWord.playAudio(
                    requireActivity(),
                    itemId,
                    true,
                    AudioStudioFragment::onPlayerPrepared,
                    speed
            );
        } else if (ITEM_TYPE_PHRASE.equals(itemType) && currentPhrase != null) {
            // Stops any phrase audio already playing before this one starts.
            Phrase.stopCurrent();
            Phrase.play(
                    requireActivity(),
                    currentPhrase.getPhraseId(),
                    true,
                    AudioStudioFragment::onPlayerCompleted,
                    speed
            );
        }
    }

    /**
     * Empty callbacks, handed to the playback calls as method references.
     */
    public static void onPlayerPrepared(MediaPlayer mp) {
    }

    public static void onPlayerCompleted(MediaPlayer mp) {
    }

    /**
     * Rebuilds the chunks and match texts, then shows the meaning in the language from
     * AppPreferences; runs on first load and again after each fade-out.
     */
    public final void refreshMeaning() {
        loadWordsForRecognition();
        if (ITEM_TYPE_WORD.equals(itemType) && currentWord != null) {
            meaningText.setText(
                    currentWord.getMeaningText(
                            AppPreferences.getLanguage(getActivity()),
                            -1,
                            true
                    )
            );
        } else if (ITEM_TYPE_PHRASE.equals(itemType) && currentPhrase != null) {
            meaningText.setText(
                    currentPhrase.getMeaning(
                            AppPreferences.getLanguage(getActivity())
                    )
            );
        }
    }

    /**
     * Created lazily with the ja-JP locale; callers run this before any session, because onPause
     * nulls the field.
     */
    private void ensureSpeechRecognizer() {
        if (speechRecognizer == null) {
            speechRecognizer = new SpeechRecognizerHelper(getActivity(), this, "ja-JP", true);
        }
    }

    /**
     * romajiEnabled must be set before the slider value, because setValue can trigger the change
     * listener, which saves romajiEnabled as well.
     */
    public final void loadPreferences() {
        SharedPreferences prefs = AppPreferences.getPreferences(getActivity(), AUDIO_STUDIO_PREFERENCES_FILE);
        romajiEnabled = prefs.getBoolean(AUDIO_STUDIO_DISPLAY_ROMAJI_KEY, true);
        if (romajiEnabled) {
            readingSwitchButton.setText("FURIGANA");
        } else {
            readingSwitchButton.setText(R.string.romaji_label);
        }

        // Falls back to step 5, that is 1.00x, when nothing is saved.
        int savedProgress = prefs.getInt(AUDIO_STUDIO_SPEED_PROGRESS_KEY, Math.round((1.00f - 0.5f) / 0.1f));
        if (speedSlider != null) {
            speedSlider.setValue(savedProgress);
        }
    }

    /**
     * Writes both settings together; apply() saves in the background without blocking the UI
     * thread.
     */
    public final void saveAudioPreferences() {
        SharedPreferences prefs = AppPreferences.getPreferences(getActivity(), AUDIO_STUDIO_PREFERENCES_FILE);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putBoolean(AUDIO_STUDIO_DISPLAY_ROMAJI_KEY, romajiEnabled);
        ed.putInt(AUDIO_STUDIO_SPEED_PROGRESS_KEY, currentSpeedProgress());
        ed.apply();
    }

    /**
     * Flips the reading style, saves it, relabels the button and updates every item already in the
     * adapter, so the list changes without reloading.
     */
    public void toggleRomaji() {
        romajiEnabled = !romajiEnabled;

        saveAudioPreferences();
        if (romajiEnabled) {
            readingSwitchButton.setText("FURIGANA");
        } else {
            readingSwitchButton.setText(R.string.romaji_label);
        }
        String readingType = romajiEnabled ? READING_TYPE_ROMAJI : READING_TYPE_KANA;

        // The raw List cast lets the adapter's items be walked as ReadingItems, which assumes
        // every current item is one.
        for (ReadingItem item : (List<ReadingItem>) (List) wordAdapter.getCurrentItems()) {
            item.setReadingType(readingType);
        }

        // A full refresh, because every visible item changed.
        wordAdapter.notifyDataSetChanged();
    }

    /**
     * Maps a slider step to a playback rate: 0 gives 0.5x, 5 gives 1.0x and 10 gives 1.5x.
     */
    public final float speedFromProgress(int progress) {
        return 0.5f + progress * 0.1f;
    }

    /**
     * Returns the default step 5 when the slider is not bound yet.
     */
    public final int currentSpeedProgress() {
        if (speedSlider == null) {
            return Math.round((1.00f - 0.5f) / 0.1f);
        }
        return Math.round(speedSlider.getValue());
    }

    /**
     * A null or empty message still stops listening when asked, but leaves the error text as it
     * was.
     */
    public final void showError(String msg, boolean stopListening) {
        if (stopListening) {
            this.stopListening();
        }
        if (voiceErrorText != null && msg != null && !msg.isEmpty()) {
            voiceErrorText.setText(msg);
            voiceErrorText.setVisibility(View.VISIBLE);
        }
    }

    @Override public void onDecibelChanged(float v) {
        // Scales the recognizer level by 7 for the indicator; for example, 2.0 becomes 14.0.
        float dB = v * 7.0f;
        if (voiceIndicator != null) voiceIndicator.setDecibel(dB);
    }

    /**
     * The inactivity alarm ends the session only if the recognizer is still listening.
     */
    @Override public void onAlarm(int alarmId, String event) {
        if (event.equals(JATIMER_EVENT_INACTIVITY)) {
            if (event.equals(JATIMER_EVENT_INACTIVITY) && speechRecognizer.isListening()) {
                this.stopListening();
            }
        }
    }

    /**
     * Discards any earlier timer, clearing its listener first so an old alarm cannot reach this
     * fragment, then arms a new one with the 10 s inactivity alarm. The timer is not started here;
     * startListening starts it.
     */
    private void restartInactivityTimer() {
        if (inactivityTimer != null) {
            inactivityTimer.clearListener();
            inactivityTimer.reset();
            inactivityTimer = null;
        }
        inactivityTimer = new Stopwatch(2, DateUtils.SECOND_IN_MILLIS);
        inactivityTimer.setListener(this);
        inactivityTimer.addAlarm(JATIMER_EVENT_INACTIVITY, inactivityTimeoutMs);
    }

    /**
     * Rebuilds the adapter items and recognizedWords from the loaded item, and sets each item's
     * reading type from romajiEnabled.
     */
    private void loadWordsForRecognition() {
        if (itemType != null) {
            ArrayList<ReadingItem> items = new ArrayList<>();
            recognizedWords = new ArrayList<>();

            // The same three rules, in the same order, are applied to recognition results, so both
            // sides are compared in one normalized form.
            TextReplacer replacer = new TextReplacer();

            PunctuationTable punctuationTable = new PunctuationTable();
            AccentTable accentTable = new AccentTable();
            WhitespaceTable whitespaceTable = new WhitespaceTable();

            replacer.addRule(punctuationTable);
            replacer.addRule(accentTable);
            replacer.addRule(whitespaceTable);

            KanaConverter kanaConverter = new KanaConverter();
            boolean isWord = itemType.equals(ITEM_TYPE_WORD);
            String fullText = "";

            // A word becomes one item whose entries are its normalized kanji, kana, hiragana and
            // katakana. recognizedWords stays empty, so a word is matched only through these
            // entries.
            if (isWord && currentWord != null) {
                String word = replacer.applyReplacements(currentWord.getKanji());
                String reading = replacer.applyReplacements(currentWord.getKana());
                String hiragana = replacer.applyReplacements(kanaConverter.toHiragana(currentWord.getKana()));
                String katakana = replacer.applyReplacements(kanaConverter.toKatakana(currentWord.getKana()));

                ArrayList<String> entries = new ArrayList<>();
                entries.add(word);
                entries.add(reading);
                entries.add(hiragana);
                entries.add(katakana);

                // The display fields take the raw values; only the entries are normalized.
                String displayWord = currentWord.getKanji();
                String displayReading = currentWord.getKana();
                String displayRomaji = currentWord.getRomaji();

                // The row id serves as both the item's string id and its numeric id.
                ReadingItem item = new ReadingItem("" + currentWord.getRowId(), currentWord.getRowId().longValue(),
                        displayWord, displayReading, displayRomaji, entries, true);
                if (romajiEnabled) {
                    item.setReadingType(READING_TYPE_ROMAJI);
                } else {
                    item.setReadingType(READING_TYPE_KANA);
                }
                items.add(item);
            } else if (itemType.equals(ITEM_TYPE_PHRASE) && currentPhrase != null) {
                int index = 0;
                String fullReading = "";
                String fullHiragana = "";
                String fullKatakana = "";

                // The chunk maps are read by the ReadingChunker key constants, and the casts
                // assume each value is a String.
                for (Hashtable chunk : (ArrayList<Hashtable>) new ReadingChunker(new KanaConverter()).splitChunks(currentPhrase.getPlainKanji(), true)) {
                    String chunkText = (String) chunk.get(ReadingChunker.kanjiKey);
                    String chunkReading = (String) chunk.get(ReadingChunker.kanaKey);
                    String chunkRomaji = (String) chunk.get(ReadingChunker.romajiKey);

                    String text = replacer.applyReplacements((String) chunk.get(ReadingChunker.kanjiKey));
                    String reading = replacer.applyReplacements((String) chunk.get(ReadingChunker.kanaKey));
                    String hiragana = replacer.applyReplacements((String) chunk.get(ReadingChunker.hiraganaKey));
                    String katakana = replacer.applyReplacements((String) chunk.get(ReadingChunker.katakanaKey));

                    ArrayList<String> entries = new ArrayList<>();
                    entries.add(text);
                    entries.add(reading);
                    entries.add(hiragana);
                    entries.add(katakana);

                    fullText = fullText + text;
                    fullReading = fullReading + reading;
                    fullHiragana = fullHiragana + hiragana;
                    fullKatakana = fullKatakana + katakana;

                    // Item ids combine the phrase id and the chunk index; phrase 42 gives 42_0,
                    // 42_1 and so on, so ids differ within one phrase.
                    ReadingItem item = new ReadingItem(currentPhrase.getPhraseId() + "_" + index,
                            currentPhrase.getPhraseId().longValue(), chunkText, chunkReading, chunkRomaji, entries, false);
                    if (romajiEnabled) {
                        item.setReadingType(READING_TYPE_ROMAJI);
                    } else {
                        item.setReadingType(READING_TYPE_KANA);
                    }
                    items.add(item);
                    index++;
                }

                // Whole-phrase variants: a result matching one of them validates the phrase at once
                recognizedWords.add(fullText);
                recognizedWords.add(fullReading);
                recognizedWords.add(fullHiragana);
                recognizedWords.add(fullKatakana);
            }

            // Replaces the adapter data even when the list is empty, so a missing item clears the
            // previous chunks.
            wordAdapter.updateDataSet((List) items);
        }
    }

    @Override public void onPartialResults(Bundle bundle) {
        // Partial results are read and dropped; only final results are checked.
        bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
    }

    @Override public void onResults(ArrayList<String> results) {
        // Results that arrive after the fragment has left its activity are ignored.
        if (getActivity() == null) return;
        processRecognitionResults(results, false);
    }

    /**
     * Three passes decide the outcome: a result equal to a whole-phrase string flags every item;
     * otherwise each result is tested for each item's entries; then any unflagged item keeps the
     * answer unfinished and the first one is selected. With chunks A, B and C, a result holding
     * only A's text flags A, selects B and gives neither outcome. A following result that matches
     * nothing counts as wrong and raises mismatchCount, and the attempt after that accepts B.
     */
    private void processRecognitionResults(ArrayList<String> results, boolean forcedMismatch) {

        TextReplacer replacer = new TextReplacer();

        PunctuationTable punctuationTable = new PunctuationTable();
        AccentTable accentTable = new AccentTable();
        WhitespaceTable whitespaceTable = new WhitespaceTable();

        replacer.addRule(punctuationTable);
        replacer.addRule(accentTable);
        replacer.addRule(whitespaceTable);

        // anyMatched becomes the final verdict; noMatched stays true only if this call flagged
        // nothing.
        boolean anyMatched = false;
        boolean noMatched = true;

        for (String rawText : results) {

            rawText = replacer.applyReplacements(rawText);

            // An exact match against recognizedWords only, after the same normalization.
            if (recognizedWords.contains(rawText)) {
                anyMatched = true;
                noMatched = false;
                mismatchCount = 0;

                for (int i = 0; i < wordAdapter.getCurrentItems().size(); i++) {
                    if (wordAdapter.getItem(i) instanceof ReadingItem) {
                        ReadingItem item = (ReadingItem) wordAdapter.getItem(i);
                        item.setFlagged(true);
                        item.setStatus(1);
                        item.setSelected(false);
                        item.isFlagged();
                    }
                }

                wordAdapter.notifyDataSetChanged();

                // One full match is enough; later results are not checked.
                break;

            }
        }

        if (!anyMatched) {

            // Runs only when no whole-phrase match was found; each match here resets
            // mismatchCount.
            for (int i = 0; i < wordAdapter.getCurrentItems().size(); i++) {
                if (wordAdapter.getItem(i) instanceof ReadingItem) {

                    ReadingItem item = (ReadingItem) wordAdapter.getItem(i);

                    for (String rawText : results) {
                        rawText = replacer.applyReplacements(rawText);

                        for (String wordText : (ArrayList<String>) item.getEntries()) {
                            // A substring test, so a longer result still counts for a chunk it
                            // contains; items already flagged are not matched again.
                            if (rawText.contains(wordText) && !item.isFlagged()) {
                                item.setStatus(1);
                                item.setSelected(false);
                                item.setFlagged(true);
                                noMatched = false;
                                mismatchCount = 0;
                            }
                            // After a failed attempt, the selected chunk is validated on the next try
                            if(item.isSelected() && mismatchCount>0) {
                                item.setStatus(1);
                                item.setSelected(false);
                                item.setFlagged(true);
                                noMatched = false;
                                mismatchCount = 0;
                            }
                        }
                    }
                }
            }

            // Starts true and is cleared by any unflagged item, so a correct answer needs every
            // item flagged across this and earlier attempts.
            anyMatched = true;
            boolean firstSelected = false;

            for (int i = 0; i < wordAdapter.getCurrentItems().size(); i++) {
                if (wordAdapter.getItem(i) instanceof ReadingItem) {

                    ReadingItem item = (ReadingItem) wordAdapter.getItem(i);

                    if (item.isFlagged()) {
                        continue;
                    }
                    anyMatched = false;
                    item.setStatus(0);
                    // Only the first unflagged item is selected; the hint and the retry rule both
                    // act on it.
                    if (!firstSelected) {
                        item.setSelected(true);
                        firstSelected = true;
                    }
                }
            }
            wordAdapter.notifyDataSetChanged();
        }
        // Forces the correct-answer path whatever the passes above found; onResults always passes
        // false.
        if (forcedMismatch) {
            anyMatched = true;
            noMatched = true;
        }
        // Partial progress, where some items matched and others remain, reaches neither branch and
        // waits for the next attempt.
        if (anyMatched) {
            if (getActivity() != null) {
                onCorrectAnswer();
            }
        } else if (noMatched) {
            onWrongAnswer();
            showSpeakingHint();
            // Counted after the hint, so the next attempt can accept the selected chunk.
            mismatchCount++;

        }

    }

    /**
     * Builds a pronunciation hint for the selected item, or for the only item, unless a hint is
     * already showing; startSpeechSession hides it again.
     */
    private void showSpeakingHint() {
        if (voiceHintText.getVisibility() != View.VISIBLE) {
            // Each hint kind has its own counter in kana_module_prefs and is offered at most 100
            // times.
            SharedPreferences prefs = AppPreferences.getPreferences(getActivity(), "kana_module_prefs");
            int heParticleCount = prefs.getInt("kana_spdrdg_hint_he_particle", 0);
            int waParticleCount = prefs.getInt("kana_spdrdg_hint_wa_particle", 0);
            int woParticleCount = prefs.getInt("kana_spdrdg_hint_wo_particle", 0);
            int hStressedCount = prefs.getInt("kana_spdrdg_hint_h_stressed", 0);
            String hint = "";

            for (int i = 0; i < wordAdapter.getCurrentItems().size(); i++) {
                ReadingItem item = (ReadingItem) wordAdapter.getItem(i);
                // Uses the item's raw kana reading rather than its normalized entries.
                String reading = item.kana;
                // A single-item list gets a hint whether or not its item is selected.
                if (item.isSelected() || wordAdapter.getCurrentItems().size() == 1) {
                    boolean waHintShown;
                    boolean heHintShown;
                    // At most one trailing-particle hint applies, checked in this order; the wo
                    // case still allows the h hint below.
                    if (waParticleCount < 100 && reading.endsWith("\u306f")) {
                        hint = getString(R.string.spdrgd_hint_ha_pronunciation);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("kana_spdrdg_hint_wa_particle", waParticleCount + 1);
                        editor.apply();
                        waHintShown = true;
                        heHintShown = false;
                    } else if (heParticleCount < 100 && reading.endsWith("\u3078")) {
                        hint = getString(R.string.spdrgd_hint_he_pronunciation);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("kana_spdrdg_hint_he_particle", heParticleCount + 1);
                        editor.apply();
                        waHintShown = false;
                        heHintShown = true;
                    } else {
                        if (woParticleCount < 100 && reading.endsWith("\u3092")) {
                            hint = getString(R.string.spdrgd_hint_wo_pronunciation);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putInt("kana_spdrdg_hint_wo_particle", woParticleCount + 1);
                            editor.apply();
                        }
                        waHintShown = false;
                        heHintShown = false;
                    }
                    // Skipped when the ha or he hint was chosen; after a wo hint it is appended,
                    // joined by a space.
                    if (hStressedCount < 100 && !waHintShown && !heHintShown) {
                        // A trailing particle is not pronounced with an h sound
                        if (reading.endsWith("\u306f") || reading.endsWith("\u3078") || reading.endsWith("\u30cf")
                                || reading.endsWith("\u30d8")) {
                            // Dropping the last character stops the search below from reporting
                            // the trailing particle itself.
                            reading = reading.substring(0, reading.length() - 1);
                        }
                        // Finds the first occurrence of any of the eight kana in the pattern, and
                        // that kana is inserted into the h_stressed message.
                        Matcher matcher = Pattern.compile("\u3072|\u306f|\u3078|\u307b|\u30d2|\u30cf|\u30d8|\u30db")
                                .matcher(reading);
                        if (matcher.find()) {
                            String kana = matcher.group();
                            hint = hint + (hint.isEmpty() ? "" : " ")
                                    + getString(R.string.spdrdg_hint_h_stressed, kana);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putInt("kana_spdrdg_hint_h_stressed", hStressedCount + 1);
                            editor.apply();
                        }
                    }
                }
            }

            // When no hint applies, nothing changes on screen.
            if (!hint.isEmpty()) {
                voiceHintText.setText(hint);
                voiceHintText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override public void onEndOfSpeech() {}

    /**
     * Shows the level indicator once the recognizer is ready for speech.
     */
    @Override public void onReadyForSpeech(Bundle b) {
        if (voiceIndicator != null) voiceIndicator.setVisibility(View.VISIBLE);
    }

    /**
     * Restarts the inactivity countdown from zero when speech stops, so the session ends 10 s
     * later unless speech starts again; after stopListening the timer is null, and nothing
     * restarts.
     */
    @Override public void onSpeechStopped() {
        if (voiceErrorText != null) voiceErrorText.setVisibility(View.GONE);
        if (voiceIndicator != null) voiceIndicator.stop();
        if (inactivityTimer != null) {
            inactivityTimer.reset();
            inactivityTimer.start();
        }
    }

    @Override
    public void onSpeechError(String message, int error) {
        // Only permission, rate-limit and language errors are shown, and each also ends the
        // session; other codes are ignored here.
        switch (error) {
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                showError(getString(R.string.speech_error_insufficient_permissions), true);
                break;
            case SpeechRecognizer.ERROR_TOO_MANY_REQUESTS:
                showError(getString(R.string.speech_error_too_many_requests), true);
                break;
            case SpeechRecognizer.ERROR_LANGUAGE_NOT_SUPPORTED:
            case SpeechRecognizer.ERROR_LANGUAGE_UNAVAILABLE:
                showError(getString(R.string.speech_error_language_unavailable), true);
                break;
            default:
                break;
        }
    }

    /**
     * Without microphone permission, it requests it with code 1001 and onRequestPermissionsResult
     * carries on; with permission, it checks that recognition is available before starting.
     */
    public final void requestMicPermissionAndStart() {
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 1001);
        } else {
            if (!SpeechSupport.isRecognitionAvailable(requireContext())) {
                showError(getString(R.string.speech_error_recognition_unavailable), true);
                return;
            }
            startSpeechSession();
        }
    }

    /**
     * Clears any earlier error and hint, makes sure a recognizer exists and starts listening with
     * offline preferred. The start-speaking toast then shows only while the stored count is 0 to
     * 4, that is, for the first five sessions.
     */
    public final void startSpeechSession() {
        voiceErrorText.setVisibility(View.GONE);
        voiceHintText.setVisibility(View.GONE);

        ensureSpeechRecognizer();

        startListening(true);

        SharedPreferences prefs = AppPreferences.getPreferences(getActivity(), PREFERENCES_FILE_MODULE);
        int count = prefs.getInt(DIALOGUES_START_SPEAKING_TOAST_DISPLAYED_COUNT, 0);

        if (count < 5) {
            android.widget.Toast.makeText(
                    getActivity(),
                    getString(R.string.dialogues_challenge_start_speaking),
                    android.widget.Toast.LENGTH_SHORT
            ).show();

            prefs.edit().putInt(DIALOGUES_START_SPEAKING_TOAST_DISPLAYED_COUNT, count + 1).apply();
        }
    }

    /**
     * A true preferOffline restarts the recognizer even when it is already listening; an
     * unavailable recognizer shows an error and leaves the timer alone.
     */
    private void startListening(boolean preferOffline) {
        if (null == speechRecognizer) {
            return;
        }

        if (!speechRecognizer.isAvailable()) {
            showError(getString(R.string.speech_error_recognition_unavailable), true);
            return;
        }

        if (!speechRecognizer.isListening() || preferOffline) {
            speechRecognizer.startListening(preferOffline);
        }

        // Every call that passes the checks shows the indicator and re-arms and starts the
        // inactivity timer.
        voiceIndicator.setVisibility(View.VISIBLE);
        this.restartInactivityTimer();
        inactivityTimer.start();

    }

    /**
     * Each step is null-checked, so this can run before binding, after onPause or twice in a row.
     * It ends the recognizer session, resets and hides the indicator, and discards the timer.
     */
    private void stopListening() {
        if (null != speechRecognizer) {
            speechRecognizer.stopListening();
        }
        if (null != voiceIndicator) {
            voiceIndicator.reset();
            voiceIndicator.setVisibility(View.INVISIBLE);
        }
        if (null != inactivityTimer) {
            inactivityTimer.clearListener();
            inactivityTimer.reset();
            inactivityTimer = null;
        }
    }

    /**
     * After the fade-out, refreshMeaning rebuilds the items from scratch, clearing flags and
     * selection, so the item can be practised again.
     */
    public final void onFadeOutEnd(Animator anim) {
        refreshMeaning();
        fadeInRecyclerView();
    }

    /**
     * Flashes the record area to green and back, pulses it, shows a random praise toast and ends
     * listening; 2.5 s later the list fades out, which leads to onFadeOutEnd.
     */
    public void onCorrectAnswer() {

        animateBackgroundColor(
                ContextCompat.getColor(getContext(), R.color.colorAccent),
                ContextCompat.getColor(getContext(), R.color.ja_green)
        );
        playPulseAnimation();
        showValidationToast();

        stopListening();

        // Posted on the microphone button so it runs on the UI thread; fadeOutRecyclerView checks
        // that the view still exists.
        microphoneButton.postDelayed(() -> {
           fadeOutRecyclerView();
        }, 2500);

    }

    /**
     * The same flash and pulse as a correct answer, but toward red, and stopListening is not
     * called.
     */
    public void onWrongAnswer() {

        animateBackgroundColor(
                ContextCompat.getColor(getContext(), R.color.colorAccent),
                ContextCompat.getColor(getContext(), R.color.ja_red)
        );
        playPulseAnimation();

    }

    public final void fadeInRecyclerView() {
        if (readingRecyclerView == null || getActivity() == null) return;
        // Alpha is set to zero before the view becomes visible, so it does not appear fully drawn
        // before the fade starts.
        readingRecyclerView.setAlpha(0f);
        readingRecyclerView.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.FadeIn)
                .duration(300)
                .playOn(readingRecyclerView);
    }

    public final void fadeOutRecyclerView() {
        // The delayed call can arrive after the view is gone, in which case it returns early.
        if (getActivity() == null || getView() == null) return;
        YoYo.with(Techniques.FadeOut)
                .duration(300)
                .onEnd(anim -> onFadeOutEnd(anim))
                .playOn(readingRecyclerView);
    }

    /**
     * Animates the record area's background from corFundo to corBorda and back, 500 ms each way,
     * because REVERSE with one repeat plays the animation twice.
     */
    public final void animateBackgroundColor(int corFundo, int corBorda) {
        // mutate() gives this view its own drawable state, so the color change does not spread to
        // other views sharing the resource; the cast requires the background to be a
        // GradientDrawable.
        GradientDrawable background =
                (GradientDrawable) userAudioRecordArea.getBackground().mutate();

        ValueAnimator colorAnim = ValueAnimator.ofArgb(
                corFundo,
                corBorda
        );

        colorAnim.setDuration(500);
        colorAnim.setRepeatCount(1);
        colorAnim.setRepeatMode(ValueAnimator.REVERSE);
        colorAnim.addUpdateListener(animator ->
                background.setColor((int) animator.getAnimatedValue())
        );
        colorAnim.start();
    }

    public final void showValidationToast() {
        if (getContext() == null || getActivity() == null) {
            return;
        }
        int[] resIds = new int[]{
                R.string.speech_validation_01,
                R.string.speech_validation_02,
                R.string.speech_validation_03,
                R.string.speech_validation_04,
                R.string.speech_validation_05,
                R.string.speech_validation_06,
                R.string.speech_validation_07,
                R.string.speech_validation_08,
                R.string.speech_validation_09,
                R.string.speech_validation_10,
                R.string.speech_validation_11,
                R.string.speech_validation_12,
                R.string.speech_validation_13,
                R.string.speech_validation_14,
                R.string.speech_validation_15,
                R.string.speech_validation_16,
                R.string.speech_validation_17,
                R.string.speech_validation_18,
                R.string.speech_validation_19,
                R.string.speech_validation_20,
                R.string.speech_validation_21
        };
        // Up to three random draws try to avoid repeating the last message. Because -1 never
        // equals a draw from 0 to 20, the first toast always picks at once; if all three draws
        // equal the last index, that message repeats.
        int index = lastToastIndex;
        for (int i = 0; i < 3; i++) {
            int random = (int) (Math.random() * resIds.length);
            if (random != lastToastIndex) {
                index = random;
                break;
            }
        }
        lastToastIndex = index;
        String text = getString(resIds[index]);
        Toast.makeText(getContext(), text, Toast.LENGTH_LONG).show();
    }

    /**
     * Grows the record area to 115% and fades it to 70% opacity, then reverses; the set's 500 ms
     * applies to each direction of all three animators.
     */
    public final void playPulseAnimation() {
        AnimatorSet set = new AnimatorSet();

        ValueAnimator scaleX = ObjectAnimator.ofFloat(userAudioRecordArea, "scaleX", 1f, 1.15f);
        ValueAnimator scaleY = ObjectAnimator.ofFloat(userAudioRecordArea, "scaleY", 1f, 1.15f);
        ValueAnimator alpha = ObjectAnimator.ofFloat(userAudioRecordArea, "alpha", 1f, 0.7f);


        scaleX.setRepeatMode(ValueAnimator.REVERSE);
        scaleY.setRepeatMode(ValueAnimator.REVERSE);
        alpha.setRepeatMode(ValueAnimator.REVERSE);

        scaleX.setRepeatCount(1);
        scaleY.setRepeatCount(1);
        alpha.setRepeatCount(1);

        set.setDuration(500);
        set.playTogether(scaleX, scaleY, alpha);
        set.start();
    }

}

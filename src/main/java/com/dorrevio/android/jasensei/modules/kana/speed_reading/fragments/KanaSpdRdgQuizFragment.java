package com.dorrevio.android.jasensei.modules.kana.speed_reading.fragments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import quiz.QuizAnswerItem;

import ui.listadapter.ListFlexAdapter;

import app.common.ItemAdapter;

import app.kana.config.KanaSpdrdgQuizConfig;

import app.database.KanaDao;
import app.database.KanaSpdrdgListDao;
import app.database.PhraseDao;
import app.database.SpeedResultDb;
import app.database.VocabularyDao;

import app.dictionary.VocabWord;

import app.export.DataExporter;

import app.recycler.Alignment;

import app.kana.AdventureStage;
import app.kana.KanaConverter;
import app.kana.KanaEntry2;

import app.answer.KanaSplitter;

import app.normalize.AccentTable;
import app.normalize.PunctuationTable;
import app.normalize.WhitespaceTable;

import app.audiocache.Phrase;
import app.audiocache.ReadingChunker;

import app.phrasedetail.PhraseDetailFragment;

import tts.player.PlaybackQueue;

import app.prefs.AppPreferences;

import app.quiz4.Question;
import app.quiz4.SpeedReadingQuestion;

import app.kanareading.KanaReadingItem;

import app.list.adapter.ContextListAdapter;

import speech.SpeechRecognizerHelper;

import app.studytime.StudyTimeFacade;

import app.text.TextReplacer;

import timer.Stopwatch;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.button.MaterialButton;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.models.recyclerview.flowlayoutmanager.FlowLayoutManager;
import com.dorrevio.android.jasensei.modules.kana.learning.dialogs.DetailedKanaFragment;
import com.dorrevio.android.jasensei.modules.kana.speed_reading.activities.KanaSpdRdgResultActivity;
import com.dorrevio.android.jasensei.modules.vocabulary.learning.activities.LearningActivity;
import com.dorrevio.android.jasensei.views.JaSpeedGauge;
import com.risingpark.risingvoiceindicator.RisingVoiceIndicator;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Queue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives speech callbacks from SpeechRecognizerHelper (results, decibel level, errors),
 * inactivity alarms from Stopwatch, and acts as the PlaybackQueue host for the listen button.
 * Question order and answered state live in the static questions manager reached through
 * KanaSpdrdgQuizConfig, not in this fragment.
 */
public class KanaSpdRdgQuizFragment extends Fragment implements SpeechRecognizerHelper.SpeechResultListener, Stopwatch.AlarmListener, PlaybackQueue.PlaybackHost {

    public static String LOG_TAG = "KanaSpdRdgQuizFragment";

    //inactivity delay before the quiz gets paused
    public static final Long QUIZ_TIMEOUT = (long) 45 * 1000;
    //idle quiz timer (QUIZ_TIMEOUT reached)
    private Stopwatch idleTimer;

    //timer, use it as elapsed (resets on each new item)
    private Stopwatch elapsedTimer;
    //timer used internally to store the whole quiz time
    private Stopwatch quizTimer;
    //true when onPause paused a running quiz timer
    private boolean quizTimerWasRunning = false;
    /**
     * Bound to the thread that constructs the fragment; it runs the speedUpdater loop.
     */
    private Handler handler = new Handler();
    /**
     * Reposts itself every 200 ms, so a single post starts an endless refresh loop. onResume posts
     * it and onPause removes it, so at most one loop runs while the fragment is in the foreground.
     */
    private Runnable speedUpdater = new Runnable() {
        @Override
        public void run() {
            updateSpeedGauge();
            handler.postDelayed(this, 200);
        }
    };

    //root container, visible during all operations
    private ConstraintLayout rootContainer;
    //guidelines
    private Guideline guidelineBorderRight;
    private Guideline guidelineBorderLeft;
    //top menu
    private ConstraintLayout topMenuBackground;
    private TextView topMenuQuestionCounter;
    private TextView topMenuTimer;
    private JaSpeedGauge speedGauge;
    private TextView penalityTimeText;
    private TextView comboText;
    //Data container
    private ConstraintLayout containerData;
    //reading part
    private ScrollView scrollviewData;
    private RecyclerView readingRecyclerView;
    private ContextListAdapter readingAdapter;
    private FlowLayoutManager readingLayoutManager;
    //answer part
    private RecyclerView answerRecyclerView;
    private ListFlexAdapter answerAdapter;
    private FlowLayoutManager answerLayoutManager;
    private TextView answerInfo;
    //Bottom menu
    private ConstraintLayout bottomMenuArea;
    //auto audio modes button
    private MaterialButton autoAudioModesSwitch;
    //self validation
    private LinearLayout selfValidationButtonsArea;
    private MaterialButton selfValidationWrongButton;
    private MaterialButton selfValidationRightButton;
    //voice part
    private static final float DECIBEL_THRESHOLD = 60;
    private TextView voiceHintText;
    private MaterialButton microphoneButton;
    private ImageView microphoneOffCross;
    private RisingVoiceIndicator voiceIndicator;
    private SpeechRecognizerHelper speechRecognizer;
    private TextView voiceErrorText;
    //voice controls
    private MaterialButton nextButton;
    private MaterialButton reviewButton;
    private MaterialButton listenButton;
    /**
     * Holds the next, listen and review buttons. loadQuizItems hides them instantly,
     * showAnswerView fades them in, and showReadingList fades them out.
     */
    private ArrayList animatedViews = new ArrayList();
    //show correct answer button
    private MaterialButton showAnswerButton;
    private TextView showAnswerCounter;
    //i was right button
    private MaterialButton iWasRightButton;
    //quiz paused layout
    private ConstraintLayout quizPausedArea;
    private MaterialButton quizPausedButton;

    //objects
    private VocabularyDao wordQuery;
    private VocabWord[] selectedWords;
    private PhraseDao phraseQuery;
    private Phrase selectedPhrase = null;
    private SpeedResultDb quizStatsHelper;
    private KanaSpdrdgListDao listQuery;
    private KanaDao kanaQuery;
    /**
     * Empty until the first question loads, which is how loadNextQuestion picks first() over
     * next(). After that it holds one of the two type strings that the listen, review and loading
     * code compare against.
     */
    private String selectedItemType = "";
    private DetailedKanaFragment kanaDetailFragment;
    private PhraseDetailFragment phraseDialog;
    /**
     * Full normalized answers that processAnswers matches as a whole before checking chunk by
     * chunk. loadQuizItems fills it only for phrases, so for word questions it stays empty.
     * loadAnswerChoices also resets it to empty.
     */
    private ArrayList answerWords = new ArrayList<>();
    /**
     * Stays null if loadQuizSettings finds no row; the gauge, the katakana display rule and the
     * results all read it.
     */
    private AdventureStage quizSettings = null;

    /**
     * Gains one Long only in advanceToNextItem: the time penalty of each revealed answer. Its size
     * raises later penalties in computeTimeBonus, labels the show-answer counter, and becomes
     * questionsGot in the results.
     */
    private ArrayList correctAnswerTimes = new ArrayList();
    private int charactersRead = 0; //includes both correct japanese characters read, and failed ones
    /**
     * Mora of questions finished through processAnswers only; revealed answers add to
     * charactersRead but not here. It drives both the live gauge and the stored speed.
     */
    private int correctCharacters = 0;
    /**
     * Each answer event that selects n chunks at once, with n above 1, adds n - 1; selecting 3
     * chunks in one utterance adds 2.
     */
    private int comboCount = 0;
    /**
     * Counts down answer events on multi-chunk questions that made no combo. At zero the combo
     * hint may show and the count restarts at 30.
     */
    private int comboCountdown = 35;
    private int consecutiveSuccesses = 0;
    /**
     * While true, setSpeechListening shows the self-validation buttons instead of starting the
     * recognizer, and processAnswers uses the self-validation time bonus.
     */
    private boolean selfValidationMode = false;

    private ProgressDialog progressDialog;
    /**
     * elapsedTimer timestamps of loud decibel samples, pruned to the last 500 ms.
     */
    private Queue recentSpeechTimes = new LinkedList<>();
    /**
     * elapsedTimer time before which decibel samples are ignored; 0 disables the cooldown.
     */
    private long speechCooldownUntil = 0;

    /**
     * Makes sure ResultsTask is started at most once, even if loadNextQuestion reaches the end of
     * the quiz again.
     */
    private boolean resultsRequested = false;
    /**
     * Set by pauseQuiz while results are computed and cleared by resumeQuiz. onResume opens a
     * deferred result only when it is false.
     */
    private boolean quizPaused = false;
    /**
     * False from onPause until onResume. applyResults reads it to choose between opening the
     * result screen now or deferring it.
     */
    private boolean isForeground = true;
    /**
     * With pendingResultId, this records a result that finished while the fragment was in the
     * background; onResume consumes both.
     */
    private boolean resumeRequested = false;
    private long pendingResultId = -1;
    /**
     * True only after onContextEntered returned without throwing. This keeps the entered and
     * exited study-time signals paired.
     */
    private boolean wakeLockHeld = false;
    
    /**
     * Sent after each speech result. Exceptions from the study-time bridge are swallowed here and
     * in the other counting methods, so tracking failures never interrupt the quiz.
     */
    private void resetCounting() {
        try {
            StudyTimeFacade.getInstance().getSignalBridge().onMediumActivity();
        } catch (Exception e) { }
    }
    
    /**
     * Called whenever an answer is settled by a button, and by processAnswers when a question
     * completes through speech.
     */
    private void pauseCounting() {
        try {
            StudyTimeFacade.getInstance().getSignalBridge().onContextResumedPaused();
        } catch (Exception e) { }
    }

    /**
     * The flag check stops a second onContextEntered if onStart runs again without onStop. If the
     * call throws, the flag stays false and the next onStart tries again.
     */
    private void startCounting() {
        if (wakeLockHeld) return;
        try {
            StudyTimeFacade.getInstance().getSignalBridge().onContextEntered();
            wakeLockHeld = true;
        } catch (Exception e) {
            wakeLockHeld = false;
        }
    }

    /**
     * The flag is cleared in finally, so a failed exit call is not retried. onDestroy calling this
     * again after onStop does nothing.
     */
    private void stopCounting() {
        if (!wakeLockHeld) return;
        try {
            StudyTimeFacade.getInstance().getSignalBridge().onContextExited();
        } catch (Exception e) {
        } finally {
            wakeLockHeld = false;
        }
    }

    /**
     * The manager index is zero-based; index 2 of 10 questions shows "3 / 10".
     */
    private void updateQuestionCounter() {
        int questionCurrent = KanaSpdrdgQuizConfig.getQuestionsManager().getIndex() + 1;
        int questionTotal = KanaSpdrdgQuizConfig.getQuestionsManager().getSize();
        topMenuQuestionCounter.setText(questionCurrent + " / " + questionTotal);
    }

    /**
     * Each view is null-checked. pauseQuiz disables everything, and only ResultsTask.onCancelled
     * enables them again.
     */
    private void setControlsEnabled(boolean enabled) {
        if (nextButton != null) nextButton.setEnabled(enabled);
        if (reviewButton != null) reviewButton.setEnabled(enabled);
        if (showAnswerButton != null) showAnswerButton.setEnabled(enabled);
        if (iWasRightButton != null) iWasRightButton.setEnabled(enabled);
        if (microphoneButton != null) microphoneButton.setEnabled(enabled);
        if (listenButton != null) listenButton.setEnabled(enabled);
        if (quizPausedButton != null) quizPausedButton.setEnabled(enabled);
        if (autoAudioModesSwitch != null) autoAudioModesSwitch.setEnabled(enabled);
        if (selfValidationWrongButton != null) selfValidationWrongButton.setEnabled(enabled);
        if (selfValidationRightButton != null) selfValidationRightButton.setEnabled(enabled);
    }

    /**
     * Any earlier dialog is dismissed first, so at most one calculating dialog exists. It is
     * indeterminate and shows no progress value.
     */
    private void showCalculatingDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = ProgressDialog.show(getActivity(), "", "Calculating results. Please wait...", true);
    }

    private void dismissCalculatingDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Repeated calls do nothing. Enabling backPressedCallback makes back presses get swallowed
     * while results are being calculated.
     */
    private void pauseQuiz() {
        if (quizPaused) return;
        quizPaused = true;
        backPressedCallback.setEnabled(true);
        setControlsEnabled(false);
    }

    /**
     * Only unblocks back navigation; controls stay disabled unless onCancelled re-enables them.
     */
    private void resumeQuiz() {
        quizPaused = false;
        backPressedCallback.setEnabled(false);
    }

    public KanaSpdRdgQuizFragment() { }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
    }

    /**
     * attachToRoot is false because the fragment manager attaches the returned view itself.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_kana_spdrdg_quiz, container, false);
    }

    @Override
    public void onDestroy() {
        // Releases the DAOs and the results database opened in onViewCreated. currentCursor is
        // closed once more if it was ever assigned, since instanceof is false for null.
        super.onDestroy();

        stopCounting();

        wordQuery.notifyChanged();
        phraseQuery.resetHelper();
        quizStatsHelper.close();
        listQuery.resetHelper();
        kanaQuery.resetHelper();

        if(currentCursor instanceof Cursor){
            currentCursor.close();
        }
    }

    /**
     * Starts disabled. onViewCreated registers it with the view lifecycle owner, and pauseQuiz
     * enables it; its empty handler makes back do nothing during result calculation.
     */
    private final OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(false) {
        @Override
        public void handleOnBackPressed() { } // consume back press
    };

    /**
     * Speech and per-question timers are discarded here. onResume creates new timers, so elapsed
     * time counted before the pause is not kept. onResume binds voiceIndicator again from the
     * view.
     */
    @Override
    public void onPause() {
        super.onPause();

        // Cleared first, so a ResultsTask finishing after this point defers opening the result
        // screen.
        isForeground = false;
        // Listening stops before the recognizer is destroyed, which also pauses the idle timer.
        stopListening();

        if (speechRecognizer != null) {
            speechRecognizer.destroy();
            speechRecognizer = null;
        }

        if (voiceIndicator != null) {
            voiceIndicator = null;
        }

        if (idleTimer != null) {
            idleTimer.pause();
            idleTimer.reset();
            // Detaching the listener stops a pending inactivity alarm from reaching onAlarm after
            // the timer is dropped.
            idleTimer.clearListener();
            idleTimer = null;
        }

        if (elapsedTimer != null) {
            elapsedTimer.pause();
            elapsedTimer.reset();
            elapsedTimer = null;
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        // Stops the gauge loop that onResume restarts.
        handler.removeCallbacks(speedUpdater);

        // Only a running quiz timer is remembered. A timer already paused by the pause alert, a
        // speech error or the answer view stays paused after onResume.
        if (quizTimer != null && quizTimer.isRunning()) {
            quizTimer.pause();
            quizTimerWasRunning = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isForeground = true;

        // A result that finished in the background is shown right away. The early return skips
        // rebuilding timers, because openResultActivity finishes the activity.
        if (resumeRequested && !quizPaused) {
            // Results arrived while the fragment was in background; show them now
            long resultId = pendingResultId;
            resumeRequested = false;
            pendingResultId = -1;
            openResultActivity(resultId);
            return;
        }

        // Restores the reference that onPause set to null.
        if (voiceIndicator == null && getView() != null) {
            voiceIndicator = getView().findViewById(R.id.voice_indicator);
        }

        // onPause sets the recognizer to null, so this restart only runs on the first resume after
        // onViewCreated. Later, the recognizer is recreated by a voice indicator tap or by
        // switching back to audio mode.
        if (speechRecognizer != null) {
            setSpeechListening(true);
        }

        if (idleTimer == null) {
            // The fresh idle timer is created but not started; setSpeechListening or
            // onSpeechStopped starts it.
            createIdleTimer();
        }

        if (elapsedTimer == null) {
            // The new elapsed timer starts at zero and stays stopped until loadQuizItems or
            // processAnswers starts it.
            createElapsedTimer();
        }

        if (quizTimerWasRunning && quizTimer != null) {
            quizTimer.start();
            quizTimerWasRunning = false;
        }

        // Restarts the gauge loop that onPause removed.
        handler.post(speedUpdater);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Study-time signals follow visibility: entered on onStart, exited on onStop.
        startCounting();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopCounting();
    }

    /**
     * Setup order matters. DAOs open first because loadQuizSettings reads listQuery. Views and
     * adapters must exist before loadQuizItems fills them. Timers must exist before
     * loadNextQuestion starts quizTimer and elapsedTimer. The recognizer comes last.
     */
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Tying the callback to the view lifecycle removes it together with the view.
        if (getActivity() != null) getActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), backPressedCallback);

        wordQuery = new VocabularyDao(getActivity());
        wordQuery.openDatabase();
        phraseQuery = new PhraseDao(getActivity());
        phraseQuery.open();
        quizStatsHelper = new SpeedResultDb(getActivity());
        quizStatsHelper.open();
        listQuery = new KanaSpdrdgListDao(getActivity());
        listQuery.open();
        kanaQuery = new KanaDao(getActivity());
        kanaQuery.open();

        //bind views
        bindViews(view);
        // quizSettings must be loaded before the first question, because loadQuizItems reads
        // isUnlocked() from it.
        loadQuizSettings();
        // Both adapters must be attached before loadNextQuestion calls updateDataSet on them.
        setupReadingList();
        setupAnswerList();

        //create timers
        createQuizTimer();
        createIdleTimer();
        createElapsedTimer();

        //load first item
        loadNextQuestion();

        //prepare voice recognition
        createSpeechRecognizer();
        // Passing false starts the recognizer only if it is not already listening; in
        // self-validation mode it shows the buttons instead.
        setSpeechListening(false);

        //toggle audio/self validation mode
        autoAudioModesSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                toggleSelfValidation();
            }
        });

        //self validation right button click
        selfValidationRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // An empty answer list with wasRight true takes processAnswers straight to
                // completion, with the self-validation time bonus applied to the current question.
                pauseCounting();
                ArrayList answers = new ArrayList();
                processAnswers(answers, true);

                // The answer list is visible only after a reveal, so this returns the screen to
                // the reading list.
                if(answerRecyclerView.getVisibility() == View.VISIBLE){
                    showReadingList();
                }

                // The button stays disabled for a while so repeated taps cannot complete several
                // questions in a row.
                selfValidationRightButton.setEnabled(false);

                // The count is read after processAnswers has called loadNextQuestion, so it
                // belongs to the question now shown (the last one at quiz end). For example, 4
                // characters give 600 ms, raised to 1000; 12 give 1800; 30 give 4500, cut to 3000.
                long delay = 150 * ((int) KanaSpdrdgQuizConfig.getQuestionsManager().getCurrent().getProperties().get("number_japanese_characters_to_read"));

                //keep the button disabled between 1 and 3 seconds
                if(delay < 1000){
                    delay = 1000;
                } else if(delay > 3000){
                    delay = 3000;
                }

                // A local Handler that hides the field of the same name; it only re-enables the
                // button.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        selfValidationRightButton.setEnabled(true);
                    }
                }, delay);
            }
        });

        //self validation wrong button click
        selfValidationWrongButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                pauseCounting();
                // Marking the reading as wrong hides the buttons and reveals the answer with a
                // time penalty, like the show-answer button.
                selfValidationButtonsArea.setVisibility(View.GONE);
                advanceToNextItem();
            }
        });

        //i was right button click
        iWasRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Shown only in audio mode, so processAnswers applies the audio-mode rule here: it
                // rewinds the quiz timer by 35% of the question's time.
                pauseCounting();
                ArrayList answers = new ArrayList();
                processAnswers(answers, true);

                if(answerRecyclerView.getVisibility() == View.VISIBLE){
                    showReadingList();
                }
            }
        });

        //show correct answer button click
        showAnswerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Reveals the answer: adds the time penalty, marks the question answered and shows
                // the mora choices.
                advanceToNextItem();
            }
        });

        //next button click
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Reached after a reveal. The question is already marked answered, so loading the
                // next one adds no time.
                showReadingList();
                loadNextQuestion();
            }
        });

        //audio button click
        listenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (selectedItemType.equals("selected_item_type_word") && selectedWords != null && selectedWords.length > 0) {
                    // Each word is queued and played in turn through this fragment as host; a
                    // phrase is played directly by Phrase.play.
                    PlaybackQueue queue = new PlaybackQueue(KanaSpdRdgQuizFragment.this);
                    for (int i = 0; i < selectedWords.length; i++) {
                        queue.enqueueMedia(1, selectedWords[i].getRowId(), 0, 200, 0.9f);
                    }
                    queue.play();
                } else if (selectedItemType.equals("selected_item_type_phrase") && selectedPhrase != null) {
                    Phrase.play(KanaSpdRdgQuizFragment.this.getActivity(), selectedPhrase.getPhraseId(), true, null, 0.8f);
                }
            }
        });

        //review button click
        reviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (selectedItemType.equals("selected_item_type_word") && selectedWords != null && selectedWords.length > 0) {
                    Bundle args = new Bundle();
                    ArrayList selectedWordsIds = new ArrayList();

                    for (int i = 0; i < selectedWords.length; i++) {
                        // Row ids go to the learning screen as an Integer list under the extra key
                        // below.
                        selectedWordsIds.add(selectedWords[i].getRowId().intValue());
                    }

                    //pass list of words to displays
                    Intent learn = new Intent();
                    learn.putExtra("VOCABULARY_SELECTED_WORD_IDS", selectedWordsIds);
                    learn.setClass(KanaSpdRdgQuizFragment.this.getActivity(), LearningActivity.class);
                    startActivity(learn);
                } else if (selectedItemType.equals("selected_item_type_phrase") && selectedPhrase != null) {
                    //display detailed phrase
                    phraseDialog = new PhraseDetailFragment();
                    Bundle args = new Bundle();
                    // The phrase detail dialog is given the phrase id and a flag set to 0.
                    args.putLong("args_selected_phrase_id_long", selectedPhrase.getPhraseId());
                    args.putInt("args_hide_show_smartphone_button", 0);
                    phraseDialog.setArguments(args);
                    JaSenseiApplication.showDialogFragment(KanaSpdRdgQuizFragment.this.getActivity(), phraseDialog, false);
                }
            }
        });

        //voice indicator click
        voiceIndicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (speechRecognizer != null) {
                    // A restart is allowed only when the recognizer is idle and the quiz timer
                    // runs. The pause alert and speech errors pause quizTimer, so taps are ignored
                    // in those states.
                    if (!speechRecognizer.isListening() && quizTimer.isRunning()) {
                        stopListening();
                        setSpeechListening(false);
                    }
                } else {
                    // This only creates the recognizer; listening begins on a later tap through
                    // the branch above.
                    createSpeechRecognizer();
                }
            }
        });

        //quiz paused button click
        quizPausedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Leaving the pause alert restarts the quiz timer, clears messages, restarts
                // listening and restarts the inactivity countdown.
                quizPausedArea.setVisibility(View.GONE);

                //reset quiz pause timer, and restart speaker/listener
                quizTimer.start();
                voiceErrorText.setVisibility(View.GONE);
                voiceHintText.setVisibility(View.GONE);
                setSpeechListening(false);
                idleTimer.addAlarm("jatimer_event_quiz_inactivity", QUIZ_TIMEOUT);
                //idle timer
                idleTimer.reset();
                // Reset before start, so the full QUIZ_TIMEOUT counts again from this tap.
                idleTimer.start();
            }
        });
    }

    /**
     * Binds every view once per created view and appends the three answer-control buttons to
     * animatedViews.
     */
    private void bindViews(View v) {
        //root container
        rootContainer = v.findViewById(R.id.root_container);

        //Guidelines
        guidelineBorderRight = v.findViewById(R.id.guideline_border_right);
        guidelineBorderLeft = v.findViewById(R.id.guideline_border_left);

        //top menu part
        topMenuBackground = v.findViewById(R.id.top_menu_background);
        topMenuQuestionCounter = v.findViewById(R.id.top_menu_question_counter);
        topMenuTimer = v.findViewById(R.id.top_menu_timer);
        speedGauge = v.findViewById(R.id.top_menu_speed_gauge);
        penalityTimeText = v.findViewById(R.id.penality_time_text);
        comboText = v.findViewById(R.id.combo_text);

        //data part
        containerData = v.findViewById(R.id.container_data);
        scrollviewData = v.findViewById(R.id.scrollview_data);
        readingRecyclerView = v.findViewById(R.id.reading_recyclerview);
        answerRecyclerView = v.findViewById(R.id.answer_recyclerview);
        answerInfo = v.findViewById(R.id.answer_info);

        //microphone
        microphoneButton = v.findViewById(R.id.button_microphone);
        microphoneOffCross = v.findViewById(R.id.button_microphone_off_cross);
        voiceIndicator = v.findViewById(R.id.voice_indicator);
        voiceErrorText = v.findViewById(R.id.voice_error_text);
        voiceHintText = v.findViewById(R.id.voice_hint_text);

        //show answer button
        showAnswerButton = v.findViewById(R.id.button_show_answer);
        showAnswerCounter = v.findViewById(R.id.button_show_answer_counter);

        //i was right button
        iWasRightButton = v.findViewById(R.id.button_i_was_right);

        //review button
        reviewButton = v.findViewById(R.id.button_review);

        //listen button
        listenButton = v.findViewById(R.id.button_listen);

        //next button
        nextButton = v.findViewById(R.id.button_next);

        //arrays of views which needs animation
        animatedViews.add(nextButton);
        animatedViews.add(listenButton);
        animatedViews.add(reviewButton);

        //bottom menu part
        bottomMenuArea = v.findViewById(R.id.bottom_menu_area);
        autoAudioModesSwitch = v.findViewById(R.id.auto_audio_modes_switch);

        //self validation
        selfValidationButtonsArea = v.findViewById(R.id.self_validation_buttons_area);
        selfValidationWrongButton = v.findViewById(R.id.self_validation_wrong_button);
        selfValidationRightButton = v.findViewById(R.id.self_validation_right_button);

        //quiz paused alert
        quizPausedArea = v.findViewById(R.id.quiz_paused_alert_area);
        quizPausedButton = v.findViewById(R.id.quiz_paused_alert_button);

        // Speed gauge configuration
        speedGauge.animateTo(0.5f, 0);
        speedGauge.setCursorColor(0xAAFFFFFF);
        speedGauge.setDividerColor(0xFFFFFF);
    }

    /**
     * Finishes the host activity after starting the result screen, so back does not return to the
     * finished quiz.
     */
    private void openResultActivity(long resultId) {
        Intent result = new Intent(getActivity(), KanaSpdRdgResultActivity.class);
        Bundle resultArgs = new Bundle();
        resultArgs.putLong("ARGS_SELECTED_RESULT_ID", resultId);
        result.putExtras(resultArgs);
        startActivity(result);

        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    private void loadNextQuestion() {
        consecutiveSuccesses = 0;

        //hide 'I was right' button
        hideWasRightButton();

        //clear speech recognition cooldown
        speechCooldownUntil = 0;
        // Dropping the cooldown lets decibel bursts count from the first moment of the new
        // question.
        recentSpeechTimes.clear();

        // The unanswered count, not the index, decides whether to show another question or end the
        // quiz.
        if (KanaSpdrdgQuizConfig.getQuestionsManager().getUnansweredCount() > 0) { //normal use case
            // An empty type means nothing has been shown yet, so the manager starts at the first
            // question instead of advancing.
            if (selectedItemType.equals("")) {
                KanaSpdrdgQuizConfig.getQuestionsManager().first();
            } else {
                KanaSpdrdgQuizConfig.getQuestionsManager().next();
            }

            // The question string holds "|"-separated values, each a one-letter type followed by a
            // numeric id; for example, "w12|w34" gives type "w" and ids 12 and 34. Only the first
            // value's letter sets the type.
            String[] seedSubValues = ((String) ((SpeedReadingQuestion) KanaSpdrdgQuizConfig.getQuestionsManager().getCurrent()).getProperties().get("question")).split("\\|");
            String type = seedSubValues[0].substring(0, 1);
            String[] ids = new String[seedSubValues.length];

            for (int i = 0; i < seedSubValues.length; i++) {
                ids[i] = seedSubValues[i].substring(1);
            }

            if (type.equals("w")) {
                //word item(s)
                selectedItemType = "selected_item_type_word";
                selectedPhrase = null;
                selectedWords = new VocabWord[ids.length];

                for (int i = 0; i < ids.length; i++) {
                    // parseLong throws on anything that is not a number.
                    long itemId = Long.parseLong(ids[i]);
                    try {
                        // An id without exactly one matching row leaves that slot of selectedWords
                        // null.
                        currentCursor = wordQuery.findById(itemId);
                        if (currentCursor != null && currentCursor.getCount() == 1) {
                            currentCursor.moveToPosition(0);
                            selectedWords[i] = new VocabWord(currentCursor);
                        }
                    } finally {
                        if (currentCursor != null)
                            currentCursor.close();
                    }
                }
            } else if (type.equals("p")) {
                //phrase item
                selectedItemType = "selected_item_type_phrase";
                selectedWords = null;
                // A phrase question uses only the first id.
                long itemId = Long.parseLong(ids[0]);
                try {
                    currentCursor = phraseQuery.getPhraseById(itemId);
                    if (currentCursor != null && currentCursor.getCount() == 1) {
                        currentCursor.moveToPosition(0);
                        selectedPhrase = new Phrase(currentCursor);
                    }
                } finally {
                    if (currentCursor != null)
                        currentCursor.close();
                }
            }

            // loadQuizItems stores number_japanese_characters_to_read, which the later time and
            // character counts read, so it must run before them.
            loadQuizItems();
            updateQuestionCounter();

            //restart quiz timer
            quizTimer.start();
            // Clears any speech error message left from the previous question.
            voiceErrorText.setVisibility(View.GONE);

            //reset voice hint, if available
            voiceHintText.setVisibility(View.GONE);

            //speaker on
            setSpeechListening(false);
        }
        else { //end of quiz
            // End of quiz: every timer stops and listening ends before results are computed.
            quizTimer.pause();
            idleTimer.pause();
            stopListening();

            //toggle results task
            if (!resultsRequested) {
                resultsRequested = true;
                // Disables controls and traps back while ResultsTask runs.
                pauseQuiz();
                resultsTask = new ResultsTask();
                // An empty String array is passed, which doInBackground casts back to String[].
                resultsTask.execute(new String[0]);
            }
        }

        // Also refreshes the counter on the end-of-quiz path.
        updateQuestionCounter();
    }

    /**
     * Speed is correct mora per minute of total quiz time. It is compared against 1.2 times the
     * stage's clamped target and capped at 1. For example, 30 mora in 90000 ms is 20 per minute;
     * with a target of 25 the ratio is 20/30, about 0.67, which lights four of the five segments.
     */
    private void updateSpeedGauge() {
        if (correctCharacters > 0) {
            float minutes = (float) quizTimer.getTotal() / 60000;
            float speed;
            if (correctCharacters > 0 && minutes > 0) {
                speed = (float) correctCharacters / minutes;
            } else {
                speed = 0;
            }

            // The target comes from a stored performance factor for the stage's level type,
            // limited by clampToRange.
            float difficulty = KanaSpdrdgQuizConfig.getPerformanceFactor(getActivity(), quizSettings.getLevelType());
            float target = quizSettings.clampToRange(difficulty);
            float speedRatio = speed / (target * 1.2f);

            // The cap keeps the gauge needle inside its range when the user reads faster than 1.2
            // times the target.
            if (speedRatio > 1.0f) speedRatio = 1.0f;

            // Each band of 0.2 makes one more of the five segments fully opaque (alpha ff instead
            // of 66), from the red end toward the green end.
            if (speedRatio < 0.2f) {
                int[] colors = {0xffe01212, 0x66ffa500, 0x66eadd06, 0x6698d11d, 0x6614a014};
                speedGauge.setSegmentsColors(colors);
            } else if (speedRatio < 0.4f) {
                int[] colors = {0xffe01212, 0xffffa500, 0x66eadd06, 0x6698d11d, 0x6614a014};
                speedGauge.setSegmentsColors(colors);
            } else if (speedRatio < 0.6f) {
                int[] colors = {0xffe01212, 0xffffa500, 0xffeadd06, 0x6698d11d, 0x6614a014};
                speedGauge.setSegmentsColors(colors);
            } else if (speedRatio < 0.8f) {
                int[] colors = {0xffe01212, 0xffffa500, 0xffeadd06, 0xff98d11d, 0x6614a014};
                speedGauge.setSegmentsColors(colors);
            } else {
                int[] colors = {0xffe01212, 0xffffa500, 0xffeadd06, 0xff98d11d, 0xff14a014};
                speedGauge.setSegmentsColors(colors);
            }

            // The listener is cleared before animating so no callback runs when the 300 ms move
            // ends.
            speedGauge.setListener(null);
            speedGauge.animateTo(speedRatio, 300);
        }
    }

    @Override
    public void onResults(ArrayList answers) {
        // Results are ignored when the elapsed timer was dropped by onPause or the fragment is
        // detached.
        if (elapsedTimer != null && getActivity() != null) {
            resetCounting();
            // The elapsed timer is paused before scoring, so the time read in processAnswers does
            // not keep growing.
            elapsedTimer.pause();
            processAnswers(answers, false);
        }
    }

    private void advanceToNextItem() {
        // A reveal adds the question's mora to charactersRead only, never to correctCharacters.
        charactersRead += (int) KanaSpdrdgQuizConfig.getQuestionsManager().getCurrent().getProperties().get("number_japanese_characters_to_read");

        // The penalty is computed before this reveal is added to correctAnswerTimes, so it does
        // not count toward its own penalty.
        long timeBonus = computeTimeBonus();

        // The quiz timer is paused; showPenaltyText then moves it forward by the penalty.
        quizTimer.pause();
        stopListening();

        showPenaltyText(timeBonus);
        correctAnswerTimes.add(timeBonus);

        // The mora choices are built before the answer list is made visible.
        loadAnswerChoices();
        showAnswerView();
        elapsedTimer.pause();

        // The question's review value becomes its elapsed time plus the penalty; ResultsTask
        // exports it per question.
        KanaSpdrdgQuizConfig.getQuestionsManager().getCurrent().setNextReview(elapsedTimer.getTotal() + timeBonus);
        elapsedTimer.reset();
        KanaSpdrdgQuizConfig.getQuestionsManager().getCurrent().setAnswered(true);
        KanaSpdrdgQuizConfig.getQuestionsManager().getCurrent().setTag(true);

        // Shows how many answers have been revealed so far.
        showAnswerCounter.setText(String.valueOf(correctAnswerTimes.size()));
    }

    @Override
    public void onDecibelChanged(float decibel) {
        // Scales the recognizer's level into the range that DECIBEL_THRESHOLD and the voice
        // indicator use.
        decibel *= 7;

        if (voiceIndicator != null) {
            voiceIndicator.setDecibel(decibel);
        }

        // Timestamps come from the elapsed timer, which is null between onPause and onResume.
        if (elapsedTimer == null) return;

        long currentTime = elapsedTimer.getTotal();

        // Samples inside the 2000 ms cooldown after a burst are ignored.
        if (currentTime < speechCooldownUntil) return;

        if (decibel >= DECIBEL_THRESHOLD) {
            recentSpeechTimes.add(currentTime);

            // Keeps samples from the last 500 ms only. Loud samples at 1000, 1200 and 1450 ms are
            // all kept, making a burst; one at 1000 is dropped when the next arrives at 1600.
            while (!recentSpeechTimes.isEmpty() && (currentTime - (long) recentSpeechTimes.peek()) > 500) {
                recentSpeechTimes.poll();
            }

            // Three loud samples within 500 ms count as one speaking burst. The queue is cleared
            // and a 2 s cooldown starts.
            if (recentSpeechTimes.size() >= 3) {
                consecutiveSuccesses++;
                recentSpeechTimes.clear();
                speechCooldownUntil = currentTime + 2000;

                if (consecutiveSuccesses >= 3) {
                    showWasRightButton();
                }
            }
        }
    }

    @Override
    public void onEndOfSpeech() {
        Log.i(LOG_TAG, "onSpeechRecognitionEndOfSpeech");
    }

    @Override
    public void onSpeechError(String errorMessage, int errorCode) {
        // Three groups of codes stop listening, pause the quiz timer and show their own message
        // resource. Every other code is only logged, and listening state is left as it is.
        Log.i(LOG_TAG, "onSpeechRecognitionError : " + errorMessage + "(" + errorCode + ")");

        //missing permissions
        if (errorCode == 9) {
            stopListening();
            quizTimer.pause();
            errorMessage = getString(R.string.speech_error_insufficient_permissions);
            voiceErrorText.setText(errorMessage);
            voiceErrorText.setVisibility(View.VISIBLE);
        } else if (errorCode == 12 || errorCode == 13) {
            stopListening();
            quizTimer.pause();
            errorMessage = getString(R.string.speech_error_language_unavailable);
            voiceErrorText.setText(errorMessage);
            voiceErrorText.setVisibility(View.VISIBLE);
        } else if (errorCode == 10) {
            stopListening();
            quizTimer.pause();
            errorMessage = getString(R.string.speech_error_too_many_requests);
            voiceErrorText.setText(errorMessage);
            voiceErrorText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onReadyForSpeech(Bundle bundle) {
        // The indicator shows once the recognizer is ready, including after self-validation mode
        // had hidden it.
        Log.i(LOG_TAG, "onSpeechRecognitionReadyForSpeech");
        if (voiceIndicator != null) {
            voiceIndicator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSpeechStopped() {
        if (voiceIndicator != null) {
            voiceIndicator.stop();
        }

        //reset idle timer
        if (idleTimer != null) {
            // Restarting the idle timer here makes the inactivity timeout count from the end of
            // speech.
            idleTimer.reset();
            idleTimer.start();
        }
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
        // Partial results are only logged; scoring waits for onResults.
        ArrayList result = partialResults.getStringArrayList("results_recognition");
        Log.i(LOG_TAG, "onSpeechRecognitionPartial: " + result.get(0));
    }

    @Override
    public void onAlarm(int alarmId, String intentAction) {
        // Only the inactivity alarm action is handled.
        if (intentAction.equals("jatimer_event_quiz_inactivity")) {
            //pause the quiz after a period of inactivity while the microphone is listening
            if (speechRecognizer != null && speechRecognizer.isListening() && quizPausedArea.getVisibility() == View.GONE) {
                // The alert appears only while the recognizer is listening and the alert is not
                // already shown. In self-validation mode listening is stopped, so the quiz is not
                // paused there.
                showQuizPausedAlert();
            }
        }
    }

    @Override
    public void onPlaybackFinished() { }

    /**
     * Besides stopping the recognizer, this shows the crossed microphone and pauses the idle
     * timer, so no inactivity alarm fires while nothing listens.
     */
    private void stopListening() {
        if (speechRecognizer != null) {
            speechRecognizer.stopListening();
        }
        if (voiceIndicator != null) {
            voiceIndicator.reset();
        }
        if (microphoneOffCross != null) {
            microphoneOffCross.setVisibility(View.VISIBLE);
        }
        if (idleTimer != null) {
            idleTimer.pause();
        }
    }

    /**
     * With recreationNeeded true, startListening is called even when already listening and the
     * flag is passed on to the helper. Otherwise the recognizer starts only when idle.
     */
    private void setSpeechListening(boolean recreationNeeded) {
        if (!selfValidationMode) {
            if (speechRecognizer != null) {
                if (!speechRecognizer.isListening() || recreationNeeded) {
                    speechRecognizer.startListening(recreationNeeded);
                }
                if (voiceIndicator != null) {
                    voiceIndicator.stop();
                }
                if (microphoneOffCross != null) {
                    microphoneOffCross.setVisibility(View.GONE);
                }
                // Each start of listening restarts the inactivity countdown from zero.
                if (idleTimer != null) {
                    idleTimer.reset();
                    idleTimer.start();
                }
            }
        } else {
            //when using self validation we need to reset timer
            if (idleTimer != null) {
                // In self-validation mode the countdown restarts too, although onAlarm only pauses
                // when the recognizer is listening.
                idleTimer.reset();
                idleTimer.start();
            }

            selfValidationButtonsArea.setVisibility(View.VISIBLE);
        }
    }

    private void toggleSelfValidation() {
        // The microphone button's visibility acts as the mode state: visible means audio mode.
        if (microphoneButton.getVisibility() == View.VISIBLE) { //switch to self validation mode
            selfValidationMode = true;
            autoAudioModesSwitch.setText(R.string.audio_button_text);
            // Stopping listening also pauses the idle timer, so self-validation mode cannot
            // trigger the pause alert.
            stopListening();
            iWasRightButton.setVisibility(View.GONE);
            if (voiceIndicator != null) {
                voiceIndicator.setVisibility(View.GONE);
            }
            microphoneButton.setVisibility(View.GONE);
            selfValidationButtonsArea.setVisibility(View.VISIBLE);
            showAnswerButton.setVisibility(View.GONE);
            showAnswerCounter.setVisibility(View.GONE);
        } else { //switch to auto audio mode
            autoAudioModesSwitch.setText(R.string.self_validation);
            selfValidationMode = false;

            // The recognizer may have been destroyed by onPause, so it is created again before
            // listening.
            if (speechRecognizer == null) {
                createSpeechRecognizer();
            }

            setSpeechListening(false);

            iWasRightButton.setVisibility(View.GONE);
            if (voiceIndicator != null) {
                voiceIndicator.setVisibility(View.VISIBLE);
            }
            microphoneButton.setVisibility(View.VISIBLE);
            showAnswerButton.setVisibility(View.VISIBLE);
            showAnswerCounter.setVisibility(View.VISIBLE);
            selfValidationButtonsArea.setVisibility(View.GONE);
        }
    }

    /**
     * Scores one answer event. It first tries a whole-answer match against answerWords, then
     * matches each unselected chunk by substring, then highlights the first chunk still unread.
     * Combo counts and hints follow, and wasRight forces completion. A completed question gets its
     * time bonus and counters once, then loads the next question. A failed one shows feedback and
     * restarts the timers that onResults paused.
     */
    private void processAnswers(ArrayList answers, boolean wasRight) {
        boolean allItemsToSelectAreDone = false;
        boolean fullAnswerReached = false;
        boolean failed = true;
        int newSelectedItems = 0;

        //normalize answer given by user
        //text replacer to remove what we want
        TextReplacer textReplacer = new TextReplacer();
        // The same punctuation, accent and whitespace rules are applied in loadQuizItems, so both
        // sides of each comparison are normalized alike.
        PunctuationTable punctuationTable = new PunctuationTable();
        AccentTable accentTable = new AccentTable();
        WhitespaceTable whitespaceTable = new WhitespaceTable();
        textReplacer.addRule(punctuationTable);
        textReplacer.addRule(accentTable);
        textReplacer.addRule(whitespaceTable);

        // The whole-answer check breaks at the first matching recognition alternative.
        for (int i = 0; i < answers.size(); i++) {
            String clearedAnswer = textReplacer.applyReplacements((String) answers.get(i));
            // A whole match completes the question at once; every chunk not yet selected counts
            // toward the combo below.
            if (answerWords.contains(clearedAnswer)) {
                consecutiveSuccesses = 0;
                recentSpeechTimes.clear();
                speechCooldownUntil = 0;
                hideWasRightButton();

                //every item not selected yet counts as newly selected
                for (int j = 0; j < readingAdapter.getCurrentItems().size(); j++) {
                    if (readingAdapter.getItem(j) instanceof KanaReadingItem && !((KanaReadingItem) readingAdapter.getItem(j)).isSelected()) {
                        newSelectedItems++;
                    }
                }

                failed = false;
                fullAnswerReached = true;
                allItemsToSelectAreDone = true;
                break;
            }
        }

        // Chunk matching: a recognized string that contains any accepted form of a chunk selects
        // it. One utterance can select several chunks, which is what makes a combo.
        if (!fullAnswerReached) {
            for (int i = 0; i < readingAdapter.getCurrentItems().size(); i++) {
                if (readingAdapter.getItem(i) instanceof KanaReadingItem) { //check for each kana
                    KanaReadingItem currKanaItem = (KanaReadingItem) readingAdapter.getItem(i);

                    // All recognition alternatives are tried for each chunk, but the isSelected
                    // check lets a chunk count only once.
                    for (String answer : (ArrayList<String>) answers) {
                        String clearedAnswer = textReplacer.applyReplacements(answer);
                        for (String choice : (ArrayList<String>) currKanaItem.getAnswers()) {
                            if (clearedAnswer.contains(choice) && !currKanaItem.isSelected()) {
                                //item correctly selected
                                currKanaItem.setStatus(1);
                                currKanaItem.setHighlighted(false);
                                currKanaItem.setSelected(true);
                                voiceHintText.setVisibility(View.GONE);
                                newSelectedItems++;
                                consecutiveSuccesses = 0;
                                recentSpeechTimes.clear();
                                speechCooldownUntil = 0;
                                hideWasRightButton();
                                failed = false;
                            }
                        }
                    }
                }
            }

            //check for end of answer
            boolean hasHighlighted = false;
            // Assumed done until an unselected chunk is found. Every unselected chunk goes back to
            // status 0, and only the first keeps the highlight that showPronunciationHint looks
            // for.
            allItemsToSelectAreDone = true;
            for (int i = 0; i < readingAdapter.getCurrentItems().size(); i++) {
                if (readingAdapter.getItem(i) instanceof KanaReadingItem) {
                    KanaReadingItem currKanaItem = (KanaReadingItem) readingAdapter.getItem(i);

                    if (!currKanaItem.isSelected()) {
                        currKanaItem.setStatus(0);

                        //only highlight first one
                        if (!hasHighlighted) {
                            currKanaItem.setHighlighted(true);
                            hasHighlighted = true;
                        }

                        allItemsToSelectAreDone = false;
                    }
                }
            }

            //refresh adapter to display visual status
            readingAdapter.notifyDataSetChanged();
        }

        //get preferences for hints
        SharedPreferences p = AppPreferences.getPreferences(getActivity(), "kana_module_prefs");

        //show combo text effect
        if (newSelectedItems > 1) {
            // A combo adds the extra chunks to comboCount and records in preferences that the user
            // has made one.
            showComboAnimation();
            comboCount += newSelectedItems - 1;

            //increment parameter for how many time user understand that combos are available when mixing answer elements
            SharedPreferences.Editor edit = p.edit();
            int comboUnderstood = p.getInt("kana_spdrdg_combo_understood", 0);
            comboUnderstood++;
            edit.putInt("kana_spdrdg_combo_understood", comboUnderstood);
            edit.apply();
        } else if (readingAdapter.getCurrentItems().size() > 1) {
            //hint on how combos can be made
            if (comboCountdown > 0) {
                // Only events on multi-chunk questions without a combo count down.
                comboCountdown -= 1;
                // The hint is shown only while the stored counter is below 5. Once it reaches 5
                // the countdown stays at 0 and no more hints appear; otherwise it restarts at 30.
                if (comboCountdown == 0) {
                    int comboUnderstood = p.getInt("kana_spdrdg_combo_understood", 0);

                    if (comboUnderstood < 5) {
                        showComboHint();
                        comboCountdown = 30;

                        SharedPreferences.Editor edit = p.edit();
                        comboUnderstood++;
                        edit.putInt("kana_spdrdg_combo_understood", comboUnderstood);
                        edit.apply();
                    }
                }
            }
        }

        // Button validation completes the question whatever the chunk matching found.
        if (wasRight) {
            allItemsToSelectAreDone = true;
            failed = false;
        }

        // Nothing is recorded and the quiz does not advance when getActivity() returns null.
        if (allItemsToSelectAreDone) {
            //all items were read: store the result and move to the next question
            if(getActivity() != null) {
                //if item was already validated, no time is counted again
                if (!KanaSpdrdgQuizConfig.getQuestionsManager().getCurrent().isAnswered()) {
                    //pause counting study time
                    if (!wasRight) {
                        // Button paths have already sent this signal in their click handlers.
                        pauseCounting();
                    }

                    KanaSpdrdgQuizConfig.getQuestionsManager().getCurrent().setAnswered(true);
                    // The elapsed timer is paused before its total is read, so the stored time is
                    // final.
                    elapsedTimer.pause();

                    //apply bonus when answer is validated with 'I was right' button
                    long time = elapsedTimer.getTotal();
                    if (wasRight && time > 0) {
                        if (selfValidationMode) {
                            if (time < 6000) { //if < 6 seconds
                                quizTimer.advance((long) (time * 0.2));
                                time *= 1.2;
                            } else {
                                quizTimer.advance((long) (time * 0.1));
                                time *= 1.1;
                            }
                        } else {
                            quizTimer.rewind((long) (time * 0.35));
                            time *= 0.65;
                        }
                    }

                    //update question statistics
                    KanaSpdrdgQuizConfig.getQuestionsManager().getCurrent().setNextReview(time);
                    elapsedTimer.reset();

                    //update global variables
                    correctCharacters += (int) KanaSpdrdgQuizConfig.getQuestionsManager().getCurrent().getProperties().get("number_japanese_characters_to_read");
                    charactersRead += (int) KanaSpdrdgQuizConfig.getQuestionsManager().getCurrent().getProperties().get("number_japanese_characters_to_read");
                }

                animateCorrectFeedback();

                // Runs even when the question was already answered, so a late completion still
                // moves on without counting time again.
                loadNextQuestion();
            }
        } else if (failed) {
            if (++consecutiveSuccesses > 1) {
                showWasRightButton();
            }

            animateWrongFeedback();
            showPronunciationHint();
            // Restarts both timers that onResults paused, so the user can keep reading.
            quizTimer.start();
            elapsedTimer.start();
        } else {
            // Partial progress: some chunks matched, so only the timers resume.
            quizTimer.start();
            elapsedTimer.start();
        }
    }

    /**
     * Pausing the quiz timer freezes the score clock until the pause button restarts it.
     */
    private void showQuizPausedAlert() {
        quizPausedArea.setVisibility(View.VISIBLE);
        hideWasRightButton();

        //pause timers
        quizTimer.pause();
        idleTimer.pause();

        //stop listening
        stopListening();
    }

    private void showPenaltyText(long timeBonus) {
        // The quiz timer moves forward by the exact penalty in milliseconds; only the label is
        // rounded.
        if (timeBonus > 0) {
            quizTimer.advance(timeBonus);

            // Values from 500 to 999 ms are shown as one second, so 700 shows "+1" and 4500 shows
            // "+4". Below 500 the division gives 0 and the label text is left as it was.
            if (timeBonus >= 500 && timeBonus < 1000) {
                timeBonus = 1000;
            }

            timeBonus /= 1000;

            if (timeBonus >= 1) {
                penalityTimeText.setText("+" + timeBonus);
            }

            YoYo.with(Techniques.FadeInRight)
                    .duration(500)
                    .onStart(new YoYo.AnimatorCallback() {
                        @Override
                        public void call(Animator animator) {
                            penalityTimeText.setVisibility(View.VISIBLE);
                        }
                    })
                    .onEnd(new YoYo.AnimatorCallback() {
                        @Override
                        public void call(Animator animator) {
                            YoYo.with(Techniques.FadeOutUp)
                                    .duration(1500)
                                    .delay(300)
                                    .onEnd(new YoYo.AnimatorCallback() {
                                        @Override
                                        public void call(Animator animator) {
                                            penalityTimeText.setVisibility(View.GONE);
                                        }
                                    })
                                    .playOn(penalityTimeText);
                        }
                    })
                    .playOn(penalityTimeText);
        }
    }

    /**
     * Tints the microphone icon from dark blue to green and raises its alpha from 0.15 to 0.40,
     * then plays both back once. The set's 500 ms applies to each pass, so the flash takes about
     * one second.
     */
    public void animateCorrectFeedback() {
        // Animación de color (dark_blue ↔ ja_green)
        ValueAnimator colorAnimator = ValueAnimator.ofArgb(
                getResources().getColor(R.color.ja_dark_blue),
                getResources().getColor(R.color.ja_green)
        );
        colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // The tint is reapplied on every animation frame from the interpolated ARGB value.
                microphoneButton.setIconTint(ColorStateList.valueOf((Integer) animator.getAnimatedValue()));
            }
        });
        colorAnimator.setRepeatCount(1);
        colorAnimator.setRepeatMode(ValueAnimator.REVERSE);

        // Animación de alpha (0.15f ↔ 0.40f)
        ValueAnimator alphaAnimator = ObjectAnimator.ofFloat(
                microphoneButton,
                "alpha",
                0.15f,
                0.40f
        );
        alphaAnimator.setRepeatCount(1);
        alphaAnimator.setRepeatMode(ValueAnimator.REVERSE);

        // Combinar ambas animaciones
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(colorAnimator, alphaAnimator);
        animatorSet.setDuration(500);

        // Ejecutar
        animatorSet.start();
    }

    /**
     * Same flash as the correct feedback, but it tints red and peaks at 0.30 alpha.
     */
    public void animateWrongFeedback() {
        // Animación de color (dark_blue ↔ ja_red)
        ValueAnimator colorAnimator = ValueAnimator.ofArgb(
                getResources().getColor(R.color.ja_dark_blue),
                getResources().getColor(R.color.ja_red)
        );
        colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                microphoneButton.setIconTint(ColorStateList.valueOf((Integer) animator.getAnimatedValue()));
            }
        });
        colorAnimator.setRepeatCount(1);
        colorAnimator.setRepeatMode(ValueAnimator.REVERSE);

        // Animación de alpha (0.15f ↔ 0.30f)
        ValueAnimator alphaAnimator = ObjectAnimator.ofFloat(
                microphoneButton,
                "alpha",
                0.15f,
                0.30f
        );
        alphaAnimator.setRepeatCount(1);
        alphaAnimator.setRepeatMode(ValueAnimator.REVERSE);

        // Combinar ambas animaciones
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(colorAnimator, alphaAnimator);
        animatorSet.setDuration(500);

        // Ejecutar
        animatorSet.start();
    }
    
    /**
     * The penalty per mora starts at 1500 ms and grows by a ninth of that for each earlier reveal,
     * capped at 3000, then is multiplied by the mora count. Results above one second are cut down
     * to whole seconds.
     */
    private long computeTimeBonus() {
        int prevCorrectLength = correctAnswerTimes.size();
        int kanaLength = (int) KanaSpdrdgQuizConfig.getQuestionsManager().getCurrent().getProperties().get("number_japanese_characters_to_read");

        // With no earlier reveals the base is 1500; with 3 it is 1500 × 4/3 = 2000; from 9 onward
        // the cap of 3000 applies.
        float baseBonus = 1500 * ((float) prevCorrectLength / 9.0f + 1.0f);
        long timeBonus = Math.min((long) baseBonus, 3000L);
        // For example, a base of 1500 with 3 mora gives 4500, which is cut to 4000; with 0 mora
        // the penalty is 0.
        timeBonus *= kanaLength;
        
        if (timeBonus > 1000) {
            timeBonus = (timeBonus / 1000) * 1000;
        }

        elapsedTimer.getTotal();

        // Keeps the result non-negative.
        if (timeBonus < 0) {
            timeBonus = 0;
        }

        return timeBonus;
    }

    /**
     * Bounces the label in over 1 s, then after a 500 ms delay fades it out over 400 ms and hides
     * it.
     */
    private void showComboAnimation() {
        comboText.setText("COMBO!");

        YoYo.with(Techniques.BounceInUp)
                .duration(1000)
                .onStart(new YoYo.AnimatorCallback() {
                    @Override
                    public void call(Animator animator) {
                        comboText.setVisibility(View.VISIBLE);
                    }
                })
                .onEnd(new YoYo.AnimatorCallback() {
                    @Override
                    public void call(Animator animator) {
                        YoYo.with(Techniques.FadeOutUp)
                                .duration(400)
                                .delay(500)
                                .onEnd(new YoYo.AnimatorCallback() {
                                    @Override
                                    public void call(Animator animator) {
                                        comboText.setVisibility(View.GONE);
                                    }
                                })
                                .playOn(comboText);
                    }
                })
                .playOn(comboText);
    }

    private void showPronunciationHint() {
        // Nothing new is computed while a hint is already on screen.
        if (voiceHintText.getVisibility() != View.VISIBLE) {
            //get preferences
            SharedPreferences p = AppPreferences.getPreferences(getActivity(), "kana_module_prefs");
            // Four stored counters limit each hint type to being shown while its counter is below
            // 100. They are read once, so several chunks in one call write the same incremented
            // value.
            int heParticle = p.getInt("kana_spdrdg_hint_he_particle", 0);
            int waParticle = p.getInt("kana_spdrdg_hint_wa_particle", 0);
            int woParticle = p.getInt("kana_spdrdg_hint_wo_particle", 0);
            int hStressed = p.getInt("kana_spdrdg_hint_h_stressed", 0);

            //scroll each kana to check if hint needed
            String hint = "";
            for (int j = 0; j < readingAdapter.getCurrentItems().size(); j++) {
                //specific kana behaviors
                KanaReadingItem item = (KanaReadingItem) readingAdapter.getItem(j);
                // Only highlighted chunks get hints, or the single chunk when there is just one.
                String currKanaText = item.getText();

                //hint for kana which are highlighted only (or all, if just one)
                if (item.isHighlighted() || readingAdapter.getCurrentItems().size() == 1) {
                    //reset as default value
                    boolean isWaParticle = false;
                    boolean isHeParticle = false;

                    //check if special particles are concerned
                    if (waParticle < 100 && currKanaText.endsWith("は")) {
                        // The "は" and "へ" particle hints suppress the h-sound hint for the same
                        // chunk; the "を" hint can be joined by it.
                        isWaParticle = true;
                        hint = getString(R.string.spdrgd_hint_ha_pronunciation);

                        SharedPreferences.Editor edit = p.edit();
                        edit.putInt("kana_spdrdg_hint_wa_particle", waParticle + 1);
                        edit.apply();
                    } else if (heParticle < 100 && currKanaText.endsWith("へ")) {
                        isHeParticle = true;
                        hint = getString(R.string.spdrgd_hint_he_pronunciation);

                        SharedPreferences.Editor edit = p.edit();
                        edit.putInt("kana_spdrdg_hint_he_particle", heParticle + 1);
                        edit.apply();
                    } else if (woParticle < 100 && currKanaText.endsWith("を")) {
                        hint = getString(R.string.spdrgd_hint_wo_pronunciation);

                        SharedPreferences.Editor edit = p.edit();
                        edit.putInt("kana_spdrdg_hint_wo_particle", woParticle + 1);
                        edit.apply();
                    }

                    //check if hiragana 'Hi / Ha / He / Ho' particles are concerned (don't show if previous cases)
                    if (hStressed < 100 && !isWaParticle && !isHeParticle) {
                        //trim last kana character if it's already a particle to avoid false positive
                        if (currKanaText.endsWith("は") || currKanaText.endsWith("へ") || currKanaText.endsWith("ハ") || currKanaText.endsWith("ヘ")) {
                            // A final "は" or "へ" (or the katakana forms) is dropped first, so
                            // "わたしは" becomes "わたし" and finds no match, while "はは" keeps "は" and
                            // matches.
                            currKanaText = currKanaText.substring(0, currKanaText.length() - 1);
                        }

                        //use regex to detect if 'Hi / Ha / He / Ho' particles is within this kana
                        Pattern p2 = Pattern.compile("ひ|は|へ|ほ|ヒ|ハ|ヘ|ホ");
                        // Only the first matching kana is named in the hint.
                        Matcher m2 = p2.matcher(currKanaText);
                        if (m2.find()) {
                            String concernedKana = m2.group();

                            //separate from a previous hint
                            if (!hint.isEmpty()) {
                                hint += " ";
                            }

                            hint += getString(R.string.spdrdg_hint_h_stressed, concernedKana);

                            SharedPreferences.Editor edit = p.edit();
                            edit.putInt("kana_spdrdg_hint_h_stressed", hStressed + 1);
                            edit.apply();
                        }
                    }
                }
            }

            //show hint if available
            if (!hint.isEmpty()) {
                // Hints from several chunks are joined with spaces into one text.
                voiceHintText.setText(hint);
                voiceHintText.setVisibility(View.VISIBLE);
            }
        }
    }

    private void showComboHint() {
        String hint = getString(R.string.kana_spdrdg_combo_hint);
        voiceHintText.setText(hint);
        voiceHintText.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the tappable mora list shown after a reveal: each word's kana or each phrase chunk's
     * hiragana, split into mora and kept in order.
     */
    private void loadAnswerChoices() {
        if (selectedItemType != null) {
            //to add information
            ArrayList items = new ArrayList();
            // Emptied so whole-answer matching finds nothing while the answer view is shown.
            answerWords = new ArrayList<>();

            //text replacer to remove what we want
            TextReplacer textReplacer = new TextReplacer();
            PunctuationTable punctuationTable = new PunctuationTable();
            AccentTable accentTable = new AccentTable();
            WhitespaceTable whitespaceTable = new WhitespaceTable();
            textReplacer.addRule(punctuationTable);
            textReplacer.addRule(accentTable);
            textReplacer.addRule(whitespaceTable);

            if (selectedItemType.equals("selected_item_type_word")) {
                //single word case
                if (selectedWords != null && selectedWords.length > 0) {
                    ArrayList answerSubWords = new ArrayList();

                    //each answer elements
                    for (int i = 0; i < selectedWords.length; i++) {
                        String[] answerMora = KanaSplitter.splitMora(selectedWords[i].getKana());
                        for (String mora : answerMora) {
                            answerSubWords.add(mora);
                        }

                        //add word item
                        for (int j = 0; j < answerSubWords.size(); j++) {
                            // Ids carry the mora's position within the word, so the mora "か" at
                            // position 0 gets "answer0か" and a repeat at position 2 gets
                            // "answer2か".
                            QuizAnswerItem item = new QuizAnswerItem("answer" + j + (String) answerSubWords.get(j), (String) answerSubWords.get(j));
                            items.add(item);
                        }

                        answerSubWords.clear();
                    }
                }
            }

            if (selectedItemType.equals("selected_item_type_phrase")) {
                //phrase case
                if (selectedPhrase != null) {
                    KanaConverter converter = new KanaConverter();
                    ReadingChunker chunker = new ReadingChunker(converter);
                    ArrayList<Hashtable> chunks = chunker.splitChunks(selectedPhrase.getPlainKanji(), true);

                    //add kana item
                    for (Hashtable chunk : chunks) {
                        String[] answerMora = KanaSplitter.splitMora((String) chunk.get(ReadingChunker.hiraganaKey));

                        for (int i = 0; i < answerMora.length; i++) {
                            // Phrase choices use the chunk's hiragana and ids made of the position
                            // plus the mora.
                            QuizAnswerItem item = new QuizAnswerItem(i + answerMora[i], answerMora[i]);
                            items.add(item);
                        }
                    }
                }
            }

            //set ID as list of mora value in each case (word/phrase)
            answerAdapter.updateDataSet(items);
        }
    }

    /**
     * Builds the reading chunks for the current question, counts its mora, stores that count in
     * the question's properties and starts the elapsed timer. Every later step that reads
     * number_japanese_characters_to_read depends on this having run.
     */
    private void loadQuizItems() {
        if (selectedItemType != null) {
            //hide all except reading part
            for (View v : (ArrayList<View>) animatedViews) {
                // The answer controls are hidden instantly, with no fade, when a new question
                // appears.
                v.setVisibility(View.GONE);
            }

            //to add information
            ArrayList items = new ArrayList();
            answerWords = new ArrayList<>();

            //text replacer to remove what we want
            TextReplacer textReplacer = new TextReplacer();
            PunctuationTable punctuationTable = new PunctuationTable();
            AccentTable accentTable = new AccentTable();
            WhitespaceTable whitespaceTable = new WhitespaceTable();
            textReplacer.addRule(punctuationTable);
            textReplacer.addRule(accentTable);
            textReplacer.addRule(whitespaceTable);

            //kana converter
            KanaConverter converter = new KanaConverter();

            //number of mora to read in this question
            int kanaCount = 0;

            if (selectedItemType.equals("selected_item_type_word")) {
                //single word case
                if (selectedWords != null && selectedWords.length > 0) {
                    String fullKanji = "";
                    String fullKana = "";
                    String fullHiragana = "";
                    String fullKatakana = "";

                    for (int i = 0; i < selectedWords.length; i++) {
                        //normalize answers (kanji replacement to avoid two answers type)
                        String wordKanji = textReplacer.applyReplacements(selectedWords[i].getKanji());
                        String wordKana = textReplacer.applyReplacements(selectedWords[i].getKana());
                        String wordHiragana = textReplacer.applyReplacements(converter.toHiragana(selectedWords[i].getKana()));
                        String wordKatakana = textReplacer.applyReplacements(converter.toKatakana(selectedWords[i].getKana()));

                        // A chunk accepts four normalized forms (kanji, kana, hiragana and
                        // katakana), so reading in either script matches.
                        ArrayList answerSubWords = new ArrayList();
                        answerSubWords.add(wordKanji);
                        answerSubWords.add(wordKana);
                        answerSubWords.add(wordHiragana);
                        answerSubWords.add(wordKatakana);

                        fullKanji = fullKanji + wordKanji;
                        fullKana = fullKana + wordKana;
                        fullHiragana = fullHiragana + wordHiragana;
                        fullKatakana = fullKatakana + wordKatakana;

                        //create word item, and add it to full list
                        String readingValue = selectedWords[i].getKana();

                        // Unlocked stages show the reading in katakana; the accepted answers are
                        // unchanged.
                        if (quizSettings.isUnlocked()) { //if unlocked, show in katakana
                            readingValue = converter.toKatakana(readingValue);
                        }

                        // Word chunks use the word's row id as item id.
                        KanaReadingItem item = new KanaReadingItem("" + selectedWords[i].getRowId(), selectedWords[i].getRowId().longValue(), readingValue, answerSubWords);
                        // The count uses the raw kana, not the normalized form; two words of 3 and
                        // 2 mora give 5.
                        kanaCount += KanaSplitter.splitMora(selectedWords[i].getKana()).length;
                        items.add(item);
                    }
                }
            }

            if (selectedItemType.equals("selected_item_type_phrase")) {
                //phrase case
                if (selectedPhrase != null) {
                    String fullKanji = "";
                    String fullKana = "";
                    String fullHiragana = "";
                    String fullKatakana = "";

                    //chunk: split phrase in multiple groups of items (kanji meaning + kana meaning)
                    ReadingChunker chunker = new ReadingChunker(new KanaConverter());
                    // The chunker splits the phrase's plain kanji text into chunks with kanji,
                    // kana, hiragana and katakana entries.
                    ArrayList<Hashtable> chunks = chunker.splitChunks(selectedPhrase.getPlainKanji(), true);

                    //add each chunks as a single KanaItem
                    int i = 0;
                    for (Hashtable chunk : chunks) {
                        //build sub list of each characters (kanji + kana + hiragana + katakanas)
                        //normalize answers (kanji replacement to avoid two answers type)

                        String readingValue = (String) chunk.get(ReadingChunker.kanaKey);
                        // Display uses the chunk's kana entry before normalization, while the
                        // answers are normalized.
                        String wordKanji = textReplacer.applyReplacements((String) chunk.get(ReadingChunker.kanjiKey));
                        String wordKana = textReplacer.applyReplacements((String) chunk.get(ReadingChunker.kanaKey));
                        String wordHiragana = textReplacer.applyReplacements((String) chunk.get(ReadingChunker.hiraganaKey));
                        String wordKatakana = textReplacer.applyReplacements((String) chunk.get(ReadingChunker.katakanaKey));

                        ArrayList answerSubWords = new ArrayList();
                        answerSubWords.add(wordKanji);
                        answerSubWords.add(wordKana);
                        answerSubWords.add(wordHiragana);
                        answerSubWords.add(wordKatakana);

                        //build full answer as concatenation of its chunks
                        fullKanji = fullKanji + wordKanji;
                        fullKana = fullKana + wordKana;
                        fullHiragana = fullHiragana + wordHiragana;
                        fullKatakana = fullKatakana + wordKatakana;

                        //sub list as single KanaItem displayed in phrase
                        if (quizSettings.isUnlocked()) { //if unlocked, show in katakana
                            readingValue = converter.toKatakana(readingValue);
                        }

                        // Phrase chunks share the phrase id and are told apart by the "_index"
                        // suffix.
                        KanaReadingItem item = new KanaReadingItem(selectedPhrase.getPhraseId() + "_" + i, selectedPhrase.getPhraseId().longValue(), readingValue, answerSubWords);
                        kanaCount += KanaSplitter.splitMora(wordKana).length;

                        items.add(item);
                        i++;
                    }

                    // The four full forms let processAnswers accept the whole phrase read in one
                    // go.
                    answerWords.add(fullKanji);
                    answerWords.add(fullKana);
                    answerWords.add(fullHiragana);
                    answerWords.add(fullKatakana);
                }
            }

            // Written back into the question so the time penalty, the character counters and the
            // self-validation delay can read it.
            KanaSpdrdgQuizConfig.getQuestionsManager().getCurrent().getProperties().put("number_japanese_characters_to_read", kanaCount);

            //reset list with new list of items
            readingAdapter.updateDataSet(items);

            //notify new content has been added to timer and start counting
            elapsedTimer.start();
        }
    }

    private void showWasRightButton() {
        // Only a fully gone button is faded in, so repeated calls do not restart the animation.
        if (iWasRightButton.getVisibility() == View.GONE) {
            YoYo.with(Techniques.FadeIn)
                    .onStart(new YoYo.AnimatorCallback() {
                        @Override
                        public void call(Animator animator) {
                            iWasRightButton.setVisibility(View.VISIBLE);
                        }
                    })
                    .duration(400)
                    .playOn(iWasRightButton);
        }
    }

    private void hideWasRightButton() {
        // Only a visible button is faded out; it is set to GONE when the 200 ms fade ends.
        if (iWasRightButton.getVisibility() == View.VISIBLE) {
            YoYo.with(Techniques.FadeOut)
                    .onEnd(new YoYo.AnimatorCallback() {
                        @Override
                        public void call(Animator animator) {
                            iWasRightButton.setVisibility(View.GONE);
                        }
                    })
                    .duration(200)
                    .playOn(iWasRightButton);
        }
    }

    /**
     * Switches to the reveal state. The reading list becomes INVISIBLE, which keeps its layout
     * space, and the mora choices and the answer controls appear.
     */
    private void showAnswerView() {
        //switch between reading list and answer list
        readingRecyclerView.setVisibility(View.INVISIBLE);
        answerRecyclerView.setVisibility(View.VISIBLE);
        answerInfo.setVisibility(View.VISIBLE);

        //disabled buttons
        autoAudioModesSwitch.setVisibility(View.INVISIBLE);
        hideWasRightButton();

        //blink help notice for new players
        SharedPreferences p = AppPreferences.getPreferences(getActivity(), "kana_module_prefs");
        // The tap hint keeps blinking on reveals until the user has tapped a mora once; the answer
        // click handler sets this flag.
        boolean missionAccomplished = p.getBoolean("kana_spdrdg_hint_tap_on_kana_below", false);
        if (!missionAccomplished) {
            YoYo.with(Techniques.FadeIn)
                    .duration(500)
                    .delay(1800)
                    .repeat(2)
                    .playOn(answerInfo);
        }

        // The show-answer button and counter are visible only in audio mode, so they are faded out
        // only then.
        if (showAnswerButton.getVisibility() == View.VISIBLE) {
            YoYo.with(Techniques.FadeOut)
                    .duration(200)
                    .onEnd(new YoYo.AnimatorCallback() {
                        @Override
                        public void call(Animator animator) {
                            showAnswerButton.setVisibility(View.GONE);
                        }
                    })
                    .playOn(showAnswerButton);

            YoYo.with(Techniques.FadeOut)
                    .duration(200)
                    .onEnd(new YoYo.AnimatorCallback() {
                        @Override
                        public void call(Animator animator) {
                            showAnswerCounter.setVisibility(View.GONE);
                        }
                    })
                    .playOn(showAnswerCounter);
        }

        //animate to appear
        for (View v : (ArrayList<View>) animatedViews) {
            // Made visible before the fade starts, so the buttons can be tapped at once.
            v.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.FadeIn)
                    .onStart(new YoYo.AnimatorCallback() {
                        @Override
                        public void call(Animator animator) {
                            v.setVisibility(View.VISIBLE);
                        }
                    })
                    .duration(300)
                    .playOn(v);
        }
    }

    /**
     * Returns from the reveal state to reading. The mode switch is shown again and the answer
     * controls fade out.
     */
    private void showReadingList() {
        //switch between reading list and answer list
        readingRecyclerView.setVisibility(View.VISIBLE);
        autoAudioModesSwitch.setVisibility(View.VISIBLE);
        answerRecyclerView.setVisibility(View.GONE);
        answerInfo.setVisibility(View.GONE);

        // The show-answer button and counter come back only in audio mode, where the microphone
        // button is visible.
        if (microphoneButton.getVisibility() == View.VISIBLE) {
            YoYo.with(Techniques.FadeIn)
                    .duration(300)
                    .onStart(new YoYo.AnimatorCallback() {
                        @Override
                        public void call(Animator animator) {
                            showAnswerButton.setVisibility(View.VISIBLE);
                        }
                    })
                    .playOn(showAnswerButton);

            YoYo.with(Techniques.FadeIn)
                    .duration(300)
                    .onStart(new YoYo.AnimatorCallback() {
                        @Override
                        public void call(Animator animator) {
                            showAnswerCounter.setVisibility(View.VISIBLE);
                        }
                    })
                    .playOn(showAnswerCounter);
        }

        //hide answer controls
        for (View v : (ArrayList<View>) animatedViews) {
            YoYo.with(Techniques.FadeOut)
                    .duration(200)
                    .onEnd(new YoYo.AnimatorCallback() {
                        @Override
                        public void call(Animator animator) {
                            v.setVisibility(View.GONE);
                        }
                    })
                    .playOn(v);
        }
    }

    private void createSpeechRecognizer() {
        if (speechRecognizer == null) {
            // Only creates the Japanese recognizer; listening starts later through
            // setSpeechListening.
            speechRecognizer = new SpeechRecognizerHelper(getActivity(), this, "ja-JP", true);
        }
    }

    /**
     * Replaces any existing idle timer, detaching its listener first so the old one cannot fire
     * onAlarm.
     */
    private void createIdleTimer() {
        if (idleTimer != null) {
            idleTimer.clearListener();
            idleTimer.reset();
            idleTimer = null;
        }

        idleTimer = new Stopwatch(2, 1000);
        idleTimer.setListener(this);
        // The alarm fires QUIZ_TIMEOUT (45000 ms) after the timer starts unless it is reset first.
        idleTimer.addAlarm("jatimer_event_quiz_inactivity", QUIZ_TIMEOUT);
    }

    private void createQuizTimer() {
        // This timer updates topMenuTimer every 250 ms and starts running immediately.
        quizTimer = new Stopwatch(1, topMenuTimer, 250);
        quizTimer.setFormat(0);
        quizTimer.start();
    }

    private void createElapsedTimer() {
        if (elapsedTimer != null) {
            elapsedTimer.clearListener();
            elapsedTimer.reset();
            elapsedTimer = null;
        }

        // Created stopped; each question's timing begins when loadQuizItems starts it.
        elapsedTimer = new Stopwatch(3, 100);
    }

    private void loadQuizSettings() {
        Cursor cursor = null;
        try {
            long currentQuizId = KanaSpdrdgQuizConfig.getQuizSeed();
            // The current quiz seed is used as the stage's list id.
            cursor = listQuery.getListById(currentQuizId, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Only the first row is read. With no row, or on an exception (which is only
                // printed), quizSettings stays null.
                quizSettings = new AdventureStage(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void setupReadingList() {
        // Chunks flow across lines and are centered, with scroll animations turned off.
        readingAdapter = new ContextListAdapter(null, getActivity());
        readingAdapter.setAnimationOnForwardScrolling(false);
        readingAdapter.setAnimationOnReverseScrolling(false);
        readingLayoutManager = new FlowLayoutManager();
        readingLayoutManager.setDefaults();
        readingLayoutManager.setAutoMeasureEnabled(true);
        readingLayoutManager.setAlignment(Alignment.CENTER);
        readingRecyclerView.setLayoutManager(readingLayoutManager);
        readingRecyclerView.setAdapter(readingAdapter);

        //select reading item click
        readingAdapter.addListener(new ItemAdapter.OnItemClickListener() {
            @Override
            public boolean onItemClick(View v, int position) {
                // Returns true for every click; no action follows the item lookup.
                if (readingAdapter.getItem(position) instanceof KanaReadingItem) {
                    final KanaReadingItem item = (KanaReadingItem) readingAdapter.getItem(position);
                }
                return true;
            }
        });
    }

    /**
     * Sets up the mora choices shown after a reveal. Tapping one opens its kana detail dialog.
     */
    private void setupAnswerList() {
        answerAdapter = new ListFlexAdapter(null, getActivity());
        answerAdapter.setAnimationOnForwardScrolling(false);
        answerAdapter.setAnimationOnReverseScrolling(false);
        answerLayoutManager = new FlowLayoutManager();
        answerLayoutManager.setDefaults();
        answerLayoutManager.setAutoMeasureEnabled(true);
        answerLayoutManager.setAlignment(Alignment.CENTER);
        answerRecyclerView.setLayoutManager(answerLayoutManager);
        answerRecyclerView.setAdapter(answerAdapter);

        //select answer item click
        answerAdapter.addListener(new ItemAdapter.OnItemClickListener() {
            @Override
            public boolean onItemClick(View v, int pos) {
                if (answerAdapter.getItem(pos) instanceof QuizAnswerItem) {
                    QuizAnswerItem item = (QuizAnswerItem) answerAdapter.getItem(pos);

                    //lookup current answer in kana table, and display detailed kana information
                    if (item != null && !item.getAnswer().isEmpty()) {
                        Cursor cKana = null;
                        try {
                            // The mora text is trimmed before lookup; only the first matching kana
                            // row is used.
                            cKana = kanaQuery.getKanaByKana(item.getAnswer().trim());
                            if (cKana != null && cKana.moveToFirst()) {
                                KanaEntry2 kEntry = new KanaEntry2(cKana);
                                kanaDetailFragment = new DetailedKanaFragment();
                                Bundle args = new Bundle();
                                args.putLong("args_selected_kana_id_long", kEntry.getRowId());
                                kanaDetailFragment.setArguments(args);
                                JaSenseiApplication.showDialogFragment(getActivity(), kanaDetailFragment, false);

                                //inform hint that this was done already
                                SharedPreferences p = AppPreferences.getPreferences(getActivity(), "kana_module_prefs");
                                // Records that the user has tapped a mora, which stops the
                                // blinking hint in showAnswerView.
                                SharedPreferences.Editor edit = p.edit();
                                edit.putBoolean("kana_spdrdg_hint_tap_on_kana_below", true);
                                edit.apply();
                            }
                        } finally {
                            if (cKana != null) {
                                cKana.close();
                            }
                        }
                    }
                }
                return true;
            }
        });
    }

    /**
     * Kept so the running results task can be reached; set only in loadNextQuestion.
     */
    ResultsTask resultsTask;
    /**
     * Shared by word and phrase loading; each query closes it in finally and onDestroy closes it
     * again.
     */
    Cursor currentCursor;

    /**
     * The constructor runs on the thread that creates the task (the UI thread in
     * loadNextQuestion), so the dialog shows before execute. doInBackground reads the fragment's
     * fields off that thread, and onPostExecute hands the new result id back on the UI thread.
     */
    public class ResultsTask extends AsyncTask {

        //constructor
        public ResultsTask() {
            showCalculatingDialog();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] objs) {
            // The String array from execute is passed on; calculateResults does not read it.
            return calculateResults((String[]) objs);
        }

        /**
         * Builds an export string of answered questions, computes speed and stars against the
         * stage target, and advances level progression on a pass. It then inserts the result row,
         * stores its hash, updates the performance factor and the stage's score. It returns the
         * inserted row id.
         */
        protected Long calculateResults(String... params) {
            new LinkedHashMap<>();
            long listId = KanaSpdrdgQuizConfig.getQuizSeed();
            // Reads quizTimer as it stood when loadNextQuestion paused it at the end of the quiz.
            long quizTimeDone = quizTimer.getTotal();
            // Stored speed counts only correct mora; the field charactersRead, which includes
            // revealed answers, is stored separately.
            int charactersRead_local = correctCharacters;
            boolean levelUp = false;
            String answersPairs = "";
            int answersGotNumber = 0;

            Iterator iterator = KanaSpdrdgQuizConfig.getQuestionsManager().getQuestions().iterator();
            while (iterator.hasNext()) {
                Question curQ = (Question) iterator.next();
                // A cancelled task stops adding questions but still goes on to compute and insert
                // a result.
                if (!isCancelled()) {
                    if (curQ.isAnswered()) {
                        //base seed for each question
                        Question speedQuestion = (SpeedReadingQuestion) curQ;
                        String seedSubValues = (String) curQ.getProperties().get("question");
                        long repetitions = 0L;
                        if (speedQuestion.getNextReview() != null) {
                            repetitions = speedQuestion.getNextReview();
                        }

                        // Each answered question adds its seed with "|" turned into ".", a dash
                        // and its review value; "w12|w34" with review 6500 gives "w12.w34-6500|".
                        answersPairs += seedSubValues.replace("|", ".") + "-" + repetitions + "|";
                        answersGotNumber++;
                    }
                }
            }

            //characters per minute
            float minutes = (float) quizTimeDone / 60000;
            // Mora per minute: 40 correct mora in 120000 ms gives 20.
            float speed;
            if (charactersRead_local != 0 && minutes > 0) {
                speed = (float) charactersRead_local / minutes;
            } else {
                speed = 0;
            }

            // The same clamped target as the live gauge, but without the 1.2 factor.
            float difficulty_local = KanaSpdrdgQuizConfig.getPerformanceFactor(getActivity(), quizSettings.getLevelType());
            float targetSpeed = quizSettings.clampToRange(difficulty_local);
            int stars = 0;
            // Reaching the target passes. Stars depend on how far above it the speed is: with a
            // target of 20, a speed of 23 is 15% above (1 star), 25 is 25% (2) and 28 is 40% (3).
            boolean passed = speed >= targetSpeed; //player bypassed speed threshold
            if (passed) { //show current performance
                float diff = (speed - targetSpeed) / targetSpeed * 100;
                stars = (diff >= 15) ? 1 : 0; //bronze from 15% above
                stars = (diff >= 25) ? 2 : stars; //silver from 25% above
                stars = (diff >= 40) ? 3 : stars; //gold from 40% above

                //update state for current player progression
                if (quizSettings.getState().intValue() == 2) {
                    //mark the current level as completed
                    quizSettings.setState(1);
                    // A stage in state 2 becomes state 1, both in memory and in the database.
                    listQuery.updateState(1, quizSettings.getRowId());

                    Cursor cursor2 = null;
                    try {
                        // The next stage is fetched through getListById using this stage's order
                        // plus one.
                        cursor2 = listQuery.getListById(quizSettings.getOrder().intValue() + 1, null);
                        if (cursor2 != null) {
                            if (cursor2.moveToFirst()) {
                                //next level becomes the current one
                                AdventureStage adventureStage = new AdventureStage(cursor2);
                                // Only a next stage in state 0 is moved to state 2 and saved as
                                // the selected list. A stage in any other state is left untouched.
                                if (adventureStage.getState().intValue() == 0) {
                                    listQuery.updateState(2, adventureStage.getRowId());
                                    SharedPreferences p1 = AppPreferences.getPreferences(getActivity(), "kana_module_prefs");
                                    SharedPreferences.Editor edit = p1.edit();
                                    edit.putLong("kana_spdrdg_setup_selected_list_id", adventureStage.getRowId());
                                    edit.apply();
                                }
                            } else {
                                //no next level: the game is finished
                                SharedPreferences p22 = AppPreferences.getPreferences(getActivity(), "kana_module_prefs");
                                // Reached when no next stage row exists; the game is flagged as
                                // finished.
                                SharedPreferences.Editor edit = p22.edit();
                                edit.putBoolean("kana_spdrdg_user_finished_game", true);
                                edit.apply();
                            }
                        }
                    } finally {
                        if (cursor2 != null) {
                            cursor2.close();
                        }
                    }
                }
                // levelUp is set on every pass, whatever the stage's earlier state.
                levelUp = true;
            } else {
                stars = 0;
            }

            //cut last delimiter
            if (answersPairs != null && answersPairs.length() > 1) {
                // Drops the trailing "|" added after the last question.
                answersPairs = answersPairs.substring(0, answersPairs.length() - 1);
            }

            //sum time spent in the quiz (like elapsed quiz time, but more manageable to track good answer time)
            int questionsGot = correctAnswerTimes.size();
            long sumAnswerTime = 0L;
            for (long curTime : (ArrayList<Long>) correctAnswerTimes) {
                sumAnswerTime += curTime;
            }

            //export results
            DataExporter exporter = new DataExporter(getActivity());

            //insert quiz results
            long quizResultID = quizStatsHelper.insertResult(
                listId, quizTimeDone, charactersRead, charactersRead_local,
                speed, questionsGot, sumAnswerTime, comboCount,
                stars, levelUp ? 1 : 0, answersGotNumber, answersPairs);

            //store the hash of the inserted result
            if (quizResultID > 0) {
                // The hash is built from the new row id, the correct mora and the quiz time in
                // whole seconds; an insert returning 0 or less skips this and the updates below.
                String hash = exporter.buildHash(quizResultID, charactersRead_local, (int) (quizTimeDone / 1000));
                quizStatsHelper.updateHash(quizResultID, hash);

                //update knowledge and difficulty
                KanaSpdrdgQuizConfig.updatePerformanceFactor(getActivity(), quizSettings, speed, questionsGot, levelUp);

                //store the score of the list and increase tries
                if (listQuery != null && !isCancelled() && getActivity() != null) {
                    // The stage cell is updated with the stars and a value of 1, unless the task
                    // was cancelled or the fragment is detached.
                    listQuery.updateCell(stars, 1, listId);
                }
            }

            return quizResultID;
        }

        /**
         * Dismisses the dialog and unblocks back, then opens the result screen, or stores the id
         * for onResume when the fragment is in the background. A cancelled task does nothing here.
         */
        protected void applyResults(Long resultId) {
            if (!isCancelled()) {
                dismissCalculatingDialog();
                resumeQuiz();
                if (isForeground) {
                    openResultActivity(resultId);
                } else {
                    pendingResultId = resultId;
                    resumeRequested = true;
                }
            }
        }

        /**
         * Runs on the UI thread with the Long row id that calculateResults returned.
         */
        @Override
        protected void onPostExecute(Object result) {
            applyResults((Long) result);
        }

        /**
         * On cancellation the dialog is dismissed, back navigation unblocked and every control
         * re-enabled; resultsRequested stays true, so the quiz does not start another results
         * task.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            dismissCalculatingDialog();
            resumeQuiz();
            setControlsEnabled(true);
        }
    }
}

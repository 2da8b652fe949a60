/*
 * Shows one phrase in a dialog: furigana text, romaji and meaning in a header, a list of linked
 * vocabulary, grammar, particle and counter rows, and buttons to record and replay the user's
 * voice, play the phrase audio, open kanji details and request a remote analysis. onViewCreated
 * opens six data stores, reads the arguments, loads the phrase with loadPhrase, applies saved
 * visibility preferences, builds the adapter in setupItemList and then calls refreshPhraseUi,
 * which fills the header and starts LoadItemsTask to build the rows in the background. Tapping the
 * analysis row runs LoadAnalysisTask, whose HTML replaces the main content in a WebView until
 * closed. The inner tasks read the fragment's stores, fields and adapter directly, so onDestroy
 * cancels them before closing cursors and releasing the stores.
 */
package app.phrasedetail;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.counters.learning.dialogs.DetailedCountersFragment;
import com.dorrevio.android.jasensei.modules.grammar.learning.activities.LearningDetailsActivity;
import com.dorrevio.android.jasensei.modules.kanji.learning.dialogs.DetailedKanjiFragment;
import com.dorrevio.android.jasensei.modules.particles.learning.activities.ParticlesLearningDetailsActivity;
import com.dorrevio.android.jasensei.modules.dorbeno.communication.activities.Showing;
import com.dorrevio.android.jasensei.modules.vocabulary.learning.dialogs.DetailedVocabularyFragment;
import com.dorrevio.android.jasensei.views.FuriganaView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import app.access.AudioStudioAccess;
import app.audiocache.Phrase;
import app.audiostudio.AudioStudioFragment;
import app.database.CountersDao;
import app.database.DueSql;
import app.database.GrammarDao;
import app.database.ParticleDao;
import app.database.PhraseDao;
import app.database.VocabularyDao;
import app.database.VocabularyTrackingDao;
import decoration.DividerDecoration;
import app.dictionary.VocabWord;
import app.display.AesHexDecrypter;
import app.display.DialogWindowUtils;
import app.display.IconTintHelper;
import app.display.UiUtils;
import app.export.RemoteManager;
import app.grammar2.GrammarEntry;
import app.htmlpage.HtmlPageBuilder;
import app.webpage.BootstrapPage;
import app.learning.rows.AiAnalysisRow;
import app.learning.rows.GrammarRow;
import app.learning.rows.HeaderRow;
import app.learning.rows.VocabRow;
import app.learning.rows.WordRow;
import particles.Particle;
import app.permissions.PermissionHelper;
import app.phraseadapter.PhraseAdapter;
import app.prefs.AppPreferences;
import app.storage.ExternalStorageManager;
import app.ui.counters.CounterItem;
import app.vocabulary.Word;
import particles2.ParticleItem;
import omrecorder.AudioChunk;
import omrecorder.AudioRecordConfig;
import omrecorder.OmRecorder;
import omrecorder.PullTransport;
import omrecorder.PullableSource;
import omrecorder.Recorder;
import omrecorder.WriteAction;
import vocabulary5.VocabularySettings;
import eu.davidea.flexibleadapter.FlexibleAdapter;

public class PhraseDetailFragment extends DialogFragment implements PhraseAdapter.PhraseHost {

	/**
	 * Case-insensitive; the first alternative removes span tags, including ones with a missing
	 * leading '<', and the second removes any other tag, so "<span class=x>食</span>べる" becomes
	 * "食べる".
	 */
	public static final Pattern HTML_TAG_PATTERN = Pattern.compile("(?i)<?/?\\s*span\\b[^>]*>|<[^>]+>");
	/**
	 * Returns an empty string for null, so callers can pass it straight to a TextView.
	 */
	public static String stripHtml(String text) {
		if (text == null) {
			return "";
		}
		return HTML_TAG_PATTERN.matcher(text).replaceAll("");
	}

	/**
	 * Non-cancelable warning whose only button closes it; shown when speaking recognition or the
	 * analysis row is used without a network.
	 */
	private void showInternetDialog() {
		MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(getActivity());
		dialog.setTitle(R.string.warning);
		dialog.setMessage(R.string.internet_connection_required_for_this_feature);
		dialog.setNeutralButton(R.string.back, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) { }
		});
		dialog.setCancelable(false);
		dialog.show();
	}

	// Database manager
	public PhraseDao phraseStore;
	public VocabularyDao vocabularyStore;
	public GrammarDao grammarStore;
	public ParticleDao particleStore;
	public CountersDao counterStore;
	/**
	 * Opened with open2 in onViewCreated and closed in releaseStores; LoadItemsTask queries it for
	 * the review-interval tables.
	 */
	public VocabularyTrackingDao sentenceStore;
	/**
	 * Handles both null and already-closed cursors, so it can be called on a field more than once.
	 */
	private static void closeQuietly(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}
	/**
	 * Each store gets its own release call and is then nulled, so a second call does nothing.
	 */
	private void releaseStores() {
		if (phraseStore != null) {
			phraseStore.resetHelper();
			phraseStore = null;
		}
		if (vocabularyStore != null) {
			vocabularyStore.notifyChanged();
			vocabularyStore = null;
		}
		if (grammarStore != null) {
			grammarStore.invalidateCache();
			grammarStore = null;
		}
		if (particleStore != null) {
			particleStore.invalidateCache();
			particleStore = null;
		}
		if (counterStore != null) {
			counterStore.notifyChanged();
			counterStore = null;
		}
		if (sentenceStore != null) {
			sentenceStore.close();
			sentenceStore = null;
		}
	}

	// Views
	public ContentLoadingProgressBar loadingProgressBar;
	public ConstraintLayout topHeader;
	public FuriganaView furiganaView;
	public TextView romajiText;
	public TextView meaningText;
	public TextView tutorialText;
	public WebView analysisWebView;
	public ConstraintLayout analysisArea;
	public MaterialButton analysisCloseButton;
	public FrameLayout generalView;
	public RelativeLayout bottomMenu;
	public MaterialButton speakingRecognitionButton;
	public MaterialButton recordButton;
	public MaterialButton replayButton;
	public MaterialButton kanjiLookupButton;
	public MaterialButton audioPlayButton;
	public MaterialButton showSmartphoneButton;
	public MaterialButton previousButton;
	public MaterialButton nextButton;
	public ConstraintLayout navigationArea;
	// List
	public PhraseAdapter adapter;
	public RecyclerView.LayoutManager layoutManager;
	public RecyclerView itemsRecycler;
	public ArrayList itemList = new ArrayList();

	// Data
	public Phrase currentPhrase;
	/**
	 * Kept open after the current Phrase is built from it; loadPhrase closes the previous one
	 * before replacing it and onDestroy closes the last.
	 */
	public Cursor phraseCursor;
	public Cursor extraCursor;
	/**
	 * Replaced by LoadItemsTask.deliverResult with the rows of the latest completed load.
	 */
	public List loadedItems = new ArrayList();

	// Async data-load tasks
	public LoadItemsTask itemsTask;
	public LoadAnalysisTask analysisTask;

	// Recording & audio
	public boolean isRecording = false;
	public MediaPlayer mediaPlayer = null;
	public boolean isPlaying = false;
	public Recorder audioRecorder = null;
	/**
	 * Set by loadPhrase to a per-phrase WAV path; prepareRecorder and startPlayback both rely on
	 * it being set first.
	 */
	public String recordingPath = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (getDialog() != null && getDialog().getWindow() != null) {
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}

		return inflater.inflate(R.layout.fragment_dorbeno_learning_detailed, container, false);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		return dialog;
	}

	@Override
	public void onDestroy() {
		// The tasks are cancelled before the cursors and stores are released, so their loops,
		// which check isCancelled between rows, stop reading from them.
		if (itemsTask != null) {
			itemsTask.cancel(true);
			itemsTask = null;
		}
		if (analysisTask != null) {
			analysisTask.cancel(true);
			analysisTask = null;
		}
		super.onDestroy();
		stopRecording();
		stopPlayback();
		closeQuietly(phraseCursor);
		phraseCursor = null;
		closeQuietly(extraCursor);
		extraCursor = null;
		releaseStores();
	}

	/**
	 * Builds a WAV recorder on recordingPath that pulls audio through automatic gain control and
	 * noise suppression; the chunk and silence listeners do nothing. The previous recorder
	 * reference is dropped first.
	 */
	private void prepareRecorder() {
		audioRecorder = null;
		PullTransport.Noise settings = new PullTransport.Noise(
				new PullableSource.AutomaticGainControl(
						new PullableSource.NoiseSuppressor(
								new PullableSource.Default(
										new AudioRecordConfig.Default(1, 2, 16, 44100)
								)
						)
				),
				new PullTransport.OnAudioChunkPulledListener() {
					@Override
					public void onAudioChunkPulled(AudioChunk audioChunk) {
					}
				},
				new WriteAction.Default(),
				new Recorder.OnSilenceListener() {
					@Override
					public void onSilence(long silenceTime) {}
				},
				1000L);
		audioRecorder = OmRecorder.wav(settings, new File(recordingPath));
	}

	@Override
	public void onPause() {
		super.onPause();
		stopRecording();
		stopPlayback();
	}

	@Override
	public void onStart() {
		super.onStart();
		if (getActivity() != null) {
			// Small screens get a full-width dialog, large screens a dialog half the screen wide.
			if (!getActivity().getResources().getBoolean(R.bool.screen_is_large)) {
				DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(1.0F));
			} else {
				DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.5F));
			}
		}
	}

	private void stopRecording() {
		// Acts only while a recording runs; if stopping throws IOException, isRecording stays true
		// and the button tints stay unchanged.
		if (isRecording && audioRecorder != null) {
			try {
				audioRecorder.stopRecording();
				isRecording = false;
				Toast.makeText(getActivity(), getResources().getString(R.string.stop_recording), Toast.LENGTH_LONG).show();
				IconTintHelper.tintButton(getActivity(), recordButton, R.color.ja_black);
				// Green on the replay button is the same tint loadPhrase uses when a recording
				// file exists for the phrase.
				IconTintHelper.tintButton(getActivity(), replayButton, R.color.ja_green);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void stopPlayback() {
		// The instanceof test is false for null, so this only stops and releases an existing
		// player; isPlaying is reset either way.
		if (mediaPlayer instanceof MediaPlayer) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		isPlaying = false;
	}

	public final void showFreeLimitDialog() {
		MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(getActivity());
		dialog.setTitle(R.string.information);
		dialog.setMessage(R.string.phrase_analysis_free_users_limit);
		dialog.setNeutralButton(R.string.back, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) { }
		});
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Wraps the analysis HTML in a page with night-mode aware styles, a bottom spacer and two
	 * script functions, showKanji and showPhrase, that forward to a JavaScript object named
	 * Android. Does nothing when the fragment is detached.
	 */
	public final void showAnalysisResult(String result) {
		if (getActivity() != null) {
			// Page layout
			BootstrapPage layout = new BootstrapPage(getActivity().getResources().getBoolean(R.bool.night_mode));
			// Body
			String body = result + "<div style=\"height: 140px;\"></div>";
			// Render page
			HtmlPageBuilder page = new HtmlPageBuilder(layout, "JA Sensei", "JA Sensei", "", body);
			// Add needed javascript functions
			page.setBaseContent("phrases_exemples_config.js");
			// Insert base stylesheet
			if (getResources().getBoolean(R.bool.night_mode)) {
				page.setBaseName("phrases_exemples_dark.css");
			} else {
				page.setBaseName("phrases_exemples.css");
			}
			// Interaction methods
			String javaScriptInteractionMethods
					= "function showKanji(kanji) {Android.showKanji(kanji);}"
					+ "function showPhrase(phraseId) {Android.showPhrase(phraseId);}";
			page.setInlineJavascript(javaScriptInteractionMethods);
			// Load page in webview
			analysisWebView.setWebChromeClient(new WebChromeClient() {
				@Override
				public boolean onConsoleMessage(ConsoleMessage msg) {
					// Console messages from the page are sent to the debug log with their source
					// line and file.
					String TAG = "Javascript Console";
					Log.d(TAG, msg.message() + " -- From line " + msg.lineNumber() + " of " + msg.sourceId());
					return true;
				}
			});
			analysisWebView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					if (getActivity() != null) {
						AppPreferences.getPreferences(getActivity(), "application_prefs");
					}
				}
			});
			// Rendered from a string with no base URL; the analysis area then replaces the main
			// content until hideAnalysis swaps them back.
			analysisWebView.loadDataWithBaseURL(null, page.render(), "text/html", "UTF-8", null);
			analysisArea.setVisibility(View.VISIBLE);
			generalView.setVisibility(View.GONE);
		}
	}

	public final void openKanjiDetails() {
		// Opens kanji details only when the phrase has at least one kanji, passing the whole list
		// as string arguments.
		ArrayList list = currentPhrase.getKanjiList();

		if (list.size() > 0) {
			// Display detailed kanji
			DetailedKanjiFragment fragment = new DetailedKanjiFragment();
			Bundle extras = new Bundle();
			extras.putStringArrayList("args_selected_kanji_stringarray", list);
			fragment.setArguments(extras);
			JaSenseiApplication.showDialogFragment(getActivity(), fragment, false);
		}
	}

	public void startSpeakingRecognition() {
		// The network is checked first: no connection shows the internet dialog, and a connection
		// without audio studio access shows the premium offer instead.
		if (JaSenseiApplication.isNetworkAvailable(getActivity())) {
			if (AudioStudioAccess.isAvailable(getActivity())) {
				AudioStudioFragment audioFragment = AudioStudioFragment.newInstance(currentPhrase.getPhraseId(), "selected_item_type_phrase", true);
				audioFragment.show(getParentFragmentManager(), "fragment_audio_studio");
			} else {
				JaSenseiApplication.showPremiumOffer(getActivity());
			}
		} else {
			showInternetDialog();
		}
	}

	public final void hideAnalysis() {
		generalView.setVisibility(View.VISIBLE);
		analysisArea.setVisibility(View.GONE);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Init database manager
		phraseStore = new PhraseDao(getActivity());
		// Each store is opened here, and releaseStores gives each a matching release call in
		// onDestroy.
		phraseStore.open();
		vocabularyStore = new VocabularyDao(getActivity());
		vocabularyStore.openDatabase();
		grammarStore = new GrammarDao(getActivity());
		grammarStore.open();
		particleStore = new ParticleDao(getActivity());
		particleStore.open();
		counterStore = new CountersDao(getActivity());
		counterStore.open();
		sentenceStore = new VocabularyTrackingDao(getActivity());
		sentenceStore.open2();

		// Init views
		loadingProgressBar = getView().findViewById(R.id.loading_progressbar);
		furiganaView = getView().findViewById(R.id.phrase_kanji);
		romajiText = getView().findViewById(R.id.phrase_romaji);
		meaningText = getView().findViewById(R.id.phrase_meaning);
		topHeader = getView().findViewById(R.id.top_header);
		tutorialText = getView().findViewById(R.id.tutorial_change_text_displayed);
		analysisWebView = getView().findViewById(R.id.phrase_text_analysis);
		analysisArea = getView().findViewById(R.id.phrase_text_analysis_area);
		analysisCloseButton = getView().findViewById(R.id.phrase_text_analysis_close);
		generalView = getView().findViewById(R.id.general_view);
		bottomMenu = getView().findViewById(R.id.group_bottom_menu);
		speakingRecognitionButton = getView().findViewById(R.id.speaking_recognition);
		recordButton = getView().findViewById(R.id.audio_record);
		replayButton = getView().findViewById(R.id.audio_recorded_replay);
		kanjiLookupButton = getView().findViewById(R.id.kanji_lookup);
		audioPlayButton = getView().findViewById(R.id.audio_play);
		showSmartphoneButton = getView().findViewById(R.id.show_smartphone);
		previousButton = getView().findViewById(R.id.navigation_previous);
		nextButton = getView().findViewById(R.id.navigation_next);
		navigationArea = getView().findViewById(R.id.navigation_previous_next_area);

		// The item recycler
		itemsRecycler = getView().findViewById(R.id.phrase_recyclerview);

		// Args
		if (getArguments() != null) {

			// A missing key yields 0 from getLong, which loadPhrase then queries like any other
			// id.
			long phraseId = getArguments().getLong("args_selected_phrase_id_long");
			loadPhrase(phraseId, false); // Init current phrase & load local datas

			// Each hide flag acts only when set to exactly 1; absent keys read as 0 and leave the
			// view visible.
			if (getArguments().getInt("args_hide_show_smartphone_button") == 1) {
				showSmartphoneButton.setVisibility(View.GONE);
			}
			if (getArguments().getInt("args_hide_audio_play_button") == 1) {
				audioPlayButton.setVisibility(View.GONE);
			}
			if (getArguments().getInt("args_hide_speaking_recognition_button") == 1) {
				speakingRecognitionButton.setVisibility(View.GONE);
			}
			if (getArguments().getInt("args_hide_top_header_sentence_area") == 1) {
				topHeader.setVisibility(View.GONE);
			}
			// Navigation bounds are inclusive; when this flag is not 1 both stay 0, so the next
			// button's check can never pass.
			if (getArguments().getInt("args_display_navigation_buttons") == 1) {
				previousButton.setVisibility(View.VISIBLE);
				nextButton.setVisibility(View.VISIBLE);
				firstSentenceId = getArguments().getLong("args_navigation_first_sentence_id_included");
				lastSentenceId = getArguments().getLong("args_navigation_last_sentence_id_included");
			}
		}

		// Must follow the findViewById calls above, because it sets visibility on those views from
		// the saved preferences.
		applyDisplaySettings();

		// The adapter has to exist before refreshPhraseUi, since the load task it starts writes
		// its rows into the adapter.
		setupItemList();

		refreshPhraseUi(); // Display datas in UI

		// Romaji / furigana toggle
		topHeader.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				SharedPreferences prefs = AppPreferences.getPreferences(getActivity(), "dorbeno_module_prefs");
				SharedPreferences.Editor prefsEditor = prefs.edit();
				if (romajiText.getVisibility() == View.VISIBLE) {
					romajiText.setVisibility(View.GONE);
					prefsEditor.putBoolean("learning_detail_displa_romaji", false);
					prefsEditor.putBoolean("learning_detail_displa_meaning", true);
					prefsEditor.putBoolean("learning_detail_displa_kanji", true);
				} else if (meaningText.getVisibility() == View.VISIBLE && furiganaView.getVisibility() == View.VISIBLE) {
					meaningText.setVisibility(View.GONE);
					prefsEditor.putBoolean("learning_detail_displa_romaji", false);
					prefsEditor.putBoolean("learning_detail_displa_meaning", false);
					prefsEditor.putBoolean("learning_detail_displa_kanji", true);
				} else if (meaningText.getVisibility() == View.GONE && furiganaView.getVisibility() == View.VISIBLE) {
					meaningText.setVisibility(View.VISIBLE);
					furiganaView.setVisibility(View.GONE);
					prefsEditor.putBoolean("learning_detail_displa_romaji", false);
					prefsEditor.putBoolean("learning_detail_displa_meaning", true);
					prefsEditor.putBoolean("learning_detail_displa_kanji", false);
				} else {
					meaningText.setVisibility(View.VISIBLE);
					furiganaView.setVisibility(View.VISIBLE);
					romajiText.setVisibility(View.VISIBLE);
					prefsEditor.putBoolean("learning_detail_displa_romaji", true);
					prefsEditor.putBoolean("learning_detail_displa_meaning", true);
					prefsEditor.putBoolean("learning_detail_displa_kanji", true);
				}
				// The first tap also dismisses the tap tutorial for good by saving its understood
				// flag.
				if (tutorialText.getVisibility() == View.VISIBLE) {
					prefsEditor.putBoolean("dorbeno_detail_tutorial_tap_to_change_text_understood", true);
					tutorialText.setVisibility(View.GONE);
				}
				prefsEditor.apply();
			}
		});

		// On click speaking recognition
		speakingRecognitionButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				startSpeakingRecognition();
			}
		});

		// Record
		recordButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (!isRecording) {
					startRecording();
				} else {
					stopRecording();
				}
			}
		});

		// Play record
		replayButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				startPlayback();
			}
		});

		// Kanji lookup
		kanjiLookupButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openKanjiDetails();
			}
		});

		// Audio playback
		audioPlayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Phrase.play(getActivity(), currentPhrase.getPhraseId(), true, null, 1.0F);
			}
		});

		// Show on smartphone
		showSmartphoneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), Showing.class);
				intent.putExtra("_id", currentPhrase.getPhraseId());
				startActivity(intent);
			}
		});

		// Display previous phrase
		previousButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Phrase ids are stepped by one within the inclusive bounds: with a first id of 10
				// and the current phrase at 10, nothing happens; at 11, phrase 10 is loaded and
				// the UI refreshed.
				if (currentPhrase != null && currentPhrase.getPhraseId() > 0 && (currentPhrase.getPhraseId() > firstSentenceId)) {
					loadPhrase(currentPhrase.getPhraseId() - 1, true);
				}
			}
		});

		// Display next phrase
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (currentPhrase != null && currentPhrase.getPhraseId() > 0 && (currentPhrase.getPhraseId() < lastSentenceId)) {
					loadPhrase(currentPhrase.getPhraseId() + 1, true);
				}
			}
		});

		// Analysis close button
		analysisCloseButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				hideAnalysis();
			}
		});
	}

	/**
	 * Every text defaults to visible, and the tutorial stays visible until its understood flag is
	 * saved by a header tap.
	 */
	private void applyDisplaySettings() {
		// Apply user's learning detail settings
		SharedPreferences prefs = AppPreferences.getPreferences(getActivity(), "dorbeno_module_prefs");
		if (prefs.getBoolean("learning_detail_displa_romaji", true)) {
			romajiText.setVisibility(View.VISIBLE);
		} else {
			romajiText.setVisibility(View.GONE);
		}
		if (prefs.getBoolean("learning_detail_displa_kanji", true)) {
			furiganaView.setVisibility(View.VISIBLE);
		} else {
			furiganaView.setVisibility(View.GONE);
		}
		if (prefs.getBoolean("learning_detail_displa_meaning", true)) {
			meaningText.setVisibility(View.VISIBLE);
		} else {
			meaningText.setVisibility(View.GONE);
		}

		// Hide/show tutorial at first use
		if (!prefs.getBoolean("dorbeno_detail_tutorial_tap_to_change_text_understood", false)) {
			tutorialText.setVisibility(View.VISIBLE);
		} else {
			tutorialText.setVisibility(View.GONE);
		}
	}

	// Navigation (list of phrases id included)
	public long firstSentenceId = 0;
	public long lastSentenceId = 0;

	/**
	 * If the query returns no cursor, currentPhrase keeps its previous value. The recording path
	 * is then derived from the phrase id, so phrase 42 records to recordings/.dorbeno/42.wav under
	 * the external path, and the replay button is tinted green when that file already exists.
	 * refresh is false on the first load because onViewCreated refreshes the UI itself once the
	 * adapter exists.
	 */
	public void loadPhrase(long phraseId, boolean refresh) {
		closeQuietly(phraseCursor);
		phraseCursor = phraseStore.getPhraseById(phraseId);
		if (phraseCursor != null) {
			currentPhrase = new Phrase(phraseCursor); // Get current phrase object
		}

		// File path
		recordingPath = new ExternalStorageManager(getActivity()).getExternalPath() + "/recordings/.dorbeno/" + currentPhrase.getPhraseId() + ".wav";
		File isRecorded = new File(recordingPath);
		if (isRecorded.isFile() && isRecorded.exists()) {
			// Recording already exists
			IconTintHelper.tintButton(getActivity(), replayButton, R.color.ja_green);
		} else {
			IconTintHelper.tintButton(getActivity(), replayButton, R.color.ja_black);
		}

		if (refresh) {
			refreshPhraseUi();
		}
	}

	/**
	 * Class for async loading process
	 */
	public class LoadItemsTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Builds the list rows off the main thread and hands them to the adapter in deliverResult;
		 * the hashtables hold review data per word id for vocabulary set 0 and set 1.
		 */
		public final List items = new ArrayList();
		public final Hashtable primaryMeanings = new Hashtable();
		public final Hashtable secondaryMeanings = new Hashtable();
		/**
		 * Captured when the task is created, so navigating to another phrase does not change the
		 * phrase this task loads.
		 */
		public final Phrase phrase = currentPhrase;

		/**
		 * Builds sections in a fixed order: analysis row, vocabulary, grammar, particles,
		 * counters. Each section checks cancellation and attachment first, and adds its header
		 * only when it has results.
		 */
		public Boolean loadInBackground(Void... params) {
			if (phrase == null) {
				return false;
			}

			if (!isCancelled() && isAdded()) {
				AiAnalysisRow analysisRow = new AiAnalysisRow();
				items.add(analysisRow);
			}

			// Vocabulary
			if (!isCancelled() && isAdded()) {
				Cursor cursor = null;
				try {
					ArrayList ids = phrase.getRelatedIds();

					ArrayList longIds = toLongList(ids);
					String sort = UiUtils.buildCaseOrder(longIds, "_id");

					cursor = vocabularyStore.findByIds(longIds, sort);
					if (cursor != null && cursor.getCount() > 0) {
						ArrayList strings = new ArrayList();
						for (Long i : (ArrayList<Long>) longIds) {
							strings.add(i.toString());
						}
						if (!strings.isEmpty()) {
							// Review data is fetched only for the vocabulary ids of this phrase,
							// and only when the vocabulary query found rows.
							loadMeaningsFor(strings);
						}

						// Cache system for performance
						VocabularySettings.labelCache = primaryMeanings;
						VocabularySettings.valueCache = secondaryMeanings;

						if (isAdded()) {
							HeaderRow header = new HeaderRow(getString(R.string.module_name_vocabulary), R.drawable.module_icon_vocabulary);
							items.add(header);

							// Rewinding to -1 makes the moveToNext loop start at the first row
							// whatever the cursor's position.
							cursor.moveToPosition(-1);
							boolean isPremiumOrGrant = JaSenseiApplication.isPremium(getActivity());
							while (!isCancelled() && cursor.moveToNext()) {

								VocabWord word = new VocabWord(cursor);
								Long id = word.getRowId();

								if (id == null) {
									continue;
								}

								// Free users get a plain WordRow for words whose verb group is not
								// 1; only VocabRow opens a detail dialog in the click listener.
								if (word.getVerbGroupC() != 1 && !isPremiumOrGrant) {

									// Simple word
									WordRow item = new WordRow(Long.toString(id), word, null);
									items.add(item);

								} else {

									// Word
									VocabRow item = new VocabRow(Long.toString(id), word, null);
									items.add(item);
								}
							}
						}
					}
				} finally {
					closeQuietly(cursor);
				}
			}

			// Grammar
			if (!isCancelled() && isAdded()) {
				Cursor cursor = null;
				try {
					ArrayList ids = phrase.getGrammarIds();

					cursor = grammarStore.findByIds(toLongList(ids));
					if (cursor != null && cursor.getCount() > 0) {
						HeaderRow header = new HeaderRow(getString(R.string.module_name_grammar), R.drawable.module_icon_grammar);
						items.add(header);

						cursor.moveToPosition(-1);
						while (!isCancelled() && cursor.moveToNext()) {

							GrammarEntry point = new GrammarEntry(cursor);
							Long id = point.getId();

							if (id == null) {
								continue;
							}

							GrammarRow item = new GrammarRow(Long.toString(id), point);
							item.hide();
							items.add(item);
						}
					}
				} finally {
					closeQuietly(cursor);
				}
			}

			// Particles
			Hashtable particles = phrase.getPitchPairs();
			if (!isCancelled() && isAdded()) {
				if (particles.size() > 0) {
					HeaderRow header = new HeaderRow(getString(R.string.module_name_particles), R.drawable.module_icon_particles);
					items.add(header);

					Set<Long> particleIds = particles.keySet();
					for (Long id : particleIds) {
						if (!isCancelled() && id != null) {
							Cursor cursor = particleStore.findById(id);
							try {
								Particle particle = new Particle(cursor);
								Long usage = (Long) particles.get(id);
								if (usage != null) {
									// The usage id is added to the particle so the details
									// activity receives it in the highlighted usage ids extra.
									particle.getUsageIds().add(usage.intValue());
								}

								Long particleId = particle.getParticleId();
								if (particleId != null) {
									ParticleItem item = new ParticleItem(Long.toString(particleId), particle);
									item.hide();
									items.add(item);
								}
							} finally {
								closeQuietly(cursor);
							}
						}
					}
				}
			}

			// Counters
			if (!isCancelled() && isAdded()) {
				Cursor cursor = null;
				try {
					ArrayList ids = phrase.getContextIds();

					cursor = counterStore.getCountersByIds(toLongList(ids));
					if (cursor != null && cursor.getCount() > 0) {
						HeaderRow header = new HeaderRow(getString(R.string.module_name_counters), R.drawable.module_icon_counters);
						items.add(header);

						cursor.moveToPosition(-1);
						while (!isCancelled() && cursor.moveToNext()) {

							Word word = new Word(cursor);
							Long id = word.getWordId();

							if (id == null) {
								continue;
							}

							CounterItem item = new CounterItem(Long.toString(id), word);
							items.add(item);
						}
					}
				} finally {
					closeQuietly(cursor);
				}
			}

			// Returns true whenever a phrase was present, even if cancelled partway; deliverResult
			// checks cancellation itself.
			return true;
		}

		/**
		 * Drops null ids and returns an empty list for null input; the elements must be Long or
		 * the cast fails.
		 */
		public final ArrayList toLongList(ArrayList items) {
			ArrayList values = new ArrayList();
			if (items == null) {
				return values;
			}
			for (Long value : (ArrayList<Long>) items) {
				if (value != null) {
					values.add(value);
				}
			}
			return values;
		}

		/**
		 * Fills table with days until due, computed at the current time, keyed by the motId
		 * column; a later row for the same id overwrites the earlier value. The cursor is always
		 * closed.
		 */
		public final void fillHashtable(Cursor cursor, Hashtable table) {
			if (cursor == null) {
				return;
			}
			try {
				cursor.moveToPosition(-1);
				while (!isCancelled() && cursor.moveToNext()) {
					table.put(cursor.getLong(cursor.getColumnIndex("motId")), DueSql.daysUntilDue(cursor, System.currentTimeMillis()));
				}
			} finally {
				closeQuietly(cursor);
			}
		}

		/**
		 * Four interval queries per set, set 0 into primaryMeanings and set 1 into
		 * secondaryMeanings; when an id appears in several queries, the value from the last one
		 * wins.
		 */
		public final void loadMeaningsFor(ArrayList strings) {
			fillHashtable(sentenceStore.fetchElementsToReviewTodayForIds(0, strings), primaryMeanings);
			fillHashtable(sentenceStore.queryEarlyIntervalForIds(0, strings), primaryMeanings);
			fillHashtable(sentenceStore.queryMidIntervalForIds(0, strings), primaryMeanings);
			fillHashtable(sentenceStore.queryLongIntervalForIds(0, strings), primaryMeanings);
			fillHashtable(sentenceStore.fetchElementsToReviewTodayForIds(1, strings), secondaryMeanings);
			fillHashtable(sentenceStore.queryEarlyIntervalForIds(1, strings), secondaryMeanings);
			fillHashtable(sentenceStore.queryMidIntervalForIds(1, strings), secondaryMeanings);
			fillHashtable(sentenceStore.queryLongIntervalForIds(1, strings), secondaryMeanings);
		}

		@Override
		public Boolean doInBackground(Void[] avoid) {
			return loadInBackground(avoid);
		}

		/**
		 * Rows reach the adapter only if the task was not cancelled and the fragment is still
		 * attached; the progress bar is hidden in both cases.
		 */
		public void deliverResult(Boolean success) {
			if (!isCancelled() && isAdded()) {
				loadedItems = items;
				adapter.updateDataSet(loadedItems);
				adapter.getItemCount(); // Notify adapter that dataset has changed
			}

			if (loadingProgressBar != null) {
				loadingProgressBar.hide();
			}
		}

		@Override
		public void onCancelled() {
			// Cancelled tasks end here rather than in onPostExecute, so only a log line is written
			// and the progress bar stays as it was.
			super.onCancelled();
			String TAG = "TASK";
			Log.d(TAG, "CANCELLED");
		}

		@Override
		public void onPostExecute(Boolean success) {
			deliverResult(success);
		}
		@Override
		public void onPreExecute() {
			// Shown before the background work starts and hidden again by deliverResult.
			if (loadingProgressBar != null) {
				loadingProgressBar.setVisibility(View.VISIBLE);
			}
			super.onPreExecute();
		}
	}

	public final void startRecording() {
		// Does nothing while already recording or when the audio permission check fails; the
		// recordings directory is created if missing, then a fresh recorder is built on
		// recordingPath.
		if (!isRecording && PermissionHelper.checkRecordAudioPermission(getActivity())) {
			// Isn't recording, starting recorder

			ExternalStorageManager esm = new ExternalStorageManager(getActivity());
			File saveDir = new File(esm.getExternalPath() + "/recordings/.dorbeno");
			if (!saveDir.isDirectory()) {
				saveDir.mkdirs();
			}
			IconTintHelper.tintButton(getActivity(), recordButton, R.color.ja_red);

			prepareRecorder();

			audioRecorder.startRecording();

			// The flag is set only after startRecording returns, which is what stopRecording and
			// the record button check.
			isRecording = true;
			Toast.makeText(getActivity(), getResources().getString(R.string.recording), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Any previous player is released and a new one is created even when no recording file exists;
	 * when the file exists it plays synchronously prepared, and completion calls stopPlayback,
	 * which stops, releases and clears the player.
	 */
	public final void startPlayback() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		mediaPlayer = new MediaPlayer();
		File checkFile = new File(recordingPath);
		if (checkFile.isFile() && checkFile.exists()) {
			try {
				// Playing from path
				mediaPlayer.setDataSource(recordingPath);
				mediaPlayer.prepare();
				mediaPlayer.start();
				isPlaying = true;

				// Stop playing on audio complete
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						stopPlayback();
					}
				});
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
	}

	@Override
	public void onItemSelected(long id) {
		// Adapter callback: plays the vocabulary audio for the selected item id.
		VocabWord.playAudio(getActivity(), id, true, null, 1.0f);
	}

	/**
	 * Class for async loading process
	 */
	public class LoadAnalysisTask extends AsyncTask<String, Void, Boolean> {

		/**
		 * Cleared at the start of each run and stays empty on any failure, so the result page may
		 * be shown with no analysis text.
		 */
		public String analysisText = "";

		public Boolean loadAnalysis(String... params) {
			analysisText = "";

			JSONObject result = RemoteManager.fetchVerboseAnalysis(getActivity(),
					currentPhrase.getPhraseId(), AppPreferences.getLanguage(getActivity()));
			// Both keys are required; only resultCode 1 with content longer than three characters
			// is decrypted by AesHexDecrypter. JSON or decryption errors are printed and leave the
			// text empty.
			if (result != null && result.has("content") && result.has("resultCode")) {
				try {
					int status = result.getInt("resultCode");
					if (status == 1) {
						String jsonData = result.getString("content");
						if (jsonData.length() > 3) {
							AesHexDecrypter aes = new AesHexDecrypter();
							try {
								analysisText = new String(aes.decrypt(jsonData));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else {
						analysisText = "";
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Always returns true; the outcome is carried only by analysisText.
			return true;
		}

		@Override
		public Boolean doInBackground(String[] strings) {
			return loadAnalysis(strings);
		}

		public void onAnalysisLoaded(Boolean success) {
			// Runs on the main thread and shows the page even when the text is empty.
			showAnalysisResult(analysisText);
			loadingProgressBar.hide();
		}

		@Override
		public void onPostExecute(Boolean success) {
			onAnalysisLoaded(success);
		}
		@Override
		public void onPreExecute() {
			loadingProgressBar.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}
	}

	/**
	 * The adapter starts with no items; LoadItemsTask.deliverResult supplies them, and this
	 * fragment is passed as its host for context and selection callbacks.
	 */
	public final void setupItemList() {

		// Adapter
		adapter = new PhraseAdapter(null, this);
		adapter.setDisplayHeadersAtStartUp(false);
		adapter.setStickyHeaders(false);
		adapter.setMode(2);
		adapter.hideAllHeaders();

		// Layout manager
		layoutManager = new LinearLayoutManager(getActivity());
		itemsRecycler.setLayoutManager(layoutManager);
		itemsRecycler.setHasFixedSize(true);
		itemsRecycler.addItemDecoration(new DividerDecoration(getActivity()));

		// Attach the adapter
		itemsRecycler.setAdapter(adapter);

		// Dispatches by row type to the matching detail dialog or activity; every click is
		// reported as handled.
		adapter.addListener(new FlexibleAdapter.OnItemClickListener() {

			// Open item details
			@Override
			public boolean onItemClick(View v, int position) {
				if (adapter.getItem(position) instanceof VocabRow) {
					DetailedVocabularyFragment fragment = new DetailedVocabularyFragment();
					VocabRow vocabItem = (VocabRow) adapter.getItem(position);
					Bundle extras = new Bundle();
					extras.putLong("args_selected_word_id_long", vocabItem.getWord().getRowId());
					fragment.setArguments(extras);
					JaSenseiApplication.showDialogFragment(getActivity(), fragment, false);
				} else if (adapter.getItem(position) instanceof GrammarRow) {
					GrammarRow grammarItem = (GrammarRow) adapter.getItem(position);
					Intent intent = new Intent(getActivity(), LearningDetailsActivity.class);
					intent.putExtra("ARGS_SELECTED_GRAMMAR_ID", grammarItem.getPoint().getId());
					startActivity(intent);
				} else if (adapter.getItem(position) instanceof ParticleItem) {
					ParticleItem particleItem = (ParticleItem) adapter.getItem(position);
					Intent intent = new Intent(getActivity(), ParticlesLearningDetailsActivity.class);
					intent.putExtra("SELECTED_PARTICLE_ID", particleItem.getParticle().getParticleId());
					intent.putExtra("ARGS_HIGHLIGHTED_USAGE_IDS", particleItem.getParticle().getUsageIds());
					startActivity(intent);
				} else if (adapter.getItem(position) instanceof CounterItem) {
					DetailedCountersFragment fragment = new DetailedCountersFragment();
					CounterItem counterItem = (CounterItem) adapter.getItem(position);
					Bundle extras = new Bundle();
					extras.putLong("args_selected_counter_id_long", counterItem.getCounter().getWordId());
					fragment.setArguments(extras);
					JaSenseiApplication.showDialogFragment(getActivity(), fragment, false);
				} else if (adapter.getItem(position) instanceof AiAnalysisRow) {
					if (JaSenseiApplication.isNetworkAvailable(getActivity())) {
						if (!JaSenseiApplication.isPremium(getActivity())) {
							// Premium & free user management

							// Free users can only do 5 phrase analysis by day
							String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
							SharedPreferences prefs = AppPreferences.getPreferences(getActivity(), "dorbeno_module_prefs");
							String enddate = prefs.getString("dorbeno_ai_analysis_free_users_usage", "");
							if (enddate.equals("")) {
								enddate = today + "|" + 0;
							}
							String[] splittedEndDate = enddate.split("\\|");
							if (splittedEndDate[0].equals(today)) {
								// Check usage of the day
								int dayUsage = Integer.parseInt(splittedEndDate[1]);
								if (dayUsage >= 5) {
									// Over usage of the day
									showFreeLimitDialog();
									return true;
								} else {
									// Add one usage
									int newUsage = dayUsage + 1;
									SharedPreferences.Editor prefsEditor = prefs.edit();
									prefsEditor.putString("dorbeno_ai_analysis_free_users_usage", today + "|" + newUsage);
									prefsEditor.apply();
								}
							} else {
								// New day of usage: restart the count
								SharedPreferences.Editor prefsEditor = prefs.edit();
								prefsEditor.putString("dorbeno_ai_analysis_free_users_usage", today + "|" + 1);
								prefsEditor.apply();
							}
						}
						// A still-running analysis is cancelled before a new one starts, so only
						// the latest request reaches the WebView.
						if (analysisTask != null) {
							analysisTask.cancel(true);
						}
						analysisTask = new LoadAnalysisTask();
						analysisTask.execute();
					} else {
						showInternetDialog();
					}
				}
				return true;
			}
		});
	}

	public final void refreshPhraseUi() {
		// Does nothing when no phrase is loaded; otherwise any open analysis is hidden first.
		if (currentPhrase != null) {
			hideAnalysis(); // In case it's visible
			// Views are filled on the main thread, where the new LoadItemsTask is also created,
			// after any earlier load is cancelled so older rows cannot overwrite newer ones.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Get formatted text with furigana HTML
					String shownText = stripHtml(currentPhrase.getFormattedText(true, false, false));

					// Romaji
					String shownRomaji = stripHtml(currentPhrase.getRomaji()).toUpperCase();

					// Meaning
					String shownMeaning = stripHtml(currentPhrase.getMeaning(AppPreferences.getLanguage(getActivity())));

					// Update views
					furiganaView.setRubyText(shownText);
					romajiText.setText(shownRomaji);
					meaningText.setText(shownMeaning);

					// Set kanji lookup button
					if (currentPhrase.getKanjiList().size() > 0) {
						kanjiLookupButton.setVisibility(View.VISIBLE);
					} else {
						kanjiLookupButton.setVisibility(View.GONE);
					}

					// (Re)load linked items
					if (itemsTask != null) {
						itemsTask.cancel(true);
					}
					itemsTask = new LoadItemsTask();
					itemsTask.execute();
				}
			});
		}
	}
}

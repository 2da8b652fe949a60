/*
 * Runs a kana test screen. It reads the test mode from the "kana_module_prefs" preferences, loads
 * kana entries from the kana database and builds a QuizSession2 from them. Each question is shown
 * either as text or audio with three to five choice buttons, or as a drawing task graded through
 * the PrivoTorValidatorView. showNextQuestion moves the session forward until the last index, then
 * hands the question list to ResultsTask. onCreate must run first because it binds every view and
 * creates the session that the other methods read; the listener, timer and results helpers are
 * each built with this activity.
 */
package com.dorrevio.android.jasensei.modules.kana.test.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.models.kana.KanaEntry;
import app.quiz4.MultipleChoiceQuestion;
import app.quiz4.DrawingQuestion;
import com.dorrevio.android.jasensei.core.quiz.session.QuizSession2;
import app.storage.ExternalStorageManager;
import com.dorrevio.android.jasensei.database.KanaDatabase;
import com.dorrevio.android.jasensei.database.KanjiDatabase;
import com.dorrevio.android.jasensei.views.PrivoTorValidatorView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

public class Test extends Activity {
	QuizSession2 quizSession;
	/**
	 * Values 0, 1 and 2 show the question as text, and 3 plays it as audio using questionId.
	 */
	private int sourceType;
	private int destinationType;
	/**
	 * 0 loads basic kana, 7 loads all kana, and any other value is passed to the database as a
	 * group number.
	 */
	private int kanaGroup; 
	/**
	 * 0 is easy with three choices and no timer, 1 is normal with four choices and a timer, and 2
	 * is hard with five choices and a timer.
	 */
	private int difficulty;
	/**
	 * 0 answers with choice buttons and 1 answers by drawing; the value is also passed to
	 * QuizSession2 and ResultsTask.
	 */
	int answeringMode;
		
	/**
	 * Both databases are opened in onCreate and closed in onDestroy.
	 */
	KanaDatabase kanaDatabase;
	KanjiDatabase kanjiDatabase;
	
	/**
	 * Set only for audio questions (sourceType 3); playQuestionSound parses it as a numeric entry
	 * id.
	 */
	private String questionId;

	//APP GUI
    private Button abortButton;
    private TextView currentQuestionNumberText;
    private TextView totalQuestionsText;
    private TextView rightCountText;
    private TextView wrongCountText;
    ProgressBar timerBar;
    /**
     * Null until the first startTimer call, and replaced on every later call; the instanceof
     * checks in cancelTimer and validateDrawing also act as null checks.
     */
    CountDownTimer timer;
    private ImageView questionAudioButton;
	private TextView questionText;
	Button choiceButton1;
	Button choiceButton2;
	Button choiceButton3;
	Button choiceButton4;
	Button choiceButton5;
	private FrameLayout questionArea;
	private LinearLayout drawingTools;
	PrivoTorValidatorView drawingArea;
	private ImageView eraseAllButton;
	private ImageView eraseOneButton;
	private ImageView validateStrokesButton;
    ImageView disagreeButton;
    /**
     * Assigned by showProgressDialog; dismissProgressDialog relies on that call having happened
     * first.
     */
    ProgressDialog progressDialog;
    /**
     * True after a failed drawing has had its correction shown once; the next failed validation of
     * the same question skips to the next question instead of correcting again.
     */
    boolean disagreeVisible = false;

	/**
	 * Start/restart a timer to answer a question
	 *
	 * @param duration timer length, also used as the progress bar maximum
	 */
	private void startTimer(int duration) {
		// The bar's maximum equals the duration handed to AnswerTimer, so the bar and the timer
		// use the same scale.
		timerBar.setMax(duration);
		timer = new AnswerTimer(this, duration, duration);
		timer.start();
	}

	/**showDrawingQuestion
	 * show a question in the problem frame Drawing mode
	 */
	private void showDrawingQuestion(DrawingQuestion drawingQuestion) {
		//remove all strokes in drawing area and show new ones
		ArrayList strokes = (ArrayList) drawingQuestion.getProperties().get("strokesPaths");
		drawingArea.setReferenceStrokes(strokes);

		//set duration according to stroke count: 1.8 plus 0.4 for each stroke
		double duration = 1.8 + (strokes.size() * 0.4);
		quizSession.getTimerSettings().setDuration(duration);

		//set question text or audio
		if (sourceType == 0 || sourceType == 1 || sourceType == 2) {
			questionText.setText((String) drawingQuestion.getProperties().get("question"));
		} else if (sourceType == 3) {
			questionId = (String) drawingQuestion.getProperties().get("question");
			playQuestionSound();
		}

		//set a question timer if needed
		if (difficulty == 1) {
			// Easy drawing questions get no timer; normal and hard use the same stroke-based
			// duration.
			startTimer(quizSession.getTimerSettings().getDuration());
		} else if (difficulty == 2) {
			startTimer(quizSession.getTimerSettings().getDuration());
		}
	}
	
	/**
	 * show a question in the problem frame with Choices
	 *
	 */
	private void showChoiceQuestion(MultipleChoiceQuestion choiceQuestion) {
		//get a Question
		ArrayList<CharSequence> choices = (ArrayList<CharSequence>) choiceQuestion.getProperties().get("choices");
		
		//reset customised font colors
		choiceButton1.setTextColor(Color.BLACK);
		// Resets the red and green marks that markGivenAnswer and markRightAnswer left on the
		// previous question.
		choiceButton2.setTextColor(Color.BLACK);
		choiceButton3.setTextColor(Color.BLACK);
		choiceButton4.setTextColor(Color.BLACK);
		choiceButton5.setTextColor(Color.BLACK);

		//show choice buttons according to QuizSession difficulty
		if (difficulty == 0) {				
			//easy
			choiceButton1.setText(choices.get(0));			
			// Easy fills only the first three buttons. The choices list must hold at least as many
			// entries as the difficulty shows (3, 4 or 5), or get throws. Buttons beyond that
			// count were hidden in onCreate and keep their old text.
			choiceButton2.setText(choices.get(1));			
			choiceButton3.setText(choices.get(2));	
		} else if (difficulty == 1) {				
			//normal
			choiceButton1.setText(choices.get(0));			
			choiceButton2.setText(choices.get(1));			
			choiceButton3.setText(choices.get(2));			
			choiceButton4.setText(choices.get(3));
			
			//start timer
			startTimer(quizSession.getTimerSettings().getDuration());
		} else if (difficulty == 2) {				
			//hard
			choiceButton1.setText(choices.get(0));			
			choiceButton2.setText(choices.get(1));			
			choiceButton3.setText(choices.get(2));
			choiceButton4.setText(choices.get(3));			
			choiceButton5.setText(choices.get(4));
				
			//start timer
			startTimer(quizSession.getTimerSettings().getDuration());
		}					
			
		//set question text or audio
		if (sourceType == 0 || sourceType == 1 || sourceType == 2) {
			questionText.setText((String) choiceQuestion.getProperties().get("question"));
		} else if (sourceType == 3) {
			questionId = (String) choiceQuestion.getProperties().get("question");
			playQuestionSound();
		}
	}

	/**
	 * shows a progress dialog while results are calculated
	 */
	void showProgressDialog() {
		// Indeterminate dialog with an empty title; the reference is kept so dismissProgressDialog
		// can close it.
		progressDialog = ProgressDialog.show(this, "", "Calculating results. Please wait...", true);
	}

	/**
	 * colors the choice button of the given answer in red
	 */
	void markGivenAnswer(MultipleChoiceQuestion choiceQuestion) {
		// Positions 0 to 4 map to buttons 1 to 5 and other values change nothing; a missing
		// position unboxes null and throws.
		switch ((Integer) choiceQuestion.getProperties().get("givenAnswerPosition")) {
			case 0:
				choiceButton1.setTextColor(getResources().getColor(R.color.ja_red));
				break;
			case 1:
				choiceButton2.setTextColor(getResources().getColor(R.color.ja_red));
				break;
			case 2:
				choiceButton3.setTextColor(getResources().getColor(R.color.ja_red));
				break;
			case 3:
				choiceButton4.setTextColor(getResources().getColor(R.color.ja_red));
				break;
			case 4:
				choiceButton5.setTextColor(getResources().getColor(R.color.ja_red));
				break;
			default:
				break;
		}
	}
	
	/**
	 * updates Right and Wrong counters on GUI
	 */
	final void updateCounters() {
		// The session index is zero-based, so index 0 of a 20-question list shows "1" and "20".
		currentQuestionNumberText.setText(String.valueOf(quizSession.getQuestions().getIndex()+1));
		totalQuestionsText.setText(String.valueOf(quizSession.getQuestions().getSize()));
		rightCountText.setText(String.valueOf(quizSession.getQuestions().getCorrectCount()));
		wrongCountText.setText(String.valueOf(quizSession.getQuestions().getIncorrectCount()));
	}

	/**
	 * colors the choice button of the right answer in green
	 */
	void markRightAnswer(MultipleChoiceQuestion choiceQuestion) {
		// Uses the same 0-to-4 position mapping as markGivenAnswer, but in green, so a wrong
		// answer shows both colors.
		switch ((Integer) choiceQuestion.getProperties().get("rightAnswerPosition")) {
			case 0:
				choiceButton1.setTextColor(getResources().getColor(R.color.ja_green));
				break;
			case 1:
				choiceButton2.setTextColor(getResources().getColor(R.color.ja_green));
				break;
			case 2:
				choiceButton3.setTextColor(getResources().getColor(R.color.ja_green));
				break;
			case 3:
				choiceButton4.setTextColor(getResources().getColor(R.color.ja_green));
				break;
			case 4:
				choiceButton5.setTextColor(getResources().getColor(R.color.ja_green));
				break;
			default:
				break;
		}
	}
	
	final void showNextQuestion() {
		// Example: with 10 questions and index 9, 9 + 1 is not below 10, so the results task runs
		// instead of next().
		if (quizSession.getQuestions().getIndex()+1 < quizSession.getQuestions().getSize()) {
			if (answeringMode == 0) {
				showChoiceQuestion((MultipleChoiceQuestion) quizSession.getQuestions().next());
			} else if (answeringMode == 1) {
				// The previous strokes are cleared before the next question's reference strokes
				// are loaded.
				drawingArea.clearDrawing();
				showDrawingQuestion((DrawingQuestion) quizSession.getQuestions().next());
			}
		} else {
			//results 
			new ResultsTask(this, quizSession.getQuestions(), sourceType, destinationType, answeringMode, difficulty, this).execute();
		}
	}	
	
	/**
	 * to confirm user exit from test
	 */
	final void showAbortDialog() {
		// The negative button resumes the test and the positive button confirms the abort, each
		// through its own listener holding this activity.
		AlertDialog.Builder abortTestDialog = new AlertDialog.Builder(this);
		abortTestDialog.setMessage(R.string.kana_test_abort_dialog_message);
		abortTestDialog.setNegativeButton(R.string.kana_test_resume_button, new ResumeDialogListener(this));           
		abortTestDialog.setPositiveButton(R.string.kana_test_abort_button, new ConfirmAbortListener(this));
		abortTestDialog.show();    
	}

	/**
	 * writes the right and wrong counts of every kana to the "kana" file of the stats folder
	 */
	void exportStats() {
		ExternalStorageManager storage = new ExternalStorageManager(this);
		// Nothing is written unless the storage manager reports external storage as available.
		if (storage.refreshMountState()) {
			File statsDirectory = new File(storage.getExternalPath() + "/stats");
			if (!statsDirectory.isDirectory()) {
				statsDirectory.mkdirs();
			}
			String content = "";
			// The do-while reads the current row before advancing, so it depends on the cursor
			// already pointing at a row.
			Cursor cursor = kanaDatabase.fetchAllScores();
			startManagingCursor(cursor);
			do {
				String id = String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
				String right = String.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("right")));
				String wrong = String.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("wrong")));
				// One line per kana, for example id 5 with 3 right and 1 wrong gives "5-3-1\r\n".
				content = content + id + "-" + right + "-" + wrong + "\r\n";
			} while (cursor.moveToNext());
			File statsFile = new File(storage.getExternalPath() + "/stats", "kana");
			BufferedWriter bufferedWriter = null;
			try {
				// FileWriter replaces any existing "kana" file rather than appending to it.
				FileWriter fileWriter = new FileWriter(statsFile);
				bufferedWriter = new BufferedWriter(fileWriter);
				bufferedWriter.write(content);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// The writer is closed in finally so the file handle is released even when the
				// write fails.
				if (bufferedWriter != null) {
					try {
						bufferedWriter.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			stopManagingCursor(cursor);
			cursor.close();
		}
	}

	void dismissProgressDialog() {
		progressDialog.dismiss();
	}

	/**
	 * checks the strokes drawn by the user, shows the mistakes or goes to the next question
	 *
	 * @return the drawing accuracy, from 0 to 100
	 */
	int validateDrawing() {
		// Stops the answer timer so it cannot fire while this attempt is graded.
		if (timer instanceof CountDownTimer) {
			timer.cancel();
		}
		// Grading starts at 100 and subtracts penalties. A wrong stroke count sets it to 0 first,
		// but the later penalties still apply before the clamp to 0.
		int accuracy = 100;
		int rectangleErrors = 0;
		int strokeCountErrors = 0;
		Hashtable<Integer, Integer> strokeColors = new Hashtable<Integer, Integer>();
		new Hashtable<Integer, Integer>();
		if (!drawingArea.hasRightStrokeCount()) {
			accuracy = 0;
			strokeCountErrors = 1;
		}

		//bounding rectangle accuracy
		Double rectangleAccuracy = drawingArea.getRectangleAccuracy();
		// Bounding-rectangle penalties: below 50 costs 50, below 70 costs 20, below 90 costs 10,
		// and 90 or more costs nothing.
		if (rectangleAccuracy < 50.0) {
			rectangleErrors = 1;
			accuracy -= 50;
		} else if (rectangleAccuracy < 70.0) {
			rectangleErrors = 1;
			accuracy -= 20;
		} else if (rectangleAccuracy < 90.0) {
			rectangleErrors = 1;
			accuracy -= 10;
		}

		//length accuracy of each stroke
		ArrayList lengthAccuracies = drawingArea.getLengthAccuracies();
		int lengthErrors = 0;
		for (int strokeIndex = 0; strokeIndex < lengthAccuracies.size(); strokeIndex++) {
			// Per stroke, length below 50 costs 20 and marks it red, and length below 60 costs 10
			// and marks it orange.
			if ((Double) lengthAccuracies.get(strokeIndex) < 50.0) {
				lengthErrors++;
				strokeColors.put(strokeIndex, Color.RED);
				accuracy -= 20;
			} else if ((Double) lengthAccuracies.get(strokeIndex) < 60.0) {
				lengthErrors++;
				strokeColors.put(strokeIndex, getResources().getColor(R.color.ja_orange));
				accuracy -= 10;
			}
		}

		//shape score of each stroke
		ArrayList shapeScores = drawingArea.getShapeAccuracies();
		int shapeErrors = 0;
		for (int strokeIndex = 0; strokeIndex < shapeScores.size(); strokeIndex++) {
			// A shape score below 3.0 costs 40 and overwrites any orange mark for that stroke with
			// red. Example: rectangle 60 (−20) and one bad shape (−40) gives 40, a failure.
			if ((Double) shapeScores.get(strokeIndex) < 3.0) {
				shapeErrors++;
				strokeColors.put(strokeIndex, Color.RED);
				accuracy -= 40;
			}
		}
		// Several penalties can add up to more than 100, so the score is clamped to the 0 to 100
		// range it returns.
		if (accuracy < 0) {
			accuracy = 0;
		}

		DrawingQuestion drawingQuestion = (DrawingQuestion) quizSession.getQuestions().getCurrent();
		boolean correct;
		// 50 is the pass mark. Example: rectangle 80 (−10) and one stroke length 55 (−10) gives
		// 80, a pass.
		if (accuracy < 50) {
			drawingQuestion.setCorrect(Boolean.valueOf(false));
			correct = false;
		} else {
			drawingQuestion.setCorrect(Boolean.valueOf(true));
			correct = true;
		}

		// A pass clears the canvas, advances, and hides the disagree button.
		if (correct) {
			drawingArea.clearDrawing();
			showNextQuestion();
			updateCounters();
			disagreeVisible = false;
			disagreeButton.setVisibility(View.GONE);
		} else if (!disagreeVisible) {
			//first failure: show the mistakes
			disagreeVisible = true;
			drawingArea.setStrokeColors(strokeColors);
			drawingArea.showCorrection();
			updateCounters();
			disagreeButton.setVisibility(View.VISIBLE);
		} else {
			// A second failure in a row moves on without showing the correction again.
			drawingArea.clearDrawing();
			disagreeVisible = false;
			disagreeButton.setVisibility(View.GONE);
			showNextQuestion();
		}

		int toastDuration;
		String message;
		// A failing attempt only produces a toast on the correction branch, where disagreeVisible
		// was just set to true. After the skip branch it is false, so the message stays empty and
		// nothing is shown.
		if (accuracy == 100) {
			message = getResources().getString(R.string.accuracy) + " 100!!";
			toastDuration = Toast.LENGTH_SHORT;
		} else if (accuracy >= 50) {
			message = getResources().getString(R.string.accuracy) + " " + accuracy;
			toastDuration = Toast.LENGTH_SHORT;
		} else if (accuracy < 50 && disagreeVisible) {
			// The length, shape and rectangle hints are joined in that order with no separator
			// between them.
			if (lengthErrors > 0) {
				message = "" + getResources().getString(R.string.drawing_kanji_length_inaccurate);
			} else {
				message = "";
			}
			if (shapeErrors > 0) {
				message = message + getResources().getString(R.string.drawing_kanji_shape_inaccurate);
			}
			if (rectangleErrors > 0) {
				message = message + getResources().getString(R.string.drawing_kanji_rectangle_inaccurate);
			}
			if (strokeCountErrors > 0) {
				// A wrong stroke count replaces every other hint rather than adding to them.
				message = getResources().getString(R.string.drawing_kanji_wrong_stroke_count);
			}
			toastDuration = Toast.LENGTH_LONG;
		} else {
			toastDuration = Toast.LENGTH_SHORT;
			message = "";
		}
		if (message.length() > 0) {
			Toast.makeText(this, message, toastDuration).show();
		}
		return accuracy;
	}

	void cancelTimer() {
		if (timer instanceof CountDownTimer) {
			timer.cancel();
		}
	}
	
	/**
	 * plays a test question sound clip
	 */
	public final void playQuestionSound() {
		// Requires questionId to hold a numeric id from an audio question; a null or non-numeric
		// value makes Long.valueOf throw.
		Long audioEntryId = Long.valueOf(questionId);
		KanaEntry.playKana(this, audioEntryId, null);
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kana_test_test);
        
        //get playing mode from preferences
        SharedPreferences preferences = getSharedPreferences("kana_module_prefs", MODE_PRIVATE);
		// Defaults when unset: source 0, destination 2, group 1, difficulty 0, answering mode 0.
		sourceType = preferences.getInt("source", 0);
		destinationType = preferences.getInt("destination", 2);
		kanaGroup = preferences.getInt("group", 1);
		difficulty = preferences.getInt("difficulty", 0);
		answeringMode = preferences.getInt("answering_mode", 0);

	    //get display elements objects
		abortButton = (Button) findViewById(R.id.button_kana_test_abort);
		currentQuestionNumberText = (TextView) findViewById(R.id.text_kana_test_current_question_number);
		totalQuestionsText = (TextView) findViewById(R.id.text_kana_test_total_number_questions);
		rightCountText = (TextView) findViewById(R.id.text_kana_test_total_right_questions);
		wrongCountText = (TextView) findViewById(R.id.text_kana_test_total_wrong_questions);
        timerBar = (ProgressBar) findViewById(R.id.progressbar_kana_test_timer);
		questionText = (TextView) findViewById(R.id.text_kana_test_question);	
		questionAudioButton = (ImageView) findViewById(R.id.image_kana_test_question_audio);
		choiceButton1 = (Button) findViewById(R.id.button_kana_test_multichoice_1);	
		choiceButton2 = (Button) findViewById(R.id.button_kana_test_multichoice_2);
		choiceButton3 = (Button) findViewById(R.id.button_kana_test_multichoice_3);	
		choiceButton4 = (Button) findViewById(R.id.button_kana_test_multichoice_4);
		choiceButton5 = (Button) findViewById(R.id.button_kana_test_multichoice_5);
		questionArea = (FrameLayout) findViewById(R.id.text_kana_question_area);
		drawingTools = (LinearLayout) findViewById(R.id.drawing_tools);
		drawingArea = (PrivoTorValidatorView) findViewById(R.id.drawing_area);
		eraseAllButton = (ImageView) findViewById(R.id.erase_all_strokes);
		eraseOneButton = (ImageView) findViewById(R.id.erase_one_stroke);
	    validateStrokesButton = (ImageView) findViewById(R.id.validate_strokes);
	    disagreeButton = (ImageView) findViewById(R.id.disagree);
           
        //get a Question list from appropriate kana table
        kanaDatabase = new KanaDatabase(this);
        kanaDatabase.open();
        kanjiDatabase = new KanjiDatabase(this);
        kanjiDatabase.open();
        Cursor cursor;
		if (kanaGroup == 0) {
    		cursor = kanaDatabase.fetchBasicKana();
    	} else if (kanaGroup == 7) {
    		cursor = kanaDatabase.fetchAllKana();
    	} else {
    		cursor = kanaDatabase.fetchKanaByGroup(kanaGroup);
    	}		
		startManagingCursor(cursor);
		// Positions the cursor on the first row before the loop; an empty result is already after
		// the last row, so no entries are added.
		cursor.moveToFirst();
		ArrayList<KanaEntry> entries = new ArrayList<KanaEntry>();
		while (!cursor.isAfterLast()) {
			entries.add(new KanaEntry(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		stopManagingCursor(cursor);

        // Fewer than 10 entries replaces the layout and shows a warning whose button goes back; no
        // session is created and no question is shown.
        if (entries.size() < 10) {
        	setContentView(R.layout.empty);
    		//alert user via AlertDialog
    		AlertDialog.Builder alert = new AlertDialog.Builder(this);
    		alert.setTitle(R.string.warning);
    		alert.setMessage(R.string.kana_test_alert_kana_list_too_low);
    		alert.setNeutralButton(R.string.back, new BackDialogListener(this));	
    		alert.show();
        } else {
        	
        	if (answeringMode == 0) {
    			quizSession = new QuizSession2(entries, sourceType, destinationType, 0, difficulty);
    		} else if (answeringMode == 1) {
    			quizSession = new QuizSession2(entries, sourceType, destinationType, 1, difficulty);
    		}
        			
        	//show choice buttons according to difficulty setting			
			timerBar.setVisibility(View.GONE);
			questionAudioButton.setVisibility(View.GONE);
			questionText.setVisibility(View.GONE);
			choiceButton1.setVisibility(View.GONE);
			choiceButton2.setVisibility(View.GONE);
			choiceButton3.setVisibility(View.GONE);
			choiceButton4.setVisibility(View.GONE);
			choiceButton5.setVisibility(View.GONE);
			questionArea.setVisibility(View.GONE);
			drawingTools.setVisibility(View.GONE);
			
			if (sourceType == 0 || sourceType == 1 || sourceType == 2) {
				questionText.setVisibility(View.VISIBLE);
				questionArea.setVisibility(View.VISIBLE);
			} else if (sourceType == 3) {
				questionAudioButton.setVisibility(View.VISIBLE);
			}
			
	    	// All five buttons are shown here and then trimmed by difficulty below; in drawing
	    	// mode they stay hidden because the trimming only hides views.
	    	if (answeringMode == 0) {
				choiceButton1.setVisibility(View.VISIBLE);
				choiceButton2.setVisibility(View.VISIBLE);
				choiceButton3.setVisibility(View.VISIBLE);
				choiceButton4.setVisibility(View.VISIBLE);
				choiceButton5.setVisibility(View.VISIBLE);
	    	} else if (answeringMode == 1) {
	    		drawingTools.setVisibility(View.VISIBLE);
	    	}
			
			// Easy keeps three buttons and no timer bar, normal keeps four with the bar, and hard
			// keeps all five with the bar.
			if (difficulty == 0) {
				//easy
				choiceButton4.setVisibility(View.GONE);
				choiceButton5.setVisibility(View.GONE);
			} else if (difficulty == 1) {
				//normal
				timerBar.setVisibility(View.VISIBLE);
				choiceButton5.setVisibility(View.GONE);
			} else if (difficulty == 2) {
				//hard
				timerBar.setVisibility(View.VISIBLE);
			}
					
			//set first question
			updateCounters();
			if (answeringMode == 0) {
				showChoiceQuestion((MultipleChoiceQuestion) quizSession.getQuestions().getCurrent());
			} else if (answeringMode == 1) {
				showDrawingQuestion((DrawingQuestion) quizSession.getQuestions().getCurrent());
			}

        }

		//assign click listener to abort button
		abortButton.setOnClickListener(new AbortClickListener(this));
		
	    //assign click listener to drawing tools buttons
		eraseAllButton.setOnClickListener(new EraseAllClickListener(this));
		eraseOneButton.setOnClickListener(new EraseOneClickListener(this));
	    validateStrokesButton.setOnClickListener(new ValidateClickListener(this));
	    disagreeButton.setOnClickListener(new DisagreeClickListener(this));
        
		//assign click listener to first answer choice button
		choiceButton1.setOnClickListener(new ChoiceOneClickListener(this));
		
		//assign click listener to 2nd answer choice button
		choiceButton2.setOnClickListener(new ChoiceTwoClickListener(this));
	
		//assign click listener to 3rd answer choice button
		choiceButton3.setOnClickListener(new ChoiceThreeClickListener(this));
		
		//assign click listener to 4th answer choice button
		choiceButton4.setOnClickListener(new ChoiceFourListener(this));
		
		//assign click listener to 5th answer choice button
		choiceButton5.setOnClickListener(new ChoiceFiveClickListener(this));

		//assign click listener to play sound button
		questionAudioButton.setOnClickListener(new AudioClickListener(this));  
    }
    
    @Override
    protected void onDestroy() {
    	// The timer is cancelled first, so it cannot call back after the activity is destroyed;
    	// the databases are closed after the superclass call.
    	cancelTimer();
    	super.onDestroy();
        kanaDatabase.close();
        kanjiDatabase.close();
    }
    
    @Override       
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Only the first Back press (repeat count 0) opens the abort dialog and is consumed;
        // repeats and other keys fall through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			showAbortDialog();
            handled = true;
        } else {
        	handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

}

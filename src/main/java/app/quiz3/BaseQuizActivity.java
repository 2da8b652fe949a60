/*
 * Shared base for quiz screens. It opens the notes database on create, brackets study-time
 * tracking between onStart and onStop when analytics is enabled, and runs the result save. The
 * save runs in this order: startSaveTask, lockForSave, the SaveTask constructor showing a progress
 * dialog, onPreExecute stamping stopTime, the subclass saveResultRecord on a background thread,
 * and onPostExecute, which shows the result at once or parks it in pendingResultId for onResume.
 * It also shows a preview of the personal note for each question; queued callbacks carry
 * noteVersion so stale ones are dropped, and a one-time showcase can be deferred while
 * tutorialReady is set. endSession closes the analytics session at most once.
 */
package app.quiz3;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Layout;
import android.view.View;
import android.widget.TextView;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

import app.database.NotesDao;

import app.learning.ui.LearningViewHolder;
import app.learning.ui.QuizUiHelper;

import app.quiz.QuizBase;

import app.quiz4.MultipleChoiceQuestion;
import app.quiz4.Question;
import app.quiz4.QuestionDeck;

import app.studytime.StudyTimeFacade;

import app.trace.QuizTracer;

import app.ui.insets.ViewHelper;

import app.base.BaseActivity;

import com.chad.library.adapter.base.BaseQuickAdapter;

import app.notes4.StudyRecord;

import quiz.ui.QuizNoteDialogFragment;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

public abstract class BaseQuizActivity extends BaseActivity {

    /**
     * startTime and stopTime are passed to saveResultRecord and used for the elapsed time given to
     * the result screen and to logResult; stopTime is stamped in SaveTask.onPreExecute.
     */
    public long startTime = 0L;
    public long stopTime = 0L;
    public NotesDao dbHelper;

    /* UI */
    public LearningViewHolder bindings;
    public CountDownTimer countDownTimer;
    public final QuizTracer analytics = new QuizTracer();
    /**
     * When sessionId is null, endSession skips the analytics call and onDestroy logs no decision.
     */
    public String sessionId = null;
    /**
     * Set by endSession the first time it runs, so later calls from onPostExecute, onCancelled or
     * onDestroy do nothing.
     */
    public boolean sessionLogged = false;
    // UI state
    public boolean busy = false;
    /**
     * Reused by showCalculatingDialog; onPause and onDestroy dismiss it and drop the reference.
     */
    public ProgressDialog progressDialog;
    public SaveTask saveTask;
    public boolean saving = false;
    /**
     * Starts true, is cleared in onPause and set again in onResume; onPostExecute uses it to
     * decide whether showResult can run now or must wait.
     */
    public boolean resumed = true;
    /**
     * A value of -1 means no result is waiting; onResume delivers only positive ids.
     */
    public long pendingResultId = -1L;
    /**
     * Holds the requested orientation from before lockOrientation, so unlockOrientation can
     * restore it.
     */
    public int originalOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    public boolean orientationLocked = false;


    public abstract void onNavigateTo(int target);

    /**
     * A zero enabled value forces action to 0, so nothing happens. Only actions 1 and 2 navigate:
     * (1, 2, 5) calls onNavigateTo(5), while (0, 1, 5) and (1, 3, 5) do nothing.
     */
    public final void handleNavigation(int enabled, int action, int target) {
        if (enabled == 0) {
            action = 0;
        }
        if (action == 1 || action == 2) {
            onNavigateTo(target);
        }
    }

    public final void showCalculatingDialog() {

        // Dismisses any earlier dialog first, so repeated calls never stack two progress windows.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = ProgressDialog.show(
                this,
                "",
                "Calculating results. Please wait...",
                true
        );
    }

    public final void hideCalculatingDialog() {
        // Dismisses the dialog but keeps the reference; onPause, onDestroy or the next
        // showCalculatingDialog clear it.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public final void lockOrientation() {
        // The guard stops a second call from saving LOCKED as the original orientation, which
        // would keep the screen locked after unlock.
        if (orientationLocked) return;
        originalOrientation = getRequestedOrientation();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        orientationLocked = true;
    }

    public final void unlockOrientation() {
        if (!orientationLocked) return;
        setRequestedOrientation(originalOrientation);
        orientationLocked = false;
    }

    public final void lockForSave() {
        // busy makes this idempotent. While busy is set, back presses are ignored and onResume
        // holds back a pending result.
        if (busy) return;
        busy = true;

        // UI: lock orientation + disable navigation controls
        lockOrientation();
        setButtonsEnabled(false);
    }

    public final void releaseSaveLock() {
        // Buttons are not re-enabled here; the failure and cancel paths do that themselves, and on
        // success they stay disabled.
        busy = false;

        // UI: unlock orientation
        unlockOrientation();
    }

    /**
     * Overridable so subclasses can change which controls are toggled during a save.
     */
    public void setButtonsEnabled(boolean enabled) {
        ViewHelper.setEnabled(bindings.moveToNextQuestion, enabled);
        ViewHelper.setEnabled(bindings.selfValidationKnowButton, enabled);
        ViewHelper.setEnabled(bindings.selfValidationKnowNotButton, enabled);
        ViewHelper.setEnabled(bindings.selfValidationOopsButton, enabled);
        ViewHelper.setEnabled(bindings.disagreeSpeechButton, enabled);
        ViewHelper.setEnabled(bindings.drawingValidateStrokes, enabled);
        ViewHelper.setEnabled(bindings.drawingDisagree, enabled);
        ViewHelper.setEnabled(bindings.drawingSnap, enabled);
    }

    /**
     * Called from SaveTask.doInBackground, so it runs off the UI thread. A positive return value
     * is treated as a saved result id, anything else as failure. The SaveTask fields are passed
     * positionally into these parameters, and cancelCheck is the task's own isCancelled.
     */
    public abstract long saveResultRecord(Activity activity, QuestionDeck questionDeck, int type, int level, int amount, int mode, int timeLimit, long startTime, long stopTime, CancelCheck cancelCheck);

    /**
     * Runs either straight from onPostExecute or later from onResume with the deferred id.
     */
    public abstract void showResult(long resultId);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The NotesDao opened here is the one loadNote reads from; onDestroy releases the
        // reference.
        super.onCreate(savedInstanceState);
        // on quiz activity creation, open the DB proxy
        dbHelper = new NotesDao(this);
        dbHelper.open();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Logs activity_destroyed only if no save has already ended the session, so a finished or
        // failed save is not reported twice.
        if (!sessionLogged && sessionId != null) {
            analytics.logDecision(sessionId, "activity_destroyed");
            endSession();
        }
        if (progressDialog != null) {
            // Dismissing here keeps the dialog window from outliving the activity.
            progressDialog.dismiss();
        }
        progressDialog = null;
        // on quiz activity destruction, close the DB proxy
        if (dbHelper != null) {
            // Nulling dbHelper makes any later loadNote return early instead of using the released
            // helper.
            dbHelper.notifyChanged();
            dbHelper = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Makes a save that completes while the screen is paused defer its result to onResume.
        resumed = false;
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * false by default, so the four tracking methods do nothing until enableAnalytics is called.
     */
    public boolean analyticsEnabled = false;
    public final void enableAnalytics() {
        analyticsEnabled = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Tracking starts here and stops in onStop, so it covers only the time the screen is
        // visible.
        startTracking();
        JaSenseiApplication.setBackgroundImage(this);
    }

    public final void startTracking() {
        if (!analyticsEnabled) return;
        // Any exception from the study-time bridge is swallowed so tracking problems never break
        // the lifecycle callback.
        try {
            StudyTimeFacade
                    .getInstance()
                    .getSignalBridge()
                    .start();
        } catch (Exception ignored) {
            // not fatal
        }
    }

    public final void pauseTracking() {
        if (!analyticsEnabled) return;
        try {
            StudyTimeFacade
                    .getInstance()
                    .getSignalBridge()
                    .pause();
        } catch (Exception ignored) {
            // not fatal
        }
    }

    public final void resumeTracking() {
        if (!analyticsEnabled) return;
        try {
            StudyTimeFacade
                    .getInstance()
                    .getSignalBridge()
                    .resume();
        } catch (Exception ignored) {
            // not fatal
        }
    }

    public final void stopTracking() {
        if (!analyticsEnabled) return;
        try {
            StudyTimeFacade
                    .getInstance()
                    .getSignalBridge()
                    .stop();
        } catch (Exception ignored) {
            // not fatal
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        stopTracking();
        JaSenseiApplication.releaseBackgroundImage(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;

        // Skipped while busy. The id is cleared before showResult so the same result is never
        // shown twice on later resumes.
        if (pendingResultId > 0 && !busy) {
            long id = pendingResultId;
            pendingResultId = -1L;
            showResult(id);
        }
    }

    public final void onNoteClicked(String note, View view) {
        showPersonalNoteDialog(note);
    }

    private static final String FRAGMENT_QUIZ_PERSONAL_NOTE_DIALOG = "fragment_quiz_personal_note_dialog";

    public final void showPersonalNoteDialog(String fullNote) {
        // Committing a fragment after state is saved throws IllegalStateException, so the dialog
        // is skipped then and while finishing.
        if (isFinishing() || getSupportFragmentManager().isStateSaved()) return;

        // A dialog already showing under this tag means a repeated tap adds no second copy.
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_QUIZ_PERSONAL_NOTE_DIALOG) != null) return;

        // A null note is shown as an empty string.
        QuizNoteDialogFragment.newInstance(fullNote != null ? fullNote : "")
                .show(getSupportFragmentManager(), FRAGMENT_QUIZ_PERSONAL_NOTE_DIALOG);
    }

    /**
     * Raised by every resetNoteState and every loaded note. Posted truncation checks and tutorials
     * carry the value they were made with and are ignored if it no longer matches.
     */
    public long noteVersion = 0L;
    /**
     * The note version waiting for its tutorial, or -1 if none is waiting.
     */
    public long pendingTutorialId = -1L;
    /**
     * While true, showTutorialFor parks the tutorial instead of showing it;
     * setTutorialReady(false) then releases it.
     */
    public boolean tutorialReady = false;
    public boolean tutorialSeen = false;
    public boolean hintSeen = false;

    public final void setTutorialReady(boolean ready) {
        this.tutorialReady = ready;

        if (!ready) {
            // Clearing the flag releases any tutorial that was deferred while it was set.
            showPendingTutorial();
        }
    }

    /**
     * Load the personal note (if any) for the question @param item from the notes database.
     */
    public final void loadNote(Question item, boolean display, String userLogin) {
        // Without the note view there is nothing to show or reset.
        if (bindings == null || bindings.questionPersonalNotes == null) return;

        // The reset runs before the item, display and database checks, so the previous question's
        // note never stays visible.
        resetNoteState();

        if (item == null || !display || dbHelper == null) return;

        Cursor data = null;
        try {
            // The lookup uses the item's last review and the user login; anything other than
            // exactly one row shows no note.
            data = dbHelper.getNote2(item.getLastReview(), userLogin);
            if (data == null || data.getCount() != 1) return;

            StudyRecord record = new StudyRecord(data);

            String collapsed = record.getCollapsedNote();
            // An empty collapsed preview leaves the view hidden.
            if (collapsed.length() == 0) return;

            // resetNoteState already raised the counter, and this raises it again and captures it.
            // For example, 4 becomes 5 after reset and 6 here; if another loadNote runs before the
            // posted check, the counter reaches at least 8 and the check for 6 is ignored.
            final long version = ++noteVersion;

            bindings.questionPersonalNotes.setText(collapsed);
            bindings.questionPersonalNotes.setVisibility(View.VISIBLE);

            // if preview is truncated, make it interactive + decide tutorial ONLY then
            // Runs after Android finishes laying out the TextView
            bindings.questionPersonalNotes.post(() -> {
                // The full note, not the collapsed preview, is handed on so a click opens the
                // whole text.
                showTruncatedTutorial(version, record.getNote());
            });

        } finally {
            // The finally block also closes the cursor on the early returns above.
            if (data != null) data.close();
        }
    }

    public final void resetNoteState() {
        // Invalidate any previously queued truncation checks/tutorial
        noteVersion++;
        pendingTutorialId = -1L;
        // This reads bindings without a null check, so callers must ensure bindings exist, as
        // loadNote does first.
        TextView v = bindings.questionPersonalNotes;
        v.setText("");
        v.setVisibility(View.GONE);
        // The listener and clickability are removed so a click handler from an earlier truncated
        // note does not carry over.
        v.setOnClickListener(null);
        v.setClickable(false);
        v.setFocusable(false);
    }

    public final void showPendingTutorial() {
        // The id is consumed before showing, and showTutorialFor checks the version again, so a
        // stale pending id is dropped.
        if (pendingTutorialId < 0) return; // nothing pending
        long versionToShow = pendingTutorialId;
        pendingTutorialId = -1L;          // consume it
        showTutorialFor(versionToShow);
    }


    /**
     * Signal that the note showcase should appear for this version.
     */
    public final void showTutorialFor(long version) {
        // Only show tutorial for the currently displayed note
        if (version != noteVersion) return;
        // Without the view there is no showcase target.
        if (bindings == null || bindings.questionPersonalNotes == null) return;

        // The sequence id lets the library remember that this showcase has run, so hasFired stops
        // it from appearing again on later notes.
        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(
                this,
                "tutorial_quiz_personal_notes_truncated"
        );

        if (sequence.hasFired()) {
            pendingTutorialId = -1L;
            return;
        }

        if (tutorialReady) {
            // Defer until released
            pendingTutorialId = version;
            return;
        }

        // Anything pending is cleared before starting so showPendingTutorial cannot replay it.
        pendingTutorialId = -1L;

        sequence.addSequenceItem(
                new MaterialShowcaseView.Builder(this)
                        .setTarget(bindings.questionPersonalNotes)
                        .setDismissText(R.string.got_it)
                        .setContentText(R.string.tutorial_quiz_personal_note_truncated)
                        .setDismissOnTouch(true)
                        .setDismissOnTargetTouch(true)
                        .setTargetTouchable(false)
                        .build()
        );

        sequence.start();
    }

    public final void showTruncatedTutorial(long version, String note) {
        if (bindings == null || bindings.questionPersonalNotes == null) return;

        // Ignore stale calls
        if (version != noteVersion) return;
        if (bindings.questionPersonalNotes.getVisibility() != View.VISIBLE) return;

        TextView tv = bindings.questionPersonalNotes;
        Layout layout = tv.getLayout();
        // getLayout is null before the view has been laid out; the check then gives up without
        // retrying.
        if (layout == null) return;

        // Example: maxLines 3 and 5 layout lines gives 3 visible lines, which is truncated because
        // 5 > 3. With 3 lines and an ellipsis on the last visible line it is also truncated. With
        // 2 lines and no ellipsis it is not. A non-positive maxLines counts every line as visible.
        int maxLines = tv.getMaxLines();
        int visibleLines = maxLines > 0
                ? Math.min(maxLines, layout.getLineCount())
                : layout.getLineCount();

        // This also keeps getEllipsisCount from being called with -1.
        if (visibleLines <= 0) return;

        boolean truncated =
                layout.getLineCount() > visibleLines
                        || layout.getEllipsisCount(visibleLines - 1) > 0;

        if (!truncated) return;

        // enable interaction
        tv.setClickable(true);
        tv.setFocusable(true);
        tv.setOnClickListener(v -> onNoteClicked(note, v));

        // now show showcase (or defer)
        showTutorialFor(version);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a save holds the lock, so the screen cannot be left mid-save.
        if (busy) return;
        super.onBackPressed();
    }

    /**
     * Show the result page.
     */
    public final void startResultActivity(long score, Class resultClass, String durationParamName) {
        Intent intent = new Intent(this, resultClass);
        // The score argument travels under the "resultId" key.
        intent.putExtra("resultId", score);
        // total time elapsed
        long deltaTime = (stopTime - startTime);
        intent.putExtra(durationParamName, deltaTime);

        startActivity(intent);
        // Finishing keeps back navigation from returning to the completed quiz.
        finish();
    }

    /**
     * Built on the UI thread, and building it already shows the progress dialog. Its fields fix
     * the quiz and parameters for the background save, and its callbacks end the save lock and the
     * analytics session.
     */
    public class SaveTask extends AsyncTask<String,Void,Long> {

        public final QuestionDeck quiz;
        public final int typeId;
        public final int levelId;
        public final int categoryId;
        public final int sourceId;
        public final int sizeLimit;
        public final Activity activity;

        public SaveTask(QuestionDeck quiz, int typeId, int levelId, int categoryId, int sourceId, int sizeLimit, Activity activity) {
            this.activity = activity;
            this.quiz = quiz;
            this.typeId = typeId;
            this.levelId = levelId;
            this.categoryId = categoryId;
            this.sourceId = sourceId;
            this.sizeLimit = sizeLimit;

            showCalculatingDialog();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // stopTime is stamped on the UI thread just before the background save, so the saver,
            // logResult and the result screen all see the same end time.
            stopTime = System.currentTimeMillis();
        }

        /**
         * Save the quiz.
         * This method is executed in the background and stores the quiz result in the DB.
         * @param aStrings unused
         * @return resultId;
         */
        @Override
        protected Long doInBackground(String... aStrings) {
            // This log runs on the background thread, before the subclass save starts.
            analytics.logDecision(sessionId, "save_start");

            // this::isCancelled satisfies CancelCheck, letting the saver poll for cancellation.
            return saveResultRecord(activity,
                    quiz,
                    typeId,
                    levelId,
                    categoryId,
                    sourceId,
                    sizeLimit,
                    startTime,
                    stopTime,
                    this::isCancelled);
        }

        @Override
        protected void onPostExecute(Long result) {
            // A cancelled task is wrapped up in onCancelled instead.
            if (isCancelled()) return; // already handled

            hideCalculatingDialog();
            releaseSaveLock();

            // Only a positive id counts as success; null, 0 and negative ids take the failure
            // path.
            boolean success = (result != null && result > 0);
            if (!success) {
                // Handle DB errors gracefully
                analytics.logDecision(sessionId, "save_fail", "reason", "insert_failed");
                endSession();
                // Clearing saving lets startSaveTask run a retry.
                saving = false;
                setButtonsEnabled(true); // allow retry / exit
                return;
            }

            int good = quiz.getCorrectCount();
            int bad = quiz.getIncorrectCount();
            int total = quiz.getAnsweredCount();
            // Clamped to 0 when stop is not after start: start 1000 and stop 900 log 0 ms.
            long total_time = (stopTime > startTime) ? (stopTime - startTime) : 0;

            analytics.logResult(sessionId, good, bad, total, total_time);

            endSession();


            // show the result now, or once the activity is resumed
            if (resumed) {
                showResult(result);
            } else {
                pendingResultId = result;
            }

        }

        @Override
        protected void onCancelled() {
            // Unlocks the UI and re-enables controls so the user can act again, then logs the
            // cancel and ends the session.
            super.onCancelled();
            // if activity dies while task runs
            hideCalculatingDialog();
            releaseSaveLock();
            setButtonsEnabled(true);
            analytics.logDecision(sessionId, "save_fail", "reason", "cancelled");

            endSession();
        }
    }

    /**
     * Lets saveResultRecord check for cancellation without depending on AsyncTask.
     */
    public interface CancelCheck {
        boolean isCancelled();
    }

    /**
     * Stop count down timer.
     */
    public final void cancelTimer() {
        // Null when no countdown was started.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Show a dialog asking the user if he really wants to quit this quiz.
     */
    public final void showAbortDialog(QuestionDeck quiz, Class target, int type, int level, int category, int source, int mode, int timeLimit) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);

        builder.setMessage(R.string.test_abort_dialog_message);

        // The message changes only when at least one answer exists.
        if (quiz.getAnsweredCount() > 0) {
            builder.setMessage(R.string.test_abort_and_save_message);
        }

        // The resume button does nothing itself; the dialog simply closes and the quiz goes on.
        builder.setNegativeButton(R.string.test_resume_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setPositiveButton(R.string.kanji_test_abort_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // cancel the timer
                cancelTimer();

                // go to next page depending on whether user answered any question
                if (quiz.getAnsweredCount() > 0 && mode == 1) {
                    saveFromAbort(quiz, type, level, category, source, mode, timeLimit);
                } else {
                    // return to home
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), target);
                    startActivity(intent);
                    finish();
                }
            }
        });

        // show the dialog
        builder.show();
    }

    public final void saveFromAbort(QuestionDeck quiz, int type, int level, int category, int source, int mode, int timeLimit) {

        // Mode 0 sends a time limit of 0; the dialog calls this only in mode 1, so its timeLimit
        // passes through unchanged.
        startSaveTask(
                quiz,
                type,
                level,
                category,
                source,
                (mode == 0) ? 0 : timeLimit
        );
    }

    public final void startSaveTask(QuestionDeck quiz, int type, int level, int category, int source, int timeLimit) {
        // The flag is set here and only a failed save clears it, so no second save task starts
        // while one runs or after one succeeds.
        if (saving) return;
        saving = true;

        // The lock comes before the task is built, so buttons are disabled before the progress
        // dialog appears.
        lockForSave();

        // timeLimit becomes the task's sizeLimit, its last saved parameter.
        saveTask = new SaveTask(quiz, type, level, category, source, timeLimit, this);
        // execute triggers onPreExecute on this thread, which stamps stopTime.
        saveTask.execute();
    }

    public final void showNoItemsDialog(Class target, boolean finishThisActivityOnBack, boolean cancelableDialog) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle(R.string.warning);
        builder.setMessage(R.string.alert_no_items_to_review);
        // The target screen is opened either way; this activity is finished only when the flag
        // asks for it.
        builder.setNeutralButton(R.string.back, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), target);
                startActivity(intent);
                if (finishThisActivityOnBack) {
                    finish();
                }

            }
        });
        // A non-cancelable dialog ignores back and outside touches, so the button is the only way
        // out.
        builder.setCancelable(cancelableDialog);

        // show the dialog
        builder.show();
    }

    public final int getProgressPercent() {
        // The grade comes from the timer bar's current progress against its maximum.
        return QuizBase.gradeFor(bindings.scoreboardTestTimer.getProgress(), bindings.scoreboardTestTimer.getMax());
    }

    /* Common quiz UI code */

    public final void applyDisplayOption(int option) {
        // These UI helpers pass the bindings, and where needed the application context, to
        // QuizUiHelper.
        QuizUiHelper.showScoreFeedback(bindings, option);
    }

    public final void applyLayoutOptions(int repetition, int hideKunyomi, int hideOnyomi) {
        QuizUiHelper.playScoreAnimation(bindings, repetition, hideKunyomi, hideOnyomi);
    }

    public final void recordAnswer(MultipleChoiceQuestion item, BaseQuickAdapter readings, BaseQuickAdapter meanings) {
        QuizUiHelper.highlightRightAnswer(bindings, getApplicationContext(), item, readings, meanings);
    }

    public final void recordAnswerSecondary(MultipleChoiceQuestion item, BaseQuickAdapter readings, BaseQuickAdapter meanings) {
        QuizUiHelper.highlightWrongAnswer(bindings, getApplicationContext(), item, readings, meanings);
    }

    public final void applyMarkState(QuestionDeck quiz, boolean is_read) {
        QuizUiHelper.updateProgress(bindings, getApplicationContext(), quiz, is_read);
    }


    public final void endSession() {
        // The flag is set even when sessionId is null, so the method acts at most once per
        // activity.
        if (sessionLogged) return;
        sessionLogged = true;

        if (sessionId != null) {
            analytics.endSession(sessionId);
        }
    }

}

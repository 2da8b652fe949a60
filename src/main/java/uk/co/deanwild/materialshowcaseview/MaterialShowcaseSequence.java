package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;

import java.util.LinkedList;
import java.util.Queue;


/**
 * Provides capability to chain multiple showcase views.
 * Supports one time via a sequence ID as well as a listener for position changes.
 */
public class MaterialShowcaseSequence implements IDetachedListener {

    public Activity mActivity;
    public OnSequenceItemShownListener mOnItemShownListener = null;
    public int mSequencePosition = 0;
    public Queue mShowcaseQueue;
    public PrefsManager mPrefsManager;
    public boolean mSingleUse = false;

    /**
     * Creates a sequence without an ID.
     *
     * @param activity - The activity responsible for this sequence.
     */
    public MaterialShowcaseSequence(final Activity activity) {
        this.mActivity = activity;
        this.mShowcaseQueue = new LinkedList<>();
    }

    /**
     * A primary constructor for use with ID assignment.
     *
     * @param activity - The activity responsible for this sequence.
     * @param id - A unique String ID to give the sequence.
     */
    public MaterialShowcaseSequence(final Activity activity, String id) {
        this(activity);
        singleUse(id);
    }

    /**
     * A call back when a target is detached from the sequence.
     *
     * @param showCaseView - The target view.
     * @param seen - Has the user seen this target
     * @param skipped - Has the user skipped the rest of the sequence.
     */
    @Override
    public void onShowcaseDetached(
            MaterialShowcaseView showCaseView,
            boolean seen,
            boolean skipped
    ) {
        // Unhook this sequence first, so the finished view cannot call back into it again and only
        // the next shown view stays wired to it.
        showCaseView.setDetachedListener(null);
        // A seen step reports its current position to the listener before the position is
        // advanced. The position only advances when an ID store exists.
        if (seen) {
            // For example, with mSequencePosition at 0 the listener receives 0 and the store then records 1.
            if (this.mOnItemShownListener != null) {
                this.mOnItemShownListener.onShow(showCaseView, this.mSequencePosition);
            }
            if (this.mPrefsManager != null) {
                this.mPrefsManager.setSequenceStatus(++this.mSequencePosition);
            }
            this.showNextItem();
        }
        // A skip reports and advances the position the same way, then drops the rest of the queue.
        // If both flags are true, the listener fires twice and the position advances by two.
        if (skipped) {
            if (this.mOnItemShownListener != null) {
                this.mOnItemShownListener.onShow(showCaseView, this.mSequencePosition);
            }
            if (this.mPrefsManager != null) {
                this.mPrefsManager.setSequenceStatus(++this.mSequencePosition);
            }
            this.skipTutorial();
        }
    }

    /**
     * Adds a showcase view to the queue.
     *
     * @param showcaseView - A show case view to add to the queue.
     * @return This sequence.
     */
    public MaterialShowcaseSequence addSequenceItem(MaterialShowcaseView showcaseView) {
        this.mShowcaseQueue.add(showcaseView);
        return this;
    }

    /**
     * Complete status.
     *
     * @return Has the sequence been seen.
     */
    public boolean hasFired() {
        // Only valid after an ID has been set through singleUse(String), because the store is created
        // there.
        return this.mPrefsManager.getSequenceStatus() == PrefsManager.SEQUENCE_FINISHED;
    }

    /**
     * Assigns a listener to be called upon a position change.
     *
     * @param listener A new listener
     */
    public void setOnItemShownListener(OnSequenceItemShownListener listener) {
        this.mOnItemShownListener = listener;
    }

    /**
     * Shows the next item in the queue.
     */
    public final void showNextItem() {
        // Nothing more is shown once the activity is finishing. The store is marked finished only
        // for sequences that have an ID.
        if (this.mShowcaseQueue.size() > 0 && !this.mActivity.isFinishing()) {
            // Items leave the queue as they are shown, so the queue holds only the steps that have
            // not been shown yet.
            MaterialShowcaseView view = (MaterialShowcaseView) this.mShowcaseQueue.remove();
            view.setDetachedListener(this);
            view.show(this.mActivity);
        } else {
            if (this.mSingleUse) {
                this.mPrefsManager.setSequenceStatus(PrefsManager.SEQUENCE_FINISHED);
            }
        }
    }

    /**
     * Sets an ID for this sequence to be used on a single use basis.
     *
     * @param sequenceId A String representing a new ID.
     * @return A reference to the this object.
     */
    public MaterialShowcaseSequence singleUse(String sequenceId) {
        // The flag and the store are set together, so every check of mSingleUse can use the store.
        this.mSingleUse = true;
        this.mPrefsManager = new PrefsManager(this.mActivity, sequenceId);
        return this;
    }

    /**
     * Clears the queue and finishes the sequence.
     */
    public final void skipTutorial() {
        // The queue is emptied before the check below, so the skipped sequence ends through the
        // finish branch.
        this.mShowcaseQueue.clear();
        if (this.mShowcaseQueue.size() > 0 && !this.mActivity.isFinishing()) {
            MaterialShowcaseView view = (MaterialShowcaseView) this.mShowcaseQueue.remove();
            view.setDetachedListener(this);
            view.show(this.mActivity);
        } else {
            if (this.mSingleUse) {
                this.mPrefsManager.setSequenceStatus(PrefsManager.SEQUENCE_FINISHED);
            }
        }
    }

    /**
     * Resumes operations in this class.
     *
     * State  | Behavior
     * single | Do nothing if completed, clear queued element based upon stored position, and begin
     *        | rendering.
     * normal | Begin rendering.
     */
    public void start() {
        if (this.mSingleUse) {
            // A completed single-use sequence never shows again.
            if (this.hasFired()) {
                return;
            }

            // The stored value is the number of steps already seen. That many items are dropped
            // from the front of the queue. For example, a stored 2 with four queued views shows
            // the third view and reports position 2. poll returns null on an empty queue, so a
            // stored value larger than the queue just empties it.
            int position = this.mPrefsManager.getSequenceStatus();
            this.mSequencePosition = position;
            if (position > 0) {
                for (int i = 0; i < position; i++) {
                    this.mShowcaseQueue.poll();
                }
            }
        }
        if (this.mShowcaseQueue.size() > 0) {
            this.showNextItem();
        }
    }

    /**
     * A listener to be notified of changes in position.
     */
    public interface OnSequenceItemShownListener {

        /**
         * A callback to be notified that an element at a position is shown.
         *
         * @param itemView The view that is shown.
         * @param position The position of the view in the collection.
         */
        void onShow(MaterialShowcaseView itemView, int position);
    }
}

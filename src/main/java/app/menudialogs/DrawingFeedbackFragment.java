/*
 * Shows a dialog that compares a reference character with the user's drawing and lists feedback
 * for each stroke, based on a ScoreResult passed in the arguments bundle. onCreateView reads the
 * arguments and sizes the two comparison views for square or rectangle mode. It then wires the
 * list adapter, and startFeedbackTask draws both stroke sets and starts a background task that
 * builds one item per non-null character score. When that task finishes, it prepends a general
 * item if any overall check failed and hands the list to the adapter. currentTask is shared by the
 * fragment and the task: only the task still stored there may publish results, and onPause and
 * onDestroyView cancel it.
 */
package app.menudialogs;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.common.ItemAdapter;
import decoration.DividerDecoration;
import app.display.DialogWindowUtils;
import app.handwriting.CandidateScore;
import app.handwriting.ScoreResult;
import app.kana.base.KanaBaseAdapter;
import app.stroke.StrokeConstants;
import ui.drawingfeedback.DrawingFeedbackGeneralItem;
import ui.drawingfeedback.DrawingFeedbackStrokeItem;

import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.views.KanjiVGView;

import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class DrawingFeedbackFragment extends DialogFragment {

    /**
     * Stays null when the arguments lack the result key, and onPause clears it.
     */
    private ScoreResult kanjiResult;
    /**
     * Holds the drawn paths as they are displayed; in rectangle mode these are rescaled copies,
     * not the result's own paths.
     */
    private ArrayList userStrokes;

    private KanaBaseAdapter feedbackAdapter;
    /**
     * Replaced as a whole by onPostExecute rather than appended to.
     */
    private List feedbackItems = new ArrayList();

    private RecyclerView strokesRecyclerView;
    private LinearLayoutCompat comparisonArea;
    private KanjiVGView kanjiView;
    private KanjiVGView drawnKanjiView;
    private SmoothScrollLinearLayoutManager layoutManager;

    /**
     * At most one task is tracked; the task compares itself with this field to decide whether its
     * results are stale.
     */
    private StrokeFeedbackTask currentTask;

    /** 0 = square (default), 1 = rectangle */
    private int rectangleMode = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        // The title feature is requested here, before the layout is inflated and attached to the
        // dialog window.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        // Without this key kanjiResult stays null, so no task starts and both comparison views
        // stay empty.
        if (getArguments() != null && getArguments().containsKey("args_kanjidrawingresult_object")) {
            kanjiResult = (ScoreResult) getArguments().getSerializable("args_kanjidrawingresult_object");
        }

        // rectangleMode must be set before bindViews, which picks the view sizes and square
        // forcing from it.
        if (getArguments() != null && getArguments().containsKey("args_force_rectangle_drawing_space")) {
            boolean isRectangleDrawingSpaceForced = getArguments().getBoolean("args_force_rectangle_drawing_space");
            rectangleMode = isRectangleDrawingSpaceForced ? 1 : 0;
        }

        View rootView = inflater.inflate(R.layout.fragment_main_drawing_feedback, container, false);
        bindViews(rootView);

        setupStrokeList();
        if (kanjiResult != null) startFeedbackTask();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        cancelTask();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The dialog does not outlive a pause: the task is cancelled, the result dropped and the
        // dialog closed, and the state-loss variant avoids an exception if state was already
        // saved.
        cancelTask();
        kanjiResult = null;
        dismissAllowingStateLoss();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() != null) {
            // Small screens get a full-screen dialog, and large screens get one half the screen
            // width.
            if (!getActivity().getResources().getBoolean(R.bool.screen_is_large)) {
                DialogWindowUtils.applyDialogStyle(
                        this,
                        DialogWindowUtils.DialogStyle.defaultFullScreen()
                );
            } else {
                DialogWindowUtils.applyDialogStyle(
                        this,
                        DialogWindowUtils.DialogStyle.fromWidthRatio(0.50f)
                );
            }
        }
    }

    private void startFeedbackTask() {
        if (kanjiResult == null) {
            return;
        }

        ArrayList referenceStrokes = kanjiResult.getReferencePaths();
        userStrokes = kanjiResult.getInputPaths();

        // In rectangle mode the drawn strokes are enlarged to the reference bounds before they are
        // shown and before the task copies them, so the per-stroke items see the fitted paths.
        if (rectangleMode == 1) {
            userStrokes = fitToReference(userStrokes, referenceStrokes);
        }

        kanjiView.setStrokes(referenceStrokes, true);
        drawnKanjiView.setStrokes(userStrokes, false);

        // A previous task is cancelled before it is replaced; even if it still finishes, its
        // onPostExecute returns early because it is no longer currentTask.
        if (currentTask != null) {
            currentTask.cancel(true);
        }

        currentTask = new StrokeFeedbackTask(kanjiResult, referenceStrokes, userStrokes, rectangleMode == 1);
        currentTask.execute();
    }

    private void cancelTask() {
        if (currentTask != null) {
            currentTask.cancel(true);
            currentTask = null;
        }
    }

    /**
     * Returns a new list of copied paths, so the input paths are never changed; a null matrix
     * yields plain copies.
     */
    private static ArrayList transformPaths(ArrayList paths, Matrix matrix) {
        ArrayList out = new ArrayList(paths.size());
        for (Path p : (ArrayList<Path>) paths) {
            Path np = new Path(p);
            if (matrix != null) {
                np.transform(matrix);
            }
            out.add(np);
        }
        return out;
    }

    /**
     * The stroke items are built on a worker thread, and onPostExecute and onCancelled run on the
     * main thread where the adapter is touched.
     */
    private class StrokeFeedbackTask extends AsyncTask<Void, Void, List> {
        private final ScoreResult kanjiResult;
        private final ArrayList referenceStrokes;
        private final ArrayList userStrokes;
        private final boolean rectangleMode;

        StrokeFeedbackTask(
                ScoreResult kanjiResult,
                ArrayList referenceStrokes,
                ArrayList userStrokes,
                boolean rectangleMode
        ) {
            this.kanjiResult = kanjiResult;
            // Only the lists are copied; the Path objects inside are still shared with the
            // fragment.
            this.referenceStrokes = new ArrayList(referenceStrokes);
            this.userStrokes = new ArrayList(userStrokes);
            this.rectangleMode = rectangleMode;
        }

        @Override
        protected List doInBackground(Void... params) {
            List items = new ArrayList();

            ArrayList strokeScores = kanjiResult.getCharacterScores();

            // The score index becomes the item's stroke index and its id suffix, and null scores
            // are skipped, so indices can have gaps: with score 1 null, the items are stroke_0 and
            // stroke_2.
            for (int s = 0; s < strokeScores.size(); s++) {
                // The partial list returned on cancellation is not shown, because a cancelled
                // AsyncTask calls onCancelled instead of onPostExecute.
                if (isCancelled()) return items;

                CandidateScore sr = (CandidateScore) strokeScores.get(s);
                if (sr == null) continue;

                DrawingFeedbackStrokeItem item = new DrawingFeedbackStrokeItem(
                        "stroke_" + s,
                        sr,
                        s,
                        referenceStrokes,
                        userStrokes,
                        rectangleMode
                );

                items.add(item);
            }

            return items;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // The field is cleared only if it still points here, so cancelling an old task cannot
            // clear a newer one.
            if (currentTask == this) {
                currentTask = null;
            }
            Log.d("TASK STROKES", "CANCELLED");
        }

        @Override
        protected void onPostExecute(List items) {
            if (currentTask != this) return;

            try {
                // The task can finish after the fragment is detached; isAdded() is then false and
                // nothing is published.
                if (isCancelled() || !isAdded() || feedbackAdapter == null) {
                    return;
                }

                DrawingFeedbackGeneralItem generalItem = new DrawingFeedbackGeneralItem("kanji_feedback_general");

                int user = userStrokes.size();
                int ref = referenceStrokes.size();
                // The count line is set only on a mismatch: with 5 reference strokes and 4 drawn,
                // it is set with (true, 5, 4).
                if (user != ref) {
                    generalItem.setStrokeCountInfo(true, ref, user);
                }

                double bboxScore = kanjiResult.getBoundingBoxScore();
                if (bboxScore < StrokeConstants.toleranceMaxDefault) {
                    generalItem.setRectangleError(true);
                }

                double areaScore = kanjiResult.getAreaScore();
                // A size error needs at least as many drawn strokes as reference strokes, so 3
                // drawn of 5 with a low area score is not flagged.
                if (areaScore < StrokeConstants.shapeGateValueDefault && ref <= user) {
                    generalItem.setSizeError(true);
                }

                // The off-center flag follows isReady() on the result directly.
                if (kanjiResult.isReady()) {
                    generalItem.setOffcenterError(true);
                }

                // A null list becomes an empty one, so the general item can still be inserted.
                feedbackItems = (items != null) ? items : new ArrayList();

                if (generalItem.hasAnyError()) {
                    // The general item goes at position 0 above the stroke items, and only when at
                    // least one of its flags is set.
                    feedbackItems.add(0, generalItem);
                }

                feedbackAdapter.updateDataSet(feedbackItems);
            } finally {
                // Runs even on the early returns, so a finished task never stays stored as
                // current.
                currentTask = null;
            }
        }
    }

    private void bindViews(View rootView) {
        comparisonArea = rootView.findViewById(R.id.full_characters_comparison_area);

        kanjiView = rootView.findViewById(R.id.full_characters_comparison_kanji);
        kanjiView.setStrokeSizeOffset(0.8f);
        kanjiView.setActivateRectangleBounds(true);
        // Both views share the stroke size and rectangle bounds settings, but only the drawn view
        // shows off-center arrows.
        kanjiView.setActivateOffCenterArrows(false);

        drawnKanjiView = rootView.findViewById(R.id.full_characters_comparison_drawn);
        drawnKanjiView.setStrokeSizeOffset(0.8f);
        drawnKanjiView.setActivateRectangleBounds(true);
        drawnKanjiView.setActivateOffCenterArrows(true);

        strokesRecyclerView = rootView.findViewById(R.id.strokes_recyclerview);

        // density converts dp to pixels: at density 2.0, 120 dp becomes 240 px.
        final float dp = getResources().getDisplayMetrics().density;

        if (rectangleMode == 1) {
            kanjiView.setForceSquareView(false);
            drawnKanjiView.setForceSquareView(false);

            // One LayoutParams object is applied to both views, so the two always get the same
            // size: 120 dp without square forcing in rectangle mode, otherwise 160 dp forced
            // square.
            ViewGroup.LayoutParams lp = kanjiView.getLayoutParams();
            lp.width  = (int) (120 * dp);
            lp.height = (int) (120 * dp);
            kanjiView.setLayoutParams(lp);
            drawnKanjiView.setLayoutParams(lp);
        } else {
            kanjiView.setForceSquareView(true);
            drawnKanjiView.setForceSquareView(true);

            ViewGroup.LayoutParams lp = kanjiView.getLayoutParams();
            lp.width  = (int) (160 * dp);
            lp.height = (int) (160 * dp);
            kanjiView.setLayoutParams(lp);
            drawnKanjiView.setLayoutParams(lp);
        }
    }

    private void setupStrokeList() {
        // The adapter starts without items and is filled only when the feedback task completes.
        feedbackAdapter = new KanaBaseAdapter(null, getActivity());

        layoutManager = new SmoothScrollLinearLayoutManager(getActivity());
        strokesRecyclerView.setLayoutManager(layoutManager);
        strokesRecyclerView.addItemDecoration(new DividerDecoration(getActivity()));
        strokesRecyclerView.setAdapter(feedbackAdapter);

        // Item clicks are consumed by returning true, and nothing else happens.
        feedbackAdapter.addListener(new ItemAdapter.OnItemClickListener() {
            @Override
            public boolean onItemClick(View view, int position) {
                return true;
            }
        });
    }

    /**
     * Unions the exact bounds of all non-null paths; a null or empty list, or one with only null
     * paths, gives an empty RectF.
     */
    private static RectF unionBounds(ArrayList paths) {
        RectF u = new RectF();
        if (paths == null || paths.isEmpty()) return u;
        // The first non-null path's bounds seed the union, and later bounds are added to it.
        boolean first = true;
        RectF b = new RectF();
        for (Path p : (ArrayList<Path>) paths) {
            if (p == null) continue;
            p.computeBounds(b, true);
            if (first) {
                u.set(b);
                first = false;
            } else {
                u.union(b);
            }
        }
        return u;
    }

    /** Scales the drawn paths up around their center so they fill the reference bounds; never shrinks them. */
    private static ArrayList fitToReference(ArrayList paths, ArrayList reference) {
        if (paths == null || paths.isEmpty() || reference == null || reference.isEmpty()) {
            return paths;
        }

        RectF user = unionBounds(paths);
        RectF ref = unionBounds(reference);
        // A zero-size extent, such as a single vertical line with zero width, returns the paths
        // unchanged and avoids dividing by zero.
        if (user.width() <= 0 || user.height() <= 0 || ref.width() <= 0 || ref.height() <= 0) {
            return paths;
        }

        // The smaller ratio is used so the scaling stays uniform: with reference 200x200 and
        // drawing 100x50, scaleX is 2 and scaleY is 4, so the scale is 2 and the drawing becomes
        // 200x100.
        float scaleX = ref.width()  / user.width();
        float scaleY = ref.height() / user.height();
        float scale  = Math.min(scaleX, scaleY);
        // A drawing already as large as the reference in either direction is returned as the same
        // list object, not copied.
        if (scale <= 1.0f) return paths;

        float uCx = user.centerX();
        float uCy = user.centerY();
        float rCx = ref.centerX();
        float rCy = ref.centerY();

        // Scaling about the drawing's center keeps that center fixed, and the translation then
        // moves it onto the reference center: a center at (50,50) with the reference at (100,100)
        // is shifted by (50,50).
        Matrix m = new Matrix();
        m.postScale(scale, scale, uCx, uCy);
        m.postTranslate(rCx - uCx, rCy - uCy);

        return transformPaths(paths, m);
    }
}

/*
 * Shrinks a quiz question area to fit small portrait screens. applyCompactLayout first checks the
 * screen with isCompactScreen and does nothing otherwise; on a compact screen it reads the compact
 * dimension resources, sets the root's minimum height and padding, then passes each sized child to
 * capViewSize. Children that are not in the given hierarchy are skipped, so one call works for
 * every question layout variant.
 */
package app.learning.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;

import com.dorrevio.android.jasensei.R;

public abstract class CompactQuizLayout {

    public static void applyCompactLayout(View rootView) {
        if(rootView == null) {
            return;
        }
        Context context = rootView.getContext();
        // Bails out before any resource lookup, so on larger or landscape screens the layout keeps
        // its XML sizes.
        if(!isCompactScreen(context)) {
            return;
        }

        // getDimensionPixelSize converts the dp resources to whole pixels for the current density,
        // matching the pixel units used by setMinimumHeight, padding and layout params.
        int minHeight = context.getResources().getDimensionPixelSize(R.dimen.quiz_question_area_min_height_compact);
        int horizontalPadding = context.getResources().getDimensionPixelSize(R.dimen.quiz_question_area_padding_horizontal_compact);
        int verticalPadding = context.getResources().getDimensionPixelSize(R.dimen.quiz_question_area_padding_vertical_compact);
        int audioButtonSize = context.getResources().getDimensionPixelSize(R.dimen.quiz_question_audio_size_compact);
        int drawingSize = context.getResources().getDimensionPixelSize(R.dimen.quiz_question_drawing_size_compact);

        rootView.setMinimumHeight(minHeight);
        // Relative padding puts start and end on the correct sides in right-to-left layouts; both
        // sides get the same value here.
        applyPadding(rootView, horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        capViewSize(rootView, R.id.question_audio, audioButtonSize);
        capViewSize(rootView, R.id.image_numbers_test_question_audio, audioButtonSize);
        capViewSize(rootView, R.id.question_kana_drawing, drawingSize);
        capViewSize(rootView, R.id.question_kanji_drawing, drawingSize);
        capViewSize(rootView, R.id.question_radical_drawing, drawingSize);
    }

    public static void applyPadding(View rootView, int start, int top, int end, int bottom) {
        rootView.setPaddingRelative(start, top, end, bottom);
    }

    public static boolean isCompactScreen(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        // Compact means portrait with height from 1 to 649 dp and width from 1 to 400 dp; a zero
        // dimension fails the test. A 360x640 dp portrait screen qualifies, while 411x780 does
        // not.
        return configuration.orientation == Configuration.ORIENTATION_PORTRAIT
                && configuration.screenHeightDp > 0
                && configuration.screenHeightDp < 650
                && configuration.screenWidthDp > 0
                && configuration.screenWidthDp <= 400;
    }

    /**
     * Only shrinks: a width or height above maxSize is lowered to it, and anything smaller is
     * kept. MATCH_PARENT and WRAP_CONTENT are negative constants, so they never exceed maxSize and
     * are left as they are.
     */
    public static void capViewSize(View rootView, int viewId, int maxSize) {
        View view = rootView.findViewById(viewId);
        if(view == null) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if(params == null) {
            return;
        }

        boolean changed = false;
        if(params.width > maxSize) {
            params.width = maxSize;
            changed = true;
        }
        if(params.height > maxSize) {
            params.height = maxSize;
            changed = true;
        }
        // Layout params are written back only when a dimension changed, so unchanged views don't
        // trigger a new layout pass.
        if(changed) {
            view.setLayoutParams(params);
        }
    }
}

/*
 * Looks up every view of the quiz result layout once in the constructor and keeps them in public
 * final fields, so callers reuse the references instead of repeating findViewById. Any id missing
 * from the inflated view leaves its field null.
 */
package app.learning.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.dorrevio.android.jasensei.R;

/**
 * References to the views of the quiz result layout
 */

public class ResultViewHolder {

    public final ConstraintLayout bottomBarArea;
    public final MaterialButton closeButton, retakeButton;
    public final TextView durationValue, emptyView, pointsPendingText, pointsText,
            scoreboardPercentage, scoreboardRightText, scoreboardWrongText;
    /**
     * Typed as a plain View, so callers can only use generic View methods on it without a cast.
     */
    public final View pointsCard;
    public final RecyclerView recyclerView;
    public final LinearLayout scoreboardArea, topBarArea;
    public final MaterialCardView scoreboardCard;
    public final ImageView scoreboardRightIcon, scoreboardWrongIcon;

    /**
     * The given view must be the inflated result layout, or an ancestor of it, because each lookup
     * searches that view's subtree.
     */
    public ResultViewHolder(View view) {
        bottomBarArea = view.findViewById(R.id.result_bottombar_area);
        closeButton = view.findViewById(R.id.result_bottombar_button_close);
        retakeButton = view.findViewById(R.id.result_bottombar_button_retake);
        durationValue = view.findViewById(R.id.result_duration_value);
        emptyView = view.findViewById(R.id.result_empty_view);
        pointsCard = view.findViewById(R.id.result_points_card);
        pointsPendingText = view.findViewById(R.id.result_points_pending_text);
        pointsText = view.findViewById(R.id.result_points_text);
        recyclerView = view.findViewById(R.id.result_recyclerview);
        scoreboardArea = view.findViewById(R.id.result_scoreboard_area);
        scoreboardCard = view.findViewById(R.id.result_scoreboard_card);
        scoreboardPercentage = view.findViewById(R.id.result_scoreboard_percentage_text);
        scoreboardRightIcon = view.findViewById(R.id.result_scoreboard_right_icon);
        scoreboardRightText = view.findViewById(R.id.result_scoreboard_right_text);
        scoreboardWrongIcon = view.findViewById(R.id.result_scoreboard_wrong_icon);
        scoreboardWrongText = view.findViewById(R.id.result_scoreboard_wrong_text);
        topBarArea = view.findViewById(R.id.result_topbar_area);
    }
}

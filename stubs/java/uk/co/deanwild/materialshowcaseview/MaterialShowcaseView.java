// Stand-in for materialshowcaseview (uk.co.deanwild:materialshowcaseview), which no registry here serves.
// A small replacement: it lays a dimmed layer over the activity with the step's text and a dismiss
// button, and tells the app's listener and the sequence when it is shown and dismissed.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MaterialShowcaseView extends FrameLayout {

    /**
     * The target, shape padding, rectangle shape and the two target-touch flags are stored but
     * never read here. This stub dims the whole window and draws no shape around the target,
     * unlike the library, which cuts a circle or rectangle out over the target view.
     */
    private View target;
    private CharSequence contentText;
    private CharSequence dismissText;
    private boolean dismissOnTouch;
    private boolean dismissOnTargetTouch = true;
    private boolean targetTouchable;
    private int shapePadding = 10;
    private boolean rectangleShape;
    private IShowcaseListener listener;
    private IDetachedListener detachedListener;
    private boolean shown;

    public MaterialShowcaseView(Activity activity) {
        super(activity);
        setBackgroundColor(Color.parseColor("#dd335075"));
        setClickable(true);
    }

    public void setDetachedListener(IDetachedListener detachedListener) {
        this.detachedListener = detachedListener;
    }

    public boolean show(Activity activity) {
        if (shown) {
            return false;
        }
        shown = true;
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        TextView text = new TextView(getContext());
        text.setText(contentText);
        text.setTextColor(Color.WHITE);
        content.addView(text);
        Button dismiss = new Button(getContext());
        dismiss.setText(dismissText);
        dismiss.setOnClickListener(v -> hide());
        content.addView(dismiss);
        addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        if (dismissOnTouch) {
            setOnClickListener(v -> hide());
        }
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (listener != null) {
            listener.onShowcaseDisplayed(this);
        }
        return true;
    }

    public void hide() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (listener != null) {
            listener.onShowcaseDismissed(this);
        }
        if (detachedListener != null) {
            detachedListener.onShowcaseDetached(this, true, false);
        }
    }

    public static class Builder {
        private final Activity activity;
        private final MaterialShowcaseView showcaseView;

        public Builder(Activity activity) {
            this.activity = activity;
            this.showcaseView = new MaterialShowcaseView(activity);
        }

        public Builder setTarget(View target) {
            showcaseView.target = target;
            return this;
        }

        public Builder setDismissText(int resId) {
            showcaseView.dismissText = activity.getString(resId);
            return this;
        }

        public Builder setContentText(int resId) {
            showcaseView.contentText = activity.getString(resId);
            return this;
        }

        public Builder setDismissOnTouch(boolean dismissOnTouch) {
            showcaseView.dismissOnTouch = dismissOnTouch;
            return this;
        }

        public Builder setDismissOnTargetTouch(boolean dismissOnTargetTouch) {
            showcaseView.dismissOnTargetTouch = dismissOnTargetTouch;
            return this;
        }

        public Builder setTargetTouchable(boolean targetTouchable) {
            showcaseView.targetTouchable = targetTouchable;
            return this;
        }

        public Builder setShapePadding(int padding) {
            showcaseView.shapePadding = padding;
            return this;
        }

        public Builder withRectangleShape() {
            showcaseView.rectangleShape = true;
            return this;
        }

        public Builder setListener(IShowcaseListener listener) {
            showcaseView.listener = listener;
            return this;
        }

        public MaterialShowcaseView build() {
            return showcaseView;
        }
    }
}

/*
 * Shows a promotional dialog with two choices: continue opens the purchase activity, and not now
 * just closes the dialog. onCreateDialog removes the title and makes the window background
 * transparent so only the inflated layout is visible. onCreateView binds the buttons and their
 * handlers, and onStart sets the width from the screen size class.
 */
package app.menudialogs;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.display.DialogWindowUtils;

import com.google.android.material.button.MaterialButton;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.main.activities.BuyGooglePlay2025;

public class PremiumDealDialog extends DialogFragment {

    /**
     * Kept after inflation; the buttons are looked up from it once in bindViews.
     */
    private View rootView;

    private MaterialButton continueButton;
    private View notNowButton;

    private void bindViews(View view) {
        continueButton = view.findViewById(R.id.deal_continue_button);
        notNowButton = view.findViewById(R.id.deal_not_now_button);
    }

    private void bindClickListeners() {
        // Each button is wired only if the layout contains it, so a layout without one of them
        // still works.
        if (notNowButton != null) notNowButton.setOnClickListener(this::onNotNowClicked);
        if (continueButton != null) continueButton.setOnClickListener(this::onContinueClicked);
    }

    private void onNotNowClicked(View view) {
        dismissAllowingStateLoss();
    }

    private void onContinueClicked(View view) {
        // The purchase screen opens only when getActivity() is non-null, but the dialog closes either way.
        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), BuyGooglePlay2025.class);
            // NEW_TASK makes the activity start in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        dismissAllowingStateLoss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A cancelable dialog can be closed with Back without using either button.
        setCancelable(true);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature has to be requested before the dialog's content is set, which happens
        // after this method returns.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            // A transparent window background lets any rounded or inset shape in the layout show
            // without a rectangular frame behind it.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_main_deal_premium, container, false);
        bindViews(rootView);
        bindClickListeners();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Small screens get 93% of the width and large screens 40%.
        if (getActivity() != null) {
            if (!getActivity().getResources().getBoolean(R.bool.screen_is_large)) {
                DialogWindowUtils.applyDialogStyle(
                        this,
                        DialogWindowUtils.DialogStyle.fromWidthRatio(0.93f)
                );
            } else {
                DialogWindowUtils.applyDialogStyle(
                        this,
                        DialogWindowUtils.DialogStyle.fromWidthRatio(0.4f)
                );
            }
        }
    }
}

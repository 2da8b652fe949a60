/*
 * Opens a bottom-sheet dialog fully expanded and sized to its content, with no collapsed stop. The
 * setup runs from the dialog's show listener and again on each onStart. It forces the sheet's
 * height to wrap its content, then posts the expansion so that it runs after layout.
 */
package app.srs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.dorrevio.android.jasensei.R;

public abstract class ExpandedBottomSheetDialogFragment extends BottomSheetDialogFragment {

    /**
     * Fitting to contents and skipping the collapsed state mean that a downward swipe hides the
     * sheet instead of stopping halfway.
     */
    public static void expandSheet(FrameLayout bottomSheet) {
        BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
        behavior.setFitToContents(true);
        behavior.setSkipCollapsed(true);
        // 3: expanded state
        behavior.setState(3);
    }

    /**
     * Configures the bottom sheet to wrap its content and always open fully expanded.
     */
    public final void setupBottomSheet(BottomSheetDialog dialog) {
        FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);

        // Without the sheet view there is nothing to size or expand.
        if (bottomSheet == null) return;

        // Make the sheet wrap its content
        ViewGroup.LayoutParams params = bottomSheet.getLayoutParams();

        if (params != null) {
            // The layout params are reassigned only when the height actually changes.
            if (params.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                bottomSheet.setLayoutParams(params);
            }
        }

        // Expand fully once layout is ready
        bottomSheet.post(() -> {
            expandSheet(bottomSheet);
        });
    }

    public final void onSheetShown(BottomSheetDialog dialog, DialogInterface dialogInterface) {
        // resize content if needed
        setupBottomSheet(dialog);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

        // The listener fires each time the dialog is shown.
        dialog.setOnShowListener(dialogInterface -> {
            onSheetShown(dialog, dialogInterface);
        });

        return dialog;
    }

    // Also apply the setup each time the fragment starts
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog instanceof BottomSheetDialog) {
            setupBottomSheet((BottomSheetDialog) dialog);
        }

    }
}

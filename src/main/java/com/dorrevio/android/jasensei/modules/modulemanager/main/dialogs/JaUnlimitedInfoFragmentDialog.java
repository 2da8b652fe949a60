package com.dorrevio.android.jasensei.modules.modulemanager.main.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.dorrevio.android.jasensei.R;

/**
 * Tells what Samurai Unlimited is, opened from the "more info" button of the lists' locked-content
 * alerts. The membership comes with the user's account (see JaSenseiApplication.isSamuraiUnlimited).
 */
public class JaUnlimitedInfoFragmentDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireActivity());
        builder.setTitle(R.string.samurai_unlimited_content);
        builder.setMessage(R.string.samurai_unlimited_info);
        builder.setNeutralButton(R.string.button_close, null);
        return builder.create();
    }
}

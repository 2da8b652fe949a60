package app.community3;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.button.MaterialButton;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.community.register.activities.Register;
import com.dorrevio.android.jasensei.modules.community.register.activities.RegisterGoogle;

import app.srs.ExpandedBottomSheetDialogFragment;

/**
 * simple bottom sheet to choose registration method
 */
public class ChooseRegistrationFragment extends ExpandedBottomSheetDialogFragment {

    /**
     * Takes no arguments, so there is nothing to restore when the fragment is recreated.
     */
    public static ChooseRegistrationFragment newInstance() {
        return new ChooseRegistrationFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_community_choose_registration, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // bind surfaces
        MaterialButton btnGoogle = view.findViewById(R.id.choose_registration_google);
        MaterialButton btnForm = view.findViewById(R.id.choose_registration_form);

        // on touch
        btnGoogle.setOnClickListener(v -> onGoogleClicked(v));
        // Each button closes the sheet only after its activity start has been requested.
        btnForm.setOnClickListener(v -> onFormClicked(v));

    }

    /**
     * touched "create account with google" button
     */
    private void onGoogleClicked(View view) {
        openGoogleRegister();
    }

    /**
     * touched "create account with form" button
     */
    private void onFormClicked(View view) {
        // open classic account creation form
        openRegisterForm();
    }

    /**
     * open classic registration form activity
     */
    public final void openRegisterForm() {

        // Nothing is launched or dismissed while this is null, so the sheet stays open. setClass
        // uses the application context only to name the package of the target component.
        Context context = getActivity();
        if (context == null) {
            return;
        }

        // set intent
        Intent in = new Intent();

        // set flags
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // set target activity
        in.setClass(context.getApplicationContext(), Register.class);

        // start activity
        startActivity(in);

        // close bottom sheet after launching the classic registration flow
        dismiss();
    }

    /**
     * open google registration activity
     */
    public final void openGoogleRegister() {

        // Same guard as in openRegisterForm: nothing is launched or dismissed while this is null.
        Context context = getActivity();
        if (context == null) {
            return;
        }

        // set intent
        Intent in = new Intent();

        // set flags
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // set target activity
        in.setClass(context.getApplicationContext(), RegisterGoogle.class);

        // start activity
        startActivity(in);

        // close bottom sheet after launching the google registration flow
        dismiss();
    }
}

package app.community3;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.dorrevio.android.jasensei.R;

import java.util.List;
import java.util.Locale;

import app.display.DialogWindowUtils;
import app.export.RemoteManager;
import app.validation.CodeValidator;
import app.validation.CountryList;
import app.validation.CountryResolver;
import app.validation.PhraseValidator;

/**
 * dialog fragment allowing users to choose a public username, a secret phrase and a country
 *
 * responsibilities included
 * - validate entered values
 * - check username availability on the remote service
 * - ensure the selected country matches the supported catalogue
 */
public class SetCredentialsFragment extends DialogFragment {

    /** fragment argument key storing the registration ticket id */
    private static final String ARG_TICKET = "arg_ticket";

    /** listener notified after confirmation to pursue remote account creation */
    public interface CredentialsListener {
        /**
         * called when user confirms credentials and wants to pursue registration
         * @param ticket registration ticket
         * @param username chosen public username
         * @param secret secret phrase entrusted by the user
         * @param countryCode selected country code
         */
        void onCredentialsConfirmed(@NonNull String ticket, @NonNull String username, @NonNull String secret, @NonNull String countryCode);
        /** called when user cancels the registration flow */
        void onCredentialsCancelled();
    }

    /** ticket identifier for current registration session */
    public String ticket;

    /** input field surface for username */
    public TextInputLayout usernameLayout;
    /** input field surface for secret phrase */
    public TextInputLayout passwordLayout;
    /** input field surface for secret phrase confirmation */
    public TextInputLayout passwordConfirmLayout;
    /** input field surface for selected country */
    public TextInputLayout countryLayout;

    /** username edit field */
    public TextInputEditText usernameInput;
    /** secret phrase edit field */
    public TextInputEditText passwordInput;
    /** secret phrase confirmation edit field */
    public TextInputEditText passwordConfirmInput;
    /** auto complete field used to select the country */
    public MaterialAutoCompleteTextView countryInput;

    /** cancel action button */
    public MaterialButton cancelButton;
    /** create account action button */
    public MaterialButton createButton;

    /** listener reference notifying completion results */
    public CredentialsListener listener;
    /** helper text configured on username layout in XML */
    public CharSequence usernameHelperText;
    /** flag preventing concurrent remote checks */
    public boolean checking = false;
    /** cached country list to simplify lookups */
    public List<CountryList.Country> countries;
    /** selected country code */
    public String countryCode;
    /** current user locale */
    public Locale locale;

    /**
     * factory helper for fragment creation
     * @param ticket registration ticket identifier
     * @return configured instance of set credentials fragment
     */
    public static SetCredentialsFragment newInstance(@NonNull String ticket) {
        // The ticket goes into the arguments bundle so that it is restored when the fragment is
        // recreated.
        SetCredentialsFragment fragment = new SetCredentialsFragment();

        // pass ticket id as argument
        Bundle args = new Bundle();
        args.putString(ARG_TICKET, ticket);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // The host activity wins over a parent fragment, which wins over a target fragment. If
        // none of them implements the listener, the field stays null and confirm or cancel only
        // dismiss the dialog.
        if (context instanceof CredentialsListener) {
            listener = (CredentialsListener) context;
        } else if (getParentFragment() instanceof CredentialsListener) {
            listener = (CredentialsListener) getParentFragment();
        } else if (getTargetFragment() instanceof CredentialsListener) {
            listener = (CredentialsListener) getTargetFragment();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside touches cannot close the dialog. It ends only through
        // cancelRegistration or a confirmed username check, and both of those reach the listener.
        setCancelable(false);

        if (getArguments() != null) {
            // A missing ticket becomes "", which submitCredentials treats as a reason to cancel.
            ticket = getArguments().getString(ARG_TICKET, "");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getDialog() != null && getDialog().getWindow() != null) {
            // requestFeature must run before the window gets its content, which the dialog
            // receives after this view is returned.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return inflater.inflate(R.layout.fragment_community_google_setcredentials_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // bind surfaces
        usernameLayout = view.findViewById(R.id.tilUsername);
        passwordLayout = view.findViewById(R.id.tilPassword);
        passwordConfirmLayout = view.findViewById(R.id.tilPasswordConfirm);
        countryLayout = view.findViewById(R.id.tilCountry);

        usernameInput = view.findViewById(R.id.etUsername);
        passwordInput = view.findViewById(R.id.etPassword);
        passwordConfirmInput = view.findViewById(R.id.etPasswordConfirm);
        countryInput = view.findViewById(R.id.actvCountry);

        cancelButton = view.findViewById(R.id.btnCancel);
        createButton = view.findViewById(R.id.btnCreateAccount);

        // retrieve default helper text from layout configuration so it can be restored later
        usernameHelperText = (usernameLayout != null) ? usernameLayout.getHelperText() : null;

        // on touch
        cancelButton.setOnClickListener(v -> onCancelClicked(v));
        createButton.setOnClickListener(v -> onCreateClicked(v));

        // setup country selector using locale aware labels
        locale = getUserLocale();
        // The same locale is later passed to CountryResolver, so typed labels are matched against
        // the names shown here.
        countries = CountryList.getCountries(locale);
        if (countryInput != null) {
            ArrayAdapter<CountryList.Country> adapter = new ArrayAdapter<>(
                    requireContext(),
                    R.layout.mtrl_auto_complete_simple_item,
                    countries
            );
            countryInput.setAdapter(adapter);
            countryInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // resolve the selection from the adapter to guarantee consistency
                    CountryList.Country country = (CountryList.Country) parent.getItemAtPosition(position);
                    // The chosen label replaces the field text before this callback runs. The text
                    // watcher's reset has therefore already happened, and the code set here is
                    // kept.
                    countryCode = (country != null) ? country.code : null;
                    if (countryLayout != null) {
                        // clear error because the selection is now explicit
                        countryLayout.setError(null);
                    }
                }
            });

            // ensure the dropdown opens on click
            countryInput.setOnClickListener(this::onCountryClicked);

            // reset selected code if the user edits the value manually to avoid stale state
            countryInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    // Any edit drops the code, so submitCredentials then has to resolve the
                    // country from the typed text alone.
                    countryCode = null;
                    if (countryLayout != null) {
                        // clear previous error so that the user is not stuck on the warning
                        countryLayout.setError(null);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the dialog keeps no reference to a host that has gone.
        listener = null;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The width is a share of the window: 93% on normal screens and 40% on large ones. Nothing
        // is applied while this value is null.
        if (getActivity() != null) {
            boolean isLargeScreen = this.getActivity().getResources().getBoolean(R.bool.screen_is_large);

            if (!isLargeScreen) { // small layouts
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.93F));
            } else {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.4F));
            }
        }

    }

    /** cancel button touched */
    private void onCancelClicked(View view) {
        cancelRegistration();
    }

    /** create account button touched */
    private void onCreateClicked(View view) {
        submitCredentials();
    }

    /**
     * country field touched, open the dropdown list
     * @param view auto complete view
     */
    private void onCountryClicked(View view) {
        // Opens the list on a tap instead of waiting for typed text.
        countryInput.showDropDown();
    }

    /**
     * cancel registration and close the fragment
     */
    public final void cancelRegistration() {
        // The listener hears about the cancel before the dialog closes.
        if (listener != null) {
            listener.onCredentialsCancelled();
        }
        dismiss();
    }

    /**
     * validate client-side inputs, check username availability then confirm values with listener
     */
    public final void submitCredentials() {
        // avoid double checks while the availability request is running
        if (checking) {
            // checking stays true until the availability callback arrives, and setBusy also
            // disables the buttons.
            return;
        }
        // ensure the ticket exists before moving onward
        if (ticket == null || ticket.isEmpty()) {
            // Without a ticket the flow cannot continue, so it is abandoned rather than left
            // showing an error.
            cancelRegistration();
            return;
        }

        // Stale errors are cleared first so that only the first failing field shows one. Each
        // check below returns on failure, in the order country, username, secret, then
        // confirmation.
        clearErrors();

        String selectedCountry = readText(countryInput);
        String username = readText(usernameInput);
        String secret = readText(passwordInput);
        String secretConfirm = readText(passwordConfirmInput);

        // validate or resolve country metadata
        CountryResolver.CountryResolution countryResolution =
                CountryResolver.resolveCountry(selectedCountry, countryCode, countries, locale);
        if (!countryResolution.isSupported()) {
            if (countryLayout != null) {
                // errorCode 1 selects the "required" message; every other failure shows "invalid".
                int messageRes = countryResolution.errorCode == 1
                        ? R.string.country_error_required
                        : R.string.country_error_invalid;
                countryLayout.setError(getString(messageRes));
            }
            return;
        }

        // The resolved code replaces the selection, so a country matched from typed text counts as
        // chosen. The local copy keeps the callback's value separate from later writes to
        // countryCode.
        countryCode = countryResolution.countryCode;
        String confirmedCountryCode = countryCode;

        // run validations and surface errors to the user
        CodeValidator.CodeValidationResult usernameResult = CodeValidator.validate(username);
        if (!usernameResult.isValid()) {
            if (usernameLayout != null) {
                usernameLayout.setError(getString(getUsernameErrorResId(usernameResult.code)));
            }
            return;
        }

        PhraseValidator.PhraseValidationResult secretResult = PhraseValidator.validate(secret);
        if (!secretResult.isValid()) {
            if (passwordLayout != null) {
                passwordLayout.setError(getString(getPasswordErrorResId(secretResult.code)));
            }
            return;
        }

        // The confirmation goes through PhraseValidator.trimAll and is compared with the phrase
        // returned by validation, not with the raw secret.
        String secretConfirmSanitized = PhraseValidator.trimAll(secretConfirm);
        if (!secretResult.phrase.equals(secretConfirmSanitized)) {
            if (passwordConfirmLayout != null) {
                passwordConfirmLayout.setError(getString(R.string.password_error_mismatch));
            }
            return;
        }

        // proceed with remote availability check
        setBusy(true);
        // The network check runs only after every local check has passed. It sends the validated
        // username value rather than the raw text.
        RemoteManager.checkUsernameAvailable(requireContext(), ticket, usernameResult.value, new RemoteManager.RemoteCallback() {
            @Override
            public void onAvailable(boolean available) {
                // The reply can arrive after the dialog is gone. getString would then throw
                // IllegalStateException, so the result is ignored.
                if (!isAdded()) {
                    return;
                }
                setBusy(false);
                if (!available) {
                    if (usernameLayout != null) {
                        usernameLayout.setError(getString(R.string.username_error_taken));
                    }
                    return;
                }

                // The dialog closes even when no listener is attached.
                if (listener != null) {
                    listener.onCredentialsConfirmed(ticket, usernameResult.value, secretResult.phrase, confirmedCountryCode);
                }
                dismiss();
            }

            @Override
            public void onError(@Nullable String message) {
                if (!isAdded()) {
                    return;
                }
                setBusy(false);
                if (usernameLayout != null) {
                    // A message from the service is shown as it is; only a null message falls back
                    // to the generic text.
                    usernameLayout.setError((message != null) ? message : getString(R.string.username_error_check_failed));
                }
            }
        });
    }

    /**
     * toggle busy state disabling user interaction while checking username
     * @param busy true to lock the form
     */
    private void setBusy(boolean busy) {
        // While busy, every input and both buttons are locked so the values cannot change under
        // the pending check. Cancel is locked too, so the flow cannot end mid-request.
        checking = busy;
        if (createButton != null) {
            createButton.setEnabled(!busy);
        }
        if (cancelButton != null) {
            cancelButton.setEnabled(!busy);
        }
        if (usernameInput != null) {
            usernameInput.setEnabled(!busy);
        }
        if (passwordInput != null) {
            passwordInput.setEnabled(!busy);
        }
        if (passwordConfirmInput != null) {
            passwordConfirmInput.setEnabled(!busy);
        }
        if (countryInput != null) {
            countryInput.setEnabled(!busy);
        }
        if (countryLayout != null) {
            countryLayout.setEnabled(!busy);
        }
        // clear or restore helper text depending on busy state
        if (usernameLayout != null) {
            if (busy) {
                // The original helper text read from the layout is put back when busy ends.
                usernameLayout.setHelperText(getString(R.string.username_checking));
            } else {
                usernameLayout.setHelperText(usernameHelperText);
            }
        }
    }

    /** reset all field errors before running validations */
    public final void clearErrors() {
        if (usernameLayout != null) {
            usernameLayout.setError(null);
        }
        if (passwordLayout != null) {
            passwordLayout.setError(null);
        }
        if (passwordConfirmLayout != null) {
            passwordConfirmLayout.setError(null);
        }
        if (countryLayout != null) {
            countryLayout.setError(null);
        }
    }

    /**
     * lookup user-facing error resource for username validation results
     * @param code validation error code
     * @return resource id to display
     */
    public final int getUsernameErrorResId(int code) {
        // Codes 10, 11 and 12 have their own messages; any other code reads as an invalid format.
        switch (code) {
            case 10:
                return R.string.username_error_required;
            case 11:
                return R.string.username_error_too_short;
            case 12:
                return R.string.username_error_too_long;
            default:
                return R.string.username_error_invalid_format;
        }
    }

    /**
     * lookup user-facing error resource for password validation results
     * @param code validation error code
     * @return resource id to display
     */
    public final int getPasswordErrorResId(int code) {
        // Unlike the username mapping, an unknown code here shows the "required" message, and code
        // 10 has no case of its own.
        switch (code) {
            case 11:
                return R.string.password_error_too_short;
            case 12:
                return R.string.password_error_too_long;
            default:
                return R.string.password_error_required;
        }
    }

    /** read text from a {@link TextView} guarding against null values */
    public final String readText(@Nullable TextView view) {
        // Never returns null: a missing view or missing text gives "".
        if (view == null || view.getText() == null) {
            return "";
        }
        return String.valueOf(view.getText());
    }

    /**
     * resolve current user locale, useful for localized country name sorting
     * @return active locale
     */
    public final Locale getUserLocale() {
        // On API 24 and up, the first entry of the configured locale list is used. Otherwise, or
        // when that list is empty, the older single locale field is used, then the JVM default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList locales = requireContext().getResources().getConfiguration().getLocales();
            if (!locales.isEmpty() && locales.get(0) != null) {
                return locales.get(0);
            }
        }
        Locale locale = requireContext().getResources().getConfiguration().locale;
        return (locale != null) ? locale : Locale.getDefault();
    }
}

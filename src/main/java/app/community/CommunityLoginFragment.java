/*
 * Runs a sign-in dialog for a community account, by username and password or by a Google ID token
 * from the Credential Manager. The password path validates the fields, runs LoginTask off the UI
 * thread, stores the session and possibly premium status, then saves the username and calls
 * startSync. The Google path goes startGoogleSignIn, handleCredential, startGoogleTask,
 * GoogleLoginTask; a "choose_credentials" answer opens SetCredentialsFragment, whose confirm
 * callback posts credentials and reruns the server login with pendingToken. startSync waits for
 * SyncResultReceiver, which reports the outcome, closes the progress dialog and asks the host
 * activity to show the profile. The flags destroyed and stateSaved stop late callbacks from
 * touching a torn-down view or navigating after state is saved.
 */
package app.community;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.NoCredentialException;
import androidx.fragment.app.DialogFragment;

import com.android.billingclient.api.Purchase;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.models.sync.VerbsSyncService;

import java.util.Locale;

import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import org.json.JSONException;
import org.json.JSONObject;

import app.validation.CodeValidator;
import app.validation.PhraseValidator;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import androidx.credentials.Credential;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CredentialManager;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.CustomCredential;

import app.export.RemoteManager;
import app.prefs.AppPreferences;
import app.prefs2.DeviceObfuscator;
import app.prefs2.ObfuscatedPreferences;
import app.export.UserProfile;
import app.model2.SessionHelper;
import app.content.ContentItem;
import app.content.ModuleCatalog;
import app.display.DialogWindowUtils;
import app.apk.LicenseReporter;
import analytics.AnalyticsEvents;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import androidx.core.content.ContextCompat;
import app.community3.SetCredentialsFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * The hosting activity is expected to implement LoginListener, and this class is also the listener
 * that SetCredentialsFragment reports back to.
 */
public class CommunityLoginFragment extends DialogFragment implements SetCredentialsFragment.CredentialsListener {
    // true while the post-login sync is running
    public boolean syncing = false;

    /**
     * Compared with Credential.getType() in handleCredential to accept only Google ID token
     * credentials.
     */
    private static final String CREDENTIAL_TYPE_GOOGLE_ID = "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL";
    /**
     * Created in onViewCreated; startGoogleSignIn recreates it if it is null.
     */
    public CredentialManager credentialManager;
    /**
     * Last Google ID token obtained; kept so that after an account is created in
     * onCredentialsConfirmed the server login can rerun without a new prompt. Cleared on each
     * Google button press and in onDestroyView.
     */
    public String pendingToken;
    /**
     * One signal per pending credential request: a new request cancels the previous one, and
     * onDestroyView cancels the last.
     */
    public CancellationSignal cancellationSignal;
    /**
     * Set true in onDestroyView and false in onViewCreated; async callbacks check it and return
     * instead of updating views that no longer exist.
     */
    public volatile boolean destroyed = false;

    /**
     * Set only when the attached context is an Activity, so it can be null; every navigation call
     * checks it first.
     */
    public LoginListener listener;
    /**
     * Kept so onDestroyView can cancel it.
     */
    public LoginTask loginTask = null;
    /**
     * Kept so a newer token or teardown can cancel the running request.
     */
    public GoogleLoginTask googleLoginTask = null;

    public TextInputEditText usernameInput;
    public TextInputEditText passwordInput;
    public TextInputLayout usernameLayout;
    public TextInputLayout passwordLayout;

    public MaterialButton loginButton;
    public MaterialButton createProfileButton;
    public MaterialButton forgotPasswordButton;
    public MaterialButton googleButton;

    /**
     * Shown by startSync and dismissed either by the sync broadcast or by onDestroyView.
     */
    public ProgressDialog progressDialog;
    /**
     * Held in a field so the watcher can remove itself while it rewrites the text and so
     * onDestroyView can remove it.
     */
    public TextWatcher usernameWatcher;

    /**
     * Counts failed password logins for this fragment instance; from the second failure both
     * fields show the generic error texts.
     */
    public int failedAttempts = 0;
    /**
     * True from onSaveInstanceState until the next onStart; while true the listener is not called.
     */
    public boolean stateSaved = false;

    /**
     * Original button labels captured in onViewCreated so setLoadingState can put them back after
     * showing "please wait".
     */
    public CharSequence loginButtonText;
    public CharSequence googleButtonText;

    /**
     * Callbacks into the hosting activity, used to leave this dialog for the profile screens.
     */
    public interface LoginListener {
        void onMoveToMyProfileInfoWithCreateProfileDialog();

        void onMoveToMyProfile();
    }

    @Override
    public void onAttach(Context context) {
        // The cast throws ClassCastException if the activity does not implement LoginListener.
        super.onAttach(context);
        if (context instanceof Activity) {
            this.listener = (LoginListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //just to remove title bar
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Asks for a window without a title bar before the dialog's content is set, since
            // window features cannot be requested afterwards.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return inflater.inflate(R.layout.fragment_community_login, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Binds the views, prefills the last username, stops at once if offline, and only then
        // wires the watcher and click handlers.
        super.onViewCreated(view, savedInstanceState);
        usernameLayout = view.findViewById(R.id.til_community_login_username);
        passwordLayout = view.findViewById(R.id.til_community_login_password);
        usernameInput = view.findViewById(R.id.text_community_login_username);
        passwordInput = view.findViewById(R.id.text_community_login_password);
        loginButton = view.findViewById(R.id.button_community_login_submit);
        createProfileButton = view.findViewById(R.id.ButtonCreateProfile);
        forgotPasswordButton = view.findViewById(R.id.ButtonPasswordForgotten);
        googleButton = view.findViewById(R.id.button_community_login_google);

        // Null when the button is absent from the layout; setLoadingState then skips restoring
        // that label.
        loginButtonText = loginButton != null ? loginButton.getText() : null;
        googleButtonText = googleButton != null ? googleButton.getText() : null;
        credentialManager = CredentialManager.create(requireContext());

        // The fragment can get a new view after onDestroyView set the flag, so it is cleared for
        // the new view.
        destroyed = false;

        SharedPreferences prefs = AppPreferences.getPreferences(requireActivity(), MODULE_COMMUNITY);
        // Empty string when no login has been saved yet, leaving the field blank.
        String savedUsername = prefs.getString(COMMUNITY_USERNAME_PREF, "");

        usernameInput.setText(savedUsername);

        // Without a network the dialog is dismissed and the method returns before any listener is
        // attached, so nothing in this view can start a request.
        if (!JaSenseiApplication.isNetworkAvailable(requireActivity())) {
            showNoInternetDialog();
            dismiss();
            return;
        }

        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        usernameWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Strips every "@" and space: typing "ann @x" leaves "annx". The watcher removes
                // itself before setText so that the rewrite does not call onTextChanged again, and
                // then moves the cursor to the end.
                String username = String.valueOf(s);
                if (username.contains("@") || username.contains(" ")) {
                    usernameInput.removeTextChangedListener(usernameWatcher);
                    Toast.makeText(getContext(), R.string.login_not_your_email, Toast.LENGTH_LONG).show();
                    username = username.replace("@", "");
                    username = username.replace(" ", "");
                    usernameInput.setText(username);
                    if (usernameInput.getText() != null) {
                        usernameInput.setSelection(usernameInput.getText().length());
                    }
                    if (usernameLayout != null) {
                        usernameLayout.setError(getString(R.string.login_username_error));
                    }
                    //if had error on password before (i.e too many mistakes)
                    if (passwordLayout != null) {
                        passwordLayout.setError(null);
                    }
                    // The anonymous watcher is usernameWatcher itself, so the same object is
                    // attached again.
                    usernameInput.addTextChangedListener(this);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        usernameInput.addTextChangedListener(usernameWatcher);

        loginButton.setOnClickListener(this::onLoginClicked);

        if (googleButton != null) {
            googleButton.setOnClickListener(this::onGoogleClicked);
        }

        createProfileButton.setOnClickListener(this::onCreateProfileClicked);
        forgotPasswordButton.setOnClickListener(this::onForgotPasswordClicked);
    }

    /**
     * Password login. The username is trimmed and lowercased with Locale.ROOT so the result does
     * not depend on the device language. Lengths are counted in code points, so a character made
     * of a surrogate pair counts once. A 4-letter username fails the 5 to 20 range; a
     * 65-code-point password fails the 5 to 64 range. Each failure sets the field error, shows a
     * toast and returns before any request.
     */
    private void onLoginClicked(View view) {
        clearErrors();
        String username = CodeValidator.trimAll(getTextOf(usernameInput)).toLowerCase(Locale.ROOT);

        String password = PhraseValidator.trimAll(getTextOf(passwordInput));
        int usernameLen = username.codePointCount(0, username.length());
        int passwordLen = password.codePointCount(0, password.length());

        if (usernameLen < 5 || usernameLen > 20) {
            if (usernameLayout != null) {
                usernameLayout.setError(getString(R.string.login_username_not_valid));
            }
            showToast(getString(R.string.login_username_not_valid));
            return;
        }
        if (passwordLen < 5 || passwordLen > 64) {
            if (passwordLayout != null) {
                passwordLayout.setError(getString(R.string.login_password_not_valid));
            }
            showToast(getString(R.string.login_password_not_valid));
            return;
        }

        // Disables every input and button before the task starts, so a second tap cannot start
        // another LoginTask.
        setLoadingState(true, false);
        loginTask = new LoginTask(username, password);
        loginTask.execute();
    }


    /**
     * Returns an empty string for a missing view or missing text, so callers never get null.
     */
    public final String getTextOf(TextInputEditText input) {

        if (input == null || input.getText() == null) {
            return "";
        }

        return String.valueOf(input.getText());
    }


    public final void clearErrors() {
        if (usernameLayout != null) {
            usernameLayout.setError(null);
        }
        if (passwordLayout != null) {
            passwordLayout.setError(null);
        }
    }

    /**
     * Does nothing when the fragment is not added, so late callbacks do not touch a detached view.
     * While loading, only the button matching googleMode shows "please wait"; when loading ends
     * both labels are restored. Every button and field is disabled while loading and enabled
     * afterwards.
     */
    public final void setLoadingState(boolean loading, boolean googleMode) {
        if (!isAdded()) return;

        if (loading) {
            if (googleMode && googleButton != null) {
                googleButton.setText(R.string.please_wait);
            } else if (!googleMode && loginButton != null) {
                loginButton.setText(R.string.please_wait);
            }
        } else {
            if (loginButton != null && loginButtonText != null) {
                loginButton.setText(loginButtonText);
            }

            if (googleButton != null && googleButtonText != null) {
                googleButton.setText(googleButtonText);
            }
        }

        if (loginButton != null) {
            loginButton.setEnabled(!loading);
            loginButton.setClickable(!loading);
        }

        if (googleButton != null) {
            googleButton.setEnabled(!loading);
            googleButton.setClickable(!loading);
        }

        if (createProfileButton != null) {
            createProfileButton.setEnabled(!loading);
        }
        if (forgotPasswordButton != null) {
            forgotPasswordButton.setEnabled(!loading);
        }
        if (usernameInput != null) {
            usernameInput.setEnabled(!loading);
        }
        if (passwordInput != null) {
            passwordInput.setEnabled(!loading);
        }
        if (usernameLayout != null) {
            usernameLayout.setEnabled(!loading);
        }
        if (passwordLayout != null) {
            passwordLayout.setEnabled(!loading);
        }
    }


    /**
     * Uses the application context so the toast is not tied to this dialog; shows nothing when
     * detached.
     */
    public final void showToast(String message) {
        if (getActivity() == null) {
            return;
        }
        Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * The dialog is dismissed even when the listener is skipped because state was saved or no
     * listener is set.
     */
    private void onCreateProfileClicked(View view) {
        if (!stateSaved && listener != null) {
            listener.onMoveToMyProfileInfoWithCreateProfileDialog();
        }
        dismiss();
    }

    private void onForgotPasswordClicked(View view) {
        SessionHelper.findCurrentUser(requireActivity().getApplicationContext());

        // A language of "fr" opens the French reminder page; any other value opens the English
        // one.
        String language = AppPreferences.getLanguage(requireActivity().getApplicationContext());
        String url = language.equals("fr") ? "https://www.learning-site.example/fr/public/login/remindpass" : "https://www.learning-site.example/en/public/login/remindpass";
        Uri webpage = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        // NEW_TASK lets the browser open as a separate task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Carries the credentials captured at click time. doInBackground runs loginInBackground on a
     * worker thread and onPostExecute hands the string to onLoginResult on the UI thread.
     */
    public class LoginTask extends AsyncTask<ContentItem, Void, String> {
        public final String username;
        public final String password;

        public LoginTask(String username, String password) {
            this.username = username;
            this.password = password;
        }

        /**
         * Returns "ok" on success, the server's errorMessage when result is "0", and "" when the
         * fragment is detached, the task is cancelled, the server gives no JSON or parsing fails.
         */
        public String loginInBackground(ContentItem... args) {
            if (getActivity() == null || isCancelled()) return "";

            JSONObject json = RemoteManager.login(username, password, getActivity());

            // Checked again after the network call because the fragment may have been detached or
            // the task cancelled while waiting.
            if (getActivity() == null || isCancelled() || json == null) return "";

            String result = "";
            try {
                // Only a result of "0" means failure; a missing or different result counts as
                // success and the JSON is handed to syncUser as the session data.
                if (json.has("result") && json.getString("result").equals("0")) {
                    result = json.getString("errorMessage");
                } else {
                    if (getActivity() == null || isCancelled()) return "";

                    SessionHelper.syncUser(json, getActivity());
                    if (SessionHelper.hasCurrentUser(getActivity())) {
                        // Tags crash reports with the signed-in user's entity id.
                        FirebaseCrashlytics.getInstance().setCustomKey("kaiin", SessionHelper.findCurrentUser(getActivity()).getEntityId());
                        AnalyticsEvents.logLogin(getActivity());
                    }

                    // checkActivation makes its own network calls, which is why it runs here on
                    // the worker thread and only when the app is not already premium.
                    if (!JaSenseiApplication.isPremium(getActivity())) {
                        if (checkActivation()) JaSenseiApplication.setPremium(getActivity(), true);
                    }

                    result = "ok";
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return result;
        }

        /**
         * Runs on the UI thread. On "ok" it greets with the first letter uppercased ("hana" gives
         * "Hana"), restores the form, saves the lowercased username for the next prefill, notifies
         * the application class and starts the sync.
         */
        public void onLoginResult(String result) {
            if (getActivity() == null || isCancelled()) return;

            if ("ok".equals(result)) {
                if (username.length() > 1) {
                    String capitalizedUsername = username.substring(0, 1).toUpperCase() + username.substring(1);
                    showToast(getString(R.string.hello) + " " + capitalizedUsername);
                }

                setLoadingState(false, false);
                clearErrors();

                Context context = getActivity().getApplicationContext();
                SharedPreferences.Editor editor = AppPreferences.getPreferences(context, MODULE_COMMUNITY).edit();
                editor.putString(COMMUNITY_USERNAME_PREF, username);
                editor.apply();

                JaSenseiApplication.onUserLoggedIn(getActivity());
                startSync();
                return;
            }

            // An empty result covers no response, parse errors and early returns, and is replaced
            // by the generic error text.
            if (result == null || result.length() <= 0) {
                result = getString(R.string.sync_unknown_error);
            }

            Toast.makeText(getActivity().getApplicationContext(), result, Toast.LENGTH_LONG).show();
            setLoadingState(false, false);

            if (passwordLayout != null) {
                passwordLayout.setError(result);
            }

            // The first failure shows the server message under the password; the second and later
            // ones overwrite both fields with the generic username and password errors.
            failedAttempts++;
            if (failedAttempts >= 2) {
                if (usernameLayout != null) {
                    usernameLayout.setError(getString(R.string.login_username_error));
                }
                if (passwordLayout != null) {
                    passwordLayout.setError(getString(R.string.login_password_error));
                }
            }
        }

        @Override
        public String doInBackground(ContentItem... args) {
            return loginInBackground(args);
        }

        @Override
        public void onCancelled() {
            // After cancel(true) AsyncTask calls onCancelled instead of onPostExecute, so
            // onLoginResult is not reached.
            super.onCancelled();
            Log.d("TASK CONNECTTASK", "CANCELLED");
        }

        @Override
        public void onPostExecute(final String result) {
            onLoginResult(result);
        }

    }

    /**
     * Decides premium access with network calls, so it must run off the UI thread. When the
     * distribution channel is 1 it reads the stored purchase record from the first non-empty of
     * two keys, splits it on the literal "|-|", and with at least three parts builds a Purchase
     * from parts 1 and 2. "x|-|{...}|-|sig" gives three parts. It passes that to the store check
     * and accepts a 43-character ticket starting with "gpb". If that fails and a user is signed
     * in, it asks for member access and accepts a 43-character ticket starting with "mem". Each
     * rejected ticket is reported.
     */
    public final boolean checkActivation() {

        //by default
        Boolean activation = false;

        if (JaSenseiApplication.getDistributionChannel() == 1) {
            //handle Google Play license
            String androidId = Settings.Secure.getString(requireActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
            //obfuscated
            ObfuscatedPreferences prefs = new ObfuscatedPreferences(requireActivity().getSharedPreferences("google_license_prefs", Context.MODE_PRIVATE), new DeviceObfuscator(JaSenseiApplication.getObfuscationSalt(), requireActivity().getPackageName(), androidId));
            String products = "";
            if (prefs.getString("google_store4_premium", "").length() > 0) {
                products = prefs.getString("google_store4_premium", "");
            } else if (prefs.getString("google_store4_premium_deal", "").length() > 0) {
                products = prefs.getString("google_store4_premium_deal", "");
            }
            if (products.length() > 0) {
                // The separator is escaped because split takes a regular expression and "|" is an
                // operator there.
                String[] processedProducts = products.split("\\|-\\|");
                if (processedProducts.length > 2) {
                    Purchase purchase = null;
                    try {
                        purchase = new Purchase(processedProducts[1], processedProducts[2]);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    ModuleCatalog catalog = new ModuleCatalog(requireActivity());

                    ContentItem googlePlay = catalog.getModule(3);

                    String googleTicket = RemoteManager.checkGoogleAccess(requireActivity(), purchase, googlePlay);

                    //for now just check length of ticket...
                    if (googleTicket.length() == 43 && googleTicket.startsWith("gpb")) {
                        activation = true;
                    } else {
                        LicenseReporter.reportLicenseError("activation", 6);
                    }
                }
            }
        }

        //check member access if no Google access
        if (!activation) {
            if (SessionHelper.hasCurrentUser(requireActivity())) {
                ModuleCatalog catalog = new ModuleCatalog(requireActivity());

                ContentItem memberAccess = catalog.getModule(1);

                String memberTicket = RemoteManager.checkMemberAccess(requireActivity(), memberAccess);

                //for now just check length of ticket...
                if (memberTicket.length() == 43 && memberTicket.startsWith("mem")) {
                    activation = true;
                } else {
                    LicenseReporter.reportLicenseError("activation", 6);
                }
            }
        }


        return activation;
    }

    /**
     * Dismisses only when the listener was actually called, so the dialog stays open while state
     * is saved or no listener exists.
     */
    public final void navigateToMyProfile() {
        if (!stateSaved && listener != null) {
            listener.onMoveToMyProfile();
            dismiss();
        }
    }

    /**
     * Built on the activity, so it stays visible even after this dialog is dismissed; it cannot be
     * cancelled, so only the Back button closes it.
     */
    private void showNoInternetDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireActivity());
        builder.setTitle(R.string.warning);
        builder.setMessage(R.string.login_no_internet_connection);
        builder.setNeutralButton(R.string.back, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }


    /**
     * Clears any earlier token so an old one is not reused after account creation, then asks first
     * for accounts already authorized for this app.
     */
    private void onGoogleClicked(View view) {
        clearErrors();

        if (!JaSenseiApplication.isNetworkAvailable(requireActivity())) {
            showNoInternetDialog();
            return;
        }

        pendingToken = null;
        setLoadingState(true, true);
        startGoogleSignIn(true);
    }

    /**
     * Cancels a running task so only the newest token's answer reaches the UI; a cancelled task
     * returns early in handleGoogleResponse.
     */
    public final void startGoogleTask(String token) {

        if (googleLoginTask != null) {
            googleLoginTask.cancel(true);
        }

        googleLoginTask = new GoogleLoginTask(token);
        googleLoginTask.execute();
    }

    /**
     * The worker fills status, errorMessage, ticket and displayName and handleGoogleResponse reads
     * them on the UI thread. status is "no_response", "error", "choose_credentials" or "ok", and
     * stays "" when the request returned early.
     */
    public class GoogleLoginTask extends AsyncTask<Void, Void, JSONObject> {

        public final String token;
        public String status = "";
        public String errorMessage = "";
        public String ticket = "";
        public String displayName = "";

        public GoogleLoginTask(String token) {
            this.token = token;
        }

        public JSONObject requestGoogleLogin(Void... args) {
            Context context = getActivity();

            if (context == null || isCancelled()) {
                return null;
            }

            JSONObject json = RemoteManager.connectGoogleAuth(token, context);

            if (json == null) {
                status = "no_response";
                return null;
            }

            // optString with a default means a missing result is not treated as an error.
            if ("0".equals(json.optString("result", ""))) {
                status = "error";
                errorMessage = json.optString("errorMessage", "");
                return json;
            }

            String nextStep = json.optString("next_step", "");
            String resultTicket = json.optString("ticket", "");

            // The server needs new credentials only when it says so and supplies a non-empty
            // ticket; without a ticket the answer falls through and is handled as a signed-in
            // user.
            if ("choose_credentials".equalsIgnoreCase(nextStep)
                    && resultTicket != null
                    && !resultTicket.isEmpty()) {
                status = "choose_credentials";
                ticket = resultTicket;
                return json;
            }

            // From here on the answer is treated as a session, the same as a successful password
            // login.
            SessionHelper.syncUser(json, context);
            if (SessionHelper.hasCurrentUser(context)) {
                FirebaseCrashlytics.getInstance().setCustomKey("kaiin", SessionHelper.findCurrentUser(context).getEntityId());
                AnalyticsEvents.logLogin(context);
            }

            if (!JaSenseiApplication.isPremium(context)) {
                if (checkActivation()) {
                    JaSenseiApplication.setPremium(context, true);
                }
            }

            // displayName stays "" when no current user is found, and then no greeting is shown.
            UserProfile currentUser = SessionHelper.findCurrentUser(context.getApplicationContext());

            if (currentUser != null) {
                displayName = currentUser.getCapitalizedTitle();
            }

            status = "ok";
            return json;
        }

        /**
         * Runs on the UI thread and returns silently when detached, cancelled or torn down. A null
         * json is handled like no response even if status says otherwise.
         */
        public void handleGoogleResponse(JSONObject json) {
            if (getActivity() == null || isCancelled() || destroyed) {
                return;
            }

            if ("no_response".equals(status) || json == null) {
                Toast.makeText(getActivity().getApplicationContext(), getString(R.string.google_no_server_response), Toast.LENGTH_LONG).show();
                setLoadingState(false, true);
                return;
            }

            if ("choose_credentials".equals(status)) {
                setLoadingState(false, true);
                // The form is re-enabled before the chooser opens; the flow resumes in
                // onCredentialsConfirmed or onCredentialsCancelled.
                showAccountChooser(ticket);
                return;
            }

            if ("error".equals(status)) {
                String message = errorMessage != null && errorMessage.length() > 0 ? errorMessage : getString(R.string.sync_unknown_error);
                Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_LONG).show();

                if (passwordLayout != null) {
                    passwordLayout.setError(message);
                }

                setLoadingState(false, true);
                return;
            }

            if ("ok".equals(status)) {
                if (displayName != null && displayName.length() > 0) {
                    showToast(getString(R.string.hello) + " " + displayName);

                    Context context = getActivity().getApplicationContext();

                    // Stored lowercased, matching how the password path stores its username.
                    SharedPreferences.Editor editor =
                            AppPreferences.getPreferences(
                                    context,
                                    MODULE_COMMUNITY
                            ).edit();

                    editor.putString(
                            COMMUNITY_USERNAME_PREF,
                            displayName.toLowerCase(Locale.ROOT)
                    );
                    editor.apply();
                }

                clearErrors();
                JaSenseiApplication.onUserLoggedIn(getActivity());
                setLoadingState(false, true);
                startSync();
                return;
            }

            // Reached when status is still "", which only restores the buttons.
            setLoadingState(false, true);
        }

        @Override
        public JSONObject doInBackground(Void... args) {
            return requestGoogleLogin(args);
        }

        @Override
        public void onPostExecute(JSONObject json) {
            handleGoogleResponse(json);
        }
    }

    /**
     * Sets syncing and shows a progress dialog that cannot be cancelled. The receiver is
     * registered before any sync is enqueued, since LocalBroadcastManager only delivers to
     * receivers registered at send time. Only the lists/SRS broadcast ends the wait; the grammar,
     * kana, dialogue, study time and verb syncs are started without this dialog waiting for them.
     */
    public final void startSync() {
        this.syncing = true;

        showProgressDialog();

        // Listen for the result of the lists/SRS sync
        final IntentFilter mStatusIntentFilter =
                new IntentFilter(
                        "com.dorrevio.android.jasensei.action.LISTS_SRS_SYNC_PROCESSED");
        mStatusIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        syncReceiver = new SyncResultReceiver();

        LocalBroadcastManager.getInstance(
                        requireActivity())
                .registerReceiver(
                        syncReceiver,
                        mStatusIntentFilter);

        RemoteManager.enqueueSyncFromServer(requireActivity());
        RemoteManager.enqueueSyncToServer(requireActivity());

        // Sync grammar pattern progress
        {
            app.grammar2.GrammarTrackingSync grammarSync =
                    new app.grammar2.GrammarTrackingSync(
                            requireActivity());

            // With pending grammar records only those are sent; with none a full sync runs.
            int pending = grammarSync.getPendingCount();
            if (pending > 0) {
                grammarSync.syncPending(requireActivity());
            } else {
                grammarSync.syncAll(requireActivity());
            }
        }

        // Kana progress sync
        {
            app.kana.KanaProgressSync kanaSync =
                    new app.kana.KanaProgressSync(requireActivity());
            kanaSync.startSync(requireActivity());
        }

        // Dialogue sync (opened IDs, stats, trophy levels)
        {
            app.dialogues2.DialogueSyncManager dialogueSync =
                    new app.dialogues2.DialogueSyncManager(requireActivity());
            // Loads opened ids, stats and trophy levels in that order.
            dialogueSync.loadOpenedIds();
            dialogueSync.loadStats();
            dialogueSync.loadTrophyLevels();
        }

        // Study time sync
        {
            app.studytime.log.TodaySync todaySync =
                    new app.studytime.log.TodaySync(
                            requireActivity());
            todaySync.startFullSync();
        }

        // Sync verb conjugation results
        SharedPreferences prefsConjugate = AppPreferences.getPreferences(requireActivity(), "verbs_module_prefs");
        SharedPreferences.Editor editorConjugate = prefsConjugate.edit();
        // Stored in seconds: 12,345 ms becomes 12.
        editorConjugate.putLong("verbs_quiz_conjugate_results_sync_timestamp", System.currentTimeMillis() / 1000);
        editorConjugate.apply();
        Intent serviceIntent = new Intent(requireActivity(), VerbsSyncService.class);
        // The verb quiz results are synced by a separate service started after the timestamp is
        // written.
        requireActivity().startService(serviceIntent);
    }

    /**
     * Does nothing when detached. Sets this fragment as target so the credentials dialog can call
     * back through CredentialsListener with the server ticket it was given.
     */
    public final void showAccountChooser(String ticket) {
        if (!isAdded() || getActivity() == null) {
            return;
        }

        SetCredentialsFragment credentialsFragment = SetCredentialsFragment.newInstance(ticket);
        credentialsFragment.setTargetFragment(this, 0);

        JaSenseiApplication.showDialogFragment(getActivity(), credentialsFragment, false);
    }

    @Override
    public void onCredentialsConfirmed(String username, String password, String repeat, String country) {
        if (destroyed || !isAdded()) {
            return;
        }

        Activity activity = getActivity();

        if (activity == null) {
            return;
        }

        if (!JaSenseiApplication.isNetworkAvailable(activity)) {
            showNoInternetDialog();
            return;
        }

        setLoadingState(true, true);

        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = null;

                try {
                    jsonObject = RemoteManager.setGoogleCredentials(username, password, repeat, country, activity);
                } catch (Exception ignored) {
                }

                JSONObject finalJsonObject = jsonObject;

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (destroyed || !isAdded()) {
                            return;
                        }
                        if (finalJsonObject == null) {
                            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.google_no_server_response), Toast.LENGTH_LONG).show();
                            setLoadingState(false, true);
                            return;
                        }

                        String result = finalJsonObject.optString("result", "");

                        if (!"ok".equalsIgnoreCase(result) && !"success".equalsIgnoreCase(result)) {
                            String errorMessage = finalJsonObject.optString("error_message", "");

                            if (errorMessage == null || errorMessage.isEmpty())
                                errorMessage = finalJsonObject.optString("errorMessage", "");

                            if (errorMessage == null || errorMessage.isEmpty())
                                errorMessage = getString(R.string.sync_unknown_error);

                            Toast.makeText(getActivity().getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
                            setLoadingState(false, true);
                            return;
                        }

                        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.google_account_created), Toast.LENGTH_SHORT).show();

                        if (pendingToken != null && !pendingToken.isEmpty()) {
                            startGoogleTask(pendingToken);
                        } else {
                            startGoogleSignIn(true);
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void onCredentialsCancelled() {
        if (destroyed || !isAdded()) {
            return;
        }

        setLoadingState(false, true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Cleared here because from this point the fragment can navigate again.
        stateSaved = false;
        if (getActivity() != null) {
            // The dialog is 40% of the screen width on large screens and 93% elsewhere.
            if (getActivity().getResources().getBoolean(R.bool.screen_is_large)) {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.40f));
            } else {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.93f));
            }
        }
    }

    private void showProgressDialog() {
        // Indeterminate and not cancelable, so the user cannot dismiss it while the sync runs.
        progressDialog = ProgressDialog.show(requireActivity(), "", getString(R.string.please_wait_several_minutes), true);
        progressDialog.setCancelable(false);
    }

    /**
     * Errors are ignored because the dialog's window may already be gone; nulling the field makes
     * a second call do nothing.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception ignored) {
            }

            progressDialog = null;
        }
    }

    @Override
    public void onDestroyView() {
        // destroyed is set first so callbacks posted during teardown return early. Then pending
        // requests and tasks are cancelled, the watcher removed, the receiver unregistered and the
        // progress dialog closed. With the receiver gone, a sync finishing later shows no alert
        // and does not navigate.
        super.onDestroyView();

        destroyed = true;

        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }

        if (loginTask != null) {
            loginTask.cancel(true);
            loginTask = null;
        }

        if (googleLoginTask != null) {
            googleLoginTask.cancel(true);
            googleLoginTask = null;
        }

        pendingToken = null;

        if (usernameInput != null && usernameWatcher != null) {
            try {
                usernameInput.removeTextChangedListener(usernameWatcher);
            } catch (Exception ignored) {
            }
        }

        if (syncReceiver != null) {
            try {
                LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(syncReceiver);
            } catch (Exception ignored) {
            }

            syncReceiver = null;
        }

        dismissProgressDialog();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Blocks listener navigation until onStart clears the flag.
        stateSaved = true;
    }

    /**
     * Handles the lists/SRS sync broadcast. A missing "syncResult" extra defaults to 6, the
     * unknown-error text; code 2 shows the already-up-to-date text, and an unlisted code such as
     * 11 falls to the default. Nothing happens while the fragment is detached.
     */
    public class SyncResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String result_msg;

            int result = intent.getIntExtra("syncResult", 6);

            if (getActivity() != null) {

                switch (result) {
                    case 1:
                        result_msg = getString(R.string.sync_new_data_retrieved);
                        break;
                    case 2:
                        result_msg = getString(R.string.sync_device_already_uptodate);
                        break;
                    case 3:
                        result_msg = getString(R.string.sync_user_account_not_found);
                        break;
                    case 4:
                        result_msg = getString(R.string.sync_username_invalid);
                        break;
                    case 5:
                        result_msg = getString(R.string.sync_process_currently_locked);
                        break;
                    case 6:
                        result_msg = getString(R.string.sync_unknown_error);
                        break;
                    case 7:
                        result_msg = getString(R.string.sync_data_saved_to_the_server);
                        break;
                    case 8:
                        result_msg = getString(R.string.sync_no_data_to_update);
                        break;
                    case 9:
                        result_msg = getString(R.string.sync_returned_data_corrupted);
                        break;
                    case 10:
                        result_msg = getString(R.string.sync_data_from_client_malformed);
                        break;
                    case 101:
                        result_msg = getString(R.string.sync_you_need_an_internet_connection);
                        break;
                    case 102:
                        result_msg = getString(R.string.sync_please_log_into_your_account);
                        break;
                    case 103:
                        result_msg = getString(R.string.sync_premium_version_not_activated);
                        break;
                    default:
                        result_msg = getString(R.string.sync_unknown_error);
                        break;
                }

                JaSenseiApplication.showAlert("Sync", result_msg, getActivity());
                // Unregisters itself so each startSync handles a single result broadcast.
                if (syncReceiver != null && getActivity() != null) {
                    try {
                        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(syncReceiver);
                    } catch (Exception ignored) {
                    }
                    syncReceiver = null;
                }

                // The flag is cleared and the progress dialog closed before navigation, which may
                // dismiss this dialog.
                syncing = false;
                dismissProgressDialog();

                // move to my profile when the sync ends
                navigateToMyProfile();
            }
        }
    }


    /**
     * Preference file and key that hold the last signed-in username for prefilling the form.
     */
    private static final String MODULE_COMMUNITY = "community_prefs";
    private static final String COMMUNITY_USERNAME_PREF = "community_username";
    /**
     * Non-null only between startSync and the sync result or onDestroyView.
     */
    public SyncResultReceiver syncReceiver;

    /**
     * Requests a Google ID token. Any earlier request is cancelled first. The server client id
     * makes the token issued for the backend that verifies it. Results arrive on the main
     * executor, so the callbacks can update views. When the filtered request finds no authorized
     * account it retries once with the filter off; that second call passes false, so it cannot
     * loop.
     */
    private void startGoogleSignIn(boolean filterAuthorizedAccounts) {
        if (!isAdded() || getActivity() == null) {
            setLoadingState(false, true);
            return;
        }

        if (credentialManager == null) {
            credentialManager = CredentialManager.create(requireContext());
        }

        if (cancellationSignal != null) {
            cancellationSignal.cancel();
        }

        cancellationSignal = new CancellationSignal();

        GetGoogleIdOption googleIdOption =
                new GetGoogleIdOption.Builder()
                        .setServerClientId(getString(R.string.google_web_client_id))
                        .setFilterByAuthorizedAccounts(filterAuthorizedAccounts)
                        .build();

        GetCredentialRequest request =
                new GetCredentialRequest.Builder()
                        .addCredentialOption(googleIdOption)
                        .build();

        credentialManager.getCredentialAsync(
                requireActivity(),
                request,
                cancellationSignal,
                ContextCompat.getMainExecutor(requireContext()),
                new CredentialManagerCallback() {
                    @Override
                    public void onResult(Object response) {
                        // The cast relies on the Credential Manager passing a
                        // GetCredentialResponse to this callback.
                        handleCredential((GetCredentialResponse) response);
                    }

                    @Override
                    public void onError(Object error) {
                        GetCredentialException e = (GetCredentialException) error;
                        // no previously authorized account: retry showing all accounts
                        if (filterAuthorizedAccounts && e instanceof NoCredentialException) {
                            startGoogleSignIn(false);
                            return;
                        }

                        // A user cancel shows the cancelled toast; every other error shows the
                        // generic sign-in error.
                        if (e instanceof GetCredentialCancellationException) {
                            showSignInCancelled();
                        } else {
                            showSignInError();
                        }
                    }
                }
        );
    }
    /**
     * Ignores responses after teardown. It accepts only a custom credential of the Google ID type
     * with a non-empty token, stores it in pendingToken for a possible rerun, and starts the
     * server login. A parse failure, another credential type or an empty token falls through to
     * the error toast.
     */
    private void handleCredential(GetCredentialResponse response) {
        if (destroyed || !isAdded()) {
            return;
        }

        if (response == null || response.getCredential() == null) {
            showSignInError();
            return;
        }

        Credential credential = response.getCredential();

        if (credential instanceof CustomCredential
                && CREDENTIAL_TYPE_GOOGLE_ID.equals(credential.getType())) {

            try {
                String authToken = GoogleIdTokenCredential.createFrom(credential.getData()).getIdToken();

                if (authToken != null && !authToken.isEmpty()) {
                    pendingToken = authToken;
                    startGoogleTask(authToken);
                    return;
                }
            } catch (Exception ignored) {
            }
        }

        showSignInError();
    }


    /**
     * Tells the user sign-in was cancelled and re-enables the form; does nothing when detached.
     */
    public final void showSignInCancelled() {
        if (!isAdded()) {
            return;
        }

        Toast.makeText(
                getActivity().getApplicationContext(),
                getString(R.string.google_signin_cancelled),
                Toast.LENGTH_SHORT
        ).show();

        setLoadingState(false, true);
    }


    /**
     * Tells the user sign-in failed and re-enables the form; does nothing when detached.
     */
    public final void showSignInError() {
        if (!isAdded()) {
            return;
        }

        Toast.makeText(
                getActivity().getApplicationContext(),
                getString(R.string.google_signin_error),
                Toast.LENGTH_SHORT
        ).show();

        setLoadingState(false, true);
    }
}

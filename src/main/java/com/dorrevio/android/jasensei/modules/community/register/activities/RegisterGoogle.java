/*
 * Signs the user in with a Google ID token through Credential Manager and, when the server asks
 * for it, collects login credentials to finish creating an account. onCreate first requests only
 * accounts that have already authorized the app and falls back to the full account chooser. The
 * token then goes to RemoteManager.requestGoogleAuth on a background thread. Replies are read on
 * the UI thread: a choose_credentials step opens SetCredentialsFragment, whose confirm callback
 * sends the chosen values through RemoteManager.setGoogleCredentials. Outcomes are shown as toasts
 * or non-cancelable dialogs, and the finished flag makes finishFlow close the activity once and
 * blocks later output.
 */
package com.dorrevio.android.jasensei.modules.community.register.activities;

import android.app.AlertDialog;
import android.app.LocaleManager;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.LocaleList;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.NoCredentialException;
import androidx.fragment.app.FragmentActivity;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

import app.community3.SetCredentialsFragment;
import app.export.RemoteManager;

import java.util.Locale;

import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.google.android.libraries.identity.googleid.GetGoogleIdOption;

import org.json.JSONObject;

import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CustomCredential;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.core.content.ContextCompat;

public class RegisterGoogle extends FragmentActivity implements SetCredentialsFragment.CredentialsListener {

    private CredentialManager credentialManager;
    /**
     * Handle for the request in flight; it is replaced on each sign-in start and cancelled in
     * onDestroy.
     */
    private CancellationSignal cancellationSignal;

    /**
     * Set only by finishFlow. The result handlers, showDialog and the credential callbacks check
     * it, so nothing new is shown or sent once the flow has ended.
     */
    private volatile boolean finished = false;

    /**
     * Returns a language tag such as "fr-FR" and is used only for the log line in onCreate.
     */
    private String getLanguageTag() {
        Locale locale = getCurrentLocale();
        if (locale == null) {
            locale = Locale.getDefault();
        }
        return locale.toLanguageTag();
    }

    /**
     * Returns the first usable source, in this order: on API 33 and later, the first system locale
     * from LocaleManager; on API 24 and later, the first locale of the resource configuration;
     * otherwise the configuration's single locale field; Locale.getDefault() as the last fallback.
     */
    private Locale getCurrentLocale() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            LocaleManager localeManager = getSystemService(LocaleManager.class);
            if (localeManager != null) {
                LocaleList appLocales = localeManager.getSystemLocales();
                if (!appLocales.isEmpty() && appLocales.get(0) != null) {
                    return appLocales.get(0);
                }
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList locales = getResources().getConfiguration().getLocales();
            if (!locales.isEmpty() && locales.get(0) != null) {
                return locales.get(0);
            }
        }

        Locale appLocale = getResources().getConfiguration().locale;
        return appLocale != null
                ? appLocale
                : Locale.getDefault();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_register_google);

        View rootView = getWindow().getDecorView().getRootView();
        JaSenseiApplication.applyWindowInsets(rootView, this, true, true);

        credentialManager = CredentialManager.create(this);
        Log.i("JA country", "onCreate country: " + getLanguageTag());
        startGoogleSignIn(true);
    }

    /**
     * Builds a request for a Google ID token issued for the web client id in resources and
     * delivers callbacks on the main thread. The previous request is cancelled first, so at most
     * one is pending, including during the unfiltered retry.
     */
    private void startGoogleSignIn(final boolean authorizedOnly) {

        // cancel anything still running
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
        }

        cancellationSignal = new CancellationSignal();

        GetGoogleIdOption googleIdOption =
                new GetGoogleIdOption.Builder()
                        .setServerClientId(getString(R.string.google_web_client_id))
                        .setFilterByAuthorizedAccounts(authorizedOnly)
                        .build();

        GetCredentialRequest request =
                new GetCredentialRequest.Builder()
                        .addCredentialOption(googleIdOption)
                        .build();

        credentialManager.getCredentialAsync(
                this,
                request,
                cancellationSignal,
                ContextCompat.getMainExecutor(this),
                new CredentialManagerCallback() {
                    @Override
                    public void onResult(Object result) {
                        handleCredentialResponse((GetCredentialResponse) result);
                    }

                    @Override
                    public void onError(Object error) {
                        GetCredentialException e = (GetCredentialException) error;

                        // no authorized account available:
                        // retry allowing account chooser
                        if (authorizedOnly
                                && e instanceof NoCredentialException) {
                            // Example: if no account on the device has signed in here, the first
                            // call fails with NoCredentialException and a second request shows the
                            // chooser. If that fails too, authorizedOnly is false and the error
                            // falls through below.
                            startGoogleSignIn(false);
                            return;
                        }

                        // A dismissed chooser gives the cancelled toast. Any other error,
                        // including NoCredentialException on the unfiltered attempt, gives the
                        // error toast. In both cases the activity closes.
                        if (e instanceof GetCredentialCancellationException) {
                            onGoogleSignInCancelled();
                        } else {
                            onGoogleSignInError();
                        }
                    }
                }
        );
    }

    /**
     * Accepts only a CustomCredential of the Google ID token type whose parsed token is non-empty.
     * Any other credential, a parse exception or an empty token leads to onGoogleSignInError.
     */
    private void handleCredentialResponse(GetCredentialResponse response) {
        Credential credential = response.getCredential();

        if (credential instanceof CustomCredential) {
            CustomCredential googleCredential =
                    (CustomCredential) credential;

            if ("com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL"
                    .equals(googleCredential.getType())) {
                try {
                    String token = GoogleIdTokenCredential.createFrom(
                            googleCredential.getData()
                    ).getIdToken();
                    if (token != null && !token.isEmpty()) {
                        authenticateWithGoogle(token);
                        return;
                    }

                } catch (Exception ignored) { }
            }
        }

        onGoogleSignInError();
    }

    /**
     * The success toast appears before the server has answered. Any exception from the network
     * call becomes a null result, which the UI thread reports as no server response.
     */
    private void authenticateWithGoogle(final String idToken) {
        Toast.makeText(this, getString(R.string.google_signin_success), Toast.LENGTH_SHORT).show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject result = null;
                try {
                    result = RemoteManager.requestGoogleAuth(idToken, RegisterGoogle.this);
                } catch (Exception ignored) { }

                final JSONObject finalResult = result;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The activity may have finished or been destroyed (a rotation) while the
                        // request was running, so the result is dropped.
                        if (finished || isFinishing() || isDestroyed()) return;

                        if (finalResult == null) {
                            showDialog("Erreur serveur",
                                    "Aucune réponse du serveur." + "\n\n" +
                                            "Vérifiez votre connexion Internet puis réessayez.", true);
                            return;
                        }

                        // Success requires "result" to equal "ok" or "success", ignoring case; a
                        // missing key reads as "" and counts as an error. Example:
                        // {"result":"ERROR","error_code":"E1"} gives the generic line followed by
                        // "Code : E1", with no message or reference line.
                        String status = finalResult.optString("result", "");
                        if (!"ok".equalsIgnoreCase(status) && !"success".equalsIgnoreCase(status)) {
                            String code = finalResult.optString("error_code", "");
                            String msg  = finalResult.optString("error_message", "");
                            String rid  = finalResult.optString("request_id", "");

                            StringBuilder sb = new StringBuilder();
                            sb.append("Impossible de continuer." + "\n\n");
                            if (msg != null && !msg.isEmpty()) sb.append(msg).append("\n");
                            if (code != null && !code.isEmpty()) sb.append("\n").append("Code : ").append(code);
                            if (rid != null && !rid.isEmpty()) sb.append("\n").append("Réf : ").append(rid);

                            showDialog("Erreur", sb.toString(), true);
                            return;
                        }

                        String nextStep = finalResult.optString("next_step", "");
                        String ticket   = finalResult.optString("ticket", "");

                        // Success alone is not enough: next_step must be "choose_credentials" and
                        // ticket must be non-empty. A success reply without them is reported as
                        // unexpected.
                        if ("choose_credentials".equalsIgnoreCase(nextStep) && ticket != null && !ticket.isEmpty()) {
                            openSetCredentials(ticket);
                            return;
                        }

                        String rid = finalResult.optString("request_id", "");
                        StringBuilder sb = new StringBuilder();
                        sb.append("Réponse serveur inattendue." + "\n\n");
                        sb.append("Veuillez réessayer.\n");
                        if (!rid.isEmpty()) sb.append("\n").append("Réf : ").append(rid);
                        showDialog("Erreur", sb.toString(), true);
                    }
                });
            }
        }).start();
    }

    /**
     * The dialog's outcome comes back through onCredentialsConfirmed or onCredentialsCancelled.
     */
    private void openSetCredentials(String ticket) {
        if (finished || isFinishing()) return;

        SetCredentialsFragment f = SetCredentialsFragment.newInstance(ticket);

        JaSenseiApplication.showDialogFragment(this, f, false);
    }

    // ========== Handlers ==========

    private void onGoogleSignInCancelled() {
        Toast.makeText(this, getString(R.string.google_signin_cancelled), Toast.LENGTH_SHORT).show();
        finishFlow();
    }

    private void onGoogleSignInError() {
        Toast.makeText(this, getString(R.string.google_signin_error), Toast.LENGTH_SHORT).show();
        finishFlow();
    }

    /**
     * The dialog is non-cancelable, so only OK closes it, and with finishAfter set, OK also ends
     * the flow.
     */
    private void showDialog(String title, String message, final boolean finishAfter) {
        if (finished || isFinishing()) return;

        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (finishAfter) finishFlow();
                    }
                })
                .show();
    }

    /**
     * Repeated calls from dialogs and callbacks call finish() only once.
     */
    private void finishFlow() {
        if (finished) return;
        finished = true;
        finish();
    }

    @Override
    public void onCredentialsConfirmed(String login, String pass,
                                       String country, String language) {
        // A confirmation that arrives after the flow has ended sends no account request.
        if (finished || isFinishing()) return;

        submitCredentials(login, pass, country, language);
    }

    /**
     * Closing the credentials dialog ends the flow without any message.
     */
    @Override
    public void onCredentialsCancelled() {
        finishFlow();
    }

    /**
     * Follows the same pattern as authenticateWithGoogle: a background request, a null result on
     * exception, and the same status rule on the UI thread. Here any success ends with the
     * account-created dialog, whose OK closes the activity.
     */
    private void submitCredentials(final String login,
                                   final String pass,
                                   final String country,
                                   final String language) {

        // show a quick toast
        Toast.makeText(this, "Création du compte…", Toast.LENGTH_SHORT).show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject result = null;
                try {
                    result = RemoteManager.setGoogleCredentials(
                            login,
                            pass,
                            country,
                            language,
                            RegisterGoogle.this
                    );
                } catch (Exception ignored) { }

                final JSONObject finalResult = result;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (finished || isFinishing() || isDestroyed()) return;

                        if (finalResult == null) {
                            showDialog("Erreur serveur",
                                    "Aucune réponse du serveur." + "\n\n" +
                                            "Vérifiez votre connexion Internet puis réessayez.", true);
                            return;
                        }

                        String status = finalResult.optString("result", "");
                        if (!"ok".equalsIgnoreCase(status) && !"success".equalsIgnoreCase(status)) {
                            String code = finalResult.optString("error_code", "");
                            String msg  = finalResult.optString("error_message", "");
                            String rid  = finalResult.optString("request_id", "");

                            StringBuilder sb = new StringBuilder();
                            sb.append("Impossible de finaliser le compte.").append("\n\n");
                            if (msg != null && !msg.isEmpty()) sb.append(msg).append("\n");
                            if (code != null && !code.isEmpty()) sb.append("\nCode : ").append(code);
                            if (rid != null && !rid.isEmpty()) sb.append("\nRéf : ").append(rid);

                            showDialog("Erreur", sb.toString(), true);
                            return;
                        }

                        // success
                        showDialog("Compte créé",
                                "Votre compte est prêt." + "\n\n" +
                                        "Vous pouvez maintenant vous connecter avec votre identifiant.", true);
                    }
                });
            }
        }).start();
    }


    @Override
    public void onDestroy() {
        // Cancels the pending credential request, if any, before the superclass tears the activity
        // down.
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        JaSenseiApplication.setBackgroundImage(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        JaSenseiApplication.releaseBackgroundImage(this);
    }
}

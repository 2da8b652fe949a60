/*
 * Bottom-sheet dialog where a signed-in user types a marketing code, checks it against the server,
 * then activates it. Input is normalized to upper case with single dashes as the user types, and
 * any text change clears the last check result. Checking and activation each run in an AsyncTask
 * that locks the controls, calls RemoteManager off the main thread and passes the JSON reply to
 * applyCheckResult or applyActivateResult. Activation is only sent when lastResponse came from a
 * check of the same code that allowed Android activation; an accepted activation notifies the
 * ActivationListener.
 */
package marketing;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

import java.util.Locale;

import app.srs.ExpandedBottomSheetDialogFragment;

import app.export.RemoteManager;

import app.model2.SessionHelper;

import deals.PremiumDeal;


import org.json.JSONException;
import org.json.JSONObject;
import androidx.core.content.ContextCompat;

public class MarketingCodeDialog extends ExpandedBottomSheetDialogFragment {

    /**
     * Callback for the host; it receives the activation reply only after applyActivateResult has
     * accepted it and updated the dialog.
     */
    public interface ActivationListener {
        void onMarketingCodeActivated(@Nullable JSONObject result);
    }

    public TextInputLayout inputLayout;
    public TextInputEditText codeInput;
    public TextView statusText;
    public ProgressBar progressBar;
    public MaterialButton verifyButton;
    public MaterialButton activateButton;
    public MaterialButton closeButton;

    public ActivationListener listener;
    public CodeCheckTask checkTask;
    public CodeActivateTask activateTask;
    /**
     * Reply of the latest check, or null after any text change; activateCode reads it together
     * with lastCode to decide whether activation may be sent.
     */
    public JSONObject lastResponse;
    public String lastCode = "";
    /**
     * Set while formatCodeInput rewrites the field, so the nested afterTextChanged call returns at
     * once instead of formatting again.
     */
    public boolean updatingInput;

    public static MarketingCodeDialog newInstance() {
        return new MarketingCodeDialog();
    }

    /**
     * A parent fragment that implements the listener wins over the hosting activity; if neither
     * does, listener stays null and activation only updates the dialog.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Fragment parent = getParentFragment();
        if (parent instanceof ActivationListener) {
            this.listener = (ActivationListener) parent;
        } else if (context instanceof ActivationListener) {
            this.listener = (ActivationListener) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_marketing_code_activation_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        inputLayout = view.findViewById(R.id.marketing_code_input_layout);
        codeInput = view.findViewById(R.id.marketing_code_input);
        statusText = view.findViewById(R.id.marketing_code_status);
        progressBar = view.findViewById(R.id.marketing_code_progress);
        verifyButton = view.findViewById(R.id.marketing_code_verify_button);
        activateButton = view.findViewById(R.id.marketing_code_activate_button);
        closeButton = view.findViewById(R.id.marketing_code_close_button);

        // Must run after inputLayout is bound, since the helper text is looked up inside it.
        styleHelperText();

        verifyButton.setOnClickListener(this::onCheckClicked);
        activateButton.setOnClickListener(this::onActivateClicked);
        closeButton.setOnClickListener(this::onCloseClicked);
        codeInput.setOnEditorActionListener(this::onEditorAction);
        // Both callbacks also fire on programmatic setText, so normalizing the field also clears
        // the shown result.
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Nothing to do
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                clearResult();
            }

            @Override
            public void afterTextChanged(Editable s) {
                formatCodeInput(s);
            }
        });
    }

    /**
     * Running tasks are cancelled before the views go, so their replies are not applied to
     * released views.
     */
    @Override
    public void onDestroyView() {
        if (checkTask != null) {
            checkTask.cancel(true);
        }
        if (activateTask != null) {
            activateTask.cancel(true);
        }
        super.onDestroyView();
    }

    private void onCheckClicked(View view) {
        checkCode();
    }

    private void onActivateClicked(View view) {
        activateCode();
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    /**
     * Pressing Done on the keyboard runs the same check as the verify button and consumes the
     * action; other actions fall through to default handling.
     */
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            checkCode();
            return true;
        }
        return false;
    }

    /**
     * lastCode is stored before the task starts so a later activateCode can match it against the
     * code the reply belongs to.
     */
    public final void checkCode() {
        Context context = getContext();
        String code = readCodeInput();

        if (!validateInput(context, code)) {
            return;
        }

        lastCode = code;
        // The task keeps the application context, which outlives this fragment's host.
        checkTask = new CodeCheckTask(context.getApplicationContext(), code);
        checkTask.execute();
    }

    public final void activateCode() {
        Context context = getContext();
        String code = readCodeInput();

        if (!validateInput(context, code)) {
            return;
        }

        // Example: a check of "AB-CD" returns canActivateOnAndroid true; the user edits it to
        // "AB-CE", the watcher clears lastResponse, so pressing activate shows the verify-first
        // message instead of sending a request.
        if (lastResponse != null && code.equals(lastCode) && lastResponse.optBoolean("canActivateOnAndroid", false)) {
            activateTask = new CodeActivateTask(context.getApplicationContext(), code);
            activateTask.execute();
        } else {
            showStatus(getString(R.string.marketing_code_verify_first), false);
            activateButton.setVisibility(View.GONE);
        }
    }

    /**
     * Checks run in order and stop at the first failure: a null context fails silently, an empty
     * code sets the field error, then login and network each show a red status.
     */
    public final boolean validateInput(@Nullable Context context, @NonNull String code) {
        if (context == null) {
            return false;
        }

        if (TextUtils.isEmpty(code)) {
            inputLayout.setError(getString(R.string.marketing_code_empty_error));
            return false;
        }

        inputLayout.setError(null);

        if (!SessionHelper.hasCurrentUser(context)) {
            showStatus(getString(R.string.marketing_code_login_required), false);
            return false;
        }

        if (!JaSenseiApplication.isNetworkAvailable(context)) {
            showStatus(getString(R.string.marketing_code_network_error), false);
            return false;
        }

        return true;
    }

    /**
     * Disables every control, close included, so the dialog cannot be dismissed from its button or
     * the code edited while a request is pending.
     */
    public final void applyLoading(boolean loading) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        verifyButton.setEnabled(!loading);
        activateButton.setEnabled(!loading);
        closeButton.setEnabled(!loading);
        codeInput.setEnabled(!loading);
    }

    /**
     * Stores the reply even when null, which keeps activation blocked until a new check succeeds.
     */
    public final void applyCheckResult(@Nullable JSONObject response) {
        lastResponse = response;

        if (response == null) {
            showStatus(getString(R.string.marketing_code_network_error), false);
            activateButton.setVisibility(View.GONE);
            return;
        }

        // A code can be valid yet not activatable here; then the message shows in green but the
        // activate button stays hidden.
        boolean canActivate = response.optBoolean("success", false) && response.optBoolean("canActivateOnAndroid", false);
        boolean codeValid = canActivate || response.optBoolean("codeValid", false);
        showStatus(messageFor(response), codeValid);
        activateButton.setVisibility(canActivate ? View.VISIBLE : View.GONE);
    }

    /**
     * A reply counts as done only when success is set and the action's own confirmation holds; any
     * refusal shows a red status and leaves the buttons and listener untouched.
     */
    public final void applyActivateResult(@Nullable JSONObject response) {
        if (response == null) {
            showStatus(getString(R.string.marketing_code_network_error), false);
            return;
        }

        if (!response.optBoolean("success", false)) {
            boolean codeValid = response.optBoolean("codeValid", false);
            showStatus(messageFor(response), codeValid);
            return;
        }

        String action = response.optString("action", "");
        if ("activation_jasensei_deal".equals(action)) {
            if (!response.optBoolean("forcePremiumDeal", false)) {
                showStatus(getString(R.string.marketing_code_local_activation_refused), false);
                return;
            }

            // Default when the server sends no duration: 129600000 ms, which is 36 hours.
            long durationMillis = response.optLong("durationMillis", 129600000L);
            // The deal is applied on the device; if PremiumDeal rejects it, activation is reported
            // as refused even though the server accepted the code.
            if (!PremiumDeal.proposeDealWithDuration(requireContext(), durationMillis)) {
                showStatus(getString(R.string.marketing_code_local_activation_refused), false);
                return;
            }
        } else if ("activation_jasensei_premium".equals(action)) {
            if (!response.optBoolean("premiumActivated", false)) {
                showStatus(getString(R.string.marketing_code_generic_error), false);
                return;
            }
        } else if ("activation_samurai_illimite".equals(action)) {
            if (!response.optBoolean("samuraiActivated", false)) {
                showStatus(getString(R.string.marketing_code_generic_error), false);
                return;
            }
        } else {
            // An unknown action is shown with its server message, coloured by codeValid, and is
            // not treated as an activation.
            showStatus(messageFor(response), response.optBoolean("codeValid", false));
            return;
        }

        // The key only exists when CodeActivateTask tried a purchase refresh; if that fetch
        // failed, the user sees a refresh-needed message instead of the plain success text.
        if (response.has("memberPurchasesSynced") && !response.optBoolean("memberPurchasesSynced", false)) {
            showStatus(refreshMessageFor(action), true);
        } else {
            showStatus(messageFor(response), true);
        }
        // Both action buttons are hidden after success, though the keyboard Done action still
        // reaches checkCode.
        activateButton.setVisibility(View.GONE);
        verifyButton.setVisibility(View.GONE);

        if (listener != null) {
            listener.onMarketingCodeActivated(response);
        }
    }

    /**
     * True only for a successful premium or samurai activation whose reply asks for
     * refreshPurchases; deal activations and a null reply give false.
     */
    public final boolean shouldRefreshPurchases(@Nullable JSONObject response) {
        String action = response == null ? "" : response.optString("action", "");
        return response != null
                && response.optBoolean("success", false)
                && ("activation_jasensei_premium".equals(action)
                || "activation_samurai_illimite".equals(action))
                && response.optBoolean("refreshPurchases", false);
    }

    /**
     * Any action other than the samurai one gets the premium wording.
     */
    public final String refreshMessageFor(@NonNull String action) {
        if ("activation_samurai_illimite".equals(action)) {
            return getString(R.string.marketing_code_samurai_activated_refresh_needed);
        }

        return getString(R.string.marketing_code_premium_activated_refresh_needed);
    }

    /**
     * Several authentication failures share the login message and both limit statuses share one
     * text. An unknown or missing status falls back to the server's own message, then to the
     * generic error.
     */
    public final String messageFor(@Nullable JSONObject response) {
        if (response == null) {
            return getString(R.string.marketing_code_network_error);
        }

        String status = response.optString("status", "");
        switch (status) {
            case "can_activate":
                return getString(R.string.marketing_code_can_activate_deal);
            case "can_activate_premium":
                return getString(R.string.marketing_code_can_activate_premium);
            case "can_activate_samurai":
                return getString(R.string.marketing_code_can_activate_samurai);
            case "already_premium":
                return getString(R.string.marketing_code_already_premium);
            case "samurai_unlimited":
                return getString(R.string.marketing_code_samurai_unlimited);
            case "deal_activated":
                return getString(R.string.marketing_code_deal_activated);
            case "jasensei_premium_activated":
                return getString(R.string.marketing_code_premium_activated);
            case "samurai_unlimited_activated":
                return getString(R.string.marketing_code_samurai_activated);
            case "invalid_code":
                return getString(R.string.marketing_code_invalid);
            case "not_started":
                return getString(R.string.marketing_code_not_started);
            case "expired_code":
                return getString(R.string.marketing_code_expired);
            case "global_limit_reached":
            case "member_limit_reached":
                return getString(R.string.marketing_code_limit_reached);
            case "not_assigned_to_member":
            case "private_code_unassigned":
                return getString(R.string.marketing_code_not_assigned);
            case "android_action_not_supported":
                return getString(R.string.marketing_code_android_not_supported);
            case "member_not_active":
            case "member_not_found":
            case "invalid_token":
            case "missing_authentication":
                return getString(R.string.marketing_code_login_required);
            case "empty_code":
                return getString(R.string.marketing_code_empty_error);
            default:
                String message = response.optString("message", "");
                return TextUtils.isEmpty(message) ? getString(R.string.marketing_code_generic_error) : message;
        }
    }

    /**
     * requireContext throws when detached, which the tasks avoid by checking getContext before
     * calling in.
     */
    public final void showStatus(@NonNull String message, boolean success) {
        statusText.setText(message);
        statusText.setTextColor(ContextCompat.getColor(requireContext(), success ? R.color.ja_green : R.color.ja_red));
        statusText.setVisibility(View.VISIBLE);
    }

    /**
     * Runs on every text change, so any edit invalidates the previous check.
     */
    public final void clearResult() {
        lastResponse = null;
        lastCode = "";
        activateButton.setVisibility(View.GONE);
        statusText.setVisibility(View.GONE);
        inputLayout.setError(null);
    }

    @NonNull
    public final String readCodeInput() {
        String rawCode = codeInput.getText() == null ? "" : codeInput.getText().toString();
        String normalizedCode = normalizeCode(rawCode);

        if (codeInput.getText() != null && !normalizedCode.equals(codeInput.getText().toString())) {
            // Rewriting the field fires the text watcher, which clears lastResponse and lastCode
            // before the caller continues.
            codeInput.setText(normalizedCode);
            codeInput.setSelection(normalizedCode.length());
        }

        return normalizedCode;
    }

    /**
     * Example: "  ab  cd--ef " is trimmed and upper-cased to "AB  CD--EF", whitespace runs become
     * dashes giving "AB-CD--EF", and dash runs collapse to "AB-CD-EF".
     */
    @NonNull
    public final String normalizeCode(@NonNull String code) {
        String normalized = code.trim().toUpperCase(Locale.ROOT);
        normalized = normalized.replaceAll("\\s+", "-");
        normalized = normalized.replaceAll("-+", "-");

        return normalized;
    }

    public final void formatCodeInput(@Nullable Editable editable) {
        if (updatingInput || editable == null) {
            return;
        }

        String text = editable.toString();
        // Example: typing "ab " yields "AB " with the space kept; typing "c" next gives "AB c",
        // normalized to "AB-C".
        String normalizedCode = normalizeCode(text);
        // A trailing space typed after a segment is kept, so the next segment is joined with a
        // dash; the code read for checking is trimmed.
        if (!normalizedCode.isEmpty() && !normalizedCode.endsWith("-")
                && Character.isWhitespace(text.charAt(text.length() - 1))) {
            normalizedCode = normalizedCode + " ";
        }

        // Stopping when nothing changes ends the recursion through the watcher and leaves the
        // cursor where the user put it.
        if (normalizedCode.equals(editable.toString())) {
            return;
        }

        // The guard is lowered only after setText returns, since the watcher runs synchronously
        // inside it.
        updatingInput = true;
        codeInput.setText(normalizedCode);
        codeInput.setSelection(normalizedCode.length());
        updatingInput = false;
    }

    /**
     * Centers the helper text by finding the Material library's internal textinput_helper_text
     * view; if it is not found, nothing is changed.
     */
    public final void styleHelperText() {
        TextView helperText = inputLayout.findViewById(R.id.textinput_helper_text);

        if (helperText == null) {
            return;
        }

        helperText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        helperText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

        ViewGroup.LayoutParams layoutParams = helperText.getLayoutParams();
        if (layoutParams != null && layoutParams.width != ViewGroup.LayoutParams.MATCH_PARENT) {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            helperText.setLayoutParams(layoutParams);
        }
    }

    /**
     * Controls are locked in onPreExecute and released only if the fragment still has a context
     * when the reply arrives.
     */
    public class CodeCheckTask extends AsyncTask<Void, Void, JSONObject> {

        public final Context context;
        public final String code;

        public CodeCheckTask(@NonNull Context context, @NonNull String code) {
            this.context = context;
            this.code = code;
        }

        @Override
        public void onPreExecute() {
            applyLoading(true);
        }

        @Override
        public JSONObject doInBackground(Void... params) {
            return RemoteManager.verify(context, code);
        }

        @Override
        public void onPostExecute(JSONObject result) {
            // A cancelled or detached dialog drops the reply without re-enabling controls, since
            // its views may be gone.
            if (isCancelled() || getContext() == null) {
                return;
            }

            applyLoading(false);
            applyCheckResult(result);
        }
    }

    public class CodeActivateTask extends AsyncTask<Void, Void, JSONObject> {

        public final Context context;
        public final String code;

        public CodeActivateTask(@NonNull Context context, @NonNull String code) {
            this.context = context;
            this.code = code;
        }

        @Override
        public void onPreExecute() {
            applyLoading(true);
        }

        @Override
        public JSONObject doInBackground(Void... params) {
            // The purchase fetch runs on the same background thread right after activation, and
            // its outcome is stored in the reply as memberPurchasesSynced for applyActivateResult.
            JSONObject response = RemoteManager.activate(context, code);

            if (shouldRefreshPurchases(response)) {
                boolean purchasesSynced = RemoteManager.fetchMemberPurchases(context) != null;
                try {
                    // response is non-null here because shouldRefreshPurchases returns false for
                    // null; a JSONException leaves the key absent, which applyActivateResult
                    // treats as synced.
                    response.put("memberPurchasesSynced", purchasesSynced);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return response;
        }

        @Override
        public void onPostExecute(JSONObject result) {
            if (isCancelled() || getContext() == null) {
                return;
            }

            applyLoading(false);
            applyActivateResult(result);
        }
    }
}

/*
 * Shows the login screen and turns a login and password into a session token held in Globals, then
 * opens MainActivity. A tap passes a time-based debounce and a blank-field check, disables the
 * button and calls login, which sends the request through a LoginOnServer background task; its
 * onPostExecute stores the answer as the token, and the callback turns a token matching one of the
 * error markers into a toast, or otherwise opens MainActivity. A valid token also starts a
 * CountDownTimer that calls relogin when the session length from Globals runs out. onResume calls
 * relogin at once when a refresh token is stored. Globals' logging flag keeps two requests from
 * running together, and logOff clears the stored refresh token, the token and the timer.
 */
package com.weldanor.dr100Pacjent.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.weldanor.dr100Pacjent.R;
import com.weldanor.dr100Pacjent.activities.LoginActivity;
import com.weldanor.dr100Pacjent.activities.MainActivity;
import com.weldanor.dr100Pacjent.db.InternalDBHelper;
import com.weldanor.dr100Pacjent.model.logging.LoginOnServer;
import com.weldanor.dr100Pacjent.utils.GabinetValues;
import com.weldanor.dr100Pacjent.utils.Globals;
import com.weldanor.dr100Pacjent.utils.TokenStates;
import com.weldanor.dr100Pacjent.utils.Urls;
import com.weldanor.utils.TextUtils;
import com.weldanor.utils.api.ApiTokenValues;
import com.weldanor.utils.user_interface.AbstractSplashActivity;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.weldanor.utils.user_interface.fragments.FragmentDialogUtil;

import org.apache.commons.lang3.StringUtils;

public class LoginFragment extends BaseFragment {

    private EditText loginField;
    private EditText passwordField;
    /**
     * Reassigned each time MainActivity is opened, from either the login callback or the relogin
     * callback.
     */
    private Intent intent;
    private Globals globals;
    private Button loginButton;

    public LoginFragment() {
    }

    public static LoginFragment newInstance(Bundle args) {
        LoginFragment f = new LoginFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * Does nothing when globals is null. An empty refresh token is stored, not null, so the
     * non-empty check in onResume skips relogin afterwards.
     */
    public static void logOff(Globals globals){
        if(globals != null){
            InternalDBHelper.getInstance(globals).putRefershToken("");
            globals.setToken(null);

            // Cancelling the timer stops its onFinish from calling relogin after the user has been
            // logged off.
            if(globals.getTimer() != null) {
                globals.getTimer().cancel();
            }

            if(globals.getActive() != null) {
                Intent i = new Intent(globals.getActive(), LoginActivity.class);
                // With CLEAR_TOP, an existing LoginActivity in the task is brought forward and the
                // activities above it are closed.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                AbstractSplashActivity.putCloseQuestionFlag(i);
                AbstractSplashActivity.putAdvertFlag(i);
                globals.getActive().startActivity(i);
            }
        }
    }
    /**
     * Nothing is logged off until the user answers the one-button dialog; the answer's click
     * handler calls logOff.
     */
    public static void logOffOnChangePermissions(Context context, Globals globals){
        FragmentDialogUtil.showOneAnswerInfoDialogWithTitle(context,
                context.getString(R.string.loggingOff),
                context.getString(R.string.logoff),
                (dialog, which) -> logOff(globals), Gravity.NO_GRAVITY);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        intent = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login_fragment, container, false);

        // Assumes the application object is a Globals; the fields set here must exist before the
        // two listener methods below use them.
        globals = (Globals) this.getActivity().getApplication();
        loginField = view.findViewById(R.id.loginField);
        passwordField = view.findViewById(R.id.passwordField);

        loginButton = view.findViewById(R.id.loginButtonM);
        loginButton.setEnabled(true);

        Button registerButton = view.findViewById(R.id.registerButton);

        addLoginPassDataChangedListener();
        addLoginListener();

        registerButton.setOnClickListener(clickedView -> {
            // ACTION_VIEW hands the registration page address to whatever app handles web links,
            // usually a browser.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://register.example"));
            startActivity(browserIntent);
        });

        return view;
    }

    private void addLoginListener(){
        loginButton.setOnClickListener(view -> {
                // The button always selects the production server; loginAsTest takes the same path
                // with the flag set to false, so Urls.chooseProperlyCore picks the other base
                // address.
                globals.setProd(true);
                loginButtonAction();
        });
    }

    private void loginAsProd(DialogInterface dialog, int which){
        globals.setProd(true);
        loginButtonAction();
    }
    private void loginAsTest(DialogInterface dialog, int which){
        globals.setProd(false);
        loginButtonAction();
    }

    /**
     * Time of the last accepted tap, in elapsedRealtime milliseconds, which keep counting when the
     * wall clock is changed.
     */
    private long lastClickTime = 0;
    private void loginButtonAction() {
        if (SystemClock.elapsedRealtime() - lastClickTime < GabinetValues.WAIT_FOR_NEXT_CLICK_TIME_IN_MILLIS) {
            return;
        }
        // Stamped before the other checks, so a tap rejected as blank still restarts the waiting
        // window.
        lastClickTime = SystemClock.elapsedRealtime();

        if(globals.isLogging()){
            return;
        }

        // isBlank treats empty and whitespace-only text as missing; the error path also clears the
        // token and the logging flag.
        if (StringUtils.isBlank(loginField.getText()) || StringUtils.isBlank(passwordField.getText())) {
            showErrorMessageAndShowLoginDialogAgain(getString(R.string.no_login_or_password));
            return;
        }

        // login() waits for the server in the background, so the button stays disabled until the
        // result, and after a valid token the user's data, have been handled.
        loginButton.setEnabled(false);

        login(() -> {
            // A login screen left meanwhile has nothing to show the result in.
            if (!isAdded()) {
                return;
            }
            // isUnknownError must be checked first: it is the only check that accepts a null
            // token, and String.contains would throw NullPointerException on null in the later
            // checks.
            if (isUnknownError(globals.getToken())) {
                showErrorMessageAndShowLoginDialogAgain(getString(R.string.unknown_error_try_again));
            } else if(isUnauthorized(globals.getToken())){
                showErrorMessageAndShowLoginDialogAgain(getString(R.string.not_valid_login_or_password));
            }else if(isServerError(globals.getToken())){
                showErrorMessageAndShowLoginDialogAgain(getString(R.string.server_error));
            }else if(isNoInternetConnection(globals.getToken())){
                showErrorMessageAndShowLoginDialogAgain(getString(R.string.no_connection));
            } else{
                intent = new Intent(getActivity(), MainActivity.class);
                globals.getActive().startActivity(intent);
            }

            // Re-enabled after every outcome, including the one that opens MainActivity.
            loginButton.setEnabled(true);
        });
    }

    /**
     * True when the token is contained in the marker's name, so a token equal to
     * UNAUTHORIZED_TOKEN matches.
     */
    private boolean isUnauthorized(String token) {
        return TokenStates.UNAUTHORIZED_TOKEN.name().contains(token);
    }

    private void addLoginPassDataChangedListener() {
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any edit drops the token and logged user, so the next login() sends a new
                // request instead of reusing a token from the old credentials.
                globals.setToken(null);
                globals.setLoggedUser(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        };

        loginField.addTextChangedListener(textWatcher);
        passwordField.addTextChangedListener(textWatcher);
    }

    /**
     * Clearing the token keeps the next login() from taking its held-token shortcut, and resetting
     * the logging flag lets a new request start.
     */
    private void showErrorMessageAndShowLoginDialogAgain(String errorMessage) {
        globals.setToken(null);

        if(globals.getTimer() != null) {
            globals.getTimer().cancel();
        }

        if (errorMessage != null && !errorMessage.isEmpty()) {
            Toast toast = Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT);
            toast.show();
        }

        globals.setLogging(false);
    }

    /**
     * Sends nothing while another login runs or while a token is already held, and then runs
     * whenDone at once. Otherwise whenDone runs once the answer, and after a valid token the
     * user's data, have been handled. The password is sent URL-safe encoded.
     */
    public void login(Runnable whenDone) {
        if(globals.isLogging() || globals.getToken() != null){
            whenDone.run();
            return;
        }
        // Set before the request starts, so a second tap or relogin during the request returns
        // early.
        globals.setLogging(true);

        String ePass = TextUtils.changeStringToUrlSafeString(passwordField.getText().toString());
        String user = loginField.getText().toString();

        String action = String.format("%s/secure/o/token/", Urls.chooseProperlyCore(globals.isProd()));

        // Strips every space from the built address, including any that the base address returned
        // by Urls contains.
        String url = action.replaceAll(" ", "");
        // The request runs in the background; its answer is handled here, on the main thread,
        // before LoginOnServer's own handling.
        new LoginOnServer((NavigateActivity) getActivity(), globals, user, ePass, whenDone) {
            @Override
            protected void onPostExecute(String responseOutput) {
                if (responseOutput != null) {
                    // All spaces are removed from the answer before it is stored as the token; a
                    // null answer leaves the token unchanged.
                    responseOutput = responseOutput.replaceAll(" ", "");
                    globals.setToken(responseOutput);
                }

                boolean tokenIsValid = responseOutput!= null && tokenIsValid();
                if (tokenIsValid) {
                    long loginDuration = globals.getLoginDuration();
                    // The session length from Globals is taken as seconds and turned into
                    // milliseconds, e.g. 3600 becomes 3,600,000, one hour until relogin.
                    loginDuration = loginDuration * 1000;

                    // onTick is empty; only onFinish matters, and it renews the session through
                    // relogin.
                    CountDownTimer timer = new CountDownTimer(loginDuration, 1000L) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            LoginFragment.this.relogin();
                        }
                    }.start();

                    // Kept in Globals so logOff and the error path can cancel it.
                    globals.setTimer(timer);
                }else{
                    logOff(globals);
                }
                super.onPostExecute(responseOutput);
            }
        }.execute(url);
    }

    /**
     * Valid means non-null and matching none of the four error markers: server error, no
     * connection, unauthorized or unknown error.
     */
    private boolean tokenIsValid() {
        String token = globals.getToken();
        if(token == null){
            return false;
        }else if(isServerError(token)){
            return false;
        }else if(isNoInternetConnection(token)){
            return false;
        }else if(isUnauthorized(token)){
            return false;
        }else if(isUnknownError(token)){
            return false;
        }else{
            return true;
        }
    }

    private boolean isUnknownError(String token) {
        // A null token counts as an unknown error, which is why it can safely be tested first.
        return token == null || ApiTokenValues.UNKNOWN_ERROR_TOKEN.name().contains(token);
    }

    private boolean isNoInternetConnection(String token) {
        return ApiTokenValues.NO_INTERNET_CONNECTION.name().contains(token);
    }

    private boolean isServerError(String token){
        // Uses an exact equals, unlike the contains-based checks for the other markers.
        return ApiTokenValues.SERVER_ERROR_TOKEN.name().equals(token);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enabled because a login may have left the button disabled when the screen was left.
        loginButton.setEnabled(true);
        InternalDBHelper db =  InternalDBHelper.getInstance(getActivity());
        String token = db.getRefreshToken();
        // Skips relogin for a null or empty refresh token, the value logOff stores.
        if(token != null && ! token.isEmpty()){
            relogin();
        }
    }

    /**
     * Logs in again with the stored refresh token instead of login and password. On success it
     * starts the next timer and, once the user's data are in, opens MainActivity. An invalid result
     * does not log off here.
     */
    private void relogin() {
        if(globals.isLogging()){
            return;
        }
        globals.setLogging(true);

        String action = String.format("%s/secure/o/token/", Urls.chooseProperlyCore(globals.isProd()));
        String url = action.replaceAll(" ", "");
        // The request runs in the background. MainActivity opens once the user's data are in.
        new LoginOnServer((NavigateActivity) getActivity(), globals, () -> {
            if (tokenIsValid() && isAdded()) {
                intent = new Intent(getActivity(), MainActivity.class);
                globals.getActive().startActivity(intent);
            }
        }) {
            @Override
            protected void onPostExecute(String responseOutput) {
                // Stored even when null, so a failed relogin leaves no token behind for
                // tokenIsValid.
                globals.setToken(responseOutput);

                boolean tokenIsValid = tokenIsValid();
                // Each successful relogin starts a fresh timer, so sessions keep renewing while
                // the fragment lives.
                if (tokenIsValid) {
                    long loginDuration = globals.getLoginDuration();
                    loginDuration = loginDuration * 1000;

                    CountDownTimer timer = new CountDownTimer(loginDuration, 1000L) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            LoginFragment.this.relogin();
                        }
                    }.start();
                    globals.setTimer(timer);
                }
                super.onPostExecute(responseOutput);
            }
        }.execute(url);
    }


}

/*
 * Logs a user in by POSTing a form body to the login URL, using either a login and password or a
 * refresh token read through InternalDBHelper. On a 200 JSON reply, doInBackground stores the
 * access token and its lifetime in globals and the new refresh token in the database. It then sets
 * SUCCESS_TOKEN only when the user type is supported and both the subscription and packet flags
 * are true. onPostExecute clears the logging flag, runs whenLoaded at once when there is nothing
 * to chain, and on success starts GetActualLoggedUser with whenLoaded. Failures show a toast or
 * dialog and call LoginFragment.logOff. Errors go to SentryUtils, tagged with the login method.
 */
package com.weldanor.dr100Pacjent.model.logging;

import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.weldanor.dr100Pacjent.R;
import com.weldanor.dr100Pacjent.db.InternalDBHelper;
import com.weldanor.dr100Pacjent.fragments.LoginFragment;
import com.weldanor.dr100Pacjent.utils.Globals;
import com.weldanor.dr100Pacjent.utils.SupportedUserTypes;
import com.weldanor.dr100Pacjent.utils.Urls;
import com.weldanor.utils.SentryUtils;
import com.weldanor.utils.TrackingApplication;
import com.weldanor.utils.Utils;
import com.weldanor.utils.api.ApiTokenValues;
import com.weldanor.utils.api.JsonUtils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.FragmentDialogUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.lang3.ArrayUtils;
import org.json.JSONObject;

public class LoginOnServer extends AsyncTask<String, Void, String> {

    private static final String RESULT_TAG = "DR_100_LOGIN_RESP";
    private static final String URL_TAG = "DR_100_LOGIN_URL";
    private static final String JSON_TAG = "DR_100_LOGIN_JSON_RESP";

    private final WeakReference<NavigateActivity> weakActivity;
    private final Globals globals;
    /**
     * Run once the login's outcome is known: after the user's data, the facility and its
     * departments have loaded, or their loading stopped, or at once, before the message, when the
     * login itself failed.
     */
    private final Runnable whenLoaded;

    /**
     * True only when the login/password constructor is used; it picks the form template and the
     * method entry in error reports.
     */
    private final boolean withPassword;
    /**
     * Set only by the login/password constructor and read only when withPassword is true.
     */
    private String login;
    private String password;
    /**
     * Both flags are filled from a 200 JSON reply; onPostExecute reads them to choose which
     * SPECIAL_ERROR message to show.
     */
    private boolean hasActiveSubscription;
    private boolean hasPacketAccess;
    private String userType = "";
    /**
     * Starts as UNKNOWN_ERROR_TOKEN. If the parameter list is empty, this value survives, so
     * onPostExecute runs whenLoaded and then matches no branch: no message and no logOff.
     */
    private ApiTokenValues responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;

    public LoginOnServer(NavigateActivity activity, Globals globals, Runnable whenLoaded) {
        this.weakActivity = new WeakReference<>(activity);
        this.globals = globals;
        this.whenLoaded = whenLoaded;
        withPassword = false;
    }

    public LoginOnServer(NavigateActivity activity, Globals globals, String login, String password, Runnable whenLoaded) {
        this.weakActivity = new WeakReference<>(activity);
        this.globals = globals;
        this.whenLoaded = whenLoaded;
        this.login = login;
        this.password = password;
        withPassword = true;
    }

    @Override
    protected String doInBackground(String... param) {
        if (ArrayUtils.isEmpty(param)) {
            return null;
        }
        // An offline device returns null with NO_INTERNET_CONNECTION, which leads to whenLoaded,
        // the no_connection toast and logOff.
        if (!Utils.isNetworkAvailable(weakActivity.get())) {
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            return null;
        }
        String token = null;
        String urlString = param[0];
        Log.d(URL_TAG, urlString);

        HttpsURLConnection connection = null;
        DataOutputStream outputStream = null;
        try {
            URL url = new URL(urlString);
            connection = (HttpsURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestMethod("POST");
            // Both the connect and the read timeout are 8000 ms, so a server that never answers
            // ends the login as a server error.
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(8000);
            // Redirects are not followed, so a 3xx reply reaches the non-200 branch and ends as
            // UNAUTHORIZED_TOKEN.
            connection.setInstanceFollowRedirects(false);

            //wyszukanie tokenu odświeżającego z bazy
            InternalDBHelper internalDBHelper = InternalDBHelper.getInstance(weakActivity.get());
            // The refresh token is read on both paths but used only for a token login.
            String refreshToken = internalDBHelper.getRefreshToken();

            String params;
            // The template comes from createProperlyLoginLink using the prod flag. A password
            // login fills ##LOGIN## and ##PASSWORD##; a token login fills ##TOKEN## with the
            // stored refresh token.
            if (withPassword) {
                String doubleTokenFragment = Urls.createProperlyLoginLink(globals.isProd(), withPassword);
                params = doubleTokenFragment.replace("##LOGIN##", login).replace("##PASSWORD##", password);
            } else {
                String oneTokenFragment = Urls.createProperlyLoginLink(globals.isProd(), withPassword);
                params = oneTokenFragment.replace("##TOKEN##", refreshToken);
            }
            // Content-Length counts UTF-8 bytes, not characters. For example, a 10-character body
            // with one "ł" is 11 bytes.
            byte[] postData = params.getBytes(StandardCharsets.UTF_8);
            int dataLength = postData.length;

            connection.setRequestProperty("charset", "utf-8");
            connection.setRequestProperty("Content-Length", Integer.toString(dataLength));
            connection.setUseCaches(false);
            // A failed write is reported but not rethrown, so the code below still asks for the
            // response code. If the report's own getResponseCode call throws, the outer catches
            // take over.
            try {
                outputStream = new DataOutputStream(connection.getOutputStream());
                outputStream.write(postData);
                outputStream.close();
            } catch (Exception e) {
                if (outputStream != null) {
                    outputStream.close();
                }
                logSentryError(urlString, connection, e);
            }

            StringBuilder sb = new StringBuilder();
            int HttpResult = connection.getResponseCode();
            if (HttpResult == HttpsURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
                String line = null;
                while ((line = br.readLine()) != null) {
                    sb.append(line).append("\n");
                }
                br.close();
                // A 200 body containing an HTML doctype is a page rather than JSON, so it is
                // treated as a server error without parsing.
                if (sb.toString().contains("DOCTYPE html")) {
                    responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                    Log.d(JSON_TAG, sb.toString());
                    logSentryError(urlString, connection);
                } else {
                    JSONObject json = new JSONObject(sb.toString());
                    hasActiveSubscription = JsonUtils.getBoolean(weakActivity.get(), urlString, json, "has_active_subscription");
                    hasPacketAccess = JsonUtils.getBoolean(weakActivity.get(), urlString, json, "has_packet_access");
                    token = JsonUtils.getString(weakActivity.get(), urlString, json, "access_token");
                    // The token, its lifetime and the refresh token are saved before the checks
                    // below, so they are also written for a SPECIAL_ERROR login, which
                    // onPostExecute follows with LoginFragment.logOff.
                    globals.setToken(token);
                    long expireTimeSec = JsonUtils.getLong(weakActivity.get(), urlString, json, "expires_in");
                    userType = JsonUtils.getString(weakActivity.get(), urlString, json, "user_type");
                    globals.setLoginDuration(expireTimeSec);
                    String refreshTokenValue = JsonUtils.getString(weakActivity.get(), urlString, json, "refresh_token");
                    InternalDBHelper.getInstance(weakActivity.get()).putRefershToken(refreshTokenValue);

                    // All three conditions must hold. For example, a supported user type with an
                    // active subscription but no packet access becomes SPECIAL_ERROR, and
                    // onPostExecute shows the packet dialog.
                    if (SupportedUserTypes.checkIfTypeSupportedByString(userType) && hasActiveSubscription && hasPacketAccess) {
                        responseType = ApiTokenValues.SUCCESS_TOKEN;
                    } else {
                        responseType = ApiTokenValues.SPECIAL_ERROR;
                    }
                }
            } else {
                Log.d(RESULT_TAG, String.format("%d: %s", connection.getResponseCode(), connection.getResponseMessage()));

                // Every non-200 code ends as UNAUTHORIZED_TOKEN. The list below only changes the
                // returned string: null for 400, 403, 408, 500, 502, 503 and 504, and the response
                // message for any other code.
                responseType = ApiTokenValues.UNAUTHORIZED_TOKEN;
                boolean isConnectionRefusedError = HttpResult == HttpsURLConnection.HTTP_BAD_GATEWAY || HttpResult == HttpsURLConnection.HTTP_BAD_REQUEST;
                isConnectionRefusedError = isConnectionRefusedError || HttpResult == HttpsURLConnection.HTTP_GATEWAY_TIMEOUT || HttpResult == HttpsURLConnection.HTTP_FORBIDDEN;
                isConnectionRefusedError = isConnectionRefusedError || HttpResult == HttpsURLConnection.HTTP_INTERNAL_ERROR || HttpResult == HttpsURLConnection.HTTP_CLIENT_TIMEOUT;
                isConnectionRefusedError = isConnectionRefusedError || HttpResult == HttpsURLConnection.HTTP_UNAVAILABLE;
                if (isConnectionRefusedError) {
                    token = null;
                    logSentryError(urlString, connection);
                } else {
                    logSentryError(urlString, connection);
                    token = connection.getResponseMessage();
                }
            }
        } catch (UnknownHostException | ConnectException e) {

            e.printStackTrace();
            // An unknown host or a refused connection both count as having no connection.
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            logSentryError(urlString, e);
        } catch (IOException e) {

            e.printStackTrace();
            // Any other I/O failure, including one raised while reporting an error above, ends as
            // a server error.
            responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
            logSentryError(urlString, e);
        } catch (Exception e) {

            e.printStackTrace();
            responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
            logSentryError(urlString, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        // Returns null on each failure path except the unlisted non-200 codes, where it is the
        // response message. onPostExecute ignores its argument and reads globals.getToken()
        // instead.
        return token;
    }

    @Override
    protected void onPostExecute(String result) {
        // Cleared first, whatever the outcome.
        globals.setLogging(false);
        // A SUCCESS_TOKEN with no token in globals also runs whenLoaded here, because the chain
        // below is skipped in that case.
        if (responseType != ApiTokenValues.SUCCESS_TOKEN || globals.getToken() == null) {
            whenLoaded.run();
        }
        if (responseType == ApiTokenValues.SUCCESS_TOKEN) {
            // The user data request is chained only when a token was stored. It runs in the
            // background and hands on to the facility and its departments, the last of which
            // runs whenLoaded.
            if (globals.getToken() != null) {
                String toInsert = Urls.chooseProperlyCore(globals.isProd());
                String completeUrl = Urls.GET_USER_DATA.replace("##TOKEN##", globals.getToken());
                completeUrl = toInsert + completeUrl;
                new GetActualLoggedUser(weakActivity.get(), globals, whenLoaded).execute(completeUrl);
            }
            // The tracker event is sent for every SUCCESS_TOKEN, even when no user data request
            // was started.
            TrackingApplication.trackerEvent("Logowanie", "Logowanie");
        } else if (responseType == ApiTokenValues.UNAUTHORIZED_TOKEN) {
            handleUnauthorisedProblem();
            LoginFragment.logOff(globals);
        } else if (responseType == ApiTokenValues.NO_INTERNET_CONNECTION) {
            handleNoNetworkProblem();
            LoginFragment.logOff(globals);
        } else if (responseType == ApiTokenValues.SERVER_ERROR_TOKEN) {
            handleConnectionRefusedError();
            LoginFragment.logOff(globals);
        } else if (responseType == ApiTokenValues.SPECIAL_ERROR) {
            // Checked in order: subscription first, then packet access, then the patient type. For
            // example, a patient with both flags true gets the user_is_patient_info toast. The
            // dialogs are posted through runOnUiThread.
            if (!hasActiveSubscription) {
                weakActivity.get().runOnUiThread(() -> {
                    String info = weakActivity.get().getString(R.string.subscriptionOffText);
                    FragmentDialogUtil.showOneAnswerInfoDialogWithTitle(weakActivity.get(), weakActivity.get().getString(R.string.subscriptionOff), info, null, Gravity.CENTER);
                });
            } else if (!hasPacketAccess) {
                weakActivity.get().runOnUiThread(() -> {
                    String info = weakActivity.get().getString(R.string.tooLowPacketText);
                    FragmentDialogUtil.showOneAnswerInfoDialogWithTitle(weakActivity.get(), weakActivity.get().getString(R.string.tooLowPacket), info, null, Gravity.CENTER);
                });
            } else if (userType.equals(SupportedUserTypes.PATIENT.name())) {
                handleBadPatientTypeError();
            } else {
                handleBadUserTypeError();
            }
            // logOff follows every SPECIAL_ERROR message.
            LoginFragment.logOff(globals);
        }
    }

    private void handleNoNetworkProblem() {
        Toast.makeText(weakActivity.get(), weakActivity.get().getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
    }

    private void handleUnauthorisedProblem() {
        Toast.makeText(weakActivity.get(), weakActivity.get().getString(R.string.badLoginOrPassword), Toast.LENGTH_SHORT).show();
    }

    private void handleConnectionRefusedError() {
        Toast.makeText(weakActivity.get(), weakActivity.get().getString(R.string.connection_refused), Toast.LENGTH_SHORT).show();
    }

    private void handleBadPatientTypeError() {
        Toast.makeText(weakActivity.get(), weakActivity.get().getString(R.string.user_is_patient_info), Toast.LENGTH_SHORT).show();
    }

    private void handleBadUserTypeError() {
        Toast.makeText(weakActivity.get(), weakActivity.get().getString(R.string.user_is_not_supported_info), Toast.LENGTH_SHORT).show();
    }

    /**
     * Reports a thrown exception with the URL, when it is not null, the response type and whether
     * the login used a password or a token.
     */
    private void logSentryError(String urlString, Exception e) {
        HashMap<String, String> errorParams = new HashMap<>();
        if (urlString != null) {
            errorParams.put("url", urlString);
        }
        errorParams.put("typ odpowiedzi", responseType.name());
        errorParams.put("sposób", withPassword ? "hasło" : "token");
        final String LOGGED_USER_TAG = "Logowanie";
        final String errorInfo = "Błąd podczas logowania";
        SentryUtils.logSentryHttpError(weakActivity.get(), e, LOGGED_USER_TAG,errorInfo, errorParams);
    }

    /**
     * Reports a reply without an exception object. The connection reads can throw, and because
     * each caller sits inside the main try, an IOException there ends as SERVER_ERROR_TOKEN with a
     * further report.
     */
    private void logSentryError(String urlString, HttpsURLConnection connection) throws Exception {
        HashMap<String, String> errorParams = new HashMap<>();
        if (urlString != null) {
            errorParams.put("url", urlString);
        }
        errorParams.put("typ odpowiedzi", responseType.name());
        errorParams.put("Kod błędu", String.valueOf(connection.getResponseCode()));
        errorParams.put("Treść błędu", connection.getResponseMessage());
        errorParams.put("sposób", withPassword ? "hasło" : "token");
        final String LOGGED_USER_TAG = "Logowanie";
        final String errorInfo = "Błąd podczas logowania";
        SentryUtils.logSentryHttpError(weakActivity.get(), responseType.name(), LOGGED_USER_TAG, errorInfo, errorParams);
    }

    /**
     * Used only when writing the request body fails. It sends that exception together with the
     * response code and message read from the same connection.
     */
    private void logSentryError(String urlString, HttpsURLConnection connection, Exception e) throws Exception {
        HashMap<String, String> errorParams = new HashMap<>();
        if (urlString != null) {
            errorParams.put("url", urlString);
        }
        errorParams.put("typ odpowiedzi", responseType.name());
        errorParams.put("Kod błędu", String.valueOf(connection.getResponseCode()));
        errorParams.put("Treść błędu", connection.getResponseMessage());
        errorParams.put("sposób", withPassword ? "hasło" : "token");
        final String LOGGED_USER_TAG = "Logowanie";
        final String errorInfo = "Błąd podczas logowania";
        SentryUtils.logSentryHttpError(weakActivity.get(), e, LOGGED_USER_TAG, errorInfo, errorParams);
    }

}

/*
 * Cancels a visit by sending a PATCH whose JSON body sets only "state" to "Anulowana" to the URL
 * given as the first parameter, on a background thread. As in booking, the HTTP outcome or
 * exception is reduced to an ApiTokenValues in responseType. onPostExecute then turns it into a
 * refresh of the visit list with a confirmation dialog and navigation, or into a toast. Unlike
 * booking, it never reads error bodies: 400 and 403 are grouped with server errors, and 401 ends
 * in the unknown-error toast. Failures are reported to Sentry through the two logSentryError
 * overloads, which read responseType, so it is set before each call.
 */
package com.weldanor.dr100Pacjent.model.visits;

import static com.weldanor.utils.api.ApiTokenValues.NO_INTERNET_CONNECTION;
import static com.weldanor.utils.api.ApiTokenValues.SERVER_ERROR_TOKEN;
import static com.weldanor.utils.api.ApiTokenValues.SUCCESS_TOKEN;
import static com.weldanor.utils.api.ApiTokenValues.UNAUTHORIZED_TOKEN;
import static com.weldanor.utils.api.ApiTokenValues.UNKNOWN_ERROR_TOKEN;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.weldanor.dr100Pacjent.R;
import com.weldanor.dr100Pacjent.utils.Globals;
import com.weldanor.utils.SentryUtils;
import com.weldanor.utils.Utils;
import com.weldanor.utils.api.ApiTokenValues;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.enums.NavigationLevel;
import com.weldanor.utils.user_interface.fragments.FragmentDialogUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.lang3.ArrayUtils;
import org.json.JSONObject;

public class CancelVisit extends AsyncTask<String, Integer, Void> {
    private static final String RESULT_TAG = "CANCEL_VISIT";
    private static final String URL_TAG = "CANCEL_VISIT_URL";
    private static final String PARAMS_TAG = "CANCEL_VISIT_PARAMS";
    private static final String RESP_TAG = "CANCEL_VISIT_RESP";
    private static final String JSON_TAG = "CANCEL_VISIT_JSON_RESP";
    private final WeakReference<NavigateActivity> weakActivity;
    private final Globals globals;
    /**
     * Written by doInBackground and read by onPostExecute; the default of UNKNOWN_ERROR_TOKEN
     * covers the empty-parameter return.
     */
    private ApiTokenValues responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;

    public CancelVisit(NavigateActivity activity, Globals globals) {
        weakActivity = new WeakReference<>(activity);
        this.globals = globals;
    }

    @Override
    protected Void doInBackground(String... params) {
        // With no URL nothing is sent, and the task ends in the unknown-error toast.
        if (ArrayUtils.isEmpty(params))
            return null;

        if (!Utils.isNetworkAvailable(weakActivity.get())) {
            responseType = NO_INTERNET_CONNECTION;
            return null;
        }

        String url = params[0];
        Log.d(URL_TAG, url);
        try {
            URL apiEndpoint = new URL(url);
            HttpsURLConnection con = (HttpsURLConnection) apiEndpoint.openConnection();
            con.setRequestMethod("PATCH");
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestProperty("Accept", "application/json");
            con.setRequestProperty("charset", "utf-8");
            con.setDoOutput(true);
            // The method, headers and output must be set before connect(); changing them afterwards
            // throws IllegalStateException.
            con.connect();

            JSONObject jsonParam = new JSONObject();
            jsonParam.put("state", "Anulowana");
            Log.d(PARAMS_TAG, jsonParam.toString());

            // writeBytes keeps only the low byte of each char; this is enough because the body
            // built here is plain ASCII.
            DataOutputStream os = new DataOutputStream(con.getOutputStream());
            os.writeBytes(jsonParam.toString());
            os.flush();
            os.close();

            StringBuilder sb = new StringBuilder();
            // Blocks until the status line arrives. A 200 whose body does not parse as a JSON
            // object is turned into UNKNOWN_ERROR_TOKEN by the generic catch.
            int HttpResult = con.getResponseCode();
            if (HttpResult == HttpURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(con.getInputStream(), StandardCharsets.UTF_8));
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line).append("\n");
                }
                br.close();
                String responseStr = sb.toString();

                Log.d(RESULT_TAG, responseStr);
                responseType = SUCCESS_TOKEN;
                JSONObject responseObj = new JSONObject(responseStr);
                Log.d(JSON_TAG, responseObj.toString());
                responseType = SUCCESS_TOKEN;
                return null;
            } else if (HttpResult == HttpURLConnection.HTTP_UNAUTHORIZED) {
                responseType = UNAUTHORIZED_TOKEN;
                logSentryError(url, con, sb);
            } else if (HttpResult == HttpURLConnection.HTTP_BAD_GATEWAY ||
                    HttpResult == HttpURLConnection.HTTP_GATEWAY_TIMEOUT ||
                    HttpResult == HttpURLConnection.HTTP_BAD_REQUEST ||
                    HttpResult == HttpURLConnection.HTTP_CLIENT_TIMEOUT ||
                    HttpResult == HttpURLConnection.HTTP_FORBIDDEN ||
                    HttpResult == HttpURLConnection.HTTP_INTERNAL_ERROR ||
                    HttpResult == HttpURLConnection.HTTP_UNAVAILABLE) {
                responseType = SERVER_ERROR_TOKEN;
                logSentryError(url, con, sb);
            } else {
                responseType = UNKNOWN_ERROR_TOKEN;
                logSentryError(url, con, sb);
            }
            con.disconnect();
            Log.d(RESP_TAG, con.getResponseMessage());
        } catch (UnknownHostException e) {
            e.printStackTrace();
            responseType = NO_INTERNET_CONNECTION;
            logSentryError(url, e);
        } catch (IOException e) {
            e.printStackTrace();
            responseType = SERVER_ERROR_TOKEN;
            logSentryError(url, e);
        } catch (Exception e) {
            e.printStackTrace();
            responseType = UNKNOWN_ERROR_TOKEN;
            logSentryError(url, e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // The screen was left meanwhile, so there is nowhere to show the outcome.
        if (weakActivity.get() == null) {
            return;
        }
        // UNAUTHORIZED_TOKEN has no branch here and falls through to handleUnknownError.
        if (responseType == SUCCESS_TOKEN) {
            updateVisitsIfIsNetwork();
            weakActivity.get().backToLevel(NavigationLevel.FIRST);
        } else if (responseType == NO_INTERNET_CONNECTION) {
            handleNoNetworkProblem();
        } else if (responseType == SERVER_ERROR_TOKEN) {
            handleConnectionRefusedError();
        } else {
            handleUnknownError();
        }
    }

    /**
     * Checks the network again after a successful cancel. Offline, it only shows the generic
     * no-connection toast and skips the refresh; online, it reloads visits through the shared
     * handler and confirms with a fixed message.
     */
    private void updateVisitsIfIsNetwork() {
        if (Utils.isNetworkAvailable(weakActivity.get())) {
            globals.getUpdateVisitsHandler().updateVisits(weakActivity.get(), true);
            String infoMsg = weakActivity.get().getString(R.string.visitCanceled);
            FragmentDialogUtil.showOneAnswerInfoDialogWithTitleAndBackground(weakActivity.get(), weakActivity.get().getString(R.string.termCanceled),
                    R.id.visitConflictTitle, infoMsg, R.id.visitConflict,
                    weakActivity.get().getString(R.string.ok), R.id.okYesButton, true, true, R.layout.ok_info, false);
        } else
            Toast.makeText(weakActivity.get(), weakActivity.get().getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the same string as handleConnectionRefusedError, so a missing network and a server
     * failure look the same to the user.
     */
    private void handleNoNetworkProblem() {
        Toast.makeText(weakActivity.get(), weakActivity.get().getString(R.string.noConnectionCancelVisit), Toast.LENGTH_SHORT).show();
    }

    private void handleConnectionRefusedError() {
        Toast.makeText(weakActivity.get(), weakActivity.get().getString(R.string.noConnectionCancelVisit), Toast.LENGTH_SHORT).show();
    }

    private void handleUnknownError() {
        Toast.makeText(weakActivity.get(), weakActivity.get().getString(R.string.unknownErrorCancelVisit), Toast.LENGTH_SHORT).show();
    }

    /**
     * Reports an exception with the URL, when known, and the responseType name that the calling
     * catch block set.
     */
    private void logSentryError(String url, Exception e) {
        Map<String, String> extra = new HashMap<>();
        if (url != null)
            extra.put("url", url);
        extra.put("typ odpowiedzi", this.responseType.name());
        SentryUtils.logSentryHttpError(weakActivity.get(), e, "Wizyta",
                "Błąd anulowania wizyty", extra);
    }

    /**
     * sb is filled only on the 200 path, which returns before any call here, so the "info" entry
     * is always empty in this class. An IOException thrown here is handled by doInBackground as
     * SERVER_ERROR_TOKEN.
     */
    private void logSentryError(String url, HttpsURLConnection con, StringBuilder sb) throws IOException {
        Map<String, String> extra = new HashMap<>();
        if (url != null)
            extra.put("url", url);

        extra.put("Kod błędu", String.valueOf(con.getResponseCode()));
        extra.put("Treść błędu", con.getResponseMessage());
        extra.put("info", sb.toString());
        extra.put("typ odpowiedzi", this.responseType.name());
        SentryUtils.logSentryHttpError(weakActivity.get(), responseType.name(), "Wizyta",
                "Błąd anulowania wizyty", extra);
    }
}

/*
 * Sends the logged-in user's new telephone and email to the server as a JSON PATCH on a background
 * thread, then rebuilds a LoggedUser from the response body and stores it in Globals.
 * doInBackground does the network work and records the outcome in responseType. onPostExecute
 * reads that field on the UI thread to choose between a debug log and one of three toasts.
 * Failures are reported through SentryUtils with the URL and outcome as tags. The task is started
 * with the endpoint URL as its first argument; any further arguments are ignored.
 */
package com.weldanor.dr100Pacjent.model.logging;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.weldanor.dr100Pacjent.R;
import com.weldanor.dr100Pacjent.entity.LoggedUser;
import com.weldanor.dr100Pacjent.model.JSONObjectUtils;
import com.weldanor.dr100Pacjent.utils.Globals;
import com.weldanor.utils.SentryUtils;
import com.weldanor.utils.Utils;
import com.weldanor.utils.api.ApiTokenValues;
import com.weldanor.utils.api.JsonUtils;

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

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.lang3.ArrayUtils;
import org.json.JSONObject;

/**
 * Type arguments are the URL strings as input, an unused progress type, and the rebuilt LoggedUser
 * as the result.
 */
public class EditActualLoggedUser extends AsyncTask<String, Integer, LoggedUser> {

    private static final String RESULT_TAG = "EDIT_LOGGED_USER";
    private static final String JSON_TAG = "EDIT_LOG_USER_JSON_RESP";
    private static final String URL_TAG = RESULT_TAG + "_URL";
    private static final String PARAMS_TAG = RESULT_TAG + "_PARAMS";
    private static final String RESP_TAG = RESULT_TAG + "_RESP";

    /**
     * Starts as UNKNOWN_ERROR_TOKEN, so any path that returns without setting it, such as an empty
     * URL list, ends in handleUnknownError.
     */
    private ApiTokenValues responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
    /**
     * The weak reference lets the context be collected while the request runs, in which case
     * weakContext.get() returns null.
     */
    private final WeakReference<Context> weakContext;
    private final Globals globals;

    private String telephone;
    private String email;

    public EditActualLoggedUser(Context context, Globals globals, String telephone, String email) {
        this.weakContext = new WeakReference<>(context);
        this.globals = globals;
        this.telephone = telephone;
        this.email = email;
    }

    @Override
    protected LoggedUser doInBackground(String... urls) {
        // With no URL, this returns null and leaves responseType at its UNKNOWN default.
        if (ArrayUtils.isEmpty(urls))
            return null;

        // Checked before any connection is opened, so a missing network maps to
        // NO_INTERNET_CONNECTION without going through the IOException path.
        if (!Utils.isNetworkAvailable(weakContext.get())) {
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            return null;
        }

        String requestURL = urls[0];
        Log.d(URL_TAG, requestURL);
        StringBuilder response  = new StringBuilder();

        HttpsURLConnection urlConnection = null;
        try {
            // The cast requires an https URL. An http URL yields a plain HttpURLConnection, and
            // the resulting ClassCastException is caught by the generic branch as
            // UNKNOWN_ERROR_TOKEN.
            urlConnection = (HttpsURLConnection) new URL(requestURL).openConnection();
            urlConnection.setRequestMethod("PATCH");

            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept","application/json");
            urlConnection.setRequestProperty("charset", "utf-8");
            urlConnection.connect();
            JSONObject jsonParam = new JSONObject();
            jsonParam.put("telephone", telephone);
            jsonParam.put("email", email);

            Log.d(PARAMS_TAG, jsonParam.toString());

            DataOutputStream os = new DataOutputStream(urlConnection.getOutputStream());
            os.writeBytes(jsonParam.toString());

            os.flush();
            os.close();

            // Reading the status code completes the request after the body has been written. Only
            // 200 leads to parsing and storing a user.
            int HttpResult =urlConnection.getResponseCode();
            if(HttpResult ==HttpURLConnection.HTTP_OK){
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(urlConnection.getInputStream(), StandardCharsets.UTF_8));
                String line = null;
                // Each line gets its "\n" back. JSONObject parsing treats it as whitespace, so the
                // joined text parses the same as the raw body.
                while ((line = br.readLine()) != null) {
                    response.append(line);
                    response.append("\n");
                }
                br.close();
                String jsonString = response.toString();

                Log.d(RESULT_TAG, jsonString);

                responseType = ApiTokenValues.SUCCESS_TOKEN;

                JSONObject data = new JSONObject(jsonString);

                Log.d(JSON_TAG, data.toString());

                LoggedUser loggedUser = new LoggedUser();
                loggedUser.setLoggingTime(System.currentTimeMillis());
                // The request URL is passed as the JsonUtils result tag here, where the
                // JSONObjectUtils methods use whatever tag their caller supplies.
                loggedUser.setId(JsonUtils.getInt(weakContext.get(), requestURL, data, "id"));
                loggedUser.setFullyRegistered(JsonUtils.getBoolean(weakContext.get(), requestURL, data, "fully_registered"));
                loggedUser.setResidenceAddress(JSONObjectUtils.createAddressFromJson(weakContext.get(), requestURL, data, "residence_address"));
                loggedUser.setRegistrationAddress(JSONObjectUtils.createAddressFromJson(weakContext.get(), requestURL, data, "registration_address"));
                loggedUser.setSupervisor(JsonUtils.getString(weakContext.get(), requestURL, data, "supervisor"));
                loggedUser.setPesel(JsonUtils.getString(weakContext.get(), requestURL, data, "pesel"));
                loggedUser.setInfant(JsonUtils.getBoolean(weakContext.get(), requestURL, data, "is_infant"));
                loggedUser.setIdentityNum(JsonUtils.getString(weakContext.get(), requestURL, data, "identity_num"));
                loggedUser.setCardId(JsonUtils.getString(weakContext.get(), requestURL, data, "card_id"));
                loggedUser.setActive(JsonUtils.getBoolean(weakContext.get(), requestURL, data, "is_active"));
                loggedUser.setTrusted(JsonUtils.getBoolean(weakContext.get(), requestURL, data, "is_trusted"));
                loggedUser.setSelfRegistered(JsonUtils.getBoolean(weakContext.get(), requestURL, data, "is_self_registered"));

                loggedUser.setName(JsonUtils.getString(weakContext.get(), requestURL, data, "name"));
                loggedUser.setSecondName(JsonUtils.getString(weakContext.get(), requestURL, data, "second_name"));
                loggedUser.setSurname(JsonUtils.getString(weakContext.get(), requestURL, data, "surname"));
                loggedUser.setMaidenName(JsonUtils.getString(weakContext.get(), requestURL, data, "maiden_name"));
                loggedUser.setDateOfBirth(JsonUtils.getString(weakContext.get(), requestURL, data, "date_of_birth"));
                loggedUser.setSex(JsonUtils.getString(weakContext.get(), requestURL, data, "sex"));

                loggedUser.setTelephone(JsonUtils.getString(weakContext.get(), requestURL, data, "telephone"));
                loggedUser.setTelephoneNote(JsonUtils.getString(weakContext.get(), requestURL, data, "telephone_note"));
                loggedUser.setEmail(JsonUtils.getString(weakContext.get(), requestURL, data, "email"));

                loggedUser.setNotificationEmail(JsonUtils.getBoolean(weakContext.get(), requestURL, data, "notification_email"));
                loggedUser.setNotificationSms(JsonUtils.getBoolean(weakContext.get(), requestURL, data, "notification_sms"));
                loggedUser.setNfz(JsonUtils.getString(weakContext.get(), requestURL, data, "nfz"));
                loggedUser.setRights(JsonUtils.getString(weakContext.get(), requestURL, data, "rights"));
                loggedUser.setEmployerName(JsonUtils.getString(weakContext.get(), requestURL, data, "employer_name"));
                loggedUser.setEmployerNip(JsonUtils.getString(weakContext.get(), requestURL, data, "employer_nip"));
                loggedUser.setFacility(JsonUtils.getInt(weakContext.get(), requestURL, data, "facility"));
                loggedUser.setUser(JsonUtils.getInt(weakContext.get(), requestURL, data, "user"));
                loggedUser.setEmployerAddressId(JsonUtils.getInt(weakContext.get(), requestURL, data, "employer_address"));

                // "teryt" is read only when present and non-null. Otherwise the setter is skipped
                // and LoggedUser keeps its default.
                if(!data.isNull("teryt"))
                    loggedUser.setTeryt(JsonUtils.getInt(weakContext.get(), requestURL, data, "teryt"));


                // Replaces the shared user held in Globals, so later readers of globals see the
                // edited telephone and email. This is the only place the edited user is stored.
                globals.setLoggedUser(loggedUser);
                responseType = ApiTokenValues.SUCCESS_TOKEN;
                return loggedUser;

            } else if(HttpResult == HttpURLConnection.HTTP_UNAUTHORIZED) {
                responseType = ApiTokenValues.UNAUTHORIZED_TOKEN;
                // The error body is never read on this path, so the "info" tag that logSentryError
                // adds is an empty string.
                logSentryError(requestURL, urlConnection, response);
            } else if((HttpResult == HttpURLConnection.HTTP_BAD_GATEWAY) || (HttpResult == HttpURLConnection.HTTP_GATEWAY_TIMEOUT)
                    || (HttpResult == HttpURLConnection.HTTP_BAD_REQUEST) || (HttpResult == HttpURLConnection.HTTP_CLIENT_TIMEOUT)
                    || (HttpResult == HttpURLConnection.HTTP_FORBIDDEN) || (HttpResult == HttpURLConnection.HTTP_INTERNAL_ERROR)
                    || (HttpResult == HttpURLConnection.HTTP_UNAVAILABLE)) {
                // Reached for 400, 403, 408, 500, 502, 503 and 504. All of these are reported the
                // same way as an IOException.
                responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                logSentryError(requestURL, urlConnection, response);
            }
            else {
                // Any other status, for example 404 or 201, ends here and shows the unknown-error
                // toast.
                responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                logSentryError(requestURL, urlConnection, response);
            }

            Log.d(RESP_TAG, urlConnection.getResponseMessage());
            return null;
        } catch (UnknownHostException e) {
            e.printStackTrace();
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            logSentryError(requestURL, e);
        } catch(IOException e) {
            e.printStackTrace();
            responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
            logSentryError(requestURL, e);
        } catch(Exception e) {
            e.printStackTrace();
            responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
            logSentryError(requestURL, e);
        } finally {
            // Runs on every exit, including the returns inside the try block, so the connection is
            // always released.
            if(urlConnection != null)
                urlConnection.disconnect();
        }
        // Reached only after an exception. Since globals.setLoggedUser was not reached, this
        // returns the user stored before the edit; onPostExecute uses it only when responseType is
        // SUCCESS_TOKEN, which no catch branch sets.
        return globals.getLoggedUser();
    }

    @Override
    protected void onPostExecute(LoggedUser loggedUser) {
        // A 401 sets UNAUTHORIZED_TOKEN, which has no branch of its own and falls through to
        // handleUnknownError.
        if(responseType == ApiTokenValues.SUCCESS_TOKEN)
            Log.d(RESULT_TAG, String.format("%s %s", loggedUser.getName(), loggedUser.getSurname()));
        else if(responseType == ApiTokenValues.NO_INTERNET_CONNECTION) handleNoNetworkProblem();
        else if(responseType == ApiTokenValues.SERVER_ERROR_TOKEN) handleConnectionRefusedError();
        else handleUnknownError();
    }

    private void handleNoNetworkProblem() {
        Toast.makeText(weakContext.get(), weakContext.get().getString(R.string.editUserNoConnection), Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the same no-connection message as handleNoNetworkProblem, so server errors and a
     * missing network look alike to the user.
     */
    private void handleConnectionRefusedError() {
        Toast.makeText(weakContext.get(), weakContext.get().getString(R.string.editUserNoConnection), Toast.LENGTH_SHORT).show();
    }

    private void handleUnknownError() {
        Toast.makeText(weakContext.get(), weakContext.get().getString(R.string.editUserUnknownError), Toast.LENGTH_SHORT).show();
    }

    /**
     * Used after exceptions. It tags the URL when known and the outcome name, and the exception
     * itself goes to SentryUtils.
     */
    private void logSentryError(String requestURL, Exception e) {
        HashMap<String, String> tags = new HashMap<>();
        if(requestURL != null)
            tags.put("url", requestURL);
        tags.put("typ odpowiedzi", responseType.name());

        SentryUtils.logSentryHttpError(weakContext.get(), e, "Użytkownik", "Błąd edycji danych użytkownika", tags);
    }

    /**
     * Used for non-200 statuses, adding the status code, status message and collected body to the
     * tags. An IOException thrown here inside the try is caught by the outer IOException branch,
     * which sets SERVER_ERROR_TOKEN and logs again.
     */
    private void logSentryError(String requestURL, HttpsURLConnection urlConnection, StringBuilder response) throws IOException {
        HashMap<String, String> tags = new HashMap<>();
        if(requestURL != null)
            tags.put("url", requestURL);
        tags.put("Kod błędu", String.valueOf(urlConnection.getResponseCode()));
        tags.put("Treść błędu", urlConnection.getResponseMessage());
        tags.put("info", response.toString());
        tags.put("typ odpowiedzi", responseType.name());

        // Passes the outcome name as the message in place of an exception, with the same category
        // and description strings as the exception variant.
        SentryUtils.logSentryHttpError(weakContext.get(), responseType.name(), "Użytkownik", "Błąd edycji danych użytkownika", tags);
    }
}

/*
 * Loads the signed-in patient's profile in the background and either continues the loading chain
 * or ends it. doInBackground checks its argument and connectivity, sends a GET to the given URL,
 * maps the JSON fields onto a new LoggedUser and stores it in globals. It records the outcome in
 * responseType, which onPostExecute then reads on the UI thread. After a success, with a stored
 * user and a token present, onPostExecute builds the facility URL and starts GetFacilityData with
 * whenLoaded. On the other paths it shows a toast if the screen still exists and then runs
 * whenLoaded itself.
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
import com.weldanor.dr100Pacjent.utils.Urls;
import com.weldanor.utils.SentryUtils;
import com.weldanor.utils.Utils;
import com.weldanor.utils.api.ApiTokenValues;
import com.weldanor.utils.api.JsonUtils;

import java.io.BufferedReader;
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
 * Fetches the logged user's JSON over HTTPS GET, turns it into a LoggedUser and stores it in
 * globals. On success it then starts the facility fetch, which hands whenLoaded on; otherwise it
 * runs whenLoaded itself. responseType carries the outcome from doInBackground to onPostExecute.
 */
public class GetActualLoggedUser extends AsyncTask<String, Integer, LoggedUser> {

    /**
     * Log tags for the request URL, the final HTTP status message and the parsed user's name.
     */
    private static final String URL_TAG = "GET_LOGGED_USER_URL";
    private static final String RESP_TAG = "GET_LOGGED_USER_RESP";
    private static final String RESULT_TAG = "GET_LOGGED_USER";

    /**
     * Held weakly so a pending request does not keep a closed screen in memory; each use calls
     * get() again, and the result can be null once the screen is gone.
     */
    private final WeakReference<Context> weakContext;
    private final Globals globals;
    private final Runnable whenLoaded;
    /**
     * Written on the background thread and read in onPostExecute. It starts as
     * UNKNOWN_ERROR_TOKEN, so any path that never assigns it counts as an unknown error.
     */
    private ApiTokenValues responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;

    /**
     * whenLoaded must be non-null, because onPostExecute runs it on every path that does not pass
     * it to GetFacilityData.
     */
    public GetActualLoggedUser(Context context, Globals globals, Runnable whenLoaded) {
        weakContext = new WeakReference<>(context);
        this.globals = globals;
        this.whenLoaded = whenLoaded;
    }

    @Override
    protected LoggedUser doInBackground(String... arguments) {

        // With no URL the task returns null and leaves responseType at its default, so
        // onPostExecute shows the unknown-error toast and still runs whenLoaded.
        if (ArrayUtils.isEmpty(arguments)) {
            return null;
        }
        // Checked before opening a connection, so an offline device gets the no-connection toast
        // without a network attempt or an error report.
        if (!Utils.isNetworkAvailable(weakContext.get())) {
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            return null;
        }

        String url = arguments[0];
        Log.d(URL_TAG, url);
        try {
            // The cast limits this to https URLs: an http URL yields a plain HttpURLConnection,
            // and the resulting ClassCastException ends in the generic catch as
            // UNKNOWN_ERROR_TOKEN.
            HttpsURLConnection myConnection = (HttpsURLConnection) new URL(url)
                    .openConnection();
            myConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            myConnection.setRequestProperty("Accept", "application/json");
            myConnection.setRequestMethod("GET");

            myConnection.connect();

            StringBuilder response = new StringBuilder();
            // Getting the status code sends the request and waits for the reply; a failure here
            // goes to the IOException or UnknownHostException catch.
            int responseCode = myConnection.getResponseCode();
            if (responseCode == HttpsURLConnection.HTTP_OK) {
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(myConnection.getInputStream(), StandardCharsets.UTF_8));
                String inputLine;

                // readLine drops line terminators, so a newline is added back after each line; the
                // JSON parser ignores that whitespace.
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                    response.append("\n");
                }
                in.close();
                String result = response.toString();
                // Set before parsing. If the JSON is malformed, the generic catch replaces it with
                // UNKNOWN_ERROR_TOKEN, so an unparsable body never reaches onPostExecute as a
                // success.
                responseType = ApiTokenValues.SUCCESS_TOKEN;

                JSONObject obj = new JSONObject(result);

                LoggedUser loggedUser = new LoggedUser();
                // The login time is the device clock at the moment the profile is parsed, not a
                // value from the server.
                loggedUser.setLoggingTime(System.currentTimeMillis());
                loggedUser.setId(JsonUtils.getInt(weakContext.get(), url, obj, "id"));
                loggedUser.setFullyRegistered(JsonUtils.getBoolean(weakContext.get(), url, obj, "fully_registered"));
                loggedUser.setResidenceAddress(JSONObjectUtils.createAddressFromJson(weakContext.get(), url, obj, "residence_address"));
                loggedUser.setRegistrationAddress(JSONObjectUtils.createAddressFromJson(weakContext.get(), url, obj, "registration_address"));
                loggedUser.setSupervisor(JsonUtils.getString(weakContext.get(), url, obj, "supervisor"));
                loggedUser.setPesel(JsonUtils.getString(weakContext.get(), url, obj, "pesel"));
                loggedUser.setInfant(JsonUtils.getBoolean(weakContext.get(), url, obj, "is_infant"));
                loggedUser.setIdentityNum(JsonUtils.getString(weakContext.get(), url, obj, "identity_num"));
                loggedUser.setCardId(JsonUtils.getString(weakContext.get(), url, obj, "card_id"));
                loggedUser.setActive(JsonUtils.getBoolean(weakContext.get(), url, obj, "is_active"));
                loggedUser.setTrusted(JsonUtils.getBoolean(weakContext.get(), url, obj, "is_trusted"));
                loggedUser.setSelfRegistered(JsonUtils.getBoolean(weakContext.get(), url, obj, "is_self_registered"));
                loggedUser.setName(JsonUtils.getString(weakContext.get(), url, obj, "name"));
                loggedUser.setSecondName(JsonUtils.getString(weakContext.get(), url, obj, "second_name"));
                loggedUser.setSurname(JsonUtils.getString(weakContext.get(), url, obj, "surname"));
                loggedUser.setMaidenName(JsonUtils.getString(weakContext.get(), url, obj, "maiden_name"));
                loggedUser.setDateOfBirth(JsonUtils.getString(weakContext.get(), url, obj, "date_of_birth"));
                loggedUser.setSex(JsonUtils.getString(weakContext.get(), url, obj, "sex"));
                loggedUser.setTelephone(JsonUtils.getString(weakContext.get(), url, obj, "telephone"));
                loggedUser.setTelephoneNote(JsonUtils.getString(weakContext.get(), url, obj, "telephone_note"));
                loggedUser.setEmail(JsonUtils.getString(weakContext.get(), url, obj, "email"));
                loggedUser.setNotificationEmail(JsonUtils.getBoolean(weakContext.get(), url, obj, "notification_email"));
                loggedUser.setNotificationSms(JsonUtils.getBoolean(weakContext.get(), url, obj, "notification_sms"));
                loggedUser.setNfz(JsonUtils.getString(weakContext.get(), url, obj, "nfz"));
                loggedUser.setRights(JsonUtils.getString(weakContext.get(), url, obj, "rights"));
                loggedUser.setEmployerName(JsonUtils.getString(weakContext.get(), url, obj, "employer_name"));
                loggedUser.setEmployerNip(JsonUtils.getString(weakContext.get(), url, obj, "employer_nip"));
                loggedUser.setFacility(JsonUtils.getInt(weakContext.get(), url, obj, "facility"));
                loggedUser.setUser(JsonUtils.getInt(weakContext.get(), url, obj, "user"));
                loggedUser.setEmployerAddressId(JsonUtils.getInt(weakContext.get(), url, obj, "employer_address"));
                // teryt is read only when the key exists and is not JSON null; otherwise setTeryt
                // is never called and the field keeps the value a new LoggedUser starts with.
                if (obj.has("teryt") && !obj.isNull("teryt")) {
                    loggedUser.setTeryt(JsonUtils.getInt(weakContext.get(), url, obj, "teryt"));
                }

                // Stored before returning because onPostExecute reads globals.getLoggedUser() for
                // the facility id of the next request.
                globals.setLoggedUser(loggedUser);

                responseType = ApiTokenValues.SUCCESS_TOKEN;

                return loggedUser;
            } else if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                // No branch in onPostExecute matches UNAUTHORIZED_TOKEN, so a 401 shows the
                // unknown-error toast.
                responseType = ApiTokenValues.UNAUTHORIZED_TOKEN;
                logSentryError(url, myConnection, response);
            } else {
                // 400, 403, 408, 500, 502, 503 and 504 become SERVER_ERROR_TOKEN; any other status
                // becomes UNKNOWN_ERROR_TOKEN. For example, 503 shows the connection toast and 404
                // shows the unknown-error toast.
                boolean serverProblem = responseCode == HttpURLConnection.HTTP_BAD_GATEWAY || responseCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT;
                boolean requestProblem = responseCode == HttpURLConnection.HTTP_BAD_REQUEST || responseCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT;
                boolean firewallProblem = responseCode == HttpURLConnection.HTTP_FORBIDDEN;
                boolean serviceProblem = responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR;
                boolean serverUnavailable = responseCode == HttpURLConnection.HTTP_UNAVAILABLE;
                boolean serverError = serverProblem || requestProblem || firewallProblem || serviceProblem || serverUnavailable;
                responseType = serverError ? ApiTokenValues.SERVER_ERROR_TOKEN : ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                logSentryError(url, myConnection, response);
            }
            myConnection.disconnect();
            Log.d(RESP_TAG, myConnection.getResponseMessage());
            return null;
        } catch (UnknownHostException uhe) {
            uhe.printStackTrace();
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            logSentryError(url, uhe);
        } catch (IOException ie) {
            ie.printStackTrace();
            responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
            logSentryError(url, ie);
        } catch (Exception e) {
            e.printStackTrace();
            responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
            logSentryError(url, e);
        }
        // Every exception path falls through to here and returns whatever user globals already
        // held, possibly an earlier one or null; onPostExecute only uses the result on success.
        return globals.getLoggedUser();
    }

    @Override
    protected void onPostExecute(LoggedUser result) {
        // result is non-null here, because SUCCESS_TOKEN survives only when the 200 branch
        // finishes parsing and returns the new user.
        if (responseType == ApiTokenValues.SUCCESS_TOKEN) {
            Log.d(RESULT_TAG, String.format("%s %s", result.getName(), result.getSurname()));
            // If the user or the token is missing, this success path skips the facility fetch,
            // shows no toast and falls through to whenLoaded.run().
            if (globals != null && globals.getLoggedUser() != null && globals.getToken() != null) {
                // Core base URL chosen by isProd(), followed by the GET_FACILITY_INFO template
                // with its facility-id and token placeholders filled in.
                String url = String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()),
                        Urls.GET_FACILITY_INFO
                                .replace("##FACILITY_ID_VALUE##", String.valueOf(globals.getLoggedUser().getFacility()))
                                .replace("##TOKEN##", globals.getToken()));

                // The facility loads in the background; it hands whenLoaded on to its departments.
                new GetFacilityData(weakContext.get(), globals, whenLoaded).execute(url);
                // Returning here means whenLoaded is not run now; GetFacilityData has taken it
                // over.
                return;
            }
        } else if (weakContext.get() == null) {
            // The screen was left meanwhile, so there is nowhere to show a message.
        } else if (responseType == ApiTokenValues.NO_INTERNET_CONNECTION) {
            handleNoNetworkProblem();
        } else if (responseType == ApiTokenValues.SERVER_ERROR_TOKEN) {
            handleConnectionRefusedError();
        } else {
            handleUnknownError();
        }
        // Runs once on every path that did not pass whenLoaded to GetFacilityData, whether or not
        // a toast was shown.
        whenLoaded.run();
    }

    /**
     * Uses the same text as handleConnectionRefusedError, so being offline and a server error look
     * the same to the user. Callers have already checked that the context is alive.
     */
    private void handleNoNetworkProblem() {
        CharSequence toastText = weakContext.get().getString(R.string.noConnectionGetUser);
        Toast toast = Toast.makeText(weakContext.get(), toastText, Toast.LENGTH_SHORT);
        toast.show();
    }

    private void handleConnectionRefusedError() {
        CharSequence toastText = weakContext.get().getString(R.string.noConnectionGetUser);
        Toast toast = Toast.makeText(weakContext.get(), toastText, Toast.LENGTH_SHORT);
        toast.show();
    }

    private void handleUnknownError() {
        CharSequence toastText = weakContext.get().getString(R.string.unknownErrorGetUser);
        Toast toast = Toast.makeText(weakContext.get(), toastText, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Reports a thrown exception with the token-masked URL and the responseType that the catch
     * block set just before the call.
     */
    private void logSentryError(String url, Exception ex) {
        HashMap<String, String> params = new HashMap<>();
        if (url != null) {
            params.put("url", Urls.maskToken(url));
        }
        params.put("typ odpowiedzi", responseType.name());
        SentryUtils.logSentryHttpError(weakContext.get(), ex, "Użytkownik",
                "Błąd pobierania danych użytkownika", params);
    }

    /**
     * Reports a non-200 status with its code and message. response is only filled on a 200, so the
     * info entry is always empty here. If reading the status throws, the IOException catch takes
     * over.
     */
    private void logSentryError(String url, HttpsURLConnection myConnection, StringBuilder response) throws IOException {
        HashMap<String, String> params = new HashMap<>();
        if (url != null) {
            params.put("url", Urls.maskToken(url));
        }
        params.put("Kod błędu", String.valueOf(myConnection.getResponseCode()));
        params.put("Treść błędu", myConnection.getResponseMessage());
        params.put("info", response.toString());
        params.put("typ odpowiedzi", responseType.name());
        SentryUtils.logSentryHttpError(weakContext.get(), responseType.name(),
                "Użytkownik", "Błąd pobierania danych użytkownika", params);
    }
}

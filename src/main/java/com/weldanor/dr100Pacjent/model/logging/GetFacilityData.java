/*
 * Downloads one facility's record with an HTTPS GET, maps the JSON body into a Facility, stores it
 * in globals and returns it. doInBackground records the outcome in responseType, and
 * onPostExecute, which runs afterwards on the main thread, branches on that field alone. On
 * success it builds the department list URL and passes whenLoaded on to that download; on any
 * other outcome it shows a short toast and runs whenLoaded itself. Failures are also reported
 * through SentryUtils with the URL and the response type. The context is held weakly, so each use
 * reads weakContext.get().
 */
package com.weldanor.dr100Pacjent.model.logging;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.weldanor.dr100Pacjent.R;
import com.weldanor.dr100Pacjent.entity.Facility;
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
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.lang3.ArrayUtils;
import org.json.JSONObject;

/**
 * Fetches one facility with a GET request, stores it in globals and, on success, chains the
 * department list download, which hands whenLoaded on; otherwise it runs whenLoaded itself.
 * responseType carries the outcome from doInBackground to onPostExecute.
 */
public class GetFacilityData extends AsyncTask<String, Integer, Facility> {

    private static final String RESULT_TAG = "GET_FACILITY_DATA";
    private static final String URL_TAG = "GET_FACILITY_DATA_URL";
    private static final String RESP_TAG = "GET_FACILITY_DATA_RESP";
    private static final String JSON_TAG = "GET_FACILITY_JSON_RESP";

    private final WeakReference<Context> weakContext;
    private final Globals globals;
    private final Runnable whenLoaded;

    /**
     * Starts as UNKNOWN_ERROR_TOKEN, so an empty parameter list, which returns before any
     * assignment, ends in onPostExecute with the unknown error toast followed by whenLoaded.
     */
    private ApiTokenValues responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;

    public GetFacilityData(Context context, Globals globals, Runnable whenLoaded) {
        this.weakContext = new WeakReference<>(context);
        this.globals = globals;
        this.whenLoaded = whenLoaded;
    }

    @Override
    protected Facility doInBackground(String... param) {
        // Only param[0] is used, as the complete request URL; any further arguments are ignored.
        if (ArrayUtils.isEmpty(param)) {
            return null;
        }
        // Checked before any connection is opened, so an offline device gets the null result
        // paired with NO_INTERNET_CONNECTION.
        if (!Utils.isNetworkAvailable(weakContext.get())) {
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            return null;
        }
        String urlString = param[0];
        Log.d(URL_TAG, urlString);
        HttpsURLConnection connection = null;
        try {
            URL url = new URL(urlString);
            connection = (HttpsURLConnection) url.openConnection();
            connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestMethod("GET");
            connection.connect();

            StringBuilder sb = new StringBuilder();
            // The body is read only on 200, so for any other code sb stays empty and the error
            // report's "info" entry is empty text.
            int HttpResult = connection.getResponseCode();
            if (HttpResult == HttpsURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line).append("\n");
                }
                br.close();
                String result = sb.toString();
                Log.d(RESULT_TAG, result);
                // Set before parsing; if the JSON constructor or a JsonUtils getter throws, the
                // generic catch overwrites it with UNKNOWN_ERROR_TOKEN, so SUCCESS_TOKEN survives
                // only on the path that returns the facility.
                responseType = ApiTokenValues.SUCCESS_TOKEN;
                JSONObject json = new JSONObject(result);
                Log.d(JSON_TAG, json.toString());
                Facility facility = new Facility();
                facility.setId(JsonUtils.getInt(weakContext.get(), urlString, json, "id"));
                facility.setName(JsonUtils.getString(weakContext.get(), urlString, json, "name"));
                facility.setTelephone(JsonUtils.getString(weakContext.get(), urlString, json, "telephone"));
                // isNull is true both for a missing key and for a JSON null, and either case maps
                // to false instead of reaching the getter.
                if (json.isNull("has_patient_account_option")) {
                    facility.setHasPatientAccountOption(false);
                } else {
                    facility.setHasPatientAccountOption(JsonUtils.getBoolean(weakContext.get(), urlString, json, "has_patient_account_option"));
                }
                facility.setRequireDoctorReservationApproval(JsonUtils.getBoolean(weakContext.get(), urlString, json, "require_doctor_reservation_approval"));
                facility.setMaxPatientVisitSearchRange(JsonUtils.getInt(weakContext.get(), urlString, json, "max_patient_visit_search_range"));
                // The exception paths below return whatever facility globals already holds, which
                // may come from an earlier run.
                globals.setFacility(facility);
                responseType = ApiTokenValues.SUCCESS_TOKEN;
                return facility;
            } else if (HttpResult == HttpsURLConnection.HTTP_UNAUTHORIZED) {
                responseType = ApiTokenValues.UNAUTHORIZED_TOKEN;
                logSentryError(urlString, connection, sb);
            } else {
                // Codes 400, 403, 408, 500, 502, 503 and 504 count as server errors and get the
                // connection toast; any other non-200 code except 401, for example 404, ends as
                // UNKNOWN_ERROR_TOKEN.
                boolean isConnectionRefusedError = HttpResult == HttpsURLConnection.HTTP_BAD_GATEWAY || HttpResult == HttpsURLConnection.HTTP_GATEWAY_TIMEOUT;
                isConnectionRefusedError = isConnectionRefusedError || HttpResult == HttpsURLConnection.HTTP_BAD_REQUEST || HttpResult == HttpsURLConnection.HTTP_CLIENT_TIMEOUT;
                isConnectionRefusedError = isConnectionRefusedError || HttpResult == HttpsURLConnection.HTTP_FORBIDDEN || HttpResult == HttpsURLConnection.HTTP_INTERNAL_ERROR;
                isConnectionRefusedError = isConnectionRefusedError || HttpResult == HttpsURLConnection.HTTP_UNAVAILABLE;

                if (isConnectionRefusedError) {
                    responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                } else {
                    responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                }
                // logSentryError reads the response code again and may throw IOException, which
                // the catch below turns into SERVER_ERROR_TOKEN and a second report.
                logSentryError(urlString, connection, sb);
            }
            // Reached only for non-200 responses, so the task result is null.
            Log.d(RESP_TAG, connection.getResponseMessage());
            return null;
        } catch (UnknownHostException e) {

            e.printStackTrace();
            // A DNS lookup failure is treated like the offline check and gets the same toast.
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            logSentryError(urlString, e);
        } catch (IOException e) {

            e.printStackTrace();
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
        // No catch branch leaves responseType at SUCCESS_TOKEN, so onPostExecute never reads this
        // returned value.
        return globals.getFacility();
    }

    @Override
    protected void onPostExecute(Facility result) {
        // result is non-null here, because SUCCESS_TOKEN only survives on the path that returns
        // the parsed facility.
        if (responseType == ApiTokenValues.SUCCESS_TOKEN) {
            Log.d(RESULT_TAG, String.format("%d %s", result.getId(), result.getName()));

            String toInsert = Urls.chooseProperlyCore(globals.isProd());
            // The URL is the core prefix from chooseProperlyCore followed by the
            // GET_DEPARTSMENTS_LIST template. The facility id comes from the logged user held in
            // globals, not from the facility just downloaded, so globals.getLoggedUser() must
            // already be set.
            String completeUrl = Urls.GET_DEPARTSMENTS_LIST.replace("##FACILITY_ID_VALUE##", String.valueOf(globals.getLoggedUser().getFacility())).replace("##TOKEN##", globals.getToken());
            completeUrl = toInsert + completeUrl;
            // The departments load in the background and run whenLoaded when they are in.
            new GetDepartmentsList(weakContext.get(), globals, whenLoaded).execute(completeUrl);
            // Returning here keeps whenLoaded from also running in this task.
            return;
        } else if (responseType == ApiTokenValues.NO_INTERNET_CONNECTION) {
            handleNoNetworkProblem();
        } else if (responseType == ApiTokenValues.SERVER_ERROR_TOKEN) {
            handleConnectionRefusedError();
        } else {
            handleUnknownError();
        }
        // Each non-success outcome runs whenLoaded after its toast has been queued.
        whenLoaded.run();
    }

    private void handleNoNetworkProblem() {
        Toast.makeText(weakContext.get(), weakContext.get().getString(R.string.noConnectionGetFacility), Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the same noConnectionGetFacility text as the offline case; only the responseType that
     * leads here differs.
     */
    private void handleConnectionRefusedError() {
        Toast.makeText(weakContext.get(), weakContext.get().getString(R.string.noConnectionGetFacility), Toast.LENGTH_SHORT).show();
    }

    private void handleUnknownError() {
        Toast.makeText(weakContext.get(), weakContext.get().getString(R.string.unknownErrorGetFacility), Toast.LENGTH_SHORT).show();
    }

    /**
     * Reports a thrown exception with the URL, when it is not null, and the current response type.
     * Each catch assigns responseType before calling it, so the report carries the new outcome.
     */
    private void logSentryError(String urlString, Exception e) {
        HashMap<String, String> errorParams = new HashMap<>();
        if (urlString != null) {
            errorParams.put("url", urlString);
        }
        errorParams.put("typ odpowiedzi", responseType.name());

        final String FACILITY_TAG = "Placówka";
        final String errorInfo = "Błąd pobierania danych placówki";
        SentryUtils.logSentryHttpError(weakContext.get(), e, FACILITY_TAG, errorInfo, errorParams);
    }

    /**
     * Reports a non-200 reply with its code, message, body text and response type. The connection
     * reads can throw IOException, which propagates to the caller's surrounding try.
     */
    private void logSentryError(String urlString, HttpsURLConnection connection, StringBuilder sb) throws IOException {
        HashMap<String, String> errorParams = new HashMap<>();
        if (urlString != null) {
            errorParams.put("url", urlString);
        }
        errorParams.put("Kod błędu", String.valueOf(connection.getResponseCode()));
        errorParams.put("Treść błędu", connection.getResponseMessage());
        errorParams.put("info", sb.toString());
        errorParams.put("typ odpowiedzi", responseType.name());
        final String FACILITY_TAG = "Placówka";
        final String errorInfo = "Błąd pobierania danych placówki";
        SentryUtils.logSentryHttpError(weakContext.get(), responseType.name(), FACILITY_TAG, errorInfo, errorParams);
    }
}

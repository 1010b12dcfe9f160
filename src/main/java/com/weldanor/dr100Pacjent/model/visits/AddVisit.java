/*
 * Books a visit by POSTing a JSON description of it to the URL given as the first parameter, on a
 * background thread. The outcome is reduced to an ApiTokenValues kept in responseType, the only
 * state passed from doInBackground to onPostExecute. On the UI thread it is turned into a
 * confirmation dialog with a visit refresh and navigation, a conflict dialog, a
 * functionality-unavailable dialog or a toast. Failed requests and exceptions are reported to
 * Sentry through the two logSentryError overloads, which read responseType, so it must be set
 * before either is called.
 */
package com.weldanor.dr100Pacjent.model.visits;

import static com.weldanor.utils.api.ApiTokenValues.FORBIDDEN_TOKEN;
import static com.weldanor.utils.api.ApiTokenValues.NO_INTERNET_CONNECTION;
import static com.weldanor.utils.api.ApiTokenValues.SERVER_ERROR_TOKEN;
import static com.weldanor.utils.api.ApiTokenValues.SPECIAL_ERROR;
import static com.weldanor.utils.api.ApiTokenValues.SPECIAL_ERROR_2;
import static com.weldanor.utils.api.ApiTokenValues.SUCCESS_TOKEN;
import static com.weldanor.utils.api.ApiTokenValues.UNAUTHORIZED_TOKEN;
import static com.weldanor.utils.api.ApiTokenValues.UNKNOWN_ERROR_TOKEN;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.weldanor.dr100Pacjent.R;
import com.weldanor.dr100Pacjent.entity.Visit;
import com.weldanor.dr100Pacjent.utils.Globals;
import com.weldanor.dr100Pacjent.utils.InfosUtils;
import com.weldanor.utils.SentryUtils;
import com.weldanor.utils.Utils;
import com.weldanor.utils.api.ApiTokenValues;
import com.weldanor.utils.api.JsonUtils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.enums.NavigationLevel;
import com.weldanor.utils.user_interface.fragments.FragmentDialogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.lang3.ArrayUtils;
import org.json.JSONObject;

public class AddVisit extends AsyncTask<String, Integer, Void> {
    private static final String RESULT_TAG = "ADD_VISIT";
    private static final String URL_TAG = "ADD_VISIT_URL";
    private static final String PARAMS_TAG = "ADD_VISIT_PARAMS";
    private static final String RESP_TAG = "ADD_VISIT_RESP";
    private static final String JSON_TAG = "ADD_VISIT_JSON_RESP";
    /**
     * Held weakly so the running task does not keep a closed screen alive; every use must allow
     * get() to return null.
     */
    private final WeakReference<NavigateActivity> weakActivity;
    private final Globals globals;
    private final Visit visit;
    /**
     * Starts as UNKNOWN_ERROR_TOKEN, so any path that returns without assigning it ends in the
     * unknown-error toast.
     */
    private ApiTokenValues responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;

    public AddVisit(NavigateActivity activity, Globals globals, Visit visit) {
        weakActivity = new WeakReference<>(activity);
        this.globals = globals;
        this.visit = visit;
    }

    @Override
    protected Void doInBackground(String... params) {
        // Without a URL nothing is sent and responseType stays UNKNOWN_ERROR_TOKEN.
        if (ArrayUtils.isEmpty(params))
            return null;

        if (!Utils.isNetworkAvailable(weakActivity.get())) {
            responseType = NO_INTERNET_CONNECTION;
            return null;
        }

        String url = params[0];
        Log.d(URL_TAG, url);
        boolean errorHandled = false;

        HttpsURLConnection con = null;
        try {
            URL apiEndpoint = new URL(url);
            con = (HttpsURLConnection) apiEndpoint.openConnection();
            con.setDoOutput(true);
            con.setDoInput(true);
            con.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            con.setRequestProperty("Accept", "application/json");
            // Uses the session token held in globals; the request carries no other credentials.
            con.setRequestProperty("Authorization", String.format("Bearer %s", globals.getToken()));
            con.setRequestMethod("POST");
            // The specialty id is the part before "@@@@"; "-1" means none selected
            String specialityId = null;
            // Example: "12@@@@..." sends "12". "-1@@@@..." or a value without "@@@@" leaves the id
            // null, so the field is sent as JSON null. Only the "-1" check trims; the id that is
            // sent is not trimmed.
            if (globals.getFieldsToAddVisit().containsKey("specialty")) {
                String scheduleSpeciality = globals.getFieldsToAddVisit().get("specialty");
                if(scheduleSpeciality != null &&
                        scheduleSpeciality.contains("@@@@") &&
                        !scheduleSpeciality.split("@@@@")[0].trim().equals("-1"))
                    specialityId = scheduleSpeciality.split("@@@@")[0];
            }

            JSONObject jsonParam = new JSONObject();
            jsonParam.put("timeFrom", visit.getTimeFrom());
            jsonParam.put("office", visit.getOfficeId());
            jsonParam.put("doctor", visit.getDoctorId());

            if(specialityId != null)
                jsonParam.put("specialty", specialityId);
            else
                jsonParam.put("specialty", JSONObject.NULL);

            jsonParam.put("doctor_name", visit.getDoctorName());
            jsonParam.put("department", visit.getDepartmentId());
            jsonParam.put("timeTo", visit.getTimeTo());
            jsonParam.put("date", visit.getDate());

            Log.d(PARAMS_TAG, jsonParam.toString());
            OutputStreamWriter osw = new OutputStreamWriter(con.getOutputStream());
            osw.write(jsonParam.toString());
            osw.flush();
            osw.close();

            StringBuilder sb = new StringBuilder();
            // getResponseCode() sends the buffered body and blocks until the status line arrives;
            // each branch below sets responseType from that status.
            int HttpResult = con.getResponseCode();

            Log.d(RESP_TAG, HttpResult + ": " + con.getResponseMessage());
            // A 200 whose body is not a JSON object throws JSONException here, which the generic
            // catch turns into UNKNOWN_ERROR_TOKEN.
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
            } else if (HttpResult == HttpURLConnection.HTTP_BAD_REQUEST) {
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(con.getErrorStream(), StandardCharsets.UTF_8));
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line).append("\n");
                }
                br.close();
                String responseStr = sb.toString();

                Log.d(RESULT_TAG, responseStr);
                JSONObject responseObj = new JSONObject(responseStr);
                Log.d(JSON_TAG, responseObj.toString());
                responseType = UNKNOWN_ERROR_TOKEN;
                if (responseStr.contains("non_field_errors")) {
                    Iterator<String> keys = responseObj.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        String value = JsonUtils.getString(weakActivity.get(), url, responseObj, key);
                        if (value.equals("[\"Invalid visit term: either visit collision or visit term's not in doctor schedule\"]")) {
                            responseType = SPECIAL_ERROR_2;
                            break;
                        }
                    }
                }
                // Marks the error stream as already consumed, so the block below neither rereads
                // it nor reports this 400 to Sentry.
                errorHandled = true;
            } else if (HttpResult == HttpURLConnection.HTTP_UNAUTHORIZED) {
                responseType = UNAUTHORIZED_TOKEN;
                logSentryError(url, con, sb);
            } else if (HttpResult == HttpURLConnection.HTTP_FORBIDDEN) {
                responseType = FORBIDDEN_TOKEN;
                logSentryError(url, con, sb);
            } else if (HttpResult == HttpURLConnection.HTTP_BAD_GATEWAY ||
                    HttpResult == HttpURLConnection.HTTP_GATEWAY_TIMEOUT ||
                    HttpResult == HttpURLConnection.HTTP_CLIENT_TIMEOUT ||
                    HttpResult == HttpURLConnection.HTTP_INTERNAL_ERROR ||
                    HttpResult == HttpURLConnection.HTTP_UNAVAILABLE) {
                responseType = SERVER_ERROR_TOKEN;
                logSentryError(url, con, sb);
            } else {
                responseType = UNKNOWN_ERROR_TOKEN;
                logSentryError(url, con, sb);
            }

            // For 401, 403, server and other codes, the first Sentry report goes out with an empty
            // body. This block then reads the error stream and reports again, so these cases
            // produce two events, the second with the body under "info".
            if (con.getErrorStream() != null && !errorHandled) {
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(con.getErrorStream(), StandardCharsets.UTF_8));
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line).append("\n");
                }
                br.close();
                String responseStr = sb.toString();

                Log.d(RESULT_TAG, responseStr);
                logSentryError(url, con, sb);
            }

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
        } finally {
            // Runs on every exit from the try, including the early return after a 200.
            if (con != null)
                con.disconnect();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // The screen was left meanwhile, so there is nowhere to show the outcome.
        if (weakActivity.get() == null) {
            return;
        }
        // UNAUTHORIZED_TOKEN has no branch of its own and ends in handleUnknownError.
        if (responseType == SUCCESS_TOKEN) {
            updateVisitsIfIsNetwork();
            // Runs after updateVisitsIfIsNetwork whether or not that found a network, so a success
            // always navigates back to the first level.
            weakActivity.get().backToLevel(NavigationLevel.FIRST);
        } else if (responseType == NO_INTERNET_CONNECTION) {
            handleNoNetworkProblem();
        } else if (responseType == SERVER_ERROR_TOKEN) {
            handleConnectionRefusedError();
        } else if (responseType == SPECIAL_ERROR) {
            FragmentDialogUtil.showOneAnswerInfoDialogWithTitleAndBackground(weakActivity.get(), weakActivity.get().getString(R.string.addVisit),
                    R.id.visitConflictTitle, weakActivity.get().getString(R.string.termNotFree), R.id.visitConflict,
                    weakActivity.get().getString(R.string.ok), R.id.okYesButton, true, true, R.layout.ok_info, false);
        } else if (responseType == SPECIAL_ERROR_2) {
            FragmentDialogUtil.showOneAnswerInfoDialogWithTitleAndBackground(weakActivity.get(), weakActivity.get().getString(R.string.addVisit),
                    R.id.visitConflictTitle, weakActivity.get().getString(R.string.termTheSameDay), R.id.visitConflict,
                    weakActivity.get().getString(R.string.ok), R.id.okYesButton, true, true, R.layout.ok_info, false);
        } else if (responseType == FORBIDDEN_TOKEN) {
            hadleHttpForbidden();
        } else {
            handleUnknownError();
        }
    }

    /**
     * Checks the network again after the booking has succeeded. When offline, it skips the visit
     * refresh and the confirmation and shows only the generic no-connection toast. When online,
     * the message depends on whether the facility requires the doctor to approve reservations.
     */
    private void updateVisitsIfIsNetwork() {
        if (Utils.isNetworkAvailable(weakActivity.get())) {
            globals.getUpdateVisitsHandler().updateVisits(weakActivity.get(), true);
            String infoMsg;
            if (globals.getFacility().isRequireDoctorReservationApproval())
                infoMsg = weakActivity.get().getString(R.string.waitDoctorApproval);
            else
                infoMsg = weakActivity.get().getString(R.string.visitAdded);
            FragmentDialogUtil.showOneAnswerInfoDialogWithTitleAndBackground(weakActivity.get(), weakActivity.get().getString(R.string.addVisit),
                    R.id.visitConflictTitle, infoMsg, R.id.visitConflict,
                    weakActivity.get().getString(R.string.ok), R.id.okYesButton, true, true, R.layout.ok_info, false);
        } else
            Toast.makeText(weakActivity.get(), weakActivity.get().getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
    }

    private void handleNoNetworkProblem() {
        Toast.makeText(weakActivity.get(), weakActivity.get().getString(R.string.no_connection_add_visit), Toast.LENGTH_SHORT).show();
    }

    private void handleConnectionRefusedError() {
        Toast.makeText(weakActivity.get(), weakActivity.get().getString(R.string.connection_refused_add_visit), Toast.LENGTH_SHORT).show();
    }

    private void handleUnknownError() {
        Toast.makeText(weakActivity.get(), weakActivity.get().getString(R.string.unknown_error_add_visit), Toast.LENGTH_SHORT).show();
    }

    private void hadleHttpForbidden() {
        InfosUtils.funcionalityNotAvailableDialog(weakActivity.get());
    }

    /**
     * Reports an exception. It records the URL when known and the name of the responseType already
     * set by the catch block.
     */
    private void logSentryError(String url, Exception e) {
        Map<String, String> extra = new HashMap<>();
        if (url != null)
            extra.put("url", url);
        extra.put("typ odpowiedzi", this.responseType.name());
        SentryUtils.logSentryHttpError(weakActivity.get(), e, "Wizyty",
                "Błąd dodawania wizyty", extra);
    }

    /**
     * Reports an HTTP failure with the status code, status message, whatever is in sb and the
     * responseType name. An IOException from the connection calls propagates to doInBackground's
     * IOException catch, which sets SERVER_ERROR_TOKEN.
     */
    private void logSentryError(String url, HttpsURLConnection con, StringBuilder sb) throws IOException {
        Map<String, String> extra = new HashMap<>();
        if (url != null)
            extra.put("url", url);

        extra.put("Kod błędu", String.valueOf(con.getResponseCode()));
        extra.put("Treść błędu", con.getResponseMessage());
        extra.put("info", sb.toString());
        extra.put("typ odpowiedzi", this.responseType.name());
        SentryUtils.logSentryHttpError(weakActivity.get(), responseType.name(), "Wizyty",
                "Błąd dodawania wizyty", extra);
    }
}

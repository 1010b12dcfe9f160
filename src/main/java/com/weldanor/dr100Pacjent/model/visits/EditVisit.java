/*
 * Sends a PATCH that moves an existing visit to the term held in a Visit object, then reacts to
 * the server's answer on the UI thread. doInBackground builds a JSON body from the visit plus the
 * separate visitId, writes it, and classifies the status code into responseType. onPostExecute
 * reads that field and either refreshes visits and navigates back or shows an error, treating a
 * 400 answer as a term conflict. Failures are reported through SentryUtils together with the
 * visit's time, date and office when known. The first string parameter must be the endpoint URL.
 */
package com.weldanor.dr100Pacjent.model.visits;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.weldanor.dr100Pacjent.R;
import com.weldanor.dr100Pacjent.entity.Visit;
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
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.lang3.ArrayUtils;
import org.json.JSONObject;

public class EditVisit extends AsyncTask<String, Integer, Void> {

    /**
     * Held weakly so the task does not keep the activity alive; it is a NavigateActivity because
     * success navigates back through backToLevel.
     */
    private final WeakReference<NavigateActivity> weakActivity;
    private final Globals globals;
    /**
     * Sent as the body's id field; it comes from the constructor, not from the visit object.
     */
    private int visitId;
    private Visit visit;
    /**
     * Written in doInBackground and read in onPostExecute. It defaults to UNKNOWN_ERROR_TOKEN, so
     * an empty parameter array ends in the unknown-error toast.
     */
    private ApiTokenValues responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;

    private final static String RESULT_TAG = "EDIT_VISIT";
    private final static String URL_TAG = "EDIT_VISIT_URL";
    private final static String JSON_TAG = "EDIT_VISIT_JSON_RESP";
    private final static String RESP_TAG = "EDIT_VISIT_RESP";
    private final static String PARAMS_TAG = "EDIT_VISIT_PARAMS";

    public EditVisit(NavigateActivity activity, Globals globals, int visitId, Visit visit) {
        this.weakActivity = new WeakReference<>(activity);
        this.globals = globals;
        this.visitId = visitId;
        this.visit = visit;
    }

    @Override
    protected Void doInBackground(String... params) {
        if (ArrayUtils.isEmpty(params)) {
            return null;
        }

        // Offline is detected before any URL handling, so nothing is logged or sent in that case.
        if (!Utils.isNetworkAvailable(this.weakActivity.get())) {
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            return null;
        }

        String url = params[0];
        Log.d(URL_TAG, url);

        HttpsURLConnection urlConnection = null;
        try {
            URL apiEndpoint = new URL(url);
            urlConnection = (HttpsURLConnection) apiEndpoint.openConnection();
            urlConnection.setRequestMethod("PATCH");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setRequestProperty("charset", "utf-8");
            // Output is enabled before connect(), which fixes the request's settings.
            urlConnection.setDoOutput(true);
            urlConnection.connect();

            JSONObject body = new JSONObject();
            body.put("timeFrom", visit.getTimeFrom());
            body.put("office", visit.getOfficeId());
            body.put("doctor", visit.getDoctorId());
            String docName = visit.getDoctorName();
            // Only the doctor name is URL-encoded inside the JSON, so the body holds the encoded
            // form, with a space as "+" and non-ASCII letters as percent escapes. A null name
            // makes encode throw, which ends in the generic catch as UNKNOWN_ERROR_TOKEN.
            body.put("doctor_name", URLEncoder.encode(docName, "utf-8"));
            body.put("department", visit.getDepartmentId());
            body.put("timeTo", visit.getTimeTo());
            body.put("date", visit.getDate());
            body.put("id", visitId);

            Log.d(PARAMS_TAG, body.toString());

            // writeBytes sends only the low eight bits of each char, so the body arrives unchanged
            // only while every character fits in one byte.
            DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
            wr.writeBytes(body.toString());
            wr.flush();
            wr.close();

            StringBuilder builder = new StringBuilder();
            int responseCode = urlConnection.getResponseCode();
            // Only 200 counts as success; another 2xx code such as 204 falls into the final else
            // and ends as UNKNOWN_ERROR_TOKEN.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), StandardCharsets.UTF_8));
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                    builder.append("\n");
                }
                reader.close();

                String response = builder.toString();
                Log.d(RESULT_TAG, response);

                responseType = ApiTokenValues.SUCCESS_TOKEN;
                // The parsed object is only logged, so parsing acts as a check. A 200 body that is
                // not a JSON object throws, and the generic catch turns the outcome into
                // UNKNOWN_ERROR_TOKEN even though the server accepted the change.
                JSONObject json = new JSONObject(response);
                Log.d(JSON_TAG, json.toString());
                responseType = ApiTokenValues.SUCCESS_TOKEN;
                return null;
            } else if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                responseType = ApiTokenValues.UNAUTHORIZED_TOKEN;
                logSentryError(url, urlConnection, builder);
            } else if (responseCode == HttpURLConnection.HTTP_BAD_REQUEST) { //special error code: term already taken
                // This branch sends no report itself, but the error-body step below still sends
                // one if the connection has an error stream.
                responseType = ApiTokenValues.SPECIAL_ERROR;
            } else if (responseCode == HttpURLConnection.HTTP_BAD_GATEWAY || responseCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT ||
                    responseCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT || responseCode == HttpURLConnection.HTTP_FORBIDDEN ||
                    responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR || responseCode == HttpURLConnection.HTTP_UNAVAILABLE) {
                // 400 is absent from this list because the conflict branch above takes it. For
                // example, a 502 becomes SERVER_ERROR_TOKEN and shows the no-connection edit
                // toast.
                responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                logSentryError(url, urlConnection, builder);
            } else {
                responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                logSentryError(url, urlConnection, builder);
            }

            Log.d(RESP_TAG, urlConnection.getResponseMessage());
            // The error body is read after the status-specific report, so a failing status with an
            // error body yields a second report that includes the body text.
            if (urlConnection.getErrorStream() != null) {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getErrorStream(), StandardCharsets.UTF_8));
                String inputLine;

                StringBuilder stringBuilder = new StringBuilder();
                while ((inputLine = bufferedReader.readLine()) != null) {
                    stringBuilder.append(inputLine).append("\n");
                }
                bufferedReader.close();

                Log.d(RESULT_TAG, stringBuilder.toString());
                logSentryError(url, urlConnection, stringBuilder);
            }
        } catch (UnknownHostException ex) {
            ex.printStackTrace();
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            logSentryError(url, ex);
        } catch (IOException ex) {
            ex.printStackTrace();
            responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
            logSentryError(url, ex);
        } catch (Exception ex) {
            ex.printStackTrace();
            responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
            logSentryError(url, ex);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void res) {
        // On success the visit list is refreshed before navigating back to the first level.
        // Navigation happens even when the refresh is skipped for lack of network.
        if (responseType == ApiTokenValues.SUCCESS_TOKEN) {
            updateVisitsIfIsNetwork();
            this.weakActivity.get().backToLevel(NavigationLevel.FIRST);
        } else if (responseType == ApiTokenValues.NO_INTERNET_CONNECTION) {
            handleNoNetworkProblem();
        } else if (responseType == ApiTokenValues.SERVER_ERROR_TOKEN) {
            handleConnectionRefusedError();
        } else if (responseType == ApiTokenValues.SPECIAL_ERROR) {
            // The conflict reuses the one-button dialog layout and term-changed title of the
            // success path, but with the term-not-free message.
            String termNotFreeMsg = this.weakActivity.get().getString(R.string.termNotFree);

            FragmentDialogUtil.showOneAnswerInfoDialogWithTitleAndBackground(this.weakActivity.get(), this.weakActivity.get().getString(R.string.termChanged),
                    R.id.visitConflictTitle, termNotFreeMsg, R.id.visitConflict,
                    this.weakActivity.get().getString(R.string.ok), R.id.okYesButton, true, true, R.layout.ok_info, false);
        } else {
            // Reached by UNKNOWN_ERROR_TOKEN and also by UNAUTHORIZED_TOKEN, which has no branch
            // of its own, so a 401 shows the unknown-error toast.
            handleUnknownError();
        }
    }

    /**
     * Connectivity is checked again at this point. If offline, the refresh and the confirmation
     * dialog are replaced by a no-connection toast, while onPostExecute still navigates back.
     */
    private void updateVisitsIfIsNetwork() {
        //when online, refresh visits and confirm the change
        if (Utils.isNetworkAvailable(this.weakActivity.get())) {
            globals.getUpdateVisitsHandler().updateVisits(this.weakActivity.get(), true);
            // The confirmation depends on the facility flag: when doctor approval is required the
            // user is told to wait for it, otherwise the change is confirmed.
            String okResponse = globals.getFacility().isRequireDoctorReservationApproval() ?
                    this.weakActivity.get().getString(R.string.waitDoctorApproval) : this.weakActivity.get().getString(R.string.visitChanged);
            FragmentDialogUtil.showOneAnswerInfoDialogWithTitleAndBackground(this.weakActivity.get(), this.weakActivity.get().getString(R.string.termChanged),
                    R.id.visitConflictTitle, okResponse, R.id.visitConflict,
                    this.weakActivity.get().getString(R.string.ok), R.id.okYesButton, true, true, R.layout.ok_info, false);
        } else {
            Toast.makeText(this.weakActivity.get(), this.weakActivity.get().getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The no-network and server-error outcomes share one message; only unknown errors get a
     * separate one.
     */
    private void handleNoNetworkProblem() {
        Toast.makeText(this.weakActivity.get(), this.weakActivity.get().getString(R.string.noConnectionEditVisit), Toast.LENGTH_SHORT).show();
    }

    private void handleConnectionRefusedError() {
        Toast.makeText(this.weakActivity.get(), this.weakActivity.get().getString(R.string.noConnectionEditVisit), Toast.LENGTH_SHORT).show();
    }

    private void handleUnknownError() {
        Toast.makeText(this.weakActivity.get(), this.weakActivity.get().getString(R.string.unknownErrorEditVisit), Toast.LENGTH_SHORT).show();
    }

    /**
     * Exception path: besides the URL and responseType, it attaches the visit's start, end, date
     * and office id. The string fields are added only when non-null, and the office id whenever a
     * visit exists.
     */
    private void logSentryError(String url, Exception ex) {
        HashMap<String, String> values = new HashMap<>();
        if (url != null) {
            values.put("url", url);
        }
        values.put("typ odpowiedzi", responseType.name());
        if (visit != null) {
            if (visit.getTimeFrom() != null) {
                values.put("początek wizyty", visit.getTimeFrom());
            }
            values.put("id gabinetu", String.valueOf(visit.getOfficeId()));
            if (visit.getTimeTo() != null) {
                values.put("koniec wizyty", visit.getTimeTo());
            }
            if (visit.getDate() != null) {
                values.put("data wizyty", visit.getDate());
            }
        }
        SentryUtils.logSentryHttpError(this.weakActivity.get(), ex, "Wizyta", "Błąd edycji wizyty", values);
    }

    /**
     * Status path: it reads the code and message from the connection, so it can throw IOException
     * into doInBackground's catch blocks. It adds the same visit fields as the exception overload.
     */
    private void logSentryError(String url, HttpsURLConnection conn, StringBuilder builder) throws IOException {
        HashMap<String, String> values = new HashMap<>();
        if (url != null) {
            values.put("url", url);
        }
        values.put("Kod błędu", String.valueOf(conn.getResponseCode()));
        values.put("Treść błędu", conn.getResponseMessage());
        values.put("info", builder.toString());
        values.put("typ odpowiedzi", responseType.name());
        if (visit != null) {
            if (visit.getTimeFrom() != null) {
                values.put("początek wizyty", visit.getTimeFrom());
            }
            values.put("id gabinetu", String.valueOf(visit.getOfficeId()));
            if (visit.getTimeTo() != null) {
                values.put("koniec wizyty", visit.getTimeTo());
            }
            if (visit.getDate() != null) {
                values.put("data wizyty", visit.getDate());
            }
        }
        SentryUtils.logSentryHttpError(this.weakActivity.get(), responseType.name(), "Wizyta", "Błąd edycji wizyty", values);
    }
}

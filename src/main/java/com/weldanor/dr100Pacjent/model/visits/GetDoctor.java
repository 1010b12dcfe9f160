/*
 * Downloads the doctor list over HTTPS GET in an Android background task and maps each doctor id
 * to a ParcelableString holding "first last" name. The three AsyncTask phases share the dialog,
 * the weak context and responseType: onPreExecute shows the dialog, doInBackground requests,
 * parses and classifies the outcome, and onPostExecute acts on that outcome on the UI thread. The
 * URL is passed as the first execute argument. Each failure sets responseType and is reported to
 * SentryUtils before the task finishes.
 */
package com.weldanor.dr100Pacjent.model.visits;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.util.SparseArray;
import android.widget.Toast;

import com.weldanor.dr100Pacjent.R;
import com.weldanor.dr100Pacjent.entity.ParcelableString;
import com.weldanor.dr100Pacjent.views.DoctorProgressBarDialog;
import com.weldanor.utils.SentryUtils;
import com.weldanor.utils.Utils;
import com.weldanor.utils.api.ApiTokenValues;
import com.weldanor.utils.api.JsonUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.lang3.ArrayUtils;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public class GetDoctor extends AsyncTask<String, Integer, SparseArray<ParcelableString>> {

    /**
     * Only touched on the UI thread: shown before the request, advanced per parsed doctor,
     * dismissed at the end.
     */
    private DoctorProgressBarDialog progressDialog;
    /**
     * A non-null value here becomes the dialog maximum in onProgressUpdate.
     */
    private Integer totalCounts = null;
    /**
     * doInBackground sets this and onPostExecute reads it; AsyncTask orders the two, so no locking
     * is used. The unknown-error default is what an early return leaves behind.
     */
    private ApiTokenValues responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
    /**
     * A weak reference so the task does not hold the screen in memory; every get() may yield null
     * after collection.
     */
    private final WeakReference<Context> weakContext;
    private static final String URL_TAG = "GET_DOCTOR_URL";
    private static final String RESP_TAG = "GET_DOCTOR_RESP";
    private static final String JSON_TAG = "GET_DOCTOR_JSON_RESP";

    public GetDoctor(Context context) {
        this.weakContext = new WeakReference<>(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new DoctorProgressBarDialog(weakContext.get());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(weakContext.get().getString(R.string.connecting));
        progressDialog.setCancelable(false);
        progressDialog.setProgress(0);
        progressDialog.setMax(1);
        // The Activity cast makes an Activity context a precondition; a finishing Activity gets no
        // dialog.
        if (!((Activity) weakContext.get()).isFinishing() && progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Receives the index of the doctor currently being parsed, starting at 0.
        progressDialog.setProgress(values[0]);
        progressDialog.setMessage(weakContext.get().getString(R.string.getting_patients));
        if (totalCounts != null)
            if (totalCounts != progressDialog.getMax())
                progressDialog.setMax(totalCounts);
    }

    @Override
    protected SparseArray<ParcelableString> doInBackground(String... params) {
        // A missing URL makes the result null, unlike every other path.
        if (ArrayUtils.isEmpty(params))
            return null;
        String urlString = params[0];
        Log.d(URL_TAG, urlString);
        HttpsURLConnection connection = null;
        InputStream in;
        // Returned on every path after the URL check, including errors, so a failed fetch gives an
        // empty or partly filled map.
        SparseArray<ParcelableString> responseMap = new SparseArray<>();
        // Without a network the request is skipped and responseType becomes
        // NO_INTERNET_CONNECTION.
        if (Utils.isNetworkAvailable(weakContext.get())) {
            try {
                URL url = new URL(urlString);
                connection = (HttpsURLConnection) url.openConnection();
                connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                connection.setRequestProperty("Accept", "application/json");
                connection.setRequestMethod("GET");
                connection.connect();
                StringBuilder sb = new StringBuilder();
                // 200 parses the body, 401 gives UNAUTHORIZED_TOKEN, 400, 403, 408, 500, 502, 503
                // and 504 give SERVER_ERROR_TOKEN, and every other code gives UNKNOWN_ERROR_TOKEN.
                int HttpResult = connection.getResponseCode();
                if (HttpResult == HttpsURLConnection.HTTP_OK) {
                    in = connection.getInputStream();
                    BufferedReader br = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line).append("\n");
                    }
                    br.close();
                    String response = sb.toString();
                    // Marked as success before parsing; a JSONException afterwards lands in the
                    // generic catch and replaces it with UNKNOWN_ERROR_TOKEN.
                    responseType = ApiTokenValues.SUCCESS_TOKEN;
                    JSONArray jsonResponse = new JSONArray(response);
                    Log.d(JSON_TAG, jsonResponse.toString());
                    for (int i = 0; i < jsonResponse.length(); i++) {
                        publishProgress(i);
                        JSONObject doctorObject = jsonResponse.getJSONObject(i);
                        // Each element must hold a "user" object, or getJSONObject throws and
                        // parsing stops with the doctors read so far.
                        JSONObject userData = doctorObject.getJSONObject("user");
                        String firstName = JsonUtils.getString(weakContext.get(), urlString, userData, "first_name");
                        String lastName = JsonUtils.getString(weakContext.get(), urlString, userData, "last_name");
                        // The name comes from the nested user object and the key from the outer
                        // one: {"id":5,"user":{"first_name":"Ann","last_name":"Lee"}} becomes key
                        // 5 with "Ann Lee".
                        String fullName = String.format("%s %s", firstName, lastName);
                        int doctorId = JsonUtils.getInt(weakContext.get(), urlString, doctorObject, "id");
                        ParcelableString helper = ParcelableString.create(fullName);
                        // A duplicate id overwrites the earlier doctor, and SparseArray iterates
                        // keys in ascending order.
                        responseMap.put(doctorId, helper);
                    }
                } else if (HttpResult == HttpsURLConnection.HTTP_UNAUTHORIZED) {
                    responseType = ApiTokenValues.UNAUTHORIZED_TOKEN;
                    logSentryError(urlString, connection, sb);
                } else {
                    boolean error502 = HttpResult == HttpsURLConnection.HTTP_BAD_GATEWAY || HttpResult == HttpsURLConnection.HTTP_GATEWAY_TIMEOUT;
                    boolean error400 = HttpResult == HttpsURLConnection.HTTP_BAD_REQUEST || HttpResult == HttpsURLConnection.HTTP_CLIENT_TIMEOUT;
                    boolean error403 = HttpResult == HttpsURLConnection.HTTP_FORBIDDEN;
                    boolean error500 = HttpResult == HttpsURLConnection.HTTP_INTERNAL_ERROR;
                    boolean error503 = HttpResult == HttpsURLConnection.HTTP_UNAVAILABLE;
                    if (error502 || error400 || error403 || error500 || error503) {
                        responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                    } else {
                        responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                    }
                    logSentryError(urlString, connection, sb);
                }
                Log.d(RESP_TAG, connection.getResponseMessage());
            } catch (UnknownHostException e) {
                e.printStackTrace();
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
                // The connection is released on success and failure alike; it stays null only if
                // the URL could not be built or opened.
                if (connection != null)
                    connection.disconnect();
            }
        } else responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
        return responseMap;
    }

    @Override
    protected void onPostExecute(SparseArray<ParcelableString> returnedObject) {
        // The screen was left meanwhile: its dialog went with it, and there is nowhere to show a
        // message.
        Activity activity = (Activity) weakContext.get();
        if (activity == null || activity.isDestroyed())
            return;
        // Only the three failure kinds raise a toast; success and 401 close the dialog quietly.
        if (responseType == ApiTokenValues.NO_INTERNET_CONNECTION)
            handleNoNetworkProblem();
        else if (responseType == ApiTokenValues.SERVER_ERROR_TOKEN)
            handleConnectionRefusedError();
        else if (responseType == ApiTokenValues.UNKNOWN_ERROR_TOKEN)
            handleUnknownError();

        if (progressDialog != null)
            progressDialog.dismiss();
    }

    private void handleNoNetworkProblem() {
        Toast.makeText(weakContext.get(), weakContext.get().getString(R.string.getDataInterupted), Toast.LENGTH_SHORT).show();
    }

    private void handleConnectionRefusedError() {
        Toast.makeText(weakContext.get(), weakContext.get().getString(R.string.getDataInterupted), Toast.LENGTH_SHORT).show();
    }

    private void handleUnknownError() {
        Toast.makeText(weakContext.get(), weakContext.get().getString(R.string.getDataInterupted), Toast.LENGTH_SHORT).show();
    }

    /**
     * Reports a thrown exception with the URL and the responseType the catch just set, so each
     * catch must assign responseType first.
     */
    private void logSentryError(String urlString, Exception e) {
        HashMap<String, String> extraDataMap = new HashMap<>();
        if (urlString != null)
            extraDataMap.put("url", urlString);
        extraDataMap.put("typ odpowiedzi", responseType.name());
        SentryUtils.logSentryHttpError(weakContext.get(), e, "Pracownicy", "Błąd pobierania informacji o lekarzu", extraDataMap);
    }

    /**
     * Reports an HTTP error status with its code and message; these calls on the connection may
     * throw IOException, which sends the caller into its IOException catch and a second report.
     */
    private void logSentryError(String urlString, HttpsURLConnection connection, StringBuilder sb) throws IOException {
        HashMap<String, String> extraDataMap = new HashMap<>();
        if (urlString != null)
            extraDataMap.put("url", urlString);
        extraDataMap.put("Kod błędu", String.valueOf(connection.getResponseCode()));
        extraDataMap.put("Treść błędu", connection.getResponseMessage());
        extraDataMap.put("info", sb.toString());
        extraDataMap.put("typ odpowiedzi", responseType.name());
        SentryUtils.logSentryHttpError(weakContext.get(), responseType.name(), "Pracownicy", "Błąd pobierania informacji o lekarzu", extraDataMap);
    }

}

/*
 * Downloads a JSON array of strings over HTTPS on a background thread and returns it as a list,
 * showing a progress dialog meanwhile. onPreExecute builds and shows the dialog. doInBackground
 * checks connectivity, sends a GET, sorts the status code or exception into responseType and
 * parses a 200 body, publishing progress for each element. onPostExecute runs afterwards on the UI
 * thread, reads responseType to pick an error toast and then dismisses the dialog. Each failure is
 * also reported to Sentry with the access token masked.
 */
package com.weldanor.dr100Pacjent.model.visits;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.weldanor.dr100Pacjent.R;
import com.weldanor.dr100Pacjent.utils.Urls;
import com.weldanor.dr100Pacjent.views.DoctorProgressBarDialog;
import com.weldanor.utils.SentryUtils;
import com.weldanor.utils.Utils;
import com.weldanor.utils.api.ApiTokenValues;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.lang3.ArrayUtils;
import org.json.JSONArray;

public class GetTowns extends AsyncTask<String, Integer, ArrayList<String>> {
    private static final String URL_TAG = "GET_TOWNS_URL";
    private static final String RESP_TAG = "GET_TOWNS_RESP";
    private static final String JSON_TAG = "GET_TOWNS_JSON_RESP";

    /**
     * Held weakly so that the running task does not by itself keep the Activity reachable.
     */
    private final WeakReference<Context> weakContext;
    private DoctorProgressBarDialog progressDialog;
    private Integer totalCounts = null;
    /**
     * Starts as an unknown error and is overwritten by doInBackground; onPostExecute branches on
     * whatever value is left here.
     */
    private ApiTokenValues responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;

    public GetTowns(Context contextActivity){
        this.weakContext = new WeakReference<>(contextActivity);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        progressDialog = new DoctorProgressBarDialog(weakContext.get());
        progressDialog.setProgressStyle(DoctorProgressBarDialog.STYLE_HORIZONTAL);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(weakContext.get().getString(R.string.connecting));
        progressDialog.setCancelable(false);
        progressDialog.setProgress(0);
        progressDialog.setMax(1);

        // The context is cast to Activity, so the task must be built with one; the dialog is not
        // shown over an Activity that is already finishing.
        if(!((Activity)weakContext.get()).isFinishing()) {
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    protected void onProgressUpdate(Integer... progress) {
        // progress[0] is the index of the element being added, so three towns publish 0, 1 and 2.
        progressDialog.setProgress(progress[0]);
        progressDialog.setMessage(weakContext.get().getString(R.string.getting_patients));
        if(totalCounts != null && totalCounts != progressDialog.getMax()){
            progressDialog.setMax(totalCounts);
        }
    }

    @Override
    protected ArrayList<String> doInBackground(String... url) {
        // With no URL, null is returned before responseType is touched, so onPostExecute still
        // sees UNKNOWN_ERROR_TOKEN and shows the error toast.
        if(ArrayUtils.isEmpty(url)) return null;

        // The token is masked before the URL reaches the log.
        Log.d(URL_TAG, Urls.maskToken(url[0]));
        StringBuilder stringBuilder;
        BufferedReader bufferedReader;
        HttpsURLConnection urlConnection = null;

        ArrayList<String> result = new ArrayList<>();

        // Without a network no request is made, and an empty list is returned with
        // NO_INTERNET_CONNECTION.
        if(Utils.isNetworkAvailable(weakContext.get())){
            try {
                URL server = new URL(url[0]);
                urlConnection = (HttpsURLConnection)server.openConnection();
                urlConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                urlConnection.setRequestProperty("Accept", "application/json");
                urlConnection.setRequestMethod("GET");
                urlConnection.connect();

                stringBuilder = new StringBuilder();

                int statusCode = urlConnection.getResponseCode();

                if (statusCode ==  HttpsURLConnection.HTTP_OK) {
                    bufferedReader = new BufferedReader(
                            new InputStreamReader(urlConnection.getInputStream(), StandardCharsets.UTF_8)
                    );
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        // Lines are joined back with newlines, which JSON parsing treats as
                        // whitespace.
                        stringBuilder.append(line).append("\n");
                    }
                    bufferedReader.close();
                    String jsonrespo = stringBuilder.toString();

                    // Success is recorded before parsing; a malformed body throws in JSONArray,
                    // and the generic catch then turns this back into UNKNOWN_ERROR_TOKEN.
                    responseType = ApiTokenValues.SUCCESS_TOKEN;

                    JSONArray array = new JSONArray(jsonrespo);
                    Log.d(JSON_TAG, array.toString());
                    for (int i = 0; i < array.length(); i++) {
                        publishProgress(i);
                        result.add(array.getString(i));
                    }
                } else if(statusCode == HttpsURLConnection.HTTP_UNAUTHORIZED){
                    responseType = ApiTokenValues.UNAUTHORIZED_TOKEN;
                    // The body is only read on 200, so the builder passed here is still empty;
                    // onPostExecute has no branch for UNAUTHORIZED, so no toast follows.
                    logSentryError(url[0], urlConnection, stringBuilder);
                } else if(statusCode == HttpsURLConnection.HTTP_BAD_GATEWAY || statusCode == HttpsURLConnection.HTTP_GATEWAY_TIMEOUT
                        || statusCode == HttpsURLConnection.HTTP_BAD_REQUEST
                        || statusCode == HttpsURLConnection.HTTP_CLIENT_TIMEOUT
                        || statusCode == HttpsURLConnection.HTTP_FORBIDDEN
                        || statusCode == HttpsURLConnection.HTTP_INTERNAL_ERROR
                        || statusCode == HttpsURLConnection.HTTP_UNAVAILABLE){
                    // Bad gateway, gateway timeout, 400, 408, 403, 500 and 503 are all grouped as
                    // server errors and get the same toast.
                    responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                    logSentryError(url[0], urlConnection, stringBuilder);
                } else {
                    responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                    logSentryError(url[0], urlConnection, stringBuilder);
                }

                Log.d(RESP_TAG, urlConnection.getResponseMessage());

            } catch (UnknownHostException u) {
                u.printStackTrace();
                // An unresolved host is reported to the user as a missing connection, not as a
                // server error.
                responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
                logSentryError(url[0], u);
            } catch (IOException i) {
                i.printStackTrace();
                // Also catches an IOException thrown by the three-argument logSentryError.
                responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                logSentryError(url[0], i);
            } catch (Exception e) {
                e.printStackTrace();
                responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                logSentryError(url[0], e);
            } finally {
                // The connection is released on every path, including after exceptions.
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
        } else {
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
        }

        return result;
    }

    @Override
    protected void onPostExecute(ArrayList<String> towns) {
        // SUCCESS_TOKEN and UNAUTHORIZED_TOKEN fall through every branch, so no toast is shown for
        // them.
        if(responseType == ApiTokenValues.NO_INTERNET_CONNECTION){
            handleNoNetworkProblem();
        } else if(responseType == ApiTokenValues.SERVER_ERROR_TOKEN){
            handleConnectionRefusedError();
        } else if(responseType == ApiTokenValues.UNKNOWN_ERROR_TOKEN){
            handleUnknownError();
        }

        if(progressDialog != null){
            progressDialog.dismiss();
        }
    }

    /**
     * All three handlers show the same short toast with the same text.
     */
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
     * Reports a thrown exception; callers set responseType before calling, so the report carries
     * the new classification.
     */
    private void logSentryError(String url, Exception e){
        HashMap<String, String> map = new HashMap<>();
        if (url != null) {
            map.put("url", Urls.maskToken(url));
        }

        map.put("typ odpowiedzi", responseType.name());

        SentryUtils.logSentryHttpError(weakContext.get(), e, "Wizyty", "Błąd pobierania miast", map);
    }

    /**
     * Reports an HTTP failure with status code, status message and the collected body, sending the
     * responseType name instead of an exception; the connection getters may throw IOException,
     * which doInBackground catches.
     */
    private void logSentryError(String url, HttpsURLConnection urlConnection, StringBuilder builder) throws IOException {
        HashMap<String, String> map = new HashMap<>();
        if (url != null) {
            map.put("url", Urls.maskToken(url));
        }
        map.put("Kod błędu", String.valueOf(urlConnection.getResponseCode()));
        map.put("Treść błędu", urlConnection.getResponseMessage());
        map.put("info", builder.toString());
        map.put("typ odpowiedzi", responseType.name());

        SentryUtils.logSentryHttpError(weakContext.get(), responseType.name(), "Wizyty", "Błąd pobierania miast", map);
    }
}

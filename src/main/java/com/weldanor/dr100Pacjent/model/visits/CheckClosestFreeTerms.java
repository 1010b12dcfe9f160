/*
 * Fetches a list of free visit terms with an HTTPS GET and turns the returned JSON array into
 * Visit objects, keeping only those whose department is found in the shared Globals. The task runs
 * in AsyncTask order. onPreExecute shows a non-cancellable progress dialog on the UI thread,
 * doInBackground performs the request and records the outcome in responseType, and onPostExecute
 * reads that field to pick a toast before dismissing the dialog. Failures are also reported
 * through SentryUtils with the URL and response type attached. The first string parameter must be
 * the request URL.
 */
package com.weldanor.dr100Pacjent.model.visits;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.weldanor.dr100Pacjent.R;
import com.weldanor.dr100Pacjent.entity.Visit;
import com.weldanor.dr100Pacjent.model.JSONObjectUtils;
import com.weldanor.dr100Pacjent.utils.Globals;
import com.weldanor.dr100Pacjent.views.DoctorProgressBarDialog;
import com.weldanor.utils.SentryUtils;
import com.weldanor.utils.Utils;
import com.weldanor.utils.api.ApiTokenValues;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.lang3.ArrayUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class CheckClosestFreeTerms extends AsyncTask<String, Integer, ArrayList<Visit>> {

    /**
     * Held weakly so the running task does not keep the activity alive; every UI step calls get()
     * again instead of caching the activity.
     */
    private final WeakReference<Activity> weakActivity;
    private Globals globals;
    /**
     * Outcome written by doInBackground and read by onPostExecute. It starts as
     * UNKNOWN_ERROR_TOKEN, so a call with no parameters, which returns before touching it, ends in
     * the unknown-error toast.
     */
    private ApiTokenValues responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
    private DoctorProgressBarDialog progressDialog;

    private final static String RESP_TAG = "COLLISIONS_RESP";
    private final static String URL_TAG = "COLLISIONS_URL";
    private final static String JSON_TAG = "COLLISIONS_JSON_RESP";

    public CheckClosestFreeTerms(Globals globals, Activity activity) {
        this.weakActivity = new WeakReference<>(activity);
        this.globals = globals;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // The dialog is indeterminate with a max of 1 and cannot be cancelled by the user, so it
        // stays up until onPostExecute dismisses it.
        progressDialog = new DoctorProgressBarDialog(this.weakActivity.get());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(this.weakActivity.get().getString(R.string.connecting));
        progressDialog.setCancelable(false);
        progressDialog.setProgress(0);
        progressDialog.setMax(1);

        // Showing is skipped for a finishing activity, but the dialog object still exists, so the
        // later dismiss call needs no extra check.
        if (!this.weakActivity.get().isFinishing()) {
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Only the first value is used, and the message switches from the connecting text to the
        // patients text once any progress arrives.
        progressDialog.setProgress(values[0]);
        progressDialog.setMessage(this.weakActivity.get().getString(R.string.getting_patients));
    }

    @Override
    protected ArrayList<Visit> doInBackground(String... params) {
        // An empty or null varargs array yields null with responseType unchanged.
        if (ArrayUtils.isEmpty(params)) {
            return null;
        }
        String url = params[0];

        Log.d(URL_TAG, url);

        // Availability is checked up front, so an offline device never opens a connection and goes
        // straight to NO_INTERNET_CONNECTION.
        if (Utils.isNetworkAvailable(this.weakActivity.get())) {
            HttpsURLConnection urlConnection = null;
            try {
                URL urlToRequest = new URL(url);
                urlConnection = (HttpsURLConnection) urlToRequest.openConnection();

                urlConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                urlConnection.setRequestProperty("Accept", "application/json");
                urlConnection.setRequestMethod("GET");

                urlConnection.connect();
                StringBuilder builder = new StringBuilder();
                int responseCode = urlConnection.getResponseCode();
                // Only a 200 answer has its body read here; any other status falls into the
                // classification branches below, and the method ends returning null.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), StandardCharsets.UTF_8));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                        builder.append("\n");
                    }
                    reader.close();

                    String response = builder.toString();
                    Log.d(RESP_TAG, response);
                    // A 200 answer can still carry an error payload. A body containing that key is
                    // treated as a server error and is never parsed.
                    if (response.contains("non_field_errors")) {
                        responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                        return null;
                    } else {
                        // Set before parsing; if the array or an element fails to parse, the
                        // generic catch replaces it with UNKNOWN_ERROR_TOKEN.
                        responseType = ApiTokenValues.SUCCESS_TOKEN;

                        ArrayList<Visit> terms = new ArrayList<>();
                        JSONArray jsonArr = new JSONArray(response);
                        for (int k = 0; k < jsonArr.length(); k++) {
                            JSONObject jsonObj = jsonArr.getJSONObject(k);
                            // The factory may return null for an element, and such elements are
                            // dropped along with unknown departments. For example, three elements
                            // where one maps to a missing department give a list of two.
                            Visit v = JSONObjectUtils.createVisitTermFromJson(this.weakActivity.get(), url, jsonObj);
                            if (v != null && globals.getDepartments().get(v.getDepartmentId()) != null)  { //skip terms whose department is unknown
                                terms.add(v);
                            }
                        }
                        Log.d(JSON_TAG, jsonArr.toString());
                        return terms;
                    }
                } else if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    responseType = ApiTokenValues.UNAUTHORIZED_TOKEN;
                    // builder is still empty here because only the 200 branch fills it, so this
                    // report carries the status code and message but no body.
                    logSentryError(url, urlConnection, builder);
                } else if (responseCode == HttpURLConnection.HTTP_BAD_GATEWAY || responseCode == HttpURLConnection.HTTP_GATEWAY_TIMEOUT ||
                        responseCode == HttpURLConnection.HTTP_BAD_REQUEST || responseCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT
                        || responseCode == HttpURLConnection.HTTP_FORBIDDEN || responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR
                        || responseCode == HttpURLConnection.HTTP_UNAVAILABLE) {
                    // For example, a 503 becomes SERVER_ERROR_TOKEN and ends in the
                    // connection-refused toast. A status in neither list, such as 404, takes the
                    // else branch.
                    responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                    logSentryError(url, urlConnection, builder);
                } else {
                    responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                    logSentryError(url, urlConnection, builder);
                }

                Log.d(RESP_TAG, urlConnection.getResponseMessage());

                // The error body is read after the status-specific report, so a failing status
                // with a readable error stream produces a second report that carries the body
                // text.
                if (urlConnection.getErrorStream() != null) {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getErrorStream(), StandardCharsets.UTF_8));
                    String inputLine;

                    StringBuilder builderErr = new StringBuilder();
                    while ((inputLine = bufferedReader.readLine()) != null) {
                        builderErr.append(inputLine).append("\n");
                    }
                    bufferedReader.close();

                    Log.d(RESP_TAG, builderErr.toString());
                    logSentryError(url, urlConnection, builderErr);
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
                // Only after the error body has been read, which needs the connection.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        } else { //no network
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
        }

        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<Visit> getResult) {
        // Only the three failure outcomes produce a toast. SUCCESS_TOKEN and UNAUTHORIZED_TOKEN
        // pass silently, and the list passed in is not used here.
        if (responseType == ApiTokenValues.NO_INTERNET_CONNECTION) {
            handleNoNetworkProblem();
        } else if (responseType == ApiTokenValues.SERVER_ERROR_TOKEN) {
            handleConnectionRefusedError();
        } else if (responseType == ApiTokenValues.UNKNOWN_ERROR_TOKEN) {
            handleUnknownError();
        }
        // Dismissal runs for every outcome, after any toast has been queued.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * All three handlers show the same interrupted-fetch message, so the user cannot tell the
     * outcomes apart.
     */
    private void handleNoNetworkProblem() {
        Toast.makeText(this.weakActivity.get(), this.weakActivity.get().getString(R.string.getFreeTermsInterupted), Toast.LENGTH_SHORT).show();
    }

    private void handleConnectionRefusedError() {
        Toast.makeText(this.weakActivity.get(), this.weakActivity.get().getString(R.string.getFreeTermsInterupted), Toast.LENGTH_SHORT).show();
    }

    private void handleUnknownError() {
        Toast.makeText(this.weakActivity.get(), this.weakActivity.get().getString(R.string.getFreeTermsInterupted), Toast.LENGTH_SHORT).show();
    }

    /**
     * Used when an exception aborts the request. It records the URL when present and the current
     * responseType, so responseType must be assigned before this call.
     */
    private void logSentryError(String url, Exception ex) {
        HashMap<String, String> values = new HashMap<>();
        if (url != null) {
            values.put("url", url);
        }
        values.put("typ odpowiedzi", responseType.name());
        SentryUtils.logSentryHttpError(this.weakActivity.get(), ex, "Wizyta", "Błąd sprawdzania wolnych terminów", values);
    }

    /**
     * Used for non-200 answers. Reading the code and message from the connection can throw
     * IOException, which propagates into doInBackground's catch blocks.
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
        SentryUtils.logSentryHttpError(this.weakActivity.get(), responseType.name(), "Wizyta", "Błąd sprawdzania wolnych terminów", values);
    }
}

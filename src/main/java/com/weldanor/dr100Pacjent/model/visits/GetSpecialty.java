/*
 * Downloads the list of specialties as a JSON array over HTTPS and builds a SparseArray that maps
 * each id to its name, wrapped in a ParcelableString. onPreExecute shows an indeterminate progress
 * dialog. doInBackground performs the request, fills the array and sets responseType.
 * onPostExecute shows a toast for failures and closes the dialog. The array is the task's result
 * and is handed to onPostExecute, which does not read it.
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
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.lang3.ArrayUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetSpecialty  extends AsyncTask<String, Integer, SparseArray<ParcelableString>> {

    private static final String JSON_TAG = "GET_SPECS_JSON_RESP";
    private static final String URL_TAG = "GET_SPECS_URL";
    private static final String RESP_TAG = "GET_SPECS_RESP";

    /**
     * Held weakly; onPreExecute casts it to Activity, so the context passed in must be an
     * Activity.
     */
    private final WeakReference<Context> weakContext;
    private DoctorProgressBarDialog progressDialog;

    public GetSpecialty(Context context) {
        this.weakContext = new WeakReference<>(context);
    }
    /**
     * Read by onProgressUpdate as the progress maximum whenever it is non-null.
     */
    private Integer totalCounts = null;

    /**
     * Starts as UNKNOWN_ERROR_TOKEN, so a run that returns early for lack of a URL ends with the
     * error toast.
     */
    private ApiTokenValues responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.progressDialog = new DoctorProgressBarDialog(weakContext.get());
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        this.progressDialog.setIndeterminate(true);
        this.progressDialog.setMessage(weakContext.get().getString(R.string.connecting)); // Setting Message
        this.progressDialog.setCancelable(false); // Progress Dialog Cancelable
        this.progressDialog.setProgress(0);
        this.progressDialog.setMax(1);
        // The dialog is only shown while the activity is not finishing, and never a second time if
        // it is already visible.
        if(!((Activity)weakContext.get()).isFinishing()) {
            if(progressDialog!=null) {
                if(!progressDialog.isShowing()) progressDialog.show();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        progressDialog.setProgress(progress[0]);
        progressDialog.setMessage(weakContext.get().getString(R.string.getting_patients));

        // The maximum changes only when totalCounts is set and differs from the current one, so
        // repeated updates with the same total leave it untouched.
        if(totalCounts!=null) {
            if(totalCounts!=progressDialog.getMax()) {
                progressDialog.setMax(totalCounts);
            }
        }
    }

    @Override
    protected SparseArray<ParcelableString> doInBackground(String... strings) {
        // With no URL the task returns null. Otherwise the array below is returned on every path:
        // empty when offline, and partly filled if parsing stops at an error.
        if(ArrayUtils.isEmpty(strings))
            return null;

        String url=strings[0];
        Log.d(URL_TAG, url);

        HttpsURLConnection connection = null;
        // Created before the connectivity check so that offline and failed runs still return a
        // non-null, possibly empty, array.
        SparseArray<ParcelableString> specs = new SparseArray<>();
        if(!Utils.isNetworkAvailable(weakContext.get())) {
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
        } else {
            try {
                URL connectionUrl = new URL(url);
                connection = (HttpsURLConnection) connectionUrl.openConnection();
                connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                connection.setRequestProperty("Accept", "application/json");
                connection.setRequestMethod("GET");
                connection.connect();

                StringBuilder sb = new StringBuilder();
                int responseCode = connection.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));

                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line).append("\n");
                    }
                    br.close();
                    String jsonResp = sb.toString();
                    // Set before parsing; a malformed body is caught by the generic handler, which
                    // changes it to UNKNOWN_ERROR_TOKEN while keeping the entries already added.
                    responseType = ApiTokenValues.SUCCESS_TOKEN;
                    JSONArray jsonSpecs = new JSONArray(jsonResp);
                    Log.d(JSON_TAG, jsonSpecs.toString());
                    for(int i=0; i<jsonSpecs.length(); i++) {
                        publishProgress(i);
                        JSONObject jsonSpec = jsonSpecs.getJSONObject(i);
                        int id = JsonUtils.getInt(weakContext.get(), url, jsonSpec, "id");
                        String name = JsonUtils.getString(weakContext.get(), url, jsonSpec, "name");
                        // SparseArray.put replaces an existing key, so for duplicate ids the last
                        // name wins: entries with id 3 and names A then B leave the single entry 3
                        // → B.
                        specs.put(id, ParcelableString.create(name));
                    }
                } else {
                    // Codes 400, 403, 408, 500, 502, 503 and 504 become server errors, 401 becomes
                    // unauthorized, and any other code becomes unknown.
                    boolean serverNotFoundResp =  responseCode==HttpURLConnection.HTTP_BAD_GATEWAY||
                            responseCode==HttpURLConnection.HTTP_GATEWAY_TIMEOUT;
                    boolean requestError = responseCode==HttpURLConnection.HTTP_BAD_REQUEST||
                            responseCode==HttpURLConnection.HTTP_CLIENT_TIMEOUT;
                    boolean forbiddenError = responseCode==HttpURLConnection.HTTP_FORBIDDEN;
                    boolean serverErrorResp = responseCode==HttpURLConnection.HTTP_INTERNAL_ERROR;
                    boolean serverUnavailableResp = responseCode==HttpURLConnection.HTTP_UNAVAILABLE;
                    if(requestError||forbiddenError||serverErrorResp|| serverUnavailableResp||
                            serverNotFoundResp){
                        responseType=ApiTokenValues.SERVER_ERROR_TOKEN;
                    } else if(responseCode==HttpURLConnection.HTTP_UNAUTHORIZED){
                        responseType = ApiTokenValues.UNAUTHORIZED_TOKEN;
                    }
                    else responseType=ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                    // The body is only read for 200, so the info field logged here is empty; an
                    // IOException from re-reading the code is caught below as a server error.
                    logSentryError(url, connection, sb);
                }
                Log.d(RESP_TAG, connection.getResponseMessage());
            } catch (UnknownHostException uhe) {
                // The UnknownHostException handler must come before the IOException one because it
                // is a subclass; an unresolvable host is treated as no connection.
                uhe.printStackTrace();
                responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
                logSentryError(url, uhe);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                logSentryError(url, ioe);
            } catch (Exception e) {
                e.printStackTrace();
                responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                logSentryError(url, e);
            } finally {
                if (connection != null)
                    connection.disconnect();
            }
        }
        return specs;
    }

    /**
     * Only the three failure outcomes show a toast, all with the same message; SUCCESS_TOKEN and
     * UNAUTHORIZED_TOKEN show none. The dialog is dismissed whenever it was created, whether or
     * not it was shown.
     */
    @Override
    protected void onPostExecute(SparseArray<ParcelableString> specs) {
        if(responseType==ApiTokenValues.NO_INTERNET_CONNECTION) {
            handleNoNetworkProblem();
        } else if(responseType==ApiTokenValues.SERVER_ERROR_TOKEN) {
            handleConnectionRefusedError();
        } else if(responseType==ApiTokenValues.UNKNOWN_ERROR_TOKEN) {
            handleUnknownError();
        }

        if(progressDialog!=null) {
            progressDialog.dismiss();
        }
    }

    private void handleNoNetworkProblem() {
        Toast.makeText(weakContext.get(), weakContext.get().getString(R.string.getDataInterupted),
                Toast.LENGTH_SHORT).show();
    }

    private void handleConnectionRefusedError() {
        Toast.makeText(weakContext.get(), weakContext.get().getString(R.string.getDataInterupted),
                Toast.LENGTH_SHORT).show();
    }

    private void handleUnknownError() {
        Toast.makeText(weakContext.get(), weakContext.get().getString(R.string.getDataInterupted), Toast.LENGTH_SHORT).show();
    }

    /**
     * Reports a caught exception with the URL, when given, and the outcome the catch block has
     * just set.
     */
    private void logSentryError(String url, Exception exc) {
        HashMap<String, String> sentryFields = new HashMap<>();
        if(url!=null) sentryFields.put("url", url);
        sentryFields.put("typ odpowiedzi", responseType.name());
        SentryUtils.logSentryHttpError(weakContext.get(), exc, "Wizyty",
                "Błąd pobierania specjalizacji", sentryFields);
    }

    /**
     * Reports a non-200 response with its code, message, collected body and outcome name; the
     * outcome name is also sent as the event text.
     */
    private void logSentryError(String url, HttpsURLConnection connection, StringBuilder sb) throws IOException {
        HashMap<String, String> sentryFields = new HashMap<>();
        if(url!=null) sentryFields.put("url", url);
        sentryFields.put("Kod błędu", String.valueOf(connection.getResponseCode()));
        sentryFields.put("Treść błędu", connection.getResponseMessage());
        sentryFields.put("info", sb.toString());
        sentryFields.put("typ odpowiedzi", responseType.name());
        SentryUtils.logSentryHttpError(weakContext.get(), responseType.name(), "Wizyty",
                "Błąd pobierania specjalizacji", sentryFields);
    }
}

/*
 * Loads one page of a patient's visits over HTTPS and puts them into the shared Globals lists: the
 * planned list when actual is true, the historical list otherwise. onPreExecute shows a progress
 * dialog. doInBackground clears the chosen list, downloads and parses the JSON, keeps visits of
 * known departments and records the outcome in responseType. onPostExecute reads that field and
 * either shows an error toast or hands the list to the shared VisitAdapter. The task passes its
 * data through the Globals lists and responseType rather than through its result, which is always
 * null.
 */
package com.weldanor.dr100Pacjent.model.visits;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.weldanor.dr100Pacjent.R;
import com.weldanor.dr100Pacjent.adapters.VisitAdapter;
import com.weldanor.dr100Pacjent.entity.Visit;
import com.weldanor.dr100Pacjent.model.JSONObjectUtils;
import com.weldanor.dr100Pacjent.utils.Globals;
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

public class GetPlannedVisits extends AsyncTask<String, Integer, String[]> {

    private static final String JSON_TAG = "GET_VISIT_DAY_JSON_RESP";
    private static final String URL_TAG = "GET_VISIT_DAY_URL";
    private static final String RESP_TAG = "GET_VISIT_DAY_RESP";

    /**
     * Held weakly so a running request does not keep the screen alive; get() returns null once the
     * context has been collected.
     */
    private final WeakReference<Context> weakContext;
    private DoctorProgressBarDialog progressDialog;
    /**
     * Optional pull-to-refresh view whose spinner is stopped when the task ends; the field itself
     * is null when the second constructor is used.
     */
    private final WeakReference<SwipeRefreshLayout> swipeRefreshLayout;

    public GetPlannedVisits(Context context, String next, Globals globals, SwipeRefreshLayout swipeRefreshLayout, boolean actual) {
        this.next = next;
        this.weakContext = new WeakReference<>(context);
        this.globals = globals;
        this.swipeRefreshLayout = new WeakReference<>(swipeRefreshLayout);
        this.actual = actual;
    }

    /**
     * For screens without a pull-to-refresh view; onPostExecute checks the field for null before
     * using it.
     */
    public GetPlannedVisits(Context context, String next, Globals globals, boolean actual) {
        this.next = next;
        this.weakContext = new WeakReference<>(context);
        this.globals = globals;
        this.actual = actual;
        this.swipeRefreshLayout = null;
    }

    private final Globals globals;
    /**
     * Chooses the target list, true for planned visits and false for historical ones, and is also
     * copied into each kept visit's actual flag.
     */
    private boolean actual;

    /**
     * Total number of visits reported by the server's count field, used as the progress bar
     * maximum once it is known.
     */
    private Integer totalCount = null;

    private String next;

    /**
     * Outcome of the request, read by onPostExecute. It starts as UNKNOWN_ERROR_TOKEN, so an early
     * return with no arguments or with no logged-in user ends with the unknown-error toast.
     */
    private ApiTokenValues responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.progressDialog = new DoctorProgressBarDialog(weakContext.get());
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        this.progressDialog.setIndeterminate(false);
        this.progressDialog.setTitle(weakContext.get().getString(R.string.wait)); // Setting Title
        this.progressDialog.setMessage(weakContext.get().getString(R.string.connecting)); // Setting Message
        this.progressDialog.setCancelable(false); // Progress Dialog Cancelable
        this.progressDialog.setProgress(0);
        // The maximum starts at 1 and is raised to totalCount by the first progress update.
        this.progressDialog.setMax(1);
        this.progressDialog.show();
    }

    /**
     * Example: with count 25, the first call publishProgress(0) finds max 1, keeps the connecting
     * message and raises max to 25. From the second call on, max is above 1, so the message
     * switches to the visits text.
     */
    @Override
    protected void onProgressUpdate(Integer... progress) {
        progressDialog.setProgress(progress[0]);
        if(progressDialog.getMax()>1) {
            progressDialog.setMessage(weakContext.get().getString(R.string.getting_visits));
        }

        if(totalCount!=null) {
            progressDialog.setMax(totalCount);
        }
    }

    @Override
    protected String[] doInBackground(String... strings) {
        if(ArrayUtils.isEmpty(strings))
            return null;

        if(globals.getLoggedUser()==null)
            return null;

        if(!Utils.isNetworkAvailable(weakContext.get())) {
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            return null;
        }

        String url=strings[0];
        Log.d(URL_TAG, url);

        // The list is emptied before the request, so any failure below leaves it empty.
        if(actual)
            globals.getPlannedVisits().clear();
        else
            globals.getHistoricalVisits().clear();

        HttpsURLConnection connection = null;
        // Connectivity is checked again just before connecting; losing it in between gives the
        // same NO_INTERNET_CONNECTION outcome.
        if(Utils.isNetworkAvailable(weakContext.get())) {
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
                    // Set before parsing; a parse error below is caught by the generic handler,
                    // which replaces it with UNKNOWN_ERROR_TOKEN.
                    responseType = ApiTokenValues.SUCCESS_TOKEN;
                    JSONObject json = new JSONObject(jsonResp);
                    Log.d(JSON_TAG, json.toString());
                    JSONArray visitsJson = json.getJSONArray("results");
                    if(totalCount==null) {
                        totalCount = JsonUtils.getInt(weakContext.get(), url, json, "count");
                    }
                    next = JsonUtils.getString(weakContext.get(), url, json, "next");

                    for(int i=0; i<visitsJson.length(); i++) {
                        // Reports the zero-based index of the visit being parsed, which
                        // onProgressUpdate turns into the bar position.
                        publishProgress(i);
                        JSONObject visitJson = visitsJson.getJSONObject(i);
                        // The check below skips a null result and any visit whose department id
                        // has no entry in the Globals departments, so departments need to be
                        // loaded before this task runs for any visit to be kept.
                        Visit visit = JSONObjectUtils.createVisitFromJson(weakContext.get(), url, visitJson);
                        // Only visits belonging to a known department are kept
                        if(visit!=null && globals.getDepartments().get(visit.getDepartmentId())!=null) {
                            visit.setActual(actual);
                            if(actual)
                                globals.getPlannedVisits().add(visit);
                            else
                                globals.getHistoricalVisits().add(visit);
                        }
                    }

                } else {
                    // Codes 400, 403, 408, 500, 502, 503 and 504 count as server errors, 401 as
                    // unauthorized, and any other code, for example 404, as unknown.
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
                    // sb is only filled on a 200 response, so the info field logged here is empty.
                    // This call re-reads the code and message and may throw IOException, which the
                    // handler below turns into SERVER_ERROR_TOKEN.
                    logSentryError(url, connection, sb);
                }
                Log.d(RESP_TAG, connection.getResponseMessage());
            } catch (UnknownHostException uhe) {
                // Caught before IOException because UnknownHostException is a subclass of it; a
                // host that cannot be resolved is reported as lost connectivity.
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
                // Releases the connection on every path, failures included.
                if (connection != null)
                    connection.disconnect();
            }
        } else {
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
        }
        return null;
    }

    /**
     * Runs on the UI thread after the download. On success it points the shared adapter at the
     * refreshed list; otherwise it shows the toast matching responseType.
     */
    @Override
    protected void onPostExecute(String[] strings) {
        // Any failure that is not a lost connection or a server error, a 401 included, shows the
        // unknown-error message.
        if(weakContext.get() == null && responseType != ApiTokenValues.SUCCESS_TOKEN) {
            // The screen was left meanwhile, so there is nowhere to show a message.
        } else if(responseType==ApiTokenValues.NO_INTERNET_CONNECTION) {
            handleNoNetworkProblem();
        } else if(responseType==ApiTokenValues.SERVER_ERROR_TOKEN) {
            handleConnectionRefusedError();
        } else if(responseType!=ApiTokenValues.SUCCESS_TOKEN) {
            handleUnknownError();
        } else {
            // Reached on success even when the screen is gone, since the adapter comes from
            // Globals rather than from the context.
            VisitAdapter visitAdapter = globals.getVisitAdapter();
            if(visitAdapter!=null) {
                if(actual)
                    visitAdapter.setData(globals.getPlannedVisits());
                else
                    visitAdapter.setData(globals.getHistoricalVisits());
                visitAdapter.notifyDataSetChanged();
            }
        }

        // A dialog of a screen that is gone went with it.
        if(progressDialog!=null && progressDialog.isShowing() && weakContext.get()!=null) {
            progressDialog.dismiss();
        }

        // Both the optional field and the referenced view are checked, so a screen without
        // pull-to-refresh, or one already collected, is skipped.
        if(swipeRefreshLayout!=null && swipeRefreshLayout.get()!=null) {
            swipeRefreshLayout.get().setRefreshing(false);
        }
    }

    private void handleNoNetworkProblem() {
        Toast.makeText(weakContext.get(), weakContext.get().getString(R.string.no_connection_not_all_visits_get),
                Toast.LENGTH_SHORT).show();
    }

    private void handleConnectionRefusedError() {
        Toast.makeText(weakContext.get(), weakContext.get().getString(R.string.connection_refused_not_all_visits_get),
                Toast.LENGTH_SHORT).show();
    }

    private void handleUnknownError() {
        Toast.makeText(weakContext.get(), weakContext.get().getString(R.string.unknown_error_not_all_visits_get),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Reports a caught exception together with the URL, when present, and the outcome the catch
     * block has just set.
     */
    private void logSentryError(String url, Exception exc) {
        HashMap<String, String> sentryFields = new HashMap<>();
        if(url!=null) sentryFields.put("url", url);
        sentryFields.put("typ odpowiedzi", responseType.name());
        SentryUtils.logSentryHttpError(weakContext.get(), exc, "Wizyty",
                "Błąd pobierania zaplanowanych wizyt", sentryFields);
    }

    /**
     * Reports a non-200 HTTP response with its code, message, collected body and outcome; the
     * outcome name is also passed as the event text.
     */
    private void logSentryError(String url, HttpsURLConnection connection, StringBuilder sb) throws IOException {
        HashMap<String, String> sentryFields = new HashMap<>();
        if(url!=null) sentryFields.put("url", url);
        sentryFields.put("Kod błędu", String.valueOf(connection.getResponseCode()));
        sentryFields.put("Treść błędu", connection.getResponseMessage());
        sentryFields.put("info", sb.toString());
        sentryFields.put("typ odpowiedzi", responseType.name());
        SentryUtils.logSentryHttpError(weakContext.get(), responseType.name(), "Wizyty",
                "Błąd pobierania zaplanowanych wizyt", sentryFields);
    }
}

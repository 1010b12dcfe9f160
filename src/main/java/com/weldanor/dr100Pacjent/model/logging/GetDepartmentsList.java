/*
 * Loads the department list in the background into the SparseArray kept in globals. doInBackground
 * checks its argument and connectivity, sends a GET, clears the shared map and refills it from the
 * JSON array. It records the outcome in responseType for onPostExecute, which shows a toast on
 * failure if the screen still exists. whenLoaded runs on every path, including success. The
 * finally block closes the connection however the try is left.
 */
package com.weldanor.dr100Pacjent.model.logging;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.util.SparseArray;
import android.widget.Toast;

import com.weldanor.dr100Pacjent.R;
import com.weldanor.dr100Pacjent.entity.Department;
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
import java.util.ArrayList;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.lang3.ArrayUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches a JSON array of departments and rebuilds the SparseArray held in globals, keyed by
 * department id. The last step of loading the user's data: whenLoaded runs when it ends.
 */
public class GetDepartmentsList extends AsyncTask<String, Integer, SparseArray<Department>> {

    /**
     * RESP_TAG and JSON_TAG hold the same text, so the status message and the re-serialised array
     * appear under one log tag.
     */
    private static final String URL_TAG = "GET_DEPARTMENTS_URL";
    private static final String RESP_TAG = "GET_DEPARTMENTS_RESP";
    private static final String RESULT_TAG = "GET_DEPARTMENTS";
    private static final String JSON_TAG = "GET_DEPARTMENTS_RESP";

    /**
     * Held weakly so a pending request does not keep a closed screen in memory; each use calls
     * get() again and may see null.
     */
    private final WeakReference<Context> weakContext;
    private final Globals globals;
    private final Runnable whenLoaded;
    /**
     * Starts as UNKNOWN_ERROR_TOKEN, so a path that never assigns it is handled as an unknown
     * error in onPostExecute.
     */
    private ApiTokenValues responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;

    /**
     * whenLoaded must be non-null, because onPostExecute runs it unconditionally.
     */
    public GetDepartmentsList(Context context, Globals globals, Runnable whenLoaded) {
        weakContext = new WeakReference<>(context);
        this.globals = globals;
        this.whenLoaded = whenLoaded;
    }

    @Override
    protected SparseArray<Department> doInBackground(String... arguments) {

        // With no URL the task returns null without touching the shared map; onPostExecute shows
        // the unknown-error toast and still runs whenLoaded.
        if (ArrayUtils.isEmpty(arguments)) {
            return null;
        }
        // Offline devices get the no-connection toast without a network attempt or an error
        // report.
        if (!Utils.isNetworkAvailable(weakContext.get())) {
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            return null;
        }

        String url = arguments[0];
        Log.d(URL_TAG, url);
        // Declared outside the try so the finally block can disconnect it on every exit, including
        // the early returns and the caught exceptions.
        HttpsURLConnection myConnection = null;
        try {
            // Only https URLs work: an http URL fails the cast, and the generic catch turns that
            // into UNKNOWN_ERROR_TOKEN.
            myConnection = (HttpsURLConnection) new URL(url)
                    .openConnection();
            myConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            myConnection.setRequestProperty("Accept", "application/json");
            myConnection.setRequestMethod("GET");

            myConnection.connect();

            StringBuilder response = new StringBuilder();
            int responseCode = myConnection.getResponseCode();
            if (responseCode == HttpsURLConnection.HTTP_OK) {
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(myConnection.getInputStream(), StandardCharsets.UTF_8));
                String inputLine;

                // readLine drops line terminators, so a newline is added back after each line; the
                // JSON parser ignores it.
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                    response.append("\n");
                }
                in.close();
                String result = response.toString();
                Log.d(RESULT_TAG, result);
                // Set before parsing; a JSONException from the array or from any element replaces
                // it with UNKNOWN_ERROR_TOKEN in the generic catch.
                responseType = ApiTokenValues.SUCCESS_TOKEN;

                JSONArray arr = new JSONArray(result);
                Log.d(JSON_TAG, arr.toString());
                // Cleared before the loop so departments from an earlier load are dropped. If an
                // element fails partway, the map keeps only the departments added before it, and
                // that partial map is returned from the catch path.
                globals.getDepartments().clear();

                for(int i = 0; i < arr.length(); i++){
                    JSONObject obj = arr.getJSONObject(i);
                    Department department = new Department();

                    department.setId(JsonUtils.getInt(weakContext.get(), url, obj, "id"));
                    // getJSONArray throws when specialties is missing or not an array, and getInt
                    // throws when an entry cannot be read as an int; either one ends the whole
                    // load in the generic catch.
                    JSONArray specialties= obj.getJSONArray("specialties");
                    ArrayList<Integer> specialtiesIds = new ArrayList<>();
                    for(int j = 0; j < specialties.length(); j++){
                        specialtiesIds.add(specialties.getInt(j));
                    }
                    department.setSpecialtiesIds(specialtiesIds);
                    department.setName(JsonUtils.getString(weakContext.get(), url, obj, "name"));
                    department.setAbbreviatedName(JsonUtils.getString(weakContext.get(), url, obj, "_abbreviated_name"));
                    department.setDepartmentCode(JsonUtils.getString(weakContext.get(), url, obj, "department_code"));
                    department.setDepartmentalCode7(JsonUtils.getString(weakContext.get(), url, obj, "departmental_code_7"));
                    department.setDepartmentalCode8(JsonUtils.getString(weakContext.get(), url, obj, "departmental_code_8"));
                    department.setTelephone(JsonUtils.getString(weakContext.get(), url, obj, "telephone"));
                    department.setStreet(JsonUtils.getString(weakContext.get(), url, obj, "street"));
                    department.setPostalCode(JsonUtils.getString(weakContext.get(), url, obj, "postal_code"));
                    department.setCity(JsonUtils.getString(weakContext.get(), url, obj, "city"));
                    department.setProvince(JsonUtils.getString(weakContext.get(), url, obj, "province"));
                    department.setCountry(JsonUtils.getString(weakContext.get(), url, obj, "country"));
                    department.setWorkFrom(JsonUtils.getString(weakContext.get(), url, obj, "work_from"));
                    department.setWorkTo(JsonUtils.getString(weakContext.get(), url, obj, "work_to"));
                    department.setVisitTime(JsonUtils.getInt(weakContext.get(), url, obj, "visit_time"));
                    department.setDefaultNfz(JsonUtils.getString(weakContext.get(), url, obj, "default_nfz"));
                    department.setDefaultVisitKind(JsonUtils.getString(weakContext.get(), url, obj, "default_visit_kind"));
                    department.setCode5(JsonUtils.getString(weakContext.get(), url, obj, "code_5"));
                    department.setActive(JsonUtils.getBoolean(weakContext.get(), url, obj, "active"));
                    department.setFacilityId(JsonUtils.getInt(weakContext.get(), url, obj, "facility"));
                    department.setDefaultTeryt(JsonUtils.getString(weakContext.get(), url, obj, "default_teryt"));

                    // Keyed by department id, so when the array has a duplicate id the later
                    // department replaces the earlier one.
                    globals.getDepartments().put(department.getId(), department);
                }

                responseType = ApiTokenValues.SUCCESS_TOKEN;

                return globals.getDepartments();
            } else if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                // onPostExecute has no branch for UNAUTHORIZED_TOKEN, so a 401 ends with the
                // unknown-error toast.
                responseType = ApiTokenValues.UNAUTHORIZED_TOKEN;
                logSentryError(url, myConnection, response);
            } else {
                // 400, 403, 408, 500, 502, 503 and 504 become SERVER_ERROR_TOKEN; anything else
                // becomes UNKNOWN_ERROR_TOKEN. For example, 502 shows the connection toast and 404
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
        } finally {
            if (myConnection != null) {
                myConnection.disconnect();
            }
        }
        // Exception paths return the shared map as it stands, which may be empty or only partly
        // rebuilt; onPostExecute does not read the result.
        return globals.getDepartments();
    }

    @Override
    protected void onPostExecute(SparseArray<Department> result) {
        // Success shows nothing. Of the failure cases, only NO_INTERNET_CONNECTION and
        // SERVER_ERROR_TOKEN get their own toast, and everything else falls to the unknown-error
        // toast.
        if (weakContext.get() == null) {
            // The screen was left meanwhile, so there is nowhere to show a message.
        } else if (responseType == ApiTokenValues.NO_INTERNET_CONNECTION) {
            handleNoNetworkProblem();
        } else if (responseType == ApiTokenValues.SERVER_ERROR_TOKEN) {
            handleConnectionRefusedError();
        } else if (responseType != ApiTokenValues.SUCCESS_TOKEN){
            handleUnknownError();
        }
        // Runs whether the load succeeded, failed or the screen is gone, so the waiting caller is
        // always released.
        whenLoaded.run();
    }

    /**
     * Same text as handleConnectionRefusedError, so being offline and a server error look the same
     * to the user. Callers check first that the context is alive.
     */
    private void handleNoNetworkProblem() {
        CharSequence toastText = weakContext.get().getString(R.string.noConnectionDepartments);
        Toast toast = Toast.makeText(weakContext.get(), toastText, Toast.LENGTH_SHORT);
        toast.show();
    }

    private void handleConnectionRefusedError() {
        CharSequence toastText = weakContext.get().getString(R.string.noConnectionDepartments);
        Toast toast = Toast.makeText(weakContext.get(), toastText, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Shown for unauthorized replies, unlisted statuses, parse failures and a missing URL
     * argument.
     */
    private void handleUnknownError() {
        CharSequence toastText = weakContext.get().getString(R.string.unknownErrorDepartments);
        Toast toast = Toast.makeText(weakContext.get(), toastText, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Reports a thrown exception with the token-masked URL and the responseType set just before
     * the call, under the departments category.
     */
    private void logSentryError(String url, Exception ex) {
        HashMap<String, String> params = new HashMap<>();
        if (url != null) {
            params.put("url", Urls.maskToken(url));
        }
        params.put("typ odpowiedzi", responseType.name());
        SentryUtils.logSentryHttpError(weakContext.get(), ex, "Departamenty",
                "Błąd pobierania departamentów", params);
    }

    /**
     * Reports a non-200 status with its code and message. The body is only read on a 200, so the
     * info entry is empty here. An IOException while reading the status goes to the IOException
     * catch.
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
                "Departamenty", "Błąd pobierania departamentów", params);
    }

}

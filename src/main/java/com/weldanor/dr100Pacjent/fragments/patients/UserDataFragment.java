/*
 * Shows the logged-in patient's personal data and both addresses, and lets the patient edit the
 * phone number and email. onCreateView fills the labels straight away from the user cached in the
 * application's Globals. doInBackground downloads the user record with the session token, stores
 * it back into Globals and records the outcome in responseType. onPostExecute then reads that
 * outcome to either refresh the labels through fillPatientData or show a toast. Failed downloads
 * are reported through SentryUtils, and a successful contact edit through EditActualLoggedUser
 * replaces both the field user and the Globals copy.
 */
package com.weldanor.dr100Pacjent.fragments.patients;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weldanor.dr100Pacjent.R;
import com.weldanor.dr100Pacjent.entity.LoggedUser;
import com.weldanor.dr100Pacjent.model.JSONObjectUtils;
import com.weldanor.dr100Pacjent.model.logging.EditActualLoggedUser;
import com.weldanor.dr100Pacjent.utils.Globals;
import com.weldanor.dr100Pacjent.utils.Urls;
import com.weldanor.libedittextwithclear.EditTextWithClear;
import com.weldanor.utils.SentryUtils;
import com.weldanor.utils.Utils;
import com.weldanor.utils.ValidateUtils;
import com.weldanor.utils.api.ApiTokenValues;
import com.weldanor.utils.api.JsonUtils;
import com.weldanor.utils.user_interface.fragments.BaseFragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * globals must be assigned in onCreateView before doInBackground or the save handler run, since
 * both dereference it.
 */
public class UserDataFragment extends BaseFragment {

    /**
     * Logcat tags for the parsed user's name, the request URL and the HTTP response message.
     */
    private static final String RESULT_TAG = "GET_LOGGED_USER_P";
    private static final String URL_TAG = "GET_LOGGED_USER_URL_P";
    private static final String RESP_TAG = "GET_LOGGED_USER_RESP_P";

    /**
     * Patient currently shown; taken from Globals when the view is created and replaced after a
     * successful download or edit. fillPatientData needs it, and both of its addresses, to be
     * non-null.
     */
    private LoggedUser user;
    private TextView surnameText, birthdateText, nameText, peselText, phoneText, emailText;
    private TextView residenceStreetText, residenceCodeText, residenceCityText;
    private TextView registrationStreetText, registrationCodeText, registrationCityText;

    /**
     * Outcome of the last download, written by doInBackground and read by onPostExecute and by
     * both Sentry helpers. Starting at UNKNOWN_ERROR_TOKEN means an outcome that is never set
     * counts as an unknown error.
     */
    private ApiTokenValues responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
    /**
     * Application object cast in onCreateView; supplies the token, the prod flag and the cached
     * logged user.
     */
    private Globals globals;

    public UserDataFragment() {
        // Required empty public constructor
    }

    /**
     * Creates the fragment through the empty constructor and attaches the bundle as its arguments,
     * so Android restores them when it recreates the fragment.
     */
    public static UserDataFragment newInstance(Bundle bundle) {
        UserDataFragment fragment = new UserDataFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Returns the downloaded user on success and null for no network or a non-200 status. The
     * outcome itself travels in responseType, not in the return value.
     */
    @Override
    protected LoggedUser doInBackground() {
        // No request is made without a network; the null result is never used, because
        // onPostExecute reads the result only on SUCCESS_TOKEN.
        if (!Utils.isNetworkAvailable(getActivity())) {
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            return null;
        }
        // The host depends on globals.isProd(), and the path template has its ##TOKEN##
        // placeholder replaced by the session token. The token therefore sits in the URL itself,
        // and the Sentry helpers pass the URL through Urls.maskToken before reporting it.
        String url = String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()), Urls.GET_USER_DATA.replace("##TOKEN##", globals.getToken()));
        Log.d(URL_TAG, url);
        HttpsURLConnection urlConnection = null;
        try {
            URL connectURL = new URL(url);
            urlConnection = (HttpsURLConnection) connectURL.openConnection();
            urlConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();
            StringBuilder builder = new StringBuilder();
            int resultCode = urlConnection.getResponseCode();
            // Only 200 leads to parsing; every other status ends in the response-message log and a
            // null result.
            if (resultCode == HttpsURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), StandardCharsets.UTF_8));
                String line;
                // readLine strips line endings, so each line gets a newline back; the JSON parser
                // treats it as whitespace.
                while ((line = reader.readLine()) != null) {
                    builder.append(line).append("\n");
                }
                reader.close();
                String json = builder.toString();
                responseType = ApiTokenValues.SUCCESS_TOKEN;
                JSONObject jsonObject = new JSONObject(json);
                LoggedUser newUser = new LoggedUser();
                // The logging time is the moment of this download in epoch milliseconds, not the
                // moment of login.
                newUser.setLoggingTime(System.currentTimeMillis());
                newUser.setId(JsonUtils.getInt(getActivity(), url, jsonObject, "id"));
                newUser.setFullyRegistered(JsonUtils.getBoolean(getActivity(), url, jsonObject, "fully_registered"));
                newUser.setResidenceAddress(JSONObjectUtils.createAddressFromJson(getActivity(), url, jsonObject, "residence_address"));
                newUser.setRegistrationAddress(JSONObjectUtils.createAddressFromJson(getActivity(), url, jsonObject, "registration_address"));
                newUser.setSupervisor(JsonUtils.getString(getActivity(), url, jsonObject, "supervisor"));
                newUser.setPesel(JsonUtils.getString(getActivity(), url, jsonObject, "pesel"));
                newUser.setInfant(JsonUtils.getBoolean(getActivity(), url, jsonObject, "is_infant"));
                newUser.setIdentityNum(JsonUtils.getString(getActivity(), url, jsonObject, "identity_num"));
                newUser.setCardId(JsonUtils.getString(getActivity(), url, jsonObject, "card_id"));
                newUser.setActive(JsonUtils.getBoolean(getActivity(), url, jsonObject, "is_active"));
                newUser.setTrusted(JsonUtils.getBoolean(getActivity(), url, jsonObject, "is_trusted"));
                newUser.setSelfRegistered(JsonUtils.getBoolean(getActivity(), url, jsonObject, "is_self_registered"));
                newUser.setName(JsonUtils.getString(getActivity(), url, jsonObject, "name"));
                newUser.setSecondName(JsonUtils.getString(getActivity(), url, jsonObject, "second_name"));
                newUser.setSurname(JsonUtils.getString(getActivity(), url, jsonObject, "surname"));
                newUser.setMaidenName(JsonUtils.getString(getActivity(), url, jsonObject, "maiden_name"));
                newUser.setDateOfBirth(JsonUtils.getString(getActivity(), url, jsonObject, "date_of_birth"));
                newUser.setSex(JsonUtils.getString(getActivity(), url, jsonObject, "sex"));
                newUser.setTelephone(JsonUtils.getString(getActivity(), url, jsonObject, "telephone"));
                newUser.setTelephoneNote(JsonUtils.getString(getActivity(), url, jsonObject, "telephone_note"));
                newUser.setEmail(JsonUtils.getString(getActivity(), url, jsonObject, "email"));
                newUser.setNotificationEmail(JsonUtils.getBoolean(getActivity(), url, jsonObject, "notification_email"));
                newUser.setNotificationSms(JsonUtils.getBoolean(getActivity(), url, jsonObject, "notification_sms"));
                newUser.setNfz(JsonUtils.getString(getActivity(), url, jsonObject, "nfz"));
                newUser.setRights(JsonUtils.getString(getActivity(), url, jsonObject, "rights"));
                newUser.setEmployerName(JsonUtils.getString(getActivity(), url, jsonObject, "employer_name"));
                newUser.setEmployerNip(JsonUtils.getString(getActivity(), url, jsonObject, "employer_nip"));
                newUser.setFacility(JsonUtils.getInt(getActivity(), url, jsonObject, "facility"));
                newUser.setUser(JsonUtils.getInt(getActivity(), url, jsonObject, "user"));
                newUser.setEmployerAddressId(JsonUtils.getInt(getActivity(), url, jsonObject, "employer_address"));
                // teryt is read only when the key exists and holds a non-null value; otherwise the
                // new object keeps LoggedUser's own default.
                if (jsonObject.has("teryt") && !jsonObject.isNull("teryt")) {
                    newUser.setTeryt(JsonUtils.getInt(getActivity(), url, jsonObject, "teryt"));
                }
                // The fresh record replaces the cached user before returning, so a later failed
                // download falls back to it.
                globals.setLoggedUser(newUser);
                responseType = ApiTokenValues.SUCCESS_TOKEN;
                return newUser;
            } else if (resultCode == HttpsURLConnection.HTTP_UNAUTHORIZED) {
                responseType = ApiTokenValues.UNAUTHORIZED_TOKEN;
                logSentry(url);
            } else {
                // Gateway errors (502, 504), bad request or client timeout (400, 408), 403, 500
                // and 503 count as server errors and lead to the no-connection toast. Any other
                // status, e.g. 404, becomes UNKNOWN_ERROR_TOKEN and the unknown-error toast.
                boolean badGateway = resultCode == HttpsURLConnection.HTTP_BAD_GATEWAY || resultCode == HttpsURLConnection.HTTP_GATEWAY_TIMEOUT;
                boolean badRequest = resultCode == HttpsURLConnection.HTTP_BAD_REQUEST || resultCode == HttpsURLConnection.HTTP_CLIENT_TIMEOUT;
                boolean forbidden = resultCode == HttpsURLConnection.HTTP_FORBIDDEN;
                boolean internalError = resultCode == HttpsURLConnection.HTTP_INTERNAL_ERROR;
                boolean serviceUnavailable = resultCode == HttpsURLConnection.HTTP_UNAVAILABLE;
                if (badGateway || badRequest || forbidden || internalError || serviceUnavailable) {
                    responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
                } else {
                    responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
                }
                logSentry(url);
            }
            // Logged for every non-200 status, after the outcome has already been reported to
            // Sentry.
            String result = urlConnection.getResponseMessage();
            Log.d(RESP_TAG, result);
            return null;
        } catch (UnknownHostException e) {
            e.printStackTrace();
            responseType = ApiTokenValues.NO_INTERNET_CONNECTION;
            logSentryError(url, e);
        } catch (IOException e) {
            e.printStackTrace();
            responseType = ApiTokenValues.SERVER_ERROR_TOKEN;
            logSentryError(url, e);
        } catch (Exception e) {
            e.printStackTrace();
            responseType = ApiTokenValues.UNKNOWN_ERROR_TOKEN;
            logSentryError(url, e);
        } finally {
            // Runs on every path, including both returns inside the try, so the connection is
            // released whether or not parsing succeeded.
            if (urlConnection != null)
                urlConnection.disconnect();
        }
        // Reached only after an exception. It returns the previously cached user, but responseType
        // is then not SUCCESS_TOKEN, so onPostExecute ignores the value and shows a toast.
        return globals.getLoggedUser();
    }

    /**
     * Reports a thrown exception together with the masked URL and the outcome name. responseType
     * must already hold the failure outcome, and each catch block sets it before calling this.
     */
    private void logSentryError(String url, Exception e) {
        HashMap<String, String> additionalData = new HashMap<>();
        if (url != null)
            additionalData.put("url", Urls.maskToken(url));
        additionalData.put("typ odpowiedzi", responseType.name());
        SentryUtils.logSentryHttpError(getActivity(), e, "Użytkownik", "Błąd pobierania danych zalogowanego użytkownika", additionalData);
    }

    /**
     * Same report for a non-200 status without an exception; the outcome name itself is passed as
     * the error text, so the status code is only visible through that name.
     */
    private void logSentry(String url) {
        HashMap<String, String> additionalData = new HashMap<>();
        if (url != null)
            additionalData.put("url", Urls.maskToken(url));
        additionalData.put("typ odpowiedzi", responseType.name());
        SentryUtils.logSentryHttpError(getActivity(), responseType.name(), "Użytkownik", "Błąd pobierania danych zalogowanego użytkownika", additionalData);
    }

    /**
     * Chooses the reaction from responseType alone; o is read only on success.
     */
    @Override
    protected void onPostExecute(Object o) {
        // UNAUTHORIZED_TOKEN has no branch of its own and falls through to the unknown-error
        // toast. No-connection and server errors share one message.
        if (responseType == ApiTokenValues.SUCCESS_TOKEN) {
            // The cast relies on doInBackground returning a LoggedUser on every path where it sets
            // SUCCESS_TOKEN.
            user = (LoggedUser) o;
            Log.d(RESULT_TAG, String.format("%s %s", user.getName(), user.getSurname()));
            fillPatientData();
        } else if (responseType == ApiTokenValues.NO_INTERNET_CONNECTION) {
            Toast.makeText(getActivity(), getString(R.string.noConnectionGetUser), Toast.LENGTH_SHORT).show();
        } else if (responseType == ApiTokenValues.SERVER_ERROR_TOKEN) {
            Toast.makeText(getActivity(), getString(R.string.noConnectionGetUser), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), getString(R.string.unknownErrorGetUser), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getActivity() != null) {
            globals = (Globals) getActivity().getApplication();
        }
        View root = inflater.inflate(R.layout.user_data_fragment, container, false);
        // The screen is filled at once from the cached user, before any download, so Globals must
        // already hold a logged user with both addresses.
        user = globals.getLoggedUser();

        nameText = root.findViewById(R.id.nameText);
        surnameText = root.findViewById(R.id.surnameText);
        birthdateText = root.findViewById(R.id.birthdateText);
        peselText = root.findViewById(R.id.peselText);
        phoneText = root.findViewById(R.id.phoneText);
        emailText = root.findViewById(R.id.emailText);
        residenceStreetText = root.findViewById(R.id.streetText);
        residenceCodeText = root.findViewById(R.id.codeText);
        residenceCityText = root.findViewById(R.id.cityText);
        registrationStreetText = root.findViewById(R.id.street2Text);
        registrationCodeText = root.findViewById(R.id.code2Text);
        registrationCityText = root.findViewById(R.id.city2Text);

        final EditTextWithClear editTextPhone = root.findViewById(R.id.editPhoneField);
        final EditTextWithClear editTextEmail = root.findViewById(R.id.editEmailField);
        final TextView contactEdit = root.findViewById(R.id.contactEdit);
        final LinearLayout buttonLayout = root.findViewById(R.id.buttonLayoyut);
        final Button cancel = root.findViewById(R.id.cancelEditButton);
        final Button saveButton = root.findViewById(R.id.saveEditButton);

        fillPatientData();
        // The save handler below additionally rejects a phone field shorter than nine characters.
        editTextPhone.setDigitValueLimit(999999999L, "", getActivity(), true);
        editTextEmail.setTextEmailType();

        // Enters edit mode: the editors replace the phone and email labels and are seeded from the
        // labels' current text, so earlier unsaved input is discarded each time.
        contactEdit.setOnClickListener(v -> {
            editTextPhone.setVisibility(View.VISIBLE);
            editTextEmail.setVisibility(View.VISIBLE);
            phoneText.setVisibility(View.GONE);
            emailText.setVisibility(View.GONE);
            editTextPhone.setText(phoneText.getText());
            editTextEmail.setText(emailText.getText());
            buttonLayout.setVisibility(View.VISIBLE);
        });

        // Cancel only swaps visibility back. The typed text stays in the hidden editors until the
        // next edit overwrites it, and the labels keep their old values.
        cancel.setOnClickListener(v -> {
            editTextPhone.setVisibility(View.GONE);
            editTextEmail.setVisibility(View.GONE);
            phoneText.setVisibility(View.VISIBLE);
            emailText.setVisibility(View.VISIBLE);
            buttonLayout.setVisibility(View.GONE);
        });

        saveButton.setOnClickListener(v -> {
            // This counts characters, not digits: "12345678" is rejected and "123456789" passes on
            // to the email check. The email is validated only after the phone passes.
            if (editTextPhone.getText().toString().length()<9) {
                Toast.makeText(getActivity(), getString(R.string.badPhone), Toast.LENGTH_SHORT).show();
            } else if (ValidateUtils.isEmailValid(editTextEmail.getText().toString())) {
                editTextPhone.setVisibility(View.GONE);
                editTextEmail.setVisibility(View.GONE);
                phoneText.setVisibility(View.VISIBLE);
                emailText.setVisibility(View.VISIBLE);
                buttonLayout.setVisibility(View.GONE);
                // Both editors are hidden at this point, so the keyboard is dismissed through the
                // now visible labels.
                Utils.hideKeyboard(emailText, getActivity());
                Utils.hideKeyboard(phoneText, getActivity());
                // Both the session token and the current user's id are substituted into the edit
                // URL. The edit runs in the background, and the displayed values stay as they
                // were until it has succeeded.
                new EditActualLoggedUser(getActivity(), globals, editTextPhone.getText().toString(), editTextEmail.getText().toString()) {
                    @Override
                    protected void onPostExecute(LoggedUser loggedUser) {
                        super.onPostExecute(loggedUser);
                        // A null result leaves user, Globals and the labels unchanged. On success
                        // the labels take the editors' text as it stands when the result arrives.
                        if (loggedUser != null) {
                            user = loggedUser;
                            globals.setLoggedUser(loggedUser);
                            phoneText.setText(editTextPhone.getText());
                            emailText.setText(editTextEmail.getText());
                        }
                    }
                }.execute(String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()), Urls.EDIT_USER_DATA.replace("##TOKEN##", globals.getToken()).replace("##PATIENT_ID##", String.valueOf(user.getId()))));
            } else {
                Toast.makeText(getActivity(), "Podany email jest nieprawidłowy", Toast.LENGTH_SHORT).show();
            }
        });

        return root;
    }

    /**
     * Writes every label from user, which must be non-null along with both addresses. Street lines
     * are built as street, number and flat; for example street "Main", number "5" and flat "12"
     * give "Main 5/12".
     */
    private void fillPatientData() {
        nameText.setText(user.getName());
        surnameText.setText(user.getSurname());
        birthdateText.setText(user.getDateOfBirth());
        peselText.setText(user.getPesel());
        phoneText.setText(user.getTelephone());
        emailText.setText(user.getEmail());
        residenceStreetText.setText(String.format("%s %s/%s", user.getResidenceAddress().getStreet(), user.getResidenceAddress().getStreetNumber(), user.getResidenceAddress().getFlatNumber()));
        residenceCodeText.setText(user.getResidenceAddress().getPostal_code());
        residenceCityText.setText(user.getResidenceAddress().getCity());
        registrationStreetText.setText(String.format("%s %s/%s", user.getRegistrationAddress().getStreet(), user.getRegistrationAddress().getStreetNumber(), user.getRegistrationAddress().getFlatNumber()));
        registrationCodeText.setText(user.getRegistrationAddress().getPostal_code());
        registrationCityText.setText(user.getRegistrationAddress().getCity());
    }
}

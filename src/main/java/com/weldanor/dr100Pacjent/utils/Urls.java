/*
 * Builds the clinic API endpoints as templates at class load, each holding ##NAME## placeholders
 * that callers replace with real ids, dates and tokens before sending. The API paths start with a
 * slash and carry no host, so the host from chooseProperlyCore has to be put in front of them.
 * createProperlyLoginLink fills the form-encoded body for the OAuth token request with the
 * production or test client credentials. maskToken hides the access token in any URL before it is
 * logged or reported.
 */
package com.weldanor.dr100Pacjent.utils;

public class Urls {
    private static final String CLIENT_ID_PROD = "YOUR_CLIENT_ID_PROD";
    private static final String CLIENT_SECRET_PROD = "YOUR_CLIENT_SECRET_PROD";
    private static final String CLIENT_ID_TEST = "YOUR_CLIENT_ID_TEST";
    private static final String CLIENT_SECRET_TEST = "YOUR_CLIENT_SECRET_TEST";
    private static final String HOST_PROD = "https://clinic.example";
    private static final String HOST_TEST = "https://demo.clinic.example";
    /**
     * Form body for the password grant; the four %s take client id, client secret, username and
     * password.
     */
    public static final String GABINET_LOGIN_PASS = "client_id=%s&client_secret=%s&grant_type=password&username=%s&password=%s&scope=write";
    /**
     * Form body for the refresh-token grant; the three %s take client id, client secret and
     * refresh token.
     */
    private static final String GABINET_LOGIN_TOKEN = "client_id=%s&client_secret=%s&refresh_token=%s&grant_type=refresh_token&scope=write";
    private static final String API_MOBILE = "/secure/api/v1/";

    public static final String API = API_MOBILE;
    /**
     * The %s takes the host returned by chooseProperlyCore.
     */
    public static final String GABINET_LOGIN = "%s/secure/o/token/";

    /**
     * Placeholder markers; each must be replaced in the built template before the request is sent.
     */
    public static final String TOKEN_VALUE = "##TOKEN##";
    public static final String LOGIN_VALUE = "##LOGIN##";
    public static final String PASSWORD_VALUE = "##PASSWORD##";
    public static final String DATE_VALUE = "##DATE##";
    public static final String TIME_VALUE = "##TIME_VALUE##";
    public static final String DOCTOR_ID_VALUE = "##DOCTOR_ID##";
    public static final String CITY_VALUE = "##CITY_VALUE##";
    public static final String DOCUMENT_URL = "##DOCUMENT_URL##";
    public static final String PATIENT_ID_VALUE = "##PATIENT_ID##";
    public static final String FACILITY_ID_VALUE = "##FACILITY_ID_VALUE##";
    public static final String VISIT_ID_VALUE= "##VISIT_ID_VALUE##";
    public static final String DEPARTMENT_ID= "##DEPARTMENT_ID##";
    public static final String SPEC_ID_VALUE= "##SPEC_ID_VALUE##";

    public static final String REGISTER_SITE_URL = "http://register.example";
    public static final String HELP_EMAIL_ADDRESS = "contact@clinic.example";

    /**
     * Must stay above the templates that format it, since Java rejects a forward reference in
     * these initializers.
     */
    private static final String AUTHORIZATION = String.format("access_token=%s&token_type=bearer", TOKEN_VALUE);
    /**
     * Resolves to
     * "/secure/api/v1/gabinet/patient/##PATIENT_ID##/coming_visits/?access_token=##TOKEN##&token_type=bearer".
     */
    public static final String PLANNED_VISITS_LIST = String.format("%sgabinet/patient/%s/coming_visits/?%s", API, PATIENT_ID_VALUE, AUTHORIZATION);
    public static final String PAST_VISITS_LIST = String.format("%sgabinet/patient/%s/past_visits/?%s", API, PATIENT_ID_VALUE, AUTHORIZATION);
    public static final String GET_FACILITY_INFO = String.format("%sgabinet/facility/%s/?format=json&%s", API, FACILITY_ID_VALUE, AUTHORIZATION);
    public static final String GET_DEPARTSMENTS_LIST = String.format("%sgabinet/facility/%s/departments/?format=json&%s", API, FACILITY_ID_VALUE, AUTHORIZATION);
    public static final String EDIT_VISIT = String.format("%sgabinet/patient/reschedule_visit/?%s", API, AUTHORIZATION);
    public static final String CANCEL_VISIT = String.format("%sgabinet/visit/%s/change_state/?%s", API, VISIT_ID_VALUE, AUTHORIZATION);
    /**
     * SPEC_ID_VALUE and DOCTOR_ID_VALUE follow other values with no key of their own, so their
     * replacements must bring their own "&name=value" or be empty.
     */
    public static final String CLOSEST_FREE_TERMS = String.format("%sgabinet/visit/free_terms/?format=json" +
            "&access_token=%s%s&departments_ids=%s&date_start=%s&time_start=%s%s", API,
            TOKEN_VALUE, SPEC_ID_VALUE, DEPARTMENT_ID, DATE_VALUE, TIME_VALUE, DOCTOR_ID_VALUE);
    public static final String ADD_VISIT = String.format("%sgabinet/patient/%s/add_visit/?format=json&access_token=%s", API, PATIENT_ID_VALUE, TOKEN_VALUE);
    public static final String GET_USER_DATA = String.format("%sgabinet/self/?%s", API, AUTHORIZATION);
    public static final String EDIT_USER_DATA = String.format("%sgabinet/patient/%s/?%s", API, PATIENT_ID_VALUE, AUTHORIZATION);
    /**
     * Sends only access_token without token_type; maskToken still matches this form.
     */
    public static final String GET_TOWNS = String.format("%sgabinet/facility/%s/cities/?format=json&access_token=%s", API, FACILITY_ID_VALUE, TOKEN_VALUE);
    public static final String GET_SPECIALTIES = String.format("%sgabinet/facility/%s/specialties_for_city/?format=json&access_token=%s&city=%s",
            API, FACILITY_ID_VALUE, TOKEN_VALUE, CITY_VALUE);
    public static final String GET_DEPARTMENTS = String.format("%sgabinet/facility/%s/departments_for_specialty/?format=json&access_token=%s&city=%s",
            API, FACILITY_ID_VALUE, TOKEN_VALUE, CITY_VALUE);
    /**
     * As with the free terms, SPEC_ID_VALUE directly follows the token and needs its own
     * "&name=value" replacement.
     */
    public static final String GET_DOCTORS = String.format("%sgabinet/facility/%s/possible_doctors_for_departments_and_specialty/?format=json" +
                    "&access_token=%s%s&departments_ids=%s",
            API, FACILITY_ID_VALUE, TOKEN_VALUE, SPEC_ID_VALUE, DEPARTMENT_ID);

    /**
     * Picks the credentials from isProd and the grant from isPassAuth; for example, false and true
     * give the test id and secret with ##LOGIN## and ##PASSWORD## left for the caller to replace.
     */
    public static String createProperlyLoginLink(boolean isProd, boolean isPassAuth){
        String loginLink = "";
        if(isProd && isPassAuth) {
            //produkcja, password authorize
            loginLink = String.format(GABINET_LOGIN_PASS,
                    CLIENT_ID_PROD, CLIENT_SECRET_PROD, LOGIN_VALUE, PASSWORD_VALUE);
        } else if(isProd){
            //produkcja, token authorize
            loginLink = String.format(GABINET_LOGIN_TOKEN,
                    CLIENT_ID_PROD, CLIENT_SECRET_PROD, TOKEN_VALUE);
        } else if(isPassAuth){
            //test, password authorize
            loginLink = String.format(GABINET_LOGIN_PASS,
                    CLIENT_ID_TEST, CLIENT_SECRET_TEST, LOGIN_VALUE, PASSWORD_VALUE);
        } else {
            //test, token authorize
            loginLink = String.format(GABINET_LOGIN_TOKEN,
                    CLIENT_ID_TEST, CLIENT_SECRET_TEST, TOKEN_VALUE);
        }

        return loginLink;
    }

    /**
     * The url with its access token hidden, for logs and error reports.
     */
    public static String maskToken(String url){
        // Replaces each token value up to the next & or the end, so "access_token=abc&city=X"
        // becomes "access_token=***&city=X"; a null url throws.
        return url.replaceAll("access_token=[^&]*", "access_token=***");
    }

    /**
     * The host has no trailing slash, because the paths it prefixes already start with one.
     */
    public static String chooseProperlyCore(boolean isProd){
        if(isProd)
            return HOST_PROD;
        else
            return HOST_TEST;
    }
}

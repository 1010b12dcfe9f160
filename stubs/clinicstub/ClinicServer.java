/*
 * Serves the app's token and clinic API requests over HTTPS on loopback, from in-memory
 * departments, doctors and visits that bookings, moves, cancellations and contact edits change.
 * answer() lets each proxy CONNECT through, applies any error status a test set, issues tokens at
 * the token path, then checks the access token and routes by path, with each number in the path
 * read as the single patient, facility or visit id. Free terms are the 20-, 30- or 15-minute slots
 * in a doctor's weekday hours that no uncancelled visit overlaps, given ten per page. Tests change
 * data through synchronized setters or under the object's lock, and hold() with release() delays
 * chosen requests.
 */
package clinicstub;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stands in for the clinic's server (https://clinic.example and https://demo.clinic.example). It
 * answers the requests that the app makes, over HTTPS on loopback, from the in-memory data below,
 * which bookings, moves, cancellations and contact edits change. The app reaches it through
 * the proxy that AndroidHttp sets. Doctors 101-104 work on weekdays; the patient logs in as
 * LOGIN / PASSWORD.
 */
public class ClinicServer {
    public static final String LOGIN = "jan.kowalski";
    public static final String PASSWORD = "haslo123";
    public static final String RESERVATION = "Rezerwacja";
    public static final String APPROVED = "Zatwierdzona";
    public static final String CLOSED = "Zamknięta";
    public static final String CANCELLED = "Anulowana";
    public static final int PATIENT_ID = 11;
    public static final int FACILITY_ID = 1;
    /**
     * System properties are shared by every class loader of the JVM, Robolectric's too.
     */
    static final String PORT_PROPERTY = "clinicstub.port";
    private static final String CERT_PROPERTY = "clinicstub.certificate";
    private static final String KEY_PROPERTY = "clinicstub.key";
    private static final String API = "/secure/api/v1/gabinet/";
    private static final String TERM_TAKEN = "Invalid visit term: either visit collision or visit term's not in doctor schedule";
    private static final int PAGE = 10;
    private static final int SEARCH_DAYS = 30;
    private static final DateTimeFormatter MINUTES = DateTimeFormatter.ofPattern("HH:mm");
    private static final DateTimeFormatter SECONDS = DateTimeFormatter.ofPattern("HH:mm:ss");
    /**
     * Held so that its level stays: MockWebServer otherwise logs every request.
     */
    private static final Logger LOG = Logger.getLogger(MockWebServer.class.getName());

    /**
     * A booked visit; visits of other patients (patient != PATIENT_ID) only take their terms.
     */
    public static class Visit {
        public int id, patient, doctor, department, office;
        public Integer specialty;
        public LocalDate date;
        public LocalTime timeFrom, timeTo;
        public String state, note = "";

        public LocalDateTime start() {
            return date.atTime(timeFrom);
        }
    }

    private record Department(int id, String name, String city, String province, String street, String postalCode, int visitTime) {}

    private record Doctor(int id, String firstName, String lastName, int department, int office, List<Integer> specialties, LocalTime from, LocalTime to) {
        String name() {
            return firstName + " " + lastName;
        }
    }

    private record Term(LocalDateTime start, Doctor doctor) {}

    private final MockWebServer server = new MockWebServer();
    private final Map<String, Long> accessTokens = new HashMap<>();
    private final Set<String> refreshTokens = new HashSet<>();
    private final Map<Integer, String> specialties = new LinkedHashMap<>();
    private final Map<Integer, String> offices = new LinkedHashMap<>();
    private final Map<Integer, Department> departments = new LinkedHashMap<>();
    private final Map<Integer, Doctor> doctors = new LinkedHashMap<>();
    private final List<Visit> visits = new ArrayList<>();
    private String name = "Jan";
    private String telephone = "600100200";
    private String email = "jan.kowalski@example.com";
    /**
     * Null leaves the field out of the facility's answer.
     */
    private Boolean hasPatientAccountOption = true;
    private boolean requireApproval = false;
    private int expiresIn = 36000;
    /**
     * The clinic's subscription and package, which the app checks at login. As a billing stand-in
     * this answers unpaid; only the tests set it paid.
     */
    private boolean subscriptionPaid = false;
    private int errorStatus = 0;
    private int nextVisitId = 1;

    /**
     * Requests whose path holds the text wait until released, as over a slow network.
     */
    private record Hold(String path, CountDownLatch arrived, CountDownLatch released) {}

    private volatile Hold hold;

    public ClinicServer() {
        LOG.setLevel(Level.WARNING);
        specialties.put(1, "Internista");
        specialties.put(2, "Kardiolog");
        specialties.put(3, "Pediatra");
        specialties.put(4, "Dermatolog");
        offices.put(201, "Gabinet 1");
        offices.put(202, "Gabinet 2");
        offices.put(203, "Gabinet 5");
        offices.put(204, "Gabinet 3");
        departments.put(1, new Department(1, "Przychodnia Centrum", "Kraków", "małopolskie", "Floriańska 10", "31-019", 20));
        departments.put(2, new Department(2, "Poradnia Kardiologiczna", "Kraków", "małopolskie", "Wielicka 25", "30-552", 30));
        departments.put(3, new Department(3, "Przychodnia Mokotów", "Warszawa", "mazowieckie", "Puławska 100", "02-595", 15));
        doctors.put(101, new Doctor(101, "Anna", "Nowak", 1, 201, List.of(1, 3), LocalTime.of(8, 0), LocalTime.of(16, 0)));
        doctors.put(102, new Doctor(102, "Piotr", "Wiśniewski", 2, 202, List.of(2), LocalTime.of(8, 0), LocalTime.of(14, 0)));
        doctors.put(103, new Doctor(103, "Maria", "Zielińska", 3, 203, List.of(1, 4), LocalTime.of(10, 0), LocalTime.of(18, 0)));
        doctors.put(104, new Doctor(104, "Tomasz", "Lewandowski", 1, 204, List.of(2, 1), LocalTime.of(12, 0), LocalTime.of(16, 0)));
        newVisit(PATIENT_ID, 101, weekday(2), LocalTime.of(10, 0), 1, APPROVED);
        newVisit(PATIENT_ID, 102, weekday(5), LocalTime.of(9, 0), 2, RESERVATION);
        newVisit(PATIENT_ID, 103, weekday(-7), LocalTime.of(11, 0), null, CLOSED);
        newVisit(PATIENT_ID, 101, weekday(-20), LocalTime.of(12, 0), 3, CLOSED);
    }

    /**
     * Starts on loopback with HTTPS and publishes the port for AndroidHttp's proxy.
     */
    public void start() throws IOException, GeneralSecurityException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                Hold held = hold;
                if (held != null && request.getPath().contains(held.path())) {
                    held.arrived().countDown();
                    held.released().await(30, TimeUnit.SECONDS);
                }
                return answer(request);
            }

            /**
             * Lets MockWebServer answer the CONNECT that opens the proxy tunnel and then speak TLS
             * in it.
             */
            @Override
            public MockResponse peek() {
                return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
            }
        });
        server.setProtocols(List.of(Protocol.HTTP_1_1));
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate()).build().sslSocketFactory(), true);
        server.start(InetAddress.getLoopbackAddress(), 0);
        System.setProperty(PORT_PROPERTY, String.valueOf(server.getPort()));
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }

    public int getPort() {
        return server.getPort();
    }

    /**
     * Counts every request received, the CONNECT that opens each tunnel included.
     */
    public int getRequestCount() {
        return server.getRequestCount();
    }

    /**
     * Holds the answers to requests whose path holds the text until release().
     */
    public void hold(String path) {
        hold = new Hold(path, new CountDownLatch(1), new CountDownLatch(1));
    }

    /**
     * Whether a request that hold() holds has arrived.
     */
    public boolean isHolding() {
        return hold != null && hold.arrived().getCount() == 0;
    }

    public void release() {
        Hold held = hold;
        hold = null;
        if (held != null)
            held.released().countDown();
    }

    public synchronized void setPatientName(String name) {
        this.name = name;
    }

    /**
     * The facility no longer lists the department; its visits stay.
     */
    public synchronized void closeDepartment(int id) {
        departments.remove(id);
    }

    public synchronized void setCity(int departmentId, String city) {
        Department d = departments.get(departmentId);
        departments.put(departmentId, new Department(d.id(), d.name(), city, d.province(), d.street(), d.postalCode(), d.visitTime()));
    }

    public synchronized void setHasPatientAccountOption(Boolean hasPatientAccountOption) {
        this.hasPatientAccountOption = hasPatientAccountOption;
    }

    public synchronized void setRequireApproval(boolean requireApproval) {
        this.requireApproval = requireApproval;
    }

    public synchronized void setSubscriptionPaid(boolean paid) {
        this.subscriptionPaid = paid;
    }

    public synchronized void setExpiresIn(int seconds) {
        this.expiresIn = seconds;
    }

    /**
     * Any status but 0 answers every request except CONNECT with that status and no body.
     */
    public synchronized void setErrorStatus(int status) {
        this.errorStatus = status;
    }

    public synchronized String getTelephone() {
        return telephone;
    }

    public synchronized String getEmail() {
        return email;
    }

    /**
     * Changes the contact data on the server's side, as the clinic's staff would.
     */
    public synchronized void setContact(String telephone, String email) {
        this.telephone = telephone;
        this.email = email;
    }

    public synchronized List<Visit> getVisits() {
        return new ArrayList<>(visits);
    }

    /**
     * Books the term for another patient, so it is no longer free.
     */
    public synchronized Visit takeTerm(int doctorId, LocalDate date, LocalTime from) {
        return newVisit(0, doctorId, date, from, null, RESERVATION);
    }

    /**
     * One certificate per JVM for clinic.example, demo.clinic.example and localhost, kept as PEM in
     * system properties so that every class loader serves and trusts the same one.
     */
    static HeldCertificate certificate() throws GeneralSecurityException {
        if (System.getProperty(CERT_PROPERTY) == null) {
            HeldCertificate made = new HeldCertificate.Builder().commonName("clinic.example")
                    .addSubjectAlternativeName("clinic.example")
                    .addSubjectAlternativeName("demo.clinic.example")
                    .addSubjectAlternativeName("localhost").build();
            System.setProperty(KEY_PROPERTY, made.privateKeyPkcs8Pem());
            System.setProperty(CERT_PROPERTY, made.certificatePem());
        }
        X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(System.getProperty(CERT_PROPERTY).getBytes(StandardCharsets.US_ASCII)));
        byte[] key = Base64.getMimeDecoder().decode(System.getProperty(KEY_PROPERTY).replaceAll("-----[A-Z ]+-----", ""));
        return new HeldCertificate(new KeyPair(certificate.getPublicKey(),
                KeyFactory.getInstance(certificate.getPublicKey().getAlgorithm()).generatePrivate(new PKCS8EncodedKeySpec(key))), certificate);
    }

    private synchronized MockResponse answer(RecordedRequest request) {
        if (request.getMethod().equals("CONNECT"))
            return new MockResponse();
        if (errorStatus != 0)
            return new MockResponse().setResponseCode(errorStatus);
        HttpUrl url = request.getRequestUrl();
        String body = request.getBody().readUtf8();
        try {
            if (url.encodedPath().equals("/secure/o/token/"))
                return token(body);
            String token = url.queryParameter("access_token");
            String authorization = request.getHeader("Authorization");
            if (token == null && authorization != null)
                token = authorization.replace("Bearer ", "");
            Long expiry = accessTokens.get(token);
            if (expiry == null || expiry < System.currentTimeMillis())
                return new MockResponse().setResponseCode(401);
            return api(url, body);
        } catch (Exception e) {
            return new MockResponse().setResponseCode(400);
        }
    }

    private MockResponse token(String body) throws Exception {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        boolean granted;
        if ("password".equals(form.get("grant_type")))
            granted = LOGIN.equals(form.get("username")) && PASSWORD.equals(form.get("password"));
        else
            granted = "refresh_token".equals(form.get("grant_type")) && refreshTokens.remove(form.get("refresh_token"));
        if (!granted)
            return json(400, new JSONObject().put("error", "invalid_grant"));
        String access = UUID.randomUUID().toString().replace("-", "");
        String refresh = UUID.randomUUID().toString().replace("-", "");
        accessTokens.put(access, System.currentTimeMillis() + expiresIn * 1000L);
        refreshTokens.add(refresh);
        return json(200, new JSONObject().put("access_token", access).put("refresh_token", refresh)
                .put("expires_in", expiresIn).put("user_type", "patient")
                .put("has_active_subscription", subscriptionPaid).put("has_packet_access", subscriptionPaid));
    }

    private MockResponse api(HttpUrl url, String body) throws Exception {
        if (!url.encodedPath().startsWith(API))
            return new MockResponse().setResponseCode(404);
        // One number at most in a path: the patient, facility or visit id.
        String rest = url.encodedPath().substring(API.length());
        String route = rest.replaceAll("\\d+", "#");
        int id = route.contains("#") ? Integer.parseInt(rest.replaceAll("\\D+", "")) : 0;
        if ((route.startsWith("patient/#") && id != PATIENT_ID) || (route.startsWith("facility/#") && id != FACILITY_ID))
            return new MockResponse().setResponseCode(404);
        String city = url.queryParameter("city");
        String spec = url.queryParameter("specialty_id");
        switch (route) {
            case "self/":
                return json(200, patient());
            case "patient/#/":
                JSONObject contact = new JSONObject(body);
                telephone = contact.getString("telephone");
                email = contact.getString("email");
                return json(200, patient());
            case "facility/#/":
                return json(200, new JSONObject().put("id", FACILITY_ID).put("name", "Przychodnia Zdrowie")
                        .put("telephone", "12 345 67 89").put("has_patient_account_option", hasPatientAccountOption)
                        .put("require_doctor_reservation_approval", requireApproval)
                        .put("max_patient_visit_search_range", SEARCH_DAYS));
            case "facility/#/departments/":
                JSONArray all = new JSONArray();
                for (Department d : departments.values())
                    all.put(department(d));
                return json(200, all);
            case "patient/#/coming_visits/":
                return json(200, visitList(true));
            case "patient/#/past_visits/":
                return json(200, visitList(false));
            case "visit/#/change_state/":
                Visit changed = ownVisit(id);
                if (changed == null)
                    return new MockResponse().setResponseCode(404);
                changed.state = new JSONObject(body).getString("state");
                return json(200, visitJson(changed));
            case "patient/reschedule_visit/":
                JSONObject move = new JSONObject(body);
                Visit moved = ownVisit(move.getInt("id"));
                return moved == null ? new MockResponse().setResponseCode(404) : book(move, moved);
            case "patient/#/add_visit/":
                return book(new JSONObject(body), null);
            case "visit/free_terms/":
                return json(200, freeTerms(url));
            case "facility/#/cities/":
                Set<String> cities = new LinkedHashSet<>();
                for (Department d : departments.values())
                    cities.add(d.city());
                return json(200, new JSONArray(cities));
            case "facility/#/specialties_for_city/":
                Set<Integer> specIds = new TreeSet<>();
                for (Doctor d : doctors(dep -> dep.city().equals(city), null))
                    specIds.addAll(d.specialties());
                JSONArray specs = new JSONArray();
                for (int specId : specIds)
                    specs.put(new JSONObject().put("id", specId).put("name", specialties.get(specId)));
                return json(200, specs);
            case "facility/#/departments_for_specialty/":
                Set<Integer> depIds = new TreeSet<>();
                for (Doctor d : doctors(dep -> dep.city().equals(city), spec))
                    depIds.add(d.department());
                JSONArray deps = new JSONArray();
                for (int depId : depIds)
                    deps.put(new JSONObject().put("id", depId).put("name", departments.get(depId).name()));
                return json(200, deps);
            case "facility/#/possible_doctors_for_departments_and_specialty/":
                Set<Integer> wanted = departmentIds(url);
                JSONArray docs = new JSONArray();
                for (Doctor d : doctors(dep -> wanted.contains(dep.id()), spec))
                    docs.put(new JSONObject().put("id", d.id())
                            .put("user", new JSONObject().put("first_name", d.firstName()).put("last_name", d.lastName())));
                return json(200, docs);
            default:
                return new MockResponse().setResponseCode(404);
        }
    }

    private static MockResponse json(int status, Object json) {
        return new MockResponse().setResponseCode(status).setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(json.toString());
    }

    private JSONObject patient() throws Exception {
        return new JSONObject().put("id", PATIENT_ID).put("facility", FACILITY_ID).put("user", 21).put("employer_address", 0)
                .put("fully_registered", true).put("is_infant", false).put("is_active", true).put("is_trusted", true)
                .put("is_self_registered", false).put("notification_email", true).put("notification_sms", true)
                .put("supervisor", "").put("pesel", "80010112345").put("identity_num", "ABC123456").put("card_id", "K-1001")
                .put("name", name).put("second_name", "Piotr").put("surname", "Kowalski").put("maiden_name", "")
                .put("date_of_birth", "1980-01-01").put("sex", "M").put("telephone", telephone).put("telephone_note", "")
                .put("email", email).put("nfz", "06").put("rights", "").put("employer_name", "").put("employer_nip", "")
                .put("residence_address", address(31, "Długa", "5", "3", "31-147", "Kraków", "małopolskie"))
                .put("registration_address", address(32, "Rynek", "12", "", "34-100", "Wadowice", "małopolskie"));
    }

    /**
     * The patient as a visit carries it, in short.
     */
    private JSONObject shortPatient() throws Exception {
        JSONObject full = patient();
        JSONObject patient = new JSONObject();
        for (String key : List.of("id", "pesel", "name", "surname", "telephone", "residence_address", "registration_address", "fully_registered"))
            patient.put(key, full.get(key));
        return patient;
    }

    private static JSONObject address(int id, String street, String number, String flat, String postalCode, String city, String province) throws Exception {
        return new JSONObject().put("id", id).put("country", "Polska").put("street", street).put("street_number", number)
                .put("flat_number", flat).put("postal_code", postalCode).put("city", city).put("province", province);
    }

    private JSONObject department(Department d) throws Exception {
        Set<Integer> specIds = new TreeSet<>();
        for (Doctor doctor : doctors(dep -> dep.id() == d.id(), null))
            specIds.addAll(doctor.specialties());
        return new JSONObject().put("id", d.id()).put("specialties", new JSONArray(specIds)).put("name", d.name())
                .put("_abbreviated_name", d.name()).put("department_code", "").put("departmental_code_7", "")
                .put("departmental_code_8", "").put("telephone", "12 345 67 8" + d.id()).put("street", d.street())
                .put("postal_code", d.postalCode()).put("city", d.city()).put("province", d.province()).put("country", "Polska")
                .put("work_from", "08:00:00").put("work_to", "18:00:00").put("visit_time", d.visitTime()).put("default_nfz", "")
                .put("default_visit_kind", "").put("code_5", "").put("active", true).put("facility", FACILITY_ID)
                .put("default_teryt", "");
    }

    /**
     * Coming: the patient's visits not cancelled and not yet begun, soonest first. Past: the rest,
     * latest first.
     */
    private JSONObject visitList(boolean coming) throws Exception {
        LocalDateTime now = LocalDateTime.now();
        List<Visit> list = new ArrayList<>();
        for (Visit v : visits)
            if (v.patient == PATIENT_ID && coming == (!v.state.equals(CANCELLED) && v.start().isAfter(now)))
                list.add(v);
        list.sort(Comparator.comparing(Visit::start));
        if (!coming)
            Collections.reverse(list);
        JSONArray results = new JSONArray();
        for (Visit v : list)
            results.put(visitJson(v));
        return new JSONObject().put("count", list.size()).put("next", JSONObject.NULL).put("results", results);
    }

    private JSONObject visitJson(Visit v) throws Exception {
        Doctor d = doctors.get(v.doctor);
        return new JSONObject().put("id", v.id).put("date", v.date.toString()).put("state", v.state).put("note", v.note)
                .put("timeFrom", v.timeFrom.format(SECONDS)).put("timeTo", v.timeTo.format(SECONDS))
                .put("office_name", offices.get(v.office)).put("doctor_name", d.name())
                .put("doctor", new JSONObject().put("id", d.id()).put("specialty", new JSONArray(d.specialties())))
                .put("specialty", v.specialty == null ? JSONObject.NULL
                        : new JSONObject().put("id", v.specialty).put("name", specialties.get(v.specialty)))
                .put("department", v.department).put("patient", shortPatient());
    }

    /**
     * One page of free terms from date_start and time_start on, or after last_shown_term, soonest
     * first.
     */
    private JSONArray freeTerms(HttpUrl url) throws Exception {
        String last = url.queryParameter("last_shown_term");
        LocalDateTime from = last != null ? dateTime(last).plusSeconds(1)
                : dateTime(url.queryParameter("date_start") + " " + url.queryParameter("time_start"));
        if (from.isBefore(LocalDateTime.now()))
            from = LocalDateTime.now();
        String spec = url.queryParameter("specialty_id");
        String doctorId = url.queryParameter("doctor_id");
        Set<Integer> wanted = departmentIds(url);
        List<Term> terms = new ArrayList<>();
        for (Doctor d : doctors(dep -> wanted.contains(dep.id()), spec))
            if (doctorId == null || d.id() == Integer.parseInt(doctorId))
                for (LocalDate day = from.toLocalDate(); day.isBefore(from.toLocalDate().plusDays(SEARCH_DAYS)); day = day.plusDays(1))
                    for (LocalTime time : freeSlots(d, day))
                        if (!day.atTime(time).isBefore(from))
                            terms.add(new Term(day.atTime(time), d));
        terms.sort(Comparator.comparing(Term::start).thenComparing(t -> t.doctor().id()));
        JSONArray page = new JSONArray();
        for (Term t : terms.subList(0, Math.min(PAGE, terms.size())))
            page.put(new JSONObject().put("date", t.start().toLocalDate().toString())
                    .put("timeFrom", t.start().toLocalTime().format(MINUTES))
                    .put("timeTo", t.start().toLocalTime().plusMinutes(departments.get(t.doctor().department()).visitTime()).format(MINUTES))
                    .put("doctor_name", t.doctor().name()).put("doctor", t.doctor().id())
                    .put("department", t.doctor().department()).put("office", t.doctor().office())
                    .put("specialty", spec == null ? JSONObject.NULL : new JSONObject().put("id", Integer.parseInt(spec))
                            .put("name", specialties.get(Integer.parseInt(spec))).put("facility", FACILITY_ID)));
        return page;
    }

    /**
     * The doctor's visit slots that day (weekdays, visit_time minutes each) not overlapping a visit
     * that is not cancelled.
     */
    private List<LocalTime> freeSlots(Doctor d, LocalDate day) {
        List<LocalTime> free = new ArrayList<>();
        if (day.getDayOfWeek() == DayOfWeek.SATURDAY || day.getDayOfWeek() == DayOfWeek.SUNDAY)
            return free;
        int length = departments.get(d.department()).visitTime();
        for (LocalTime t = d.from(); !t.plusMinutes(length).isAfter(d.to()); t = t.plusMinutes(length)) {
            boolean taken = false;
            for (Visit v : visits)
                taken |= v.doctor == d.id() && v.date.equals(day) && !v.state.equals(CANCELLED)
                        && v.timeFrom.isBefore(t.plusMinutes(length)) && t.isBefore(v.timeTo);
            if (!taken)
                free.add(t);
        }
        return free;
    }

    /**
     * Books the term in the body as a new visit, or moves the given visit to it; 400 when the term
     * is not free.
     */
    private MockResponse book(JSONObject term, Visit moved) throws Exception {
        Doctor d = doctors.get(term.getInt("doctor"));
        LocalDate date = LocalDate.parse(term.getString("date"));
        LocalTime from = LocalTime.parse(term.getString("timeFrom"));
        if (d == null || d.department() != term.getInt("department") || !freeSlots(d, date).contains(from))
            return json(400, new JSONObject().put("non_field_errors", new JSONArray().put(TERM_TAKEN)));
        if (moved == null)
            return json(200, visitJson(newVisit(PATIENT_ID, d.id(), date, from, term.isNull("specialty") ? null : term.getInt("specialty"), RESERVATION)));
        place(moved, d, date, from);
        moved.state = RESERVATION;
        return json(200, visitJson(moved));
    }

    private Visit newVisit(int patient, int doctorId, LocalDate date, LocalTime from, Integer specialty, String state) {
        Visit v = new Visit();
        v.id = nextVisitId++;
        v.patient = patient;
        v.specialty = specialty;
        v.state = state;
        place(v, doctors.get(doctorId), date, from);
        visits.add(v);
        return v;
    }

    private void place(Visit v, Doctor d, LocalDate date, LocalTime from) {
        v.doctor = d.id();
        v.department = d.department();
        v.office = d.office();
        v.date = date;
        v.timeFrom = from;
        v.timeTo = from.plusMinutes(departments.get(d.department()).visitTime());
    }

    private Visit ownVisit(int id) {
        for (Visit v : visits)
            if (v.id == id && v.patient == PATIENT_ID)
                return v;
        return null;
    }

    private List<Doctor> doctors(Predicate<Department> where, String spec) {
        List<Doctor> found = new ArrayList<>();
        for (Doctor d : doctors.values())
            if (departments.containsKey(d.department()) && where.test(departments.get(d.department()))
                    && (spec == null || d.specialties().contains(Integer.parseInt(spec))))
                found.add(d);
        return found;
    }

    /**
     * departments_ids may repeat and may hold comma-separated ids; empty values are skipped.
     */
    private static Set<Integer> departmentIds(HttpUrl url) {
        Set<Integer> ids = new HashSet<>();
        for (String value : url.queryParameterValues("departments_ids"))
            for (String id : value.split(","))
                if (!id.isEmpty())
                    ids.add(Integer.parseInt(id));
        return ids;
    }

    private static LocalDateTime dateTime(String dateAndTime) {
        String[] parts = dateAndTime.trim().split(" ");
        return LocalDate.parse(parts[0]).atTime(LocalTime.parse(parts[1]));
    }

    /**
     * The weekday nearest to today plus days, looking away from today.
     */
    private static LocalDate weekday(int days) {
        LocalDate day = LocalDate.now().plusDays(days);
        while (day.getDayOfWeek() == DayOfWeek.SATURDAY || day.getDayOfWeek() == DayOfWeek.SUNDAY)
            day = day.plusDays(days > 0 ? 1 : -1);
        return day;
    }
}

/*
 * Builds Patient, Address and Visit entities from server JSON, reading each scalar field through
 * JsonUtils and passing along the caller's context and result tag. createVisitFromJson calls
 * createShortPatientFromJson, which calls createAddressFromJson twice, so one call parses a visit,
 * its patient and both of that patient's addresses. Nested objects and arrays are read with
 * org.json getJSONObject and getJSONArray, which throw JSONException when a key is missing or has
 * the wrong type. That exception is not caught here and goes to the caller.
 */
package com.weldanor.dr100Pacjent.model;

import android.content.Context;

import com.weldanor.dr100Pacjent.entity.Address;
import com.weldanor.dr100Pacjent.entity.Patient;
import com.weldanor.dr100Pacjent.entity.Specialty;
import com.weldanor.dr100Pacjent.entity.Visit;
import com.weldanor.utils.api.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONObjectUtils {

    /**
     * Expects the patient object itself, not a wrapper. Both "residence_address" and
     * "registration_address" must be present as objects, or the nested createAddressFromJson call
     * throws.
     */
    public static Patient createShortPatientFromJson(Context context, String resultTagName, JSONObject jsonObject) throws JSONException {
        Patient patient = new Patient();
        patient.setId(JsonUtils.getInt(context, resultTagName, jsonObject, "id"));
        patient.setPesel(JsonUtils.getString(context, resultTagName, jsonObject, "pesel"));
        patient.setName(JsonUtils.getString(context, resultTagName, jsonObject, "name"));
        patient.setSurname(JsonUtils.getString(context, resultTagName, jsonObject, "surname"));
        patient.setTelephone(JsonUtils.getString(context, resultTagName, jsonObject, "telephone"));

        patient.setResidenceAddress(createAddressFromJson(context, resultTagName, jsonObject, "residence_address"));
        patient.setRegistrationAddress(createAddressFromJson(context, resultTagName, jsonObject, "registration_address"));

        patient.setFullyRegistered(JsonUtils.getBoolean(context, resultTagName, jsonObject, "fully_registered"));

        return patient;
    }

    /**
     * The jsonObject parameter is reassigned to the child found under jsonObjectTag, so every
     * later read takes its field from the address object rather than from the parent.
     */
    public static Address createAddressFromJson(Context context, String resultTagName, JSONObject jsonObject, String jsonObjectTag) throws JSONException {
        Address address = new Address();
        jsonObject = jsonObject.getJSONObject(jsonObjectTag);

        address.setId(JsonUtils.getInt(context, resultTagName, jsonObject, "id"));
        address.setCountry(JsonUtils.getString(context, resultTagName, jsonObject, "country"));
        address.setStreet(JsonUtils.getString(context, resultTagName, jsonObject, "street"));
        address.setStreetNumber(JsonUtils.getString(context, resultTagName, jsonObject, "street_number"));
        address.setFlatNumber(JsonUtils.getString(context, resultTagName, jsonObject, "flat_number"));
        address.setPostal_code(JsonUtils.getString(context, resultTagName, jsonObject, "postal_code"));
        address.setCity(JsonUtils.getString(context, resultTagName, jsonObject, "city"));
        address.setProvince(JsonUtils.getString(context, resultTagName, jsonObject, "province"));

        return address;
    }


    /**
     * Unlike createVisitTermFromJson, this reads "doctor" as an object holding an id and a
     * specialty list, and it also reads a nested "patient". Here "id" is optional.
     */
    public static Visit createVisitFromJson(Context context, String resultTagName, JSONObject jsonObject) throws JSONException {
        Visit visit = new Visit();
        visit.setDate(JsonUtils.getString(context, resultTagName, jsonObject, "date"));
        // When there is no "id" key, the visit id setter is not called and the Visit keeps its
        // default.
        if (jsonObject.has("id"))
            visit.setVisitId(JsonUtils.getInt(context, resultTagName, jsonObject, "id"));
        visit.setState(JsonUtils.getString(context, resultTagName, jsonObject, "state"));

        visit.setNote(JsonUtils.getString(context, resultTagName, jsonObject, "note"));
        visit.setTimeFrom(JsonUtils.getString(context, resultTagName, jsonObject, "timeFrom"));
        visit.setTimeTo(JsonUtils.getString(context, resultTagName, jsonObject, "timeTo"));
        visit.setOfficeName(JsonUtils.getString(context, resultTagName, jsonObject, "office_name"));
        visit.setDoctorName(JsonUtils.getString(context, resultTagName, jsonObject, "doctor_name"));

        JSONObject doctorObj = jsonObject.getJSONObject("doctor");
        visit.setDoctorId(JsonUtils.getInt(context, resultTagName, doctorObj, "id"));

        // The doctor's specialties are a plain array of integers kept in order, so [3, 7] becomes
        // a list of 3 then 7. An empty array gives an empty list.
        ArrayList<Integer> specs = new ArrayList<>();
        JSONArray specsArray = doctorObj.getJSONArray("specialty");
        for (int i = 0; i < specsArray.length(); i++) {
            specs.add(specsArray.getInt(i));
        }
        visit.setDoctorSpec(specs);

        // isNull is true for both a missing key and a JSON null, so a visit with no specialty
        // skips this block and its visit specialty is left unset.
        if (!jsonObject.isNull("specialty") && jsonObject.get("specialty") != null) {
            JSONObject visitSpecObj = jsonObject.getJSONObject("specialty");

            // The third Specialty argument is -1 here, whereas createVisitTermFromJson reads it
            // from a "facility" field.
            visit.setVisitSpec(new Specialty(JsonUtils.getInt(context, resultTagName, visitSpecObj, "id"), JsonUtils.getString(context, resultTagName, visitSpecObj, "name"), -1));
        }

        visit.setDepartmentId(JsonUtils.getInt(context, resultTagName, jsonObject, "department"));

        visit.setPatient(createShortPatientFromJson(context, resultTagName, jsonObject.getJSONObject("patient")));

        return visit;
    }

    /**
     * Parses a bookable slot rather than a booked visit. Doctor, department and office arrive as
     * plain integer ids instead of nested objects, and no patient, note or state is read.
     */
    public static Visit createVisitTermFromJson(Context context, String resultTagName, JSONObject jsonObject) throws JSONException {
        Visit visit = new Visit();
        visit.setDate(JsonUtils.getString(context, resultTagName, jsonObject, "date"));
        visit.setTimeFrom(JsonUtils.getString(context, resultTagName, jsonObject, "timeFrom"));
        visit.setTimeTo(JsonUtils.getString(context, resultTagName, jsonObject, "timeTo"));
        visit.setDoctorName(JsonUtils.getString(context, resultTagName, jsonObject, "doctor_name"));
        visit.setDoctorId(JsonUtils.getInt(context, resultTagName, jsonObject, "doctor"));
        visit.setDepartmentId(JsonUtils.getInt(context, resultTagName, jsonObject, "department"));
        visit.setOfficeId(JsonUtils.getInt(context, resultTagName, jsonObject, "office"  ));

        if (!jsonObject.isNull("specialty") && jsonObject.get("specialty") != null) {
            JSONObject visitSpecObj = jsonObject.getJSONObject("specialty");
            visit.setVisitSpec(new Specialty(JsonUtils.getInt(context, resultTagName, visitSpecObj, "id"), JsonUtils.getString(context, resultTagName, visitSpecObj, "name"), JsonUtils.getInt(context, resultTagName, visitSpecObj, "facility")));
        }
        return visit;
    }
}

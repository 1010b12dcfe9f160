/*
 * Maps the role strings of user accounts to whether this app accepts them, and only PATIENT is
 * marked as supported.
 */
package com.weldanor.dr100Pacjent.utils;

public enum SupportedUserTypes {
    DIRECTOR("director", false),
    DOCTOR("doctor", false),
    NURSE("nurse", false),
    HYGIENIST("hygienist", false),
    RECEPTIONIST("receptionist", false),
    ORTHO("ortho", false),
    PATIENT("patient", true),
    CHAT_ADMIN("chat_admin", false),
    UNKNOWN("unknown", false);

    private String name;
    private boolean supported;

    SupportedUserTypes(String name, boolean supported){
        this.name = name;
        this.supported = supported;
    }

    /**
     * Requires an exact, case-sensitive match on the lowercase name: "patient" gives true,
     * "doctor" and "Patient" give false, and null or unknown strings give false.
     */
    public static boolean checkIfTypeSupportedByString(String value){
        boolean ret = false;
        for(SupportedUserTypes type: SupportedUserTypes.values()){
            if(type.name.equals(value)){
                ret = type.supported;
                break;
            }
        }
        return ret;
    }
}

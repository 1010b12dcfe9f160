package com.weldanor.dr100Pacjent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.weldanor.dr100Pacjent.activities.MainActivity;
import com.weldanor.dr100Pacjent.db.InternalDBHelper;

import org.junit.Test;

import clinicstub.ClinicServer;

public class LoginTest extends ClinicTestCase
{
    @Test
    public void logInShowsPlannedVisits()
    {
        MainActivity main = logIn();
        assertNotNull(globals().getToken());
        assertEquals(ClinicServer.PATIENT_ID, globals().getLoggedUser().getId());
        assertTrue(globals().getFacility().isHasPatientAccountOption());
        waitFor(() -> !globals().getPlannedVisits().isEmpty());
        assertNotNull(InternalDBHelper.getInstance(main).getRefreshToken());
    }
}

package com.welrator.cdinnovation.tp.resources;

import static org.junit.Assert.*;

import java.util.ResourceBundle;
import org.junit.Test;
import org.openide.util.NbBundle;

/** The bundle keys the canvas popup and the page-flip targets read at run time. */
public class BundleKeysTest {

    @Test
    public void canvasPopupKeysArePresent() {
        // ObjectCanvas builds its popup and delete dialog from these; a missing one throws.
        for (String key : new String[] {"TP_OS", "TP_OCUT", "TP_OC", "TP_OP", "TP_OBF", "TP_OSB", "TP_OR",
                "TP_ODQ", "TP_ODC", "TP_ONL", "TP_ONG"}) {
            // An empty text also fails, with the key as the message.
            assertFalse(key, NbBundle.getMessage(Bundle.class, key).isEmpty());
        }
    }

    @Test
    public void specialPageNamesMatchTheRuntime() {
        ResourceBundle b = ResourceBundle.getBundle("com.welrator.cdinnovation.tp.installer.netbeans.property.Bundle");
        // DeviceProject compares the start page with "Setup Page" exactly; TPApplet and
        // ObjectCanvasFrameAWT compare "Setup page" / "Scheduler page" without case.
        assertEquals("Setup Page", b.getString("TP_RFP_SP"));
        // Only a match ignoring case is needed here, unlike the exact Setup Page check above.
        assertTrue(b.getString("TP_RFP_SCHP").equalsIgnoreCase("Scheduler page"));
        assertFalse(b.getString("TP_RFP").isEmpty());
    }
}

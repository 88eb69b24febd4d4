/*
 * Checks how an Event is filled from a map of strings and how event data renders as text. One test
 * feeds hashMapToEvent a map of text values, some of which do not parse, and reads each typed
 * getter back. The other two pin down the plain decimal text of the image byte count and the
 * property-line format that TorvodorEventData and VoiceClipEventData produce for a given prefix.
 */
package com.torvodor.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Timestamp;
import java.util.HashMap;

import org.junit.Test;

public class EventTest
{
    @Test
    public void hashMapFillsTheEventAndItsData()
    {
        HashMap<String, String> aData = new HashMap<String, String>();
        aData.put("accessionNumber", "A100");
        aData.put("patientName", "Doe^John");
        aData.put("clientHostname", "ws-7");
        aData.put("elapsed_Seconds", "12");
        aData.put("errorSeverity", "high");
        aData.put("numStudyImages", "340");
        aData.put("orderPlacedTime", "2024-02-29 10:15:00");
        aData.put("targetPort", "not a port");

        Event anEvent = new Event();
        // The map fills both the event and its event data; the hostname key is expected to come
        // back through getRequesterIP.
        assertTrue(anEvent.hashMapToEvent(aData));
        assertEquals("A100", anEvent.getEventData().getAccessionNumber());
        assertEquals("Doe^John", anEvent.getEventData().getPatientName());
        assertEquals("ws-7", anEvent.getRequesterIP());
        assertEquals(Integer.valueOf(12), anEvent.getElapsedSeconds());
        // "high" is not a number, so the severity getter is expected to read -1.
        assertEquals(Integer.valueOf(-1), anEvent.getErrorSeverity());
        assertEquals(340, anEvent.getImageNumber());
        assertEquals(Timestamp.valueOf("2024-02-29 10:15:00"), anEvent.getOrderPlacedTime());
        assertEquals(Integer.valueOf(104), anEvent.getTargetAEPort());
        // A null map returns false rather than throwing.
        assertFalse(anEvent.hashMapToEvent(null));
    }

    @Test
    public void imageBytesTextIsTheCount()
    {
        Event anEvent = new Event();
        anEvent.setEventData(new TorvodorEventData());
        anEvent.setImageBytes(5242881);
        // 5242881 comes back as the same decimal digits, with no conversion to another unit.
        assertEquals("5242881", anEvent.getImageBytesToString());
    }

    @Test
    public void eventDataTextListsItsProperties()
    {
        TorvodorEventData aData = new TorvodorEventData();
        aData.setStudyInstanceUID("1.2.3");
        aData.setModality("MR");
        String aText = aData.toString("\t");
        assertTrue(aText, aText.startsWith("\t<property StudyInstanceUID = \"1.2.3\" />\n"));
        assertTrue(aText, aText.contains("\t<property Modality = \"MR\" />\n"));

        VoiceClipEventData aClip = new VoiceClipEventData();
        aClip.setStudyInstanceUID("1.2.4");
        aClip.setClipNumber("2");
        String aClipText = aClip.toString("  ");
        // The expected text puts the prefix only before the first property line.
        assertTrue(aClipText, aClipText.startsWith("  <property StudyInstanceUID = \"1.2.4\" />\n<property ClipNumber = \"2\" />\n"));
        assertEquals("VoiceClipRecordEvent", Event.Events.VoiceClipRecordEvent.getEventName());
    }
}

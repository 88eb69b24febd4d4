/*
 * Checks that a study with statuses, series and a custom tag survives three ways of writing it
 * out: Study.serialize and deserialize, JAXB XML read back through ModelHelpers, and PacsXStream.
 * Trusted types are loaded once before any test, because PacsXStream refuses types outside that
 * list and the last test relies on that.
 */
package com.torvodor.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

import com.thoughtworks.xstream.security.ForbiddenClassException;
import com.torvodor.testutil.TrustedTypes;
import com.zennerel.xstream.PacsXStream;

public class ModelsTest
{
    @BeforeClass
    public static void trustTypes() throws Exception
    {
        TrustedTypes.initialize();
    }

    /**
     * Shared fixture with one status, one series and a custom tag of two values, so each round
     * trip can check a field at every level.
     */
    private static Study study()
    {
        Study aStudy = new Study();
        aStudy.setStudyinstanceuid("1.2.3");
        aStudy.setPatientid("P1");
        StudyStatus aStatus = new StudyStatus();
        aStatus.setDimensionId(2);
        aStatus.setStatus("READ");
        // A fixed millisecond value lets the XML round trip compare dates exactly.
        aStatus.setUpdateTime(new Date(1700000000000L));
        aStudy.setStatuses(new StudyStatus[] {aStatus});
        Series aSeries = new Series();
        aSeries.setSeriesinstanceuid("1.2.3.4");
        aSeries.setModality("MR");
        aStudy.setSeries(new Series[] {aSeries});
        CustomTag aCustomTag = new CustomTag();
        aCustomTag.setValues(new String[] {"A", "B"});
        aStudy.setCustomTag(aCustomTag);
        return aStudy;
    }

    @Test
    public void studiesRoundTripThroughMPSerialization() throws Exception
    {
        Study aCopy = Study.deserialize(Study.serialize(new Study[] {study()}))[0];
        assertEquals("1.2.3", aCopy.getStudyinstanceuid());
        assertEquals("READ", aCopy.getStatuses()[0].getStatus());
        assertEquals("MR", aCopy.getSeries()[0].getModality());
        assertEquals("B", aCopy.getCustomTag().getValues()[1]);
    }

    @Test
    public void studyAndPatientAreReadFromXml() throws Exception
    {
        String anXml = JAXBUtils.marshallObject(study(), Study.class);
        // Parsing must turn the marshalled date back into an equal Date value.
        Study aStudy = ModelHelpers.getStudy(anXml);
        assertEquals("P1", aStudy.getPatientid());
        assertEquals(new Date(1700000000000L), aStudy.getStatuses()[0].getUpdateTime());
        assertEquals("1.2.3.4", aStudy.getSeries()[0].getSeriesinstanceuid());

        Patient aPatient = ModelHelpers.getPatient("<patient><email>doe@example.org</email></patient>");
        assertEquals("doe@example.org", aPatient.getEmail());

        SeriesList aList = new SeriesList();
        aList.addSeries(study().getSeries()[0]);
        // SeriesList wraps each of its entries in a Series element.
        assertTrue(JAXBUtils.marshallObject(aList, SeriesList.class).contains("<Series><seriesinstanceuid>1.2.3.4</seriesinstanceuid>"));
    }

    @Test
    public void pacsXStreamReadsTrustedTypesOnly()
    {
        PacsXStream anXStream = new PacsXStream();
        Study aCopy = (Study) anXStream.fromXML(anXStream.toXML(study()));
        assertEquals("1.2.3", aCopy.getStudyinstanceuid());
        try
        {
            // ProcessBuilder is not in the trusted list, so reading it must fail with a
            // ForbiddenClassException that names the class.
            anXStream.fromXML("<java.lang.ProcessBuilder><command><string>sh</string></command></java.lang.ProcessBuilder>");
            fail("an untrusted type was read");
        }
        catch (ForbiddenClassException e)
        {
            assertTrue(e.getMessage().contains("java.lang.ProcessBuilder"));
        }
    }
}

package com.zennerel.worklist;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

import com.torvodor.models.Study;
import com.torvodor.models.VoiceClip;
import com.torvodor.testutil.TrustedTypes;
import com.torvodor.util.MPDeserializer;
import com.torvodor.util.MPSerializer;
import com.torvodor.worklist.data.AcuityAnswer;
import com.torvodor.worklist.data.Exam;
import com.torvodor.worklist.data.ExamStatus;
import com.torvodor.worklist.data.ExplicitLink;
import com.zennerel.notifications.NotificationMessage;
import com.zennerel.util.MappedValue;
import com.zennerel.worklist.definition.CachingOptions;
import com.zennerel.worklist.definition.DisplayColumn;
import com.zennerel.worklist.definition.PatientClass;
import com.zennerel.worklist.definition.ProcedureDef;
import com.zennerel.worklist.definition.StatusChangeAction;
import com.zennerel.worklist.definition.WorklistAction;
import com.zennerel.worklist.definition.WorklistBlockDefinition;
import com.zennerel.worklist.definition.WorklistBlockLink;
import com.zennerel.worklist.definition.WorklistDefinition;
import com.zennerel.worklist.definition.WorklistDictionary;
import com.zennerel.worklist.definition.WorklistsManagement;
import com.zennerel.worklist.filter.FilterSet;
import com.zennerel.worklist.filter.MultiValueFilter;
import com.zennerel.worklist.filter.StatusFilter;
import com.zennerel.worklist.filter.StatusFilterItem;
import com.zennerel.worklist.message.ExamContent;
import com.zennerel.worklist.message.SubscribeReply;
import com.zennerel.worklist.message.SubscribeRequest;
import com.zennerel.worklist.message.UnsubscribeRequest;
import com.zennerel.worklist.message.WorklistNotification;
import com.zennerel.worklist.message.WorklistRequest;
import com.zennerel.xstream.PacsXStream;

public class WorklistTest
{
    @BeforeClass
    public static void trustTypes() throws Exception
    {
        TrustedTypes.initialize();
    }

    private static FilterSet filters(String theModality)
    {
        FilterSet aFilters = new FilterSet();
        aFilters.setStringFilter(FilterSet.StringTag.PatientName, "DOE*");
        aFilters.setMultiValueFilter(FilterSet.MultiValueTag.Modality, new MultiValueFilter(new String[] {theModality, "CT"}, true));
        aFilters.setStatusFilters(new StatusFilter[][] {{new StatusFilter(new StatusFilterItem[] {new StatusFilterItem(1, "READ")}, false)}});
        return aFilters;
    }

    private static WorklistDefinition definition()
    {
        WorklistDefinition aDefinition = new WorklistDefinition();
        aDefinition.setId(7);
        aDefinition.setName("Neuro");
        aDefinition.setWorklistType(WorklistDefinition.Type.Worklist);
        aDefinition.setColumns(new DisplayColumn[] {new DisplayColumn("PatientName", 120), new DisplayColumn("Modality", 40)});
        aDefinition.setStatusChangeAction(new StatusChangeAction(1, "INPROGRESS"));
        CachingOptions aCaching = new CachingOptions();
        aCaching.setPrecacheStatuses(new StatusFilterItem[] {new StatusFilterItem(1, "NEW")});
        aCaching.setMaxMGPriorsCached(3);
        aDefinition.setCachingOptions(aCaching);
        WorklistBlockLink aLink = new WorklistBlockLink();
        aLink.setBlockID(11);
        aLink.setMainBlock(true);
        aDefinition.setBlocks(new WorklistBlockLink[] {aLink});
        return aDefinition;
    }

    @Test
    public void worklistDefinitionRoundTripsAsTextAndBinary() throws Exception
    {
        WorklistDefinition aDefinition = definition();
        WorklistDefinition aText = MPDeserializer.deserialize(MPSerializer.serialize(aDefinition), WorklistDefinition.class);
        ByteArrayOutputStream aBytes = new ByteArrayOutputStream();
        MPSerializer.serializeBinary(aDefinition, aBytes);
        WorklistDefinition aBinary = MPDeserializer.deserializeBinary(new ByteArrayInputStream(aBytes.toByteArray()), WorklistDefinition.class);

        for (WorklistDefinition aCopy : new WorklistDefinition[] {aText, aBinary})
        {
            assertEquals("Neuro", aCopy.getName());
            assertArrayEquals(aDefinition.getColumns(), aCopy.getColumns());
            assertEquals(aDefinition.getStatusChangeAction(), aCopy.getStatusChangeAction());
            assertEquals(aDefinition.getCachingOptions(), aCopy.getCachingOptions());
            assertArrayEquals(aDefinition.getBlocks(), aCopy.getBlocks());
        }

        WorklistBlockDefinition aBlock = new WorklistBlockDefinition();
        aBlock.setBlockID(11);
        aBlock.setFilters(filters("MR"));
        WorklistBlockDefinition aBlockCopy = MPDeserializer.deserialize(MPSerializer.serialize(aBlock), WorklistBlockDefinition.class);
        assertEquals("DOE*", aBlockCopy.getFilters().getStringFilter(FilterSet.StringTag.PatientName));
        assertArrayEquals(new String[] {"MR", "CT"}, aBlockCopy.getFilters().getMultiValueFilter(FilterSet.MultiValueTag.Modality).getValues());
        assertEquals(new StatusFilterItem(1, "READ"), aBlockCopy.getFilters().getStatusFilters()[0][0].getItems()[0]);
    }

    @Test
    public void columnsOnlyChangeAndCachingOptionsEquality()
    {
        WorklistDefinition aCurrent = definition();
        WorklistDefinition aColumnsChanged = definition();
        aColumnsChanged.setColumns(new DisplayColumn[] {new DisplayColumn("PatientName", 200)});
        assertTrue(aColumnsChanged.hasWorklistColumnsChangeOnly(aCurrent));
        assertFalse(definition().hasWorklistColumnsChangeOnly(aCurrent));

        aColumnsChanged.setStatusChangeAction(new StatusChangeAction(1, "READ"));
        assertFalse(aColumnsChanged.hasWorklistColumnsChangeOnly(aCurrent));

        CachingOptions anOther = definition().getCachingOptions();
        anOther.setPrecacheStatuses(new StatusFilterItem[] {new StatusFilterItem(2, "NEW")});
        assertNotEquals(aCurrent.getCachingOptions(), anOther);
        assertEquals(aCurrent.getCachingOptions(), definition().getCachingOptions());
    }

    @Test
    public void dictionaryRoundTripsAndTranslates() throws Exception
    {
        WorklistDictionary aDictionary = new WorklistDictionary();
        aDictionary.setModalities(new MappedValue[] {new MappedValue("Magnetic resonance", "MR")});
        PatientClass anInpatient = new PatientClass();
        anInpatient.setId("I");
        anInpatient.setName("Inpatient");
        aDictionary.setPatientClasses(new PatientClass[] {anInpatient});
        ProcedureDef aProcedure = new ProcedureDef();
        aProcedure.setId("P1");
        aProcedure.setName("Head CT");
        aDictionary.setProcedures(new ProcedureDef[] {aProcedure});

        WorklistDictionary aCopy = MPDeserializer.deserialize(MPSerializer.serialize(aDictionary), WorklistDictionary.class);
        assertEquals("Magnetic resonance, XA", aCopy.getTranslatedList(new String[] {"MR", "XA"}, FilterSet.MultiValueTag.Modality));
        assertEquals("Inpatient", aCopy.getTranslatedList(new String[] {"I"}, FilterSet.MultiValueTag.PatientClass));
        assertEquals("Head CT", aCopy.getTranslatedList(new String[] {"P1"}, WorklistDictionary.TranslationDictionary.Procedure));
        assertEquals("My region", aCopy.getTranslatedList(new String[] {"ME"}, FilterSet.MultiValueTag.LicensureRegion));
        assertEquals("X", aCopy.getTranslatedList(new String[] {"X"}, FilterSet.MultiValueTag.Facility));
        assertEquals("Issuer of Patient ID", WorklistDictionary.getFilterTagName(FilterSet.MultiValueTag.PtIDIssuer));
        assertEquals("Modality", WorklistDictionary.getFilterTagName(FilterSet.MultiValueTag.Modality));
    }

    @Test
    public void managementAndActionUrls() throws Exception
    {
        assertEquals("http://pacs:8080/servlet/WorklistsServlet?ActionParam=WorklistsSummary&WorklistType=Folder&User=Y&Enabled=N",
                WorklistsManagement.getWorklistSummaryURL("http://pacs:8080", "Folder", true, false).toString());
        assertEquals("http://pacs/servlet/WorklistsServlet?ActionParam=GetBlockList&Full=Y&IsWorklistBlockOnly=N",
                WorklistsManagement.getBlockListURL("http://pacs", true).toString());
        assertEquals("http://pacs/servlet/WorklistsServlet?ActionParam=GetWorklist&ID=3",
                WorklistsManagement.getURL("http://pacs", WorklistsManagement.Action.GetWorklist, 3, "").toString());
        String anAction = WorklistAction.getWorklistActionURL("http://pacs/", "run", "12", null).toString();
        assertTrue(anAction, anAction.startsWith("http://pacs/worklistAction?"));
        assertTrue(anAction, anAction.endsWith("=run&" + WorklistAction.Param.ACTION_ID.getParam() + "=12"));
    }

    @Test
    public void subscribeRequestIdIsAHashOfTheFilters() throws Exception
    {
        SubscribeRequest aRequest = new SubscribeRequest("client", 7, "doctor", filters("MR"), 100, true, WorklistDefinition.Type.Worklist);
        SubscribeRequest aSame = new SubscribeRequest("other", 7, "nurse", filters("MR"), 100, true, WorklistDefinition.Type.Worklist);
        SubscribeRequest anOther = new SubscribeRequest("client", 7, "doctor", filters("US"), 100, true, WorklistDefinition.Type.Worklist);
        assertTrue(aRequest.getWorklistInstanceID().matches("[0-9a-f]+"));
        assertEquals(aRequest.getWorklistInstanceID(), aSame.getWorklistInstanceID());
        assertNotEquals(aRequest.getWorklistInstanceID(), anOther.getWorklistInstanceID());

        FilterSet aUserFilters = filters("MR");
        aUserFilters.setUserDependent(true);
        assertNotEquals(new SubscribeRequest("c", 7, "doctor", aUserFilters, 100, true, WorklistDefinition.Type.Worklist).getWorklistInstanceID(),
                new SubscribeRequest("c", 7, "nurse", aUserFilters, 100, true, WorklistDefinition.Type.Worklist).getWorklistInstanceID());

        WorklistRequest anUnsubscribe = MPDeserializer.deserialize(MPSerializer.serialize(new UnsubscribeRequest("client", aRequest.getWorklistInstanceID())), WorklistRequest.class);
        assertTrue(anUnsubscribe instanceof UnsubscribeRequest);
        assertEquals(aRequest.getWorklistInstanceID(), anUnsubscribe.getWorklistInstanceID());
    }

    @Test
    public void notificationsDecodeAsTheirBaseType() throws Exception
    {
        Exam anExam = new Exam("1.2.3");
        NotificationMessage aMessage = new NotificationMessage("client", NotificationMessage.WORKLISTS_SUBSCRIPTION, new ExamContent("wl-1", new Exam[] {anExam}, 1, false));
        NotificationMessage aCopy = MPDeserializer.deserialize(MPSerializer.serialize(aMessage), NotificationMessage.class);
        WorklistNotification aPayload = (WorklistNotification) aCopy.getPayload();
        assertEquals("wl-1", aPayload.getWorklistInstanceID());
        assertEquals("S:1.2.3", ((ExamContent) aPayload).getExams()[0].getKey());

        WorklistNotification aReply = MPDeserializer.deserialize(MPSerializer.serialize(new SubscribeReply("wl-2", "Too many exams")), WorklistNotification.class);
        assertFalse(((SubscribeReply) aReply).isSuccess());
    }

    @Test
    public void examKeysValuesListAndSerialization() throws Exception
    {
        Exam anOrder = new Exam("P1", "HOSP", "A100", "R1", null);
        assertEquals("O:P1!HOSP!A100!R1", anOrder.getKey());
        assertEquals("A100", anOrder.getStringValue(Exam.Tag.AccessionNumber));
        Exam aStudy = new Exam("P1", "HOSP", "A100", "R1", "1.2.3");
        assertEquals("S:1.2.3", aStudy.getKey());
        assertEquals("P1", aStudy.getStringValue(Exam.Tag.OrderPID));
        aStudy.setValue(Exam.Tag.ImageCount, "42");
        assertEquals(42, aStudy.getIntValue(Exam.Tag.ImageCount, 0));
        assertEquals(-1L, aStudy.getLongValue(Exam.Tag.PriorCount, -1L));
        aStudy.setStatuses(new ExamStatus[] {new ExamStatus(1, "READ", "doctor", "ok")});
        aStudy.setAcuityAnswers(new AcuityAnswer[] {new AcuityAnswer("Pain", "High", 2.5)});
        aStudy.setExplicitLinks(new ExplicitLink[] {new ExplicitLink(7, "nurse", 1000L)});

        Exam aCopy = Exam.deserialize(Exam.serialize(new Exam[] {aStudy, anOrder}))[0];
        String aList = aCopy.list();
        assertTrue(aList, aList.contains("Status = DIM: 1 ST: READ USR: doctor NOTE: ok"));
        assertTrue(aList, aList.contains("AcuityAnswer = NAME: Pain VAL: High FACTOR: 2.5"));
        assertTrue(aList, aList.contains("ExplicitLink = WL: 7 USER: nurse TIME: 1000"));
    }

    @Test
    public void pacsXStreamReadsTheTrustedTypesWithTheirMembers()
    {
        PacsXStream anXStream = new PacsXStream();
        Exam anExam = new Exam("1.2.3");
        anExam.setStatuses(new ExamStatus[] {new ExamStatus(1, "READ", "doctor", "ok")});
        assertEquals("READ", ((Exam) anXStream.fromXML(anXStream.toXML(anExam))).getStatuses()[0].getStatus());
        WorklistDefinition aDefinition = (WorklistDefinition) anXStream.fromXML(anXStream.toXML(definition()));
        assertArrayEquals(definition().getColumns(), aDefinition.getColumns());
        assertEquals(definition().getCachingOptions(), aDefinition.getCachingOptions());
        WorklistDictionary aDictionary = new WorklistDictionary();
        aDictionary.setModalities(new MappedValue[] {new MappedValue("Magnetic resonance", "MR")});
        assertEquals("Magnetic resonance", ((WorklistDictionary) anXStream.fromXML(anXStream.toXML(aDictionary))).getTranslatedList(new String[] {"MR"}, FilterSet.MultiValueTag.Modality));
        Study aStudy = new Study();
        VoiceClip aClip = new VoiceClip();
        aClip.setClipNumber(2);
        aStudy.setVoiceClips(new VoiceClip[] {aClip});
        assertEquals(2, ((Study) anXStream.fromXML(anXStream.toXML(aStudy))).getVoiceClips()[0].getClipNumber());
    }

    @Test(expected = NumberFormatException.class)
    public void examRefusesANonNumberAsInt()
    {
        Exam anExam = new Exam("1.2.3");
        anExam.setValue(Exam.Tag.ImageCount, Boolean.TRUE);
        anExam.getIntValue(Exam.Tag.ImageCount, 0);
    }
}

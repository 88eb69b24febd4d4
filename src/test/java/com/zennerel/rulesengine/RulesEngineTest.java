/*
 * Exercises the rules engine end to end: conditions built in code are turned into XML and parsed
 * back, rules are scored against an in-memory exam, rules that refer to other rules are resolved
 * through an InMemoryRuleContext, and rule sets are exported to, read from and imported from
 * files. The Exam stub gives fixed answers for every kind of condition target. The helpers wrap
 * each condition in a BASIC rule so every score comes from Rule.evaluate. Comparer keeps a static
 * case-sensitivity flag, which the @After method resets. The last test needs the dump2dcm tool on
 * the path.
 */
package com.zennerel.rulesengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.zennerel.rulesengine.conditions.ComparisonOp;
import com.zennerel.rulesengine.conditions.CompositeCondition;
import com.zennerel.rulesengine.conditions.Condition;
import com.zennerel.rulesengine.conditions.ConditionSet;
import com.zennerel.mcw.MCfile;
import com.zennerel.rulesengine.conditions.ConditionTarget;
import com.zennerel.rulesengine.conditions.ConditionTargetUtils;
import com.zennerel.rulesengine.conditions.DicomTag;
import com.zennerel.rulesengine.conditions.DicomTagCondition;
import com.zennerel.rulesengine.conditions.ImageCountCondition;
import com.zennerel.rulesengine.conditions.OtherExamInfoCondition;
import com.zennerel.rulesengine.conditions.RuleCondition;
import com.zennerel.rulesengine.conditions.StatusCondition;
import com.zennerel.rulesengine.conditions.StatusInfo;
import com.zennerel.rulesengine.conditions.UserProfileCondition;
import com.zennerel.rulesengine.valuetypes.AgeValue;
import com.zennerel.rulesengine.valuetypes.AttributeTagValue;
import com.zennerel.rulesengine.valuetypes.Comparer;
import com.zennerel.rulesengine.valuetypes.DateTimeValue;
import com.zennerel.rulesengine.valuetypes.DateValue;
import com.zennerel.rulesengine.valuetypes.DoubleValue;
import com.zennerel.rulesengine.valuetypes.IntegerValue;
import com.zennerel.rulesengine.valuetypes.OpaqueValue;
import com.zennerel.rulesengine.valuetypes.StringValue;
import com.zennerel.rulesengine.valuetypes.TargetValue;
import com.zennerel.rulesengine.valuetypes.TimeValue;

public class RulesEngineTest
{
    @org.junit.Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Only the name of a DicomTag is read by the Exam stub, as its map key; group and element
     * matter only where a real DICOM file is read.
     */
    static final DicomTag MODALITY = new DicomTag(0x0008, 0x0060, "Modality");
    static final DicomTag BODY_PART = new DicomTag(0x0018, 0x0015, "BodyPartExamined");

    /** An exam, as the library's caller gives it to the rules engine. */
    static class Exam implements ConditionTarget
    {
        final Map<String, String> itsTags = new HashMap<String, String>();

        public List<TargetValue> getDicomAttrValues(DicomTag theTag)
        {
            // A tag missing from the map yields an empty list rather than null; the scoring test
            // expects a NOT_CONTAINS condition on such an absent tag to score 1.
            String aValue = itsTags.get(theTag.getName());
            return aValue == null ? new ArrayList<TargetValue>() : new ArrayList<TargetValue>(Arrays.asList(new StringValue(aValue)));
        }

        public StatusInfo getStatusInfo(int theDimension)
        {
            // Only status dimension 1 has data; any other dimension gets an empty StatusInfo, so
            // the dimension-2 condition in the scoring test scores 0.
            return theDimension == 1 ? new StatusInfo("READ", "urgent", "seen") : new StatusInfo();
        }

        public String getImageCount()
        {
            // Fixed at 120, between the thresholds 100 and 200 used by the image-count conditions,
            // so one of them passes and the other fails.
            return "120";
        }

        public String getIdentifier()
        {
            return "exam-1";
        }

        public String getOtherExamInfo(OtherExamInfoTag theTag)
        {
            // Only Facility is answered; every other tag returns null.
            return theTag == OtherExamInfoTag.Facility ? "North" : null;
        }

        public String getUserProfileInfo(String theInfoName)
        {
            return "Specialty".equals(theInfoName) ? "Neuro" : null;
        }
    }

    /**
     * comparerOnEachValueType switches Comparer to case-sensitive through static state; resetting
     * after every test keeps that setting from leaking into later tests whatever order JUnit
     * picks, even if that test fails midway.
     */
    @After
    public void caseInsensitive()
    {
        Comparer.setCaseSensitive(false);
    }

    private static Exam exam()
    {
        // Each call builds a new exam with Modality MR and BodyPartExamined HEAD, the two values
        // the tag conditions below compare against.
        Exam anExam = new Exam();
        anExam.itsTags.put("Modality", "MR");
        anExam.itsTags.put("BodyPartExamined", "HEAD");
        return anExam;
    }

    private static CompositeCondition and(Condition... theConditions)
    {
        // With no arguments the AND has no sub-conditions; the scoring test expects such an empty
        // AND to score 1.
        CompositeCondition aComposite = new CompositeCondition(CompositeCondition.CompositionOp.AND);
        for (Condition aCondition : theConditions)
            aComposite.appendSubCondition(aCondition);
        return aComposite;
    }

    private static int evaluate(Condition theCondition, RuleContext theContext)
    {
        // The rule name and type here are arbitrary; a new RuleDepthTracker per call keeps
        // recursion counts from carrying over between evaluations.
        return new com.zennerel.rulesengine.Rule("r", com.zennerel.rulesengine.Rule.Type.BASIC, theCondition).evaluate(exam(), theContext, new RuleDepthTracker());
    }

    private static InMemoryRuleContext context(String... theNamesAndXml)
    {
        List<RuleInfo> aRules = new ArrayList<RuleInfo>();
        // Arguments come in name/XML pairs, so an odd count throws ArrayIndexOutOfBoundsException
        // when reading the last name's XML; every rule made here is BASIC.
        for (int i = 0; i < theNamesAndXml.length; i += 2)
            aRules.add(new RuleInfo(theNamesAndXml[i], com.zennerel.rulesengine.Rule.Type.BASIC, theNamesAndXml[i + 1]));
        return new InMemoryRuleContext(aRules);
    }

    private static String refersTo(String theName)
    {
        // Gives the XML of a condition that points at another BASIC rule by name, so one rule's
        // body can call another rule in the context.
        return new RuleCondition(theName, com.zennerel.rulesengine.Rule.Type.BASIC).toXml();
    }

    @Test
    public void conditionsOfEveryKindRoundTripThroughXml() throws Exception
    {
        CompositeCondition anOr = new CompositeCondition(CompositeCondition.CompositionOp.OR);
        anOr.appendSubCondition(new StatusCondition(1, "Reading", StatusCondition.StatusField.STATUS, "READ", "Read", ComparisonOp.EQUALS));
        anOr.appendSubCondition(new ImageCountCondition("100", ComparisonOp.GREATER_THAN));
        CompositeCondition aNor = new CompositeCondition(CompositeCondition.CompositionOp.NOR);
        aNor.appendSubCondition(new OtherExamInfoCondition(ConditionTarget.OtherExamInfoTag.Facility, "South", ComparisonOp.EQUALS));
        CompositeCondition aNand = new CompositeCondition(CompositeCondition.CompositionOp.NAND);
        aNand.appendSubCondition(new UserProfileCondition("Specialty", "Cardio", ComparisonOp.EQUALS));
        // The tree uses all four composition operators and each imported condition class, so one
        // round trip covers every XML form at once.
        Condition aTree = and(new DicomTagCondition(MODALITY, "MR", ComparisonOp.EQUALS), anOr, aNor, aNand,
                new RuleCondition("Other", com.zennerel.rulesengine.Rule.Type.SERIES),
                new ConditionSet("Heads", new DicomTagCondition(BODY_PART, "HE", ComparisonOp.STARTS_WITH)));

        String anXml = aTree.toXml();
        Condition aCopy = Condition.fromXml(anXml);
        assertEquals(anXml, aCopy.toXml());
        // Newlines and indentation inserted between elements must not change the parsed result, so
        // the parser is expected to ignore whitespace between tags.
        assertEquals(anXml, Condition.fromXml(anXml.replace("><", ">\n  <")).toXml());
        assertEquals(aTree.toString(), aCopy.toString());
        // Equal counts show the parsed copy kept the same number of sub-conditions as the tree
        // built in code.
        assertEquals(aTree.getAllSubConditions().size(), aCopy.getAllSubConditions().size());
    }

    @Test
    public void evaluationScoresLooseExactAndSums()
    {
        RuleContext aContext = context();
        // Lower-case "mr" still gives an exact match against MR because Comparer is
        // case-insensitive by default.
        assertEquals(Comparer.EXACT_MATCH, evaluate(new DicomTagCondition(MODALITY, "mr", ComparisonOp.EQUALS), aContext));
        // A STARTS_WITH hit on HEAD gives the lower non-exact score instead of an exact one.
        assertEquals(Comparer.NON_EXACT_MATCH, evaluate(new DicomTagCondition(BODY_PART, "HE", ComparisonOp.STARTS_WITH), aContext));
        assertEquals(0, evaluate(new DicomTagCondition(MODALITY, "CT", ComparisonOp.EQUALS), aContext));
        // One exact EQUALS match plus one non-exact STARTS_WITH match: the AND is expected to add
        // its children's scores, 3 here.
        assertEquals(3, evaluate(and(new DicomTagCondition(MODALITY, "MR", ComparisonOp.EQUALS), new DicomTagCondition(BODY_PART, "H", ComparisonOp.STARTS_WITH)), aContext));
        // A single failing child drops the whole AND to 0 rather than to a partial sum.
        assertEquals(0, evaluate(and(new DicomTagCondition(MODALITY, "MR", ComparisonOp.EQUALS), new DicomTagCondition(MODALITY, "CT", ComparisonOp.EQUALS)), aContext));
        assertEquals(1, evaluate(and(), aContext));
        // PatientName is absent from the exam, so its value list is empty and NOT_CONTAINS is
        // expected to hold with score 1.
        assertEquals(1, evaluate(new DicomTagCondition(new DicomTag(0x0010, 0x0010, "PatientName"), "X", ComparisonOp.NOT_CONTAINS), aContext));

        assertTrue(evaluate(new StatusCondition(1, "Reading", StatusCondition.StatusField.PARAM, "urgent", "", ComparisonOp.EQUALS), aContext) > 0);
        assertEquals(0, evaluate(new StatusCondition(2, "Other", StatusCondition.StatusField.STATUS, "READ", "", ComparisonOp.EQUALS), aContext));
        assertTrue(evaluate(new ImageCountCondition("100", ComparisonOp.GREATER_THAN), aContext) > 0);
        assertEquals(0, evaluate(new ImageCountCondition("200", ComparisonOp.GREATER_THAN), aContext));
        assertTrue(evaluate(new OtherExamInfoCondition(ConditionTarget.OtherExamInfoTag.Facility, "North", ComparisonOp.EQUALS), aContext) > 0);
        assertTrue(evaluate(new UserProfileCondition("Specialty", "Neuro", ComparisonOp.EQUALS), aContext) > 0);

        CompositeCondition aNand = new CompositeCondition(CompositeCondition.CompositionOp.NAND);
        aNand.appendSubCondition(new DicomTagCondition(MODALITY, "MR", ComparisonOp.EQUALS));
        aNand.appendSubCondition(new DicomTagCondition(MODALITY, "CT", ComparisonOp.EQUALS));
        // NAND over one match and one miss scores 1; the NOR below, over a single matching child,
        // scores 0.
        assertEquals(1, evaluate(aNand, aContext));
        CompositeCondition aNor = new CompositeCondition(CompositeCondition.CompositionOp.NOR);
        aNor.appendSubCondition(new DicomTagCondition(MODALITY, "MR", ComparisonOp.EQUALS));
        assertEquals(0, evaluate(aNor, aContext));
    }

    @Test
    public void nestedRulesEvaluateUpToTheDepthLimit()
    {
        // IsMR holds a tag condition, UsesMR refers to IsMR, and Loop refers to itself.
        RuleContext aContext = context("IsMR", new DicomTagCondition(MODALITY, "MR", ComparisonOp.EQUALS).toXml(),
                "UsesMR", refersTo("IsMR"), "Loop", refersTo("Loop"));
        // Reaching the tag condition through UsesMR and then IsMR is expected to score 2.
        assertEquals(2, evaluate(new RuleCondition("UsesMR", com.zennerel.rulesengine.Rule.Type.BASIC), aContext));
        // A reference to a rule missing from the context scores 0 instead of throwing.
        assertEquals(0, evaluate(new RuleCondition("Missing", com.zennerel.rulesengine.Rule.Type.BASIC), aContext));
        RuleDepthTracker aTracker = new RuleDepthTracker();
        // Loop calls itself without end, so evaluation is expected to stop at the depth limit with
        // score 0 and leave the tracker flagged.
        assertEquals(0, aContext.getRule("Loop", com.zennerel.rulesengine.Rule.Type.BASIC).evaluate(exam(), aContext, aTracker));
        assertTrue(aTracker.maxRecursionDepthExceeded());
    }

    @Test
    public void dependencyTrackerFindsDependenciesAndCircles() throws Exception
    {
        // A, B and C form a chain ending in an image-count condition; X and Y refer to each other.
        RuleContext aContext = context("A", refersTo("B"), "B", refersTo("C"), "C", new ImageCountCondition("1", ComparisonOp.GREATER_THAN).toXml(),
                "X", refersTo("Y"), "Y", refersTo("X"));
        RuleDependencyTracker aTracker = new RuleDependencyTracker(aContext.getRule("A", com.zennerel.rulesengine.Rule.Type.BASIC), aContext);
        assertFalse(aTracker.foundCircularReference());
        // The dependencies of A are B and C; A itself is not counted.
        assertEquals(2, aTracker.getDependencies().size());
        // A RuleInfo made from only a name and type is expected to equal the tracker's entry, so
        // its equality is expected not to depend on the condition XML.
        assertTrue(aTracker.getDependencies().contains(new RuleInfo("C", com.zennerel.rulesengine.Rule.Type.BASIC)));

        RuleDependencyTracker aCircle = new RuleDependencyTracker(aContext.getRule("X", com.zennerel.rulesengine.Rule.Type.BASIC), aContext);
        assertTrue(aCircle.foundCircularReference());
        // The printed call stack doubles as the failure message and must begin with the X-uses-Y
        // step.
        assertTrue(aCircle.prettyPrintCallStack(), aCircle.prettyPrintCallStack().startsWith("\"X\"  uses  \"Y\""));
    }

    @Test
    public void rulesExportReadAndImport() throws Exception
    {
        // Unrelated has empty XML and is not reachable from A, so addDependencies is expected to
        // leave it out.
        RuleContext aSource = context("A", refersTo("B"), "B", new DicomTagCondition(MODALITY, "MR", ComparisonOp.EQUALS).toXml(), "Unrelated", "");
        // Starting from A alone, addDependencies is expected to add B, giving two rules.
        List<RuleInfo> aRules = RuleImportExport.addDependencies(new ArrayList<RuleInfo>(Arrays.asList(new RuleInfo("A", com.zennerel.rulesengine.Rule.Type.BASIC))), aSource);
        assertEquals(2, aRules.size());
        File aFile = folder.newFile("rules.txt");
        // exportRulesToFile is expected to return the number of rules it wrote, and the file to
        // begin with a fixed header line.
        assertEquals(2, RuleImportExport.exportRulesToFile(aRules, aSource, aFile));
        assertTrue(Files.readString(aFile.toPath()).startsWith("Merge PACS Rules"));

        List<RuleInfo> aRead = RuleImportExport.readRulesFile(aFile);
        assertEquals(2, aRead.size());
        // The target already holds a B testing Modality CT, so importing the read B collides with
        // it.
        InMemoryRuleContext aTarget = context("B", new DicomTagCondition(MODALITY, "CT", ComparisonOp.EQUALS).toXml());
        // With the flag false, the first list holds the imported rule (A) and the second the rule
        // left alone because it already exists (B).
        List<List<RuleInfo>> aResult = RuleImportExport.importRules(aRead, false, aTarget);
        assertEquals(1, aResult.get(0).size());
        assertEquals(1, aResult.get(1).size());
        // A now refers to the target's own B, which tests CT, so A scores 0 against the MR exam.
        assertEquals(0, aTarget.getRule("A", com.zennerel.rulesengine.Rule.Type.BASIC).evaluate(exam(), aTarget, new RuleDepthTracker()));

        // With the flag true, both rules are imported and B is replaced, so A scores 2 through the
        // imported MR condition.
        aResult = RuleImportExport.importRules(aRead, true, aTarget);
        assertEquals(2, aResult.get(0).size());
        assertEquals(0, aResult.get(1).size());
        assertEquals(2, aTarget.getRule("A", com.zennerel.rulesengine.Rule.Type.BASIC).evaluate(exam(), aTarget, new RuleDepthTracker()));
    }

    @Test
    public void aFileThatIsNotARulesFileIsRefused() throws Exception
    {
        File aFile = folder.newFile("notes.txt");
        // The file lacks the header that exported rule files begin with, so readRulesFile is
        // expected to throw BadRulesFileException with a message.
        Files.writeString(aFile.toPath(), "Shopping list\nmilk\n");
        try
        {
            RuleImportExport.readRulesFile(aFile);
            fail("read a file that is not a rules file");
        }
        catch (RuleImportExport.BadRulesFileException e)
        {
            assertNotNull(e.getMessage());
        }
    }

    @Test
    public void comparerOnEachValueType()
    {
        assertEquals(Comparer.EXACT_MATCH, Comparer.compare(new StringValue("Head"), "head", ComparisonOp.EQUALS));
        // Once case-sensitive, "Head" no longer equals "head"; the regex match below is expected
        // to count as non-exact.
        Comparer.setCaseSensitive(true);
        assertEquals(0, Comparer.compare(new StringValue("Head"), "head", ComparisonOp.EQUALS));
        assertEquals(Comparer.NON_EXACT_MATCH, Comparer.compare(new StringValue("Head"), "^H.*d$", ComparisonOp.MATCHES_REGEX));
        // Reset at once so the checks below run case-insensitively; the @After method also covers
        // a failure before this line.
        Comparer.setCaseSensitive(false);
        assertEquals(Comparer.NON_EXACT_MATCH, Comparer.compare(new StringValue("Head"), "EA", ComparisonOp.CONTAINS));
        // EMPTY needs no comparand, so null is passed for it.
        assertEquals(Comparer.NON_EXACT_MATCH, Comparer.compare(new StringValue(""), null, ComparisonOp.EMPTY));

        assertTrue(Comparer.compare(new IntegerValue("12"), "9", ComparisonOp.GREATER_THAN) > 0);
        // An empty value, or text that does not parse, is expected never to satisfy a numeric
        // comparison, here and in the double checks below.
        assertEquals(0, Comparer.compare(new IntegerValue(""), "9", ComparisonOp.LESS_THAN));
        // Doubles compare by value, so "2.50" equals "2.5".
        assertTrue(Comparer.compare(new DoubleValue("2.50"), "2.5", ComparisonOp.EQUALS) > 0);
        assertTrue(Comparer.compare(new DoubleValue("2.5"), "3", ComparisonOp.LESS_OR_EQUAL) > 0);
        assertEquals(0, Comparer.compare(new DoubleValue(""), "5", ComparisonOp.LESS_THAN));
        assertEquals(0, Comparer.compare(new DoubleValue("abc"), "-5", ComparisonOp.GREATER_THAN));
        assertTrue(Comparer.compare(new AgeValue("030Y"), "029Y", ComparisonOp.GREATER_THAN) > 0);
        // Ages in different units are expected to compare on one scale: 18 months is less than 2
        // years, that is 24 months.
        assertTrue(Comparer.compare(new AgeValue("018M"), "002Y", ComparisonOp.LESS_THAN) > 0);
        assertTrue(Comparer.compare(new DateValue("20240229"), "20240101", ComparisonOp.GREATER_THAN) > 0);
        // Fractional seconds compare by value: .5 is later than .25.
        assertTrue(Comparer.compare(new TimeValue("120000.5"), "120000.25", ComparisonOp.GREATER_THAN) > 0);
        // "0130PM" is expected to be read as 13:30, one minute after "1329".
        assertTrue(Comparer.compare(new TimeValue("0130PM"), "1329", ComparisonOp.GREATER_THAN) > 0);
        assertTrue(Comparer.compare(new DateTimeValue("20240229120000"), "20240229115959", ComparisonOp.GREATER_THAN) > 0);
        // DateTimeValue is expected to accept hyphenated dates as well as the compact form.
        assertTrue(Comparer.compare(new DateTimeValue("2024-03-10"), "2024-03-09", ComparisonOp.GREATER_THAN) > 0);
        assertTrue(Comparer.compare(new AttributeTagValue("(0008,0060)"), "(0008,0060)", ComparisonOp.EQUALS) > 0);
        assertTrue(Comparer.compare(new OpaqueValue(true), "", ComparisonOp.EMPTY) > 0);
    }

    @Test
    public void binaryNumbersOfAFileAreReadOneIntPerValue() throws Exception
    {
        File aDump = folder.newFile("at.dump");
        // Dump text for dump2dcm: element (0028,0009) is an AT whose value is tag (0018,1063), and
        // (0018,1310) is a US element with four values.
        Files.writeString(aDump.toPath(), "(0008,0016) UI [1.2.840.10008.5.1.4.1.1.7]\n(0008,0018) UI [1.2.3]\n(0028,0009) AT (0018,1063)\n(0018,1310) US 0\\256\\192\\0\n");
        File aFile = new File(folder.getRoot(), "at.dcm");
        // Needs the external dump2dcm tool on the PATH; it must exit with 0 after writing the
        // DICOM file.
        assertEquals(0, new ProcessBuilder("dump2dcm", "-q", aDump.getPath(), aFile.getPath()).inheritIO().start().waitFor());
        MCfile aDicom = new MCfile();
        aDicom.readP10File(aFile.getPath());
        // With 0 as the last DicomTag argument a single value is returned; the -1 used below
        // returns all four values of the matrix.
        List<TargetValue> aValues = ConditionTargetUtils.getDicomAttrValues(aDicom, new DicomTag(0x0028, 0x0009, "FrameIncrementPointer", 0));
        assertEquals(1, aValues.size());
        // The AT value is expected as group and element packed into one int, (0x0018 << 16) |
        // 0x1063, compared in decimal form.
        assertEquals(Comparer.EXACT_MATCH, Comparer.compare(aValues.get(0), String.valueOf(0x00181063), ComparisonOp.EQUALS));
        List<TargetValue> aMatrix = ConditionTargetUtils.getDicomAttrValues(aDicom, new DicomTag(0x0018, 0x1310, "AcquisitionMatrix", -1));
        assertEquals(4, aMatrix.size());
        // Index 2 is the third value of 0\256\192\0, that is 192.
        assertEquals(Comparer.EXACT_MATCH, Comparer.compare(aMatrix.get(2), "192", ComparisonOp.EQUALS));
    }
}

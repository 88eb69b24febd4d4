package com.zennerel.rulesengine;

import com.torvodor.util.StringUtils;
import com.zennerel.rulesengine.conditions.Condition;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.log4j.Logger;

/**
 * This class provides the ability to import and export rules to file.
 * 
 */
public class RuleImportExport
{

    //////////////////////////////////////////////////////////////////////////////
    //
    // Constants
    //
    //////////////////////////////////////////////////////////////////////////////

    private static final String HEADER_STRING = "Merge PACS Rules";

    private static final String RULENAME_STRING = "RuleName:";

    private static final String RULETYPE_STRING = "RuleType:";

    private static final String SEPARATOR_STRING = "--------";

    //////////////////////////////////////////////////////////////////////////////
    //
    // Static Data
    //
    //////////////////////////////////////////////////////////////////////////////

    private static final Logger itsLogger = Logger
            .getLogger(RuleImportExport.class);

    // platform-dependent line separator
    private static final String itsLineSeparator = System.lineSeparator();

    // Use this to display the expanded XML in export file.
    // Only used from the synchronized getFormattedXmlString.
    private static final Transformer itsXmlTransformer;

    /**
     * If creating or configuring the transformer fails, the field stays null. Every later format
     * call then falls into the catch of getFormattedXmlString and yields an empty string, so
     * exports still run but carry no condition xml.
     */
    static
    {
        Transformer aTransformer = null;
        try
        {
            aTransformer = TransformerFactory.newInstance().newTransformer();
            // INDENT only turns line breaks on; the two-space indent width comes from this
            // processor-specific key.
            aTransformer
                    .setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            aTransformer.setOutputProperty(OutputKeys.INDENT, "yes");
            aTransformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION,
                    "yes");
        }
        catch (Exception ex)
        {
            itsLogger.error("Failed to create Transformer", ex);
            aTransformer = null;
        }
        finally
        {
            // Assigning in finally gives the static final field exactly one assignment on both the
            // success and the failure path.
            itsXmlTransformer = aTransformer;
        }
    }

    //////////////////////////////////////////////////////////////////////////////
    //
    // Exporting Rules
    //
    //////////////////////////////////////////////////////////////////////////////

    /**
     * Exports the specified rules to the specified file, using the specified
     * RuleContext to obtain the condition xml for each rule. The output file
     * will be overwritten if it exists. Each rule entry in the output file will
     * consist of the rule name, rule type, and Condition xml (expanded) on
     * lines, separated by a line containing just "--------". Any rule that
     * already has its condition xml populated will not have its condition xml
     * retrieved from the RuleContext; this avoids unnecessarily retrieving it if
     * it is already available.
     * 
     * @param theRules
     *            the Rules to export.
     * @param theRuleContext
     *            the RuleContext to use to get the condition xml.
     * @param theFile
     *            the output file for the export.
     * @return the number of Rules that were successfully exported.
     * @throws Exception
     *             if an error occurs while exporting.
     */
    public static int exportRulesToFile(List<RuleInfo> theRules,
            RuleContext theRuleContext, File theFile) throws Exception
    {
        BufferedWriter aWriter = null;
        int aNumRulesExported = 0;
        try
        {
            // False truncates an existing file instead of appending. This writer and the
            // FileReader used on import both use the platform default charset.
            aWriter = new BufferedWriter(new FileWriter(theFile, false));

            // write the file header and version info
            aWriter.write(HEADER_STRING);
            aWriter.newLine();
            aWriter.write("Version 1");
            aWriter.newLine();
            // The version and date lines are informational only. The parser checks the first
            // nonblank line for the header and skips everything else until a RuleName line.
            aWriter.write(new Date().toString());
            aWriter.newLine();
            aWriter.write(SEPARATOR_STRING);
            aWriter.newLine();
            aWriter.newLine();

            String aRuleString = null;
            for (RuleInfo anEntry : theRules)
            {
                // A null string means the rule could not be described. It is left out of the file
                // and of the returned count, so the count can be lower than the list size.
                aRuleString = getRuleString(anEntry, theRuleContext);
                if (aRuleString != null)
                {
                    aWriter.write(aRuleString);
                    // The parser closes an entry only at a line starting with the separator, and
                    // collects the lines before it as that entry's xml.
                    aWriter.write(SEPARATOR_STRING);
                    aWriter.newLine();
                    ++aNumRulesExported;
                }
            }
        }
        finally
        {
            // Closing in finally releases the file even when a write throws. The exception still
            // reaches the caller, and the partial file stays on disk.
            if (aWriter != null)
            {
                aWriter.close();
            }
        }
        return aNumRulesExported;
    }

    /**
     * Returns a superset of the specified Rules. The returned set is the
     * specified Rules, plus any Rules that may be dependent on any of those
     * Rules. This method is used to "gather up" all the Rules that are needed
     * for export, when only a subset of Rules is initially selected for export.
     * The returned set does not contain duplicates. The condition XML of each
     * returned RuleInfo object is populated where it could be retrieved.
     * 
     * @param theInputRules
     *            the Rules that initially were selected for export.
     * @param theRuleContext
     *            the RuleContext to use to get additional Rule information.
     * @return the superset of Rules, as a list, which will not contain any
     *         duplicate Rules.
     */
    public static List<RuleInfo> addDependencies(List<RuleInfo> theInputRules,
            RuleContext theRuleContext)
    {
        if (theInputRules == null || theInputRules.isEmpty())
        {
            return new ArrayList<RuleInfo>();
        }

        // Membership uses RuleInfo equality, which is name plus type only. Two entries with the
        // same name and type but different xml collapse to the first one seen.
        Set<RuleInfo> aResult = new HashSet<RuleInfo>();

        for (RuleInfo aRuleInfo : theInputRules)
        {
            if (aResult.contains(aRuleInfo))
            {
                // Just need to add a Rule once.
                continue;
            }
            try
            {
                // Added before anything that can throw, so an input rule stays in the result even
                // when its xml or dependencies cannot be obtained.
                aResult.add(aRuleInfo);
                // get cond xml if necessary
                if (StringUtils.isNullOrEmpty(aRuleInfo.getConditionXml()))
                {
                    aRuleInfo.setConditionXml(theRuleContext
                            .getConditionXml(aRuleInfo.getName(),
                                    aRuleInfo.getType()));
                }
                // create a Rule to track dependencies
                Rule aRule = new Rule(aRuleInfo.getName(), aRuleInfo.getType(),
                        Condition.fromXml(aRuleInfo.getConditionXml()));
                RuleDependencyTracker aTracker = new RuleDependencyTracker(
                        aRule, theRuleContext);
                for (RuleInfo aDepRuleInfo : aTracker.getDependencies())
                {
                    String aDepRuleName = aDepRuleInfo.getName();
                    Rule.Type aDepRuleType = aDepRuleInfo.getType();
                    // Dependencies the context does not report as existing are dropped rather than
                    // exported as empty entries.
                    if (!aResult.contains(aDepRuleInfo)
                            && theRuleContext.ruleExists(aDepRuleName,
                                    aDepRuleType))
                    {
                        // A newly added dependency always gets its xml from the context, replacing
                        // whatever the tracker set.
                        aDepRuleInfo.setConditionXml(theRuleContext
                                .getConditionXml(aDepRuleName, aDepRuleType));
                        aResult.add(aDepRuleInfo);
                    }
                }
            }
            catch (Exception ex)
            {
                // A failure on one rule is logged and the loop moves on. Dependencies already
                // added for that rule remain in the result.
                itsLogger.error(
                        "Error while getting dependencies for rule "
                                + aRuleInfo.getName(), ex);
            }
        }
        // Order comes from the HashSet and is unspecified; sort with RuleInfoComparator when a
        // stable order is needed.
        return new ArrayList<RuleInfo>(aResult);
    }

    /**
     * Returns a string that contains the rule name, rule type, and Condition xml
     * for the given rule. The condition is expanded.
     * 
     * @param theRuleInfo
     *            the Rule to describe.
     * @param theRuleContext
     *            the RuleContext to use to get the condition xml.
     * @return the string representing the Rule info, or null on failure.
     */
    private static String getRuleString(RuleInfo theRuleInfo,
            RuleContext theRuleContext)
    {
        try
        {
            // get cond xml if necessary
            if (StringUtils.isNullOrEmpty(theRuleInfo.getConditionXml()))
            {
                theRuleInfo.setConditionXml(theRuleContext.getConditionXml(
                        theRuleInfo.getName(), theRuleInfo.getType()));
            }

            StringBuilder anSB = new StringBuilder();
            anSB.append(RULENAME_STRING);
            // The parser trims the rest of this line, so leading or trailing spaces in a name do
            // not survive a round trip.
            anSB.append(theRuleInfo.getName());
            anSB.append(itsLineSeparator);
            anSB.append(RULETYPE_STRING);
            // A null type throws here. The catch turns that into a null return, and the rule is
            // skipped.
            anSB.append(theRuleInfo.getType().name());
            anSB.append(itsLineSeparator);
            // format the xml
            anSB.append(getFormattedXmlString(theRuleInfo.getConditionXml()));
            return anSB.toString();
        }
        catch (Exception ex)
        {
            itsLogger.error("Failed to get condition xml for "
                    + (theRuleInfo == null ? "" : theRuleInfo.getName()), ex);
            return null;
        }
    }

    /**
     * Returns a formatted xml string for the given unformatted xml.
     * 
     * @param theUnformattedXml
     *            the unformatted xml.
     * @return the formatted xml, or an empty string on failure.
     */
    private static synchronized String getFormattedXmlString(
            String theUnformattedXml)
    {
        // Synchronized because the single shared Transformer must not be used by several threads
        // at once.
        try
        {
            StreamResult aStreamResult = new StreamResult(new StringWriter());
            itsXmlTransformer.transform(new StreamSource(new StringReader(
                    theUnformattedXml)), aStreamResult);
            String aResult = aStreamResult.getWriter().toString();
            return aResult;
        }
        catch (Exception ex)
        {
            itsLogger.error("Failed to format Condition xml", ex);
            return "";
        }
    }

    //////////////////////////////////////////////////////////////////////////////
    //
    // Importing Rules
    //
    //////////////////////////////////////////////////////////////////////////////

    /**
     * Reads the specified file and returns a list of the Rules defined therein
     * as a list of RuleInfo instances. Note that the returned condition xml is
     * not expanded. Note: this method does not validate the actual condition
     * xml.
     * 
     * @param theFile
     *            the file to read.
     * @return the list of rules found in the file.
     * @throws Exception
     *             if the file cannot be read or parsed.
     */
    public static List<RuleInfo> readRulesFile(File theFile) throws Exception
    {
        BufferedReader aReader = null;
        try
        {
            aReader = new BufferedReader(new FileReader(theFile));
            List<RuleInfo> aResult = parseRules(aReader);
            return aResult;
        }
        finally
        {
            if (aReader != null)
            {
                aReader.close();
            }
        }
    }

    /**
     * Returns the list of Rules described by the reader.
     * 
     * @param theReader
     *            the reader.
     * @return the list of Rules read from the rules file.
     */
    private static List<RuleInfo> parseRules(BufferedReader theReader)
            throws BadRulesFileException
    {
        try
        {
            List<RuleInfo> aResult = new ArrayList<RuleInfo>();

            // Starts at -1 so the first line read is 0, which makes line numbers in error messages
            // zero-based.
            int aLineIndex = -1;
            String aLine = null;
            boolean aHeaderFound = false;
            while ((aLine = theReader.readLine()) != null)
            {
                ++aLineIndex;
                // Empty lines before the header are skipped. The first nonempty line must begin
                // with the header text exactly, untrimmed.
                if (!aLine.isEmpty())
                {
                    aHeaderFound = aLine.startsWith(HEADER_STRING);
                    break;
                }
            }
            if (!aHeaderFound)
            {
                String aMessage = "Input file was not a Rules file (bad header).";
                itsLogger.error(aMessage);
                throw new IllegalStateException(aMessage);
            }

            // lines outside rule entries (e.g. the version line) are ignored.
            String aRuleName = "";
            Rule.Type aRuleType = null;
            String aConditionXml = "";
            while ((aLine = theReader.readLine()) != null)
            {
                ++aLineIndex;
                aLine = aLine.trim();
                // Any line that does not start a rule entry is ignored, including the version,
                // date and separator lines of the file header.
                if (aLine.startsWith(RULENAME_STRING))
                {
                    aRuleName = aLine.substring(RULENAME_STRING.length()).trim();
                    // get the type
                    while ((aLine = theReader.readLine()) != null)
                    {
                        ++aLineIndex;
                        if (aLine.isEmpty())
                        {
                            continue;
                        }
                        aLine = aLine.trim();
                        // The first nonempty line after a name must be the type line; anything
                        // else fails the whole file.
                        if (aLine.startsWith(RULETYPE_STRING))
                        {
                            // parse the RuleType
                            String aRuleTypeString = aLine.substring(
                                    RULETYPE_STRING.length()).trim();
                            try
                            {
                                // valueOf needs the exact, case-sensitive constant name, which is
                                // what export writes with name().
                                aRuleType = Rule.Type.valueOf(aRuleTypeString);
                            }
                            catch (Exception ex)
                            {
                                String aMessage = "Invalid entry in Rules file, at line "
                                        + aLineIndex;
                                itsLogger.error(aMessage);
                                throw new IllegalStateException(aMessage);
                            }

                            // now need to get the xml.
                            StringBuilder aConditionXmlSB = new StringBuilder();
                            while ((aLine = theReader.readLine()) != null)
                            {
                                ++aLineIndex;
                                if (aLine.isEmpty())
                                {
                                    continue;
                                }
                                aLine = aLine.trim();
                                if (aLine.startsWith(SEPARATOR_STRING))
                                {
                                    // done with this rule
                                    aConditionXml = aConditionXmlSB.toString()
                                            .replaceAll("\\r|\\n", "");
                                    // Only a separator line completes an entry. If the file ends
                                    // first, the pending rule is not added.
                                    RuleInfo aRuleInfo = new RuleInfo(
                                            aRuleName, aRuleType, aConditionXml);
                                    aResult.add(aRuleInfo);
                                    break;
                                }
                                // Lines are trimmed and joined with nothing between them, so
                                // indentation is dropped: "<a>" and "  <b/>" become "<a><b/>".
                                aConditionXmlSB.append(aLine);
                            }
                            break;
                        }
                        else
                        {
                            String aMessage = "Invalid entry in Rules file, at line "
                                    + aLineIndex + " (expected RuleType).";
                            itsLogger.error(aMessage);
                            throw new IllegalStateException(aMessage);
                        }
                    }
                }
            }

            return aResult;
        }
        catch (Exception ex)
        {
            // Every failure, including read errors and the IllegalStateExceptions above, surfaces
            // as the unchecked BadRulesFileException, and no partial list is returned.
            throw new BadRulesFileException("Error reading Rules file", ex);
        }
    }

    /**
     * Imports the specified Rules using the specified RuleContext. The
     * overwrite flag indicates if existing Rules should be overwritten. The
     * returned list contains a list of successfully imported Rules, and a list
     * of the Rules that were not imported due to a name and type conflict.
     * 
     * @param theRulesToImport
     *            the Rules to import.
     * @param theOverwriteFlag
     *            if true, then any Rule will be imported, overwriting any
     *            existing Rule that has the same name and type; if false, then
     *            then any conflicting Rules will not be imported.
     * @param theRuleContext
     *            the RuleContext to use to import the Rules.
     * @return a list of two lists: (1) the list of successfully imported Rules;
     *         (2) the list of conflicting Rules that were not imported.
     */
    public static List<List<RuleInfo>> importRules(
            List<RuleInfo> theRulesToImport, boolean theOverwriteFlag,
            RuleContext theRuleContext)
    {
        List<RuleInfo> aImportedRules = new ArrayList<RuleInfo>();
        List<RuleInfo> aConflicts = new ArrayList<RuleInfo>();
        // The order of these two adds fixes the result: index 0 holds the imported rules, index 1
        // the conflicts.
        List<List<RuleInfo>> aResult = new ArrayList<List<RuleInfo>>();
        aResult.add(aImportedRules);
        aResult.add(aConflicts);

        if (theOverwriteFlag)
        {
            // try to add the rule; if a conflict, update it.
            for (RuleInfo aRuleInfo : theRulesToImport)
            {
                try
                {
                    // A false return from addRule is treated as a name and type conflict, and the
                    // rule is updated in place. The conflict list stays empty in this mode.
                    if (!theRuleContext.addRule(aRuleInfo.getName(),
                            aRuleInfo.getConditionXml(), aRuleInfo.getType()))
                    {
                        // conflict exists - overwrite
                        theRuleContext.updateRule(aRuleInfo.getName(),
                                aRuleInfo.getConditionXml(), aRuleInfo.getType());
                    }
                    aImportedRules.add(aRuleInfo);
                }
                catch (Exception ex)
                {
                    // A rule that throws is logged and appears in neither returned list.
                    itsLogger.error(
                            "Failed to import rule " + aRuleInfo.getName(), ex);
                }
            }
        }
        else
        {
            // try to add the rule; if a conflict, then report it.
            boolean aConflict = false;
            for (RuleInfo aRuleInfo : theRulesToImport)
            {
                try
                {
                    aConflict = !theRuleContext.addRule(aRuleInfo.getName(),
                            aRuleInfo.getConditionXml(), aRuleInfo.getType());
                    if (aConflict)
                    {
                        aConflicts.add(aRuleInfo);
                        continue;
                    }
                    aImportedRules.add(aRuleInfo);
                }
                catch (Exception ex)
                {
                    itsLogger.error(
                            "Failed to import rule " + aRuleInfo.getName(), ex);
                    continue;
                }
            }
        }

        return aResult;
    }

    //////////////////////////////////////////////////////////////////////////////
    //
    // Inner Classes
    //
    //////////////////////////////////////////////////////////////////////////////

    /**
     * Exception thrown when there is a problem parsing rules file due to file
     * formatting problem.
     * 
     */
    public static class BadRulesFileException extends RuntimeException
    {

        /**
         * Required serial.
         */
        private static final long serialVersionUID = -6593832454057719195L;

        /**
         * @param theMessage
         *            the detail message.
         * @param theCause
         *            the underlying cause.
         */
        public BadRulesFileException(String theMessage, Exception theCause)
        {
            super(theMessage, theCause);
        }
    }
}

package com.zennerel.rulesengine.conditions;

import com.zennerel.rulesengine.RuleContext;
import com.zennerel.rulesengine.RuleDepthTracker;
import com.zennerel.rulesengine.valuetypes.Comparer;
import com.zennerel.rulesengine.valuetypes.StringValue;
import com.zennerel.rulesengine.valuetypes.TargetValue;

import org.apache.log4j.Logger;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * An OtherExamInfoCondition is an AtomicCondition that evaluates an "other exam info" value of an entity
 * that needs to be evaluated (e.g. an Image Instance) against a constraint value.
 */
public class OtherExamInfoCondition extends AtomicCondition {
    private static final Logger itsLogger = Logger.getLogger(OtherExamInfoCondition.class);

    public static final String ATOM_TYPE_TAG = "otherexaminfo";
    private final ConditionTarget.OtherExamInfoTag itsOtherExamInfoTag;
    private final String itsValueToCompare;
    private final ComparisonOp itsComparisonOp;


    /**
     * Construct an OtherExamInfoCondition to evaluate the specified other exam info tag with the constraint value using the specified comparison
     * operation.
     * @param theOtherExamInfoTag the tag whose value is to be evaluated.
     * @param theValueToCompare the value which the tag value is to be compared against.
     * @param theComparisonOp the OtherExamInfoCondition evaluates the is-true property as true whenever the comparison operation results in a true value.
     */
    public OtherExamInfoCondition(ConditionTarget.OtherExamInfoTag theOtherExamInfoTag, String theValueToCompare, ComparisonOp theComparisonOp) {
        // Tag, value and operator are held exactly as passed. deepCopy passes the same references
        // again, so no copying happens at any level.
        itsOtherExamInfoTag = theOtherExamInfoTag;
        itsValueToCompare = theValueToCompare;
        itsComparisonOp = theComparisonOp;
    }

    /**
     * Returns a deep copy of this OtherExamInfoCondition.
     * @return a deep copy of this OtherExamInfoCondition.
     */
    @Override
    public OtherExamInfoCondition deepCopy() {
        OtherExamInfoCondition aCopy = new OtherExamInfoCondition(itsOtherExamInfoTag,
            itsValueToCompare,
            itsComparisonOp);
        // The copy points at the same parent as the original.
        aCopy.setParent(getParent());
        return aCopy;
    }

    /**
     * Get the other exam info tag evaluated by this OtherExamInfoCondition.
     * @return the other exam info tag evaluated by this OtherExamInfoCondition.
     */
    public ConditionTarget.OtherExamInfoTag getOtherExamInfoTag() {
        return itsOtherExamInfoTag;
    }

    /**
     * Get the const value against which other exam info tag values are to be evaluated.
     * @return the const value against which other exam info tag values are to be evaluated.
     */
    public String getValueToCompare() {
        return itsValueToCompare;
    }

    /**
     * Get the operator used to compare the const value with other exam info tag values.
     *
     * @return the operator used to compare the const value with other exam info tag values.
     */
    public ComparisonOp getComparisonOp() {
        return itsComparisonOp;
    }

    /**
     * Evaluate this OtherExamInfoCondition against the Condition Target, returning an integer value in the set {0, 1, 2} indicating how strongly the
     * Condition Target matches the requirements of this OtherExamInfoCondition.
     *
     * @param theTarget the entity being evaluated by this OtherExamInfoCondition.
     * @param theRuleContext the RuleContext used to get needed Rule information (e.g. to evaluate RuleCondition's).
     * @param theDepthTracker the RuleDepthTracker being used to prevent infinite recursion during evaluation.
     * @return 0 (zero) if the Condition Target fails to match the requirements of this OtherExamInfoCondition, 1 (one) if the Condition
     * Target might match the requirements of this OtherExamInfoCondition, or 2 (two) if the Condition Target matches the
     * requirements of this OtherExamInfoCondition.
     */
    @Override
    public int evaluate(ConditionTarget theTarget, RuleContext theRuleContext, RuleDepthTracker theDepthTracker) {
        // There is no emptiness check here. A missing value is still wrapped and handed to
        // Comparer, so how absence scores depends entirely on Comparer and the operator, unlike
        // DicomTagCondition and ImageCountCondition.
        TargetValue aTargetValue = new StringValue(theTarget.getOtherExamInfo(itsOtherExamInfoTag));
        int aResult = Comparer.compare(aTargetValue, itsValueToCompare, itsComparisonOp);

        // Logging
        if (itsLogger.isDebugEnabled()) {
            String aTargetId = theTarget.getIdentifier();
            // The wrapped value is never null, so logging needs no NULL fallback.
            String aTargetValString = aTargetValue.getValueAsString();
            itsLogger.debug("Evaluating Condition: " + toString());
            itsLogger.debug("    Target ID: " + aTargetId);
            itsLogger.debug("    Target Value: {" + aTargetValString + "}");
            itsLogger.debug("    Condition Result: " + aResult);
        }

        return aResult;
    }

    /**
     * Return a string representation of this OtherExamInfoCondition.
     * @return a string representation of this OtherExamInfoCondition.
     */
    @Override
    public String toString() {
        return itsOtherExamInfoTag.toString() + " " + itsComparisonOp.toString() + " " + itsValueToCompare;
    }

    /**
     * Write an XML version of this AtomicCondition as a child node within the specified parentNode.
     *
     * @param theParentNode the parent node to which the new child node should be added.
     * @param theDoc the XML document which will own the new child node.
     */
    @Override
    protected void emitXml(Node theParentNode, Document theDoc) {
        Element aChildNode = theDoc.createElement("atom");
        theParentNode.appendChild(aChildNode);

        Attr anAttr = theDoc.createAttribute("atype");
        anAttr.setValue(ATOM_TYPE_TAG);
        aChildNode.setAttributeNode(anAttr);

        anAttr = theDoc.createAttribute("otherExamInfoTag");
        // The tag is stored by constant name. valueOf on read needs the exact, case-sensitive
        // name, so renaming a constant breaks stored XML.
        anAttr.setValue("" + itsOtherExamInfoTag.name());
        aChildNode.setAttributeNode(anAttr);

        anAttr = theDoc.createAttribute("val");
        anAttr.setValue(itsValueToCompare);
        aChildNode.setAttributeNode(anAttr);

        anAttr = theDoc.createAttribute("op");
        anAttr.setValue(itsComparisonOp.name());
        aChildNode.setAttributeNode(anAttr);

        return;
    }

    /**
     * Create a new OtherExamInfoCondition from the specified XML document node.
     *
     * @param theXmlNode the XML document node holding the information required for creating the new OtherExamInfoCondition.
     * @return the new OtherExamInfoCondition created from the specified XML document node.
     */
    public static OtherExamInfoCondition fromXmlDocumentNode(Node theXmlNode) {
        Element anXmlElement = (Element)theXmlNode;

        String anOtherExamInfoTagString = anXmlElement.getAttribute("otherExamInfoTag");
        // A missing or unknown tag name throws IllegalArgumentException before the value and
        // operator are read.
        ConditionTarget.OtherExamInfoTag anOtherExmInfoTag = ConditionTarget.OtherExamInfoTag.valueOf(anOtherExamInfoTagString);

        // A missing attribute gives "" rather than null.
        String aValueToCompare = anXmlElement.getAttribute("val");
        String anOpString = anXmlElement.getAttribute("op");
        // A missing or unknown operator name throws IllegalArgumentException.
        ComparisonOp anOp = ComparisonOp.valueOf(anOpString);

        return new OtherExamInfoCondition(anOtherExmInfoTag, aValueToCompare, anOp);
    }
}

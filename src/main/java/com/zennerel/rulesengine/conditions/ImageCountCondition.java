package com.zennerel.rulesengine.conditions;

import com.zennerel.rulesengine.RuleContext;
import com.zennerel.rulesengine.RuleDepthTracker;
import com.zennerel.rulesengine.valuetypes.Comparer;
import com.zennerel.rulesengine.valuetypes.IntegerValue;

import org.apache.log4j.Logger;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Compares the target's image count against a constant held as text. The text is only interpreted
 * when Comparer runs, so a malformed count is accepted at construction and when loading from XML.
 */
public class ImageCountCondition extends AtomicCondition {
    private static final Logger itsLogger = Logger.getLogger(ImageCountCondition.class);
    public static final String ATOM_TYPE_TAG = "imagecount";

    private final String itsImageCount;
    private final ComparisonOp itsComparisonOp;

    public ImageCountCondition(String imageCount, ComparisonOp theComparisonOp) {
        itsImageCount = imageCount;
        itsComparisonOp = theComparisonOp;
    }

    /**
     * Returns a deep copy of this ImageCountCondition.
     * 
     * @return a deep copy of this ImageCountCondition.
     */
    @Override
    public ImageCountCondition deepCopy() {
    	ImageCountCondition aCopy = new ImageCountCondition(itsImageCount, itsComparisonOp);
        // The copy points at the same parent as the original. Copying does not attach it anywhere
        // new.
        aCopy.setParent(getParent());
        return aCopy;
    }

    /**
     * Get the const value against which the image count is to be evaluated.
     * 
     * @return the const value against which the image count is to be
     *         evaluated.
     */
    public String getImageCount() {
        return itsImageCount;
    }

    /**
     * Get the operator used to compare the const value with the image count.
     * 
     * @return the operator used to compare the const value with the image
     *         count.
     */
    public ComparisonOp getComparisonOp() {
        return itsComparisonOp;
    }

    /**
     * Evaluate this ImageCountCondition against the Condition Target, returning
     * an integer value in the set {0, 1, 2} indicating how strongly the
     * Condition Target matches the requirements of this ImageCountCondition.
     * 
     * @param theTarget
     *            the entity being evaluated by this ImageCountCondition.
     * @param theRuleContext
     *            the RuleContext used to get needed Rule information (e.g. to
     *            evaluate RuleCondition's).
     * @param theDepthTracker
     *            the RuleDepthTracker being used to prevent infinite recursion
     *            during evaluation.
     * @return 0 (zero) if the Condition Target fails to match the requirements
     *         of this ImageCountCondition, 1 (one) if the Condition Target might
     *         match the requirements of this ImageCountCondition, or 2 (two) if
     *         the Condition Target matches the requirements of this
     *         ImageCountCondition.
     */
    @Override
	public int evaluate(ConditionTarget theTarget, RuleContext theRuleContext, RuleDepthTracker theDepthTracker) {
        IntegerValue aTargetValue = new IntegerValue(theTarget.getImageCount());
        int aResult = 0;
        // An empty count scores 0 for every operator, including EMPTY. DicomTagCondition instead
        // scores 1 for EMPTY when values are missing.
        if(aTargetValue.isEmpty()) {            
            aResult = 0;
        } else {

            aResult = Comparer.compare(aTargetValue, itsImageCount, itsComparisonOp);
        }
        // Logging
        if (itsLogger.isDebugEnabled()) {
            String aTargetId = theTarget.getIdentifier();

            // aTargetValue is always constructed above, so no null guard is needed here, unlike
            // the other conditions.
            String aTargetValString = aTargetValue.getValueAsString();
            itsLogger.debug("Evaluating Condition: " + toString());
            itsLogger.debug("    Target ID: " + aTargetId);
            itsLogger.debug("    Target Value: {" + aTargetValString + "}");
            itsLogger.debug("    Condition Result: " + aResult);
        }

        return aResult;
    }

    /**
     * Return a string representation of this ImageCountCondition.
     * 
     * @return a string representation of this ImageCountCondition.
     */
    @Override
    public String toString() {
        return "Image Count " + " " + itsComparisonOp.toString() + " " + itsImageCount;
    }

    /**
     * Write an XML version of this AtomicCondition as a child node within the
     * specified parentNode.
     * 
     * @param theParentNode
     *            the parent node to which the new child node should be added.
     * @param theDoc
     *            the XML document which will own the new child node.
     */
    @Override
    protected void emitXml(Node theParentNode, Document theDoc) {
        Element aChildNode = theDoc.createElement("atom");
        theParentNode.appendChild(aChildNode);

        Attr anAttr = theDoc.createAttribute("atype");
        anAttr.setValue(ATOM_TYPE_TAG);
        aChildNode.setAttributeNode(anAttr);

        anAttr = theDoc.createAttribute("imageCount");
        // The count is written as stored text, so a value that never parsed as a number
        // round-trips unchanged.
        anAttr.setValue(itsImageCount);
        aChildNode.setAttributeNode(anAttr);

        anAttr = theDoc.createAttribute("op");
        anAttr.setValue(itsComparisonOp.name());
        aChildNode.setAttributeNode(anAttr);
    }

    /**
     * Create a new ImageCountCondition from the specified XML document node.
     * 
     * @param theXmlNode
     *            the XML document node holding the information required for
     *            creating the new ImageCountCondition.
     * @return the new ImageCountCondition created from the specified XML document
     *         node.
     */
    public static ImageCountCondition fromXmlDocumentNode(Node theXmlNode) {
        Element anXmlElement = (Element) theXmlNode;

        // A missing attribute comes back as "" and is stored as the count without complaint. Any
        // failure shows up only at evaluation.
        String imageCount = anXmlElement.getAttribute("imageCount");
        String anOpString = anXmlElement.getAttribute("op");
        // A missing or unknown operator name throws IllegalArgumentException.
        ComparisonOp anOp = ComparisonOp.valueOf(anOpString);

        return new ImageCountCondition(imageCount, anOp);
    }
}

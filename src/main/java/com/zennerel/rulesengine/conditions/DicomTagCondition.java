package com.zennerel.rulesengine.conditions;

import com.zennerel.rulesengine.RuleContext;
import com.zennerel.rulesengine.RuleDepthTracker;
import com.zennerel.rulesengine.valuetypes.Comparer;
import com.zennerel.rulesengine.valuetypes.TargetValue;

import java.util.List;

import org.apache.log4j.Logger;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Compares the values of a DICOM tag, possibly reached through a chain of sub-tags, against a
 * constant and scores the target 0, 1 or 2 as evaluate describes.
 */
public class DicomTagCondition extends AtomicCondition {
    private static final Logger itsLogger = Logger.getLogger(DicomTagCondition.class);

    public static final String ATOM_TYPE_TAG = "dicom";
    private final DicomTag itsDicomTag;
    private final String itsValueToCompare;
    private final ComparisonOp itsComparisonOp;


    /**
     * Construct a DicomTagCondition to evaluate the string value of the specified DICOM tag with the constraint value using the specified comparison
     * operation.
     * @param theTag the tag whose value is to be evaluated.
     * @param theValueToCompare the value which the tag value is to be compared against.
     * @param theComparisonOp the DicomTagCondition evaluates the is-true property as true whenever the comparison operation results in a true value.
     */
    public DicomTagCondition(DicomTag theTag, String theValueToCompare, ComparisonOp theComparisonOp) {
        // The condition keeps its own copy of the tag chain, so later changes to the caller's tag
        // do not alter it. deepCopy goes through this constructor and so copies the tag again.
        itsDicomTag = theTag.deepCopy();
        itsValueToCompare = theValueToCompare;
        itsComparisonOp = theComparisonOp;
    }

    /**
     * Returns a deep copy of this DicomTagCondition.
     * @return a deep copy of this DicomTagCondition.
     */
    @Override
    public DicomTagCondition deepCopy() {
        DicomTagCondition aCopy = new DicomTagCondition(itsDicomTag,
            itsValueToCompare,
            itsComparisonOp);
        aCopy.setParent(getParent());
        return aCopy;
    }

    /**
     * Get the DICOM tag evaluated by this DicomTagCondition.
     * @return the DICOM tag evaluated by this DicomTagCondition.
     */
    public DicomTag getDicomTag() {
        // Returns the held copy itself, so changes made through it alter this condition.
        return itsDicomTag;
    }

    /**
     * Get the const value against which DICOM tag values are to be evaluated.
     * @return the const value against which DICOM tag values are to be evaluated.
     */
    public String getValueToCompare() {
        return itsValueToCompare;
    }

    /**
     * Get the operator used to compare the const value with DICOM tag values.
     *
     * @return the operator used to compare the const value with DICOM tag values.
     */
    public ComparisonOp getComparisonOp() {
        return itsComparisonOp;
    }

    /**
     * Evaluate this DicomTagCondition against the Condition Target, returning an integer value in the set {0, 1, 2} indicating how strongly the
     * Condition Target matches the requirements of this DicomTagCondition.
     *
     * @param theTarget the entity being evaluated by this DicomTagCondition.
     * @param theRuleContext the RuleContext used to get needed Rule information (e.g. to evaluate RuleCondition's).
     * @param theDepthTracker the RuleDepthTracker being used to prevent infinite recursion during evaluation.
     * @return 0 (zero) if the Condition Target fails to match the requirements of this DicomTagCondition, 1 (one) if the Condition
     * Target might match the requirements of this DicomTagCondition, or 2 (two) if the Condition Target matches the
     * requirements of this DicomTagCondition.
     */
    @Override
    public int evaluate(ConditionTarget theTarget, RuleContext theRuleContext, RuleDepthTracker theDepthTracker) {
        int aMaxResult = 0;
		List<TargetValue> aTargetValues = theTarget.getDicomAttrValues(itsDicomTag);
		// With no values no comparison runs. EMPTY and the three negated text operators score 1, a
		// possible match rather than a full one, and every other operator scores 0.
		if (aTargetValues.isEmpty()) {
	        // missing dicom attributes act a little differently if the goal was to see if this tag as absent/empty
	        if (itsComparisonOp == ComparisonOp.EMPTY || itsComparisonOp == ComparisonOp.NOT_STARTS_WITH ||
	        		itsComparisonOp == ComparisonOp.NOT_ENDS_WITH || itsComparisonOp == ComparisonOp.NOT_CONTAINS)
	            aMaxResult = 1;
        }
        else {
			for (TargetValue aTargetValue : aTargetValues) {
				ComparisonOp comparisonOp = getMappedComparisonOperationByRule(itsDicomTag.getName(), itsComparisonOp);
				int anEvaluationResult = Comparer.compare(aTargetValue, itsValueToCompare, comparisonOp);
				/* Exceptional cases where result is not the max of results */
				/* For negated operations on fields with multiple values, any single value that fails
				 * makes the whole condition fail
				 */
				if (comparisonOp == ComparisonOp.NOT_CONTAINS || comparisonOp == ComparisonOp.NOT_STARTS_WITH 
						|| comparisonOp == ComparisonOp.NOT_ENDS_WITH) {
					// The loop also stops at the first 2, so a 0 here can only override earlier 1
					// results. For example, values scoring 1 then 0 under NOT_CONTAINS give 0, not
					// 1.
					if (anEvaluationResult == 0) {
						aMaxResult = anEvaluationResult;
						break;
					}
				}
	            aMaxResult = Math.max(aMaxResult, anEvaluationResult);
				// 2 is the top score, so later values cannot raise it.
				if (aMaxResult == 2)
					break;
			}
		}

        // Logging
        if (itsLogger.isDebugEnabled()) {
            String aTargetId = theTarget.getIdentifier();

			// Concatenate the multiple attribute values into a single string
			StringBuilder aTargetValString = new StringBuilder();
			for (TargetValue aTargetValue : aTargetValues) {
				if (aTargetValString.length() > 0) {aTargetValString.append(", ");}
				// Null entries are logged as NULL rather than skipped, so the count of logged
				// values matches the list.
				aTargetValString.append(aTargetValue == null ? "NULL" : aTargetValue.getValueAsString());
			}
            itsLogger.debug("Evaluating Condition: " + toString());
            itsLogger.debug("    Target ID: " + aTargetId);
            itsLogger.debug("    Target Value: {" + aTargetValString + "}");
            itsLogger.debug("    Condition Result: " + aMaxResult);
        }

		return aMaxResult;
	}

    /**
     * Return a string representation of this DicomTagCondition.
     * @return a string representation of this DicomTagCondition.
     */
    @Override
    public String toString() {
        return itsDicomTag.toString() + " " + itsComparisonOp.toString() + " " + itsValueToCompare;
    }

    /**
     * Write an XML version of this AtomicCondition as a child node within the specified parentNode.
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

        // Each link of the sub-tag chain gets a numbered trio (tag0, midx0, name0, then tag1 and
        // so on), which fromXmlDocumentNode reads back in the same order.
        int i = 0;
        DicomTag aTag = itsDicomTag;
        while (aTag != null) {
            anAttr = theDoc.createAttribute("tag" + i);
            anAttr.setValue(aTag.getGroupElementString());
            aChildNode.setAttributeNode(anAttr);
            anAttr = theDoc.createAttribute("midx" + i);
            anAttr.setValue(Integer.toString(aTag.getIndex()));
            aChildNode.setAttributeNode(anAttr);
            anAttr = theDoc.createAttribute("name" + i);
            anAttr.setValue(aTag.getName());
            aChildNode.setAttributeNode(anAttr);
            aTag = aTag.getSubTag();
            i++;
        }

        anAttr = theDoc.createAttribute("val");
        // String concatenation turns a null value into the four letters "null", and that text is
        // what gets read back.
        anAttr.setValue("" + itsValueToCompare);
        aChildNode.setAttributeNode(anAttr);

        anAttr = theDoc.createAttribute("op");
        // The operator is stored by constant name, so renaming a ComparisonOp constant makes
        // earlier XML fail in valueOf.
        anAttr.setValue("" + itsComparisonOp.name());
        aChildNode.setAttributeNode(anAttr);

        return;
    }

    /**
     * Create a new DicomTagCondition from the specified XML document node.
     * @param theXmlNode the XML document node holding the information required for creating the new DicomTagCondition.
     * @return the new DicomTagCondition created from the specified XML document node.
     */
    public static DicomTagCondition fromXmlDocumentNode(Node theXmlNode) {
        Element anXmlElement = (Element)theXmlNode;

        DicomTag aTopLevelTag = null;
        DicomTag aParentTag = null;
        int i = 0;
        // Reading stops at the first missing index, so with tag0 and tag2 present only tag0 is
        // used.
        while (anXmlElement.hasAttribute("tag" + i)) {
            String aTagString = anXmlElement.getAttribute("tag" + i);
            // Expects two hex parts joined by a comma. For example, "0010,0020" gives group 16 and
            // element 32. Text without a comma throws ArrayIndexOutOfBoundsException, and non-hex
            // text throws NumberFormatException.
            String [] aTagParts = aTagString.split(",");
            int aGroupId = Integer.parseInt(aTagParts [0], 16);
            int anElementId = Integer.parseInt(aTagParts [1], 16);

            String anIndexString = anXmlElement.getAttribute("midx" + i);
            // A missing midx attribute comes back as "", and parseInt rejects it.
            int anIndex = Integer.parseInt(anIndexString);

            String aTagName = anXmlElement.getAttribute("name" + i);

            DicomTag aTag = new DicomTag(aGroupId, anElementId, aTagName, anIndex);
            if (i == 0) {
                aTopLevelTag = aTag;
            }
            else {
                // The previous tag becomes the parent, so attribute order fixes the nesting order.
                aParentTag.setSubTag(aTag);
            }
            i++;
            aParentTag = aTag;
        }

        // An element without tag0 is rejected here instead of yielding a condition with no tag.
        if (aTopLevelTag == null)
            throw new RuntimeException("Tag value is null.");

        String aValueToCompare = anXmlElement.getAttribute("val");
        String anOpString = anXmlElement.getAttribute("op");
        // A missing or unknown operator name throws IllegalArgumentException.
        ComparisonOp anOp = ComparisonOp.valueOf(anOpString);

        return new DicomTagCondition(aTopLevelTag, aValueToCompare, anOp);
    }
}

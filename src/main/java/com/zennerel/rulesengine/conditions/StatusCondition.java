package com.zennerel.rulesengine.conditions;

import com.zennerel.rulesengine.RuleContext;
import com.zennerel.rulesengine.RuleDepthTracker;
import com.zennerel.rulesengine.valuetypes.Comparer;
import com.zennerel.rulesengine.valuetypes.TargetValue;

import org.apache.log4j.Logger;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A Condition that evaluates Status Dimensions of an entity.
 */
public class StatusCondition extends AtomicCondition {
    private static final Logger itsLogger = Logger.getLogger(StatusCondition.class);

    public static final String ATOM_TYPE_TAG = "status";
    /**
     * The display text from toString differs from name(). XML uses name(), so only the constant
     * names, such as PARAM, belong to the stored format.
     */
    public enum StatusField {STATUS("Status"), PARAM("Parameter"), NOTES("Notes");
        private String itsText;

        private StatusField(String theText) {
            itsText = theText;
        }

        @Override
        public String toString() {
            return itsText;
        }
    }

    private final int itsDimensionId;
    private final String itsDimensionName;
    private final StatusField itsField;
    private final String itsValueToCompare;
	private final String itsValueDescription;
    private final ComparisonOp itsComparisonOp;


    /**
     * Construct a StatusCondition to evaluate the specified Status field with the constraint value using the specified comparison
     * operation.
     * @param theDimensionId the id of the Status Dimension whose value is to be evaluated.
     * @param theDimensionName the name of the Status Dimension.
     * @param theField the Status field to evaluate.
     * @param theValueToCompare the value which the Status field is to be compared against.
     * @param theValueDescription the human readable description of the value.
     * @param theComparisonOp the StatusCondition evaluates the is-true property as true whenever the comparison operation results in a true value.
     */
	public StatusCondition(int theDimensionId, String theDimensionName,
						   StatusField theField, String theValueToCompare,
						   String theValueDescription, ComparisonOp theComparisonOp) {
        itsDimensionId = theDimensionId;
        itsDimensionName = theDimensionName;
        itsField = theField;
        // Null value and description become "", so emitXml and toString never see null for them.
        // theDimensionName is not normalised.
        itsValueToCompare = theValueToCompare == null ? "" : theValueToCompare;
		itsValueDescription = theValueDescription == null ? "" : theValueDescription;
		itsComparisonOp = theComparisonOp;
    }

    /**
     * Returns a deep copy of this StatusCondition.
     * @return a deep copy of this StatusCondition.
     */
    @Override
    public StatusCondition deepCopy() {
        StatusCondition aCopy = new StatusCondition(itsDimensionId, itsDimensionName, itsField, itsValueToCompare, itsValueDescription, itsComparisonOp);
        aCopy.setParent(getParent());
        return aCopy;
    }

    /**
     * Get the id of the Status Dimension evaluated by this StatusCondition.
     * @return the id of the Status Dimension evaluated by this StatusCondition.
     */
    public int getDimensionId() {
        return itsDimensionId;
    }

    /**
     * Get the Status Dimension field evaluated by this StatusCondition.
     * @return the field evaluated by this StatusCondition.
     */
    public StatusField getField() {
        return itsField;
    }

    /**
     * Get the const value against which Status Dimension values are to be evaluated.
     * @return the const value against which Status Dimension values are to be evaluated.
     */
    public String getValueToCompare() {
        return itsValueToCompare;
    }

    /**
     * Get the operator used to compare the const value with Status Dimension values.
     *
     * @return the operator used to compare the const value with Status Dimension values.
     */
    public ComparisonOp getComparisonOp() {
        return itsComparisonOp;
    }

    /**
     * Evaluate this StatusCondition against the Condition Target, returning an integer value in the set {0, 1, 2} indicating how strongly the
     * Condition Target matches the requirements of this StatusCondition.
     *
     * @param theTarget the entity being evaluated by this StatusCondition.
     * @param theRuleContext the RuleContext used to get needed Rule information (e.g. to evaluate RuleCondition's).
     * @param theDepthTracker the RuleDepthTracker being used to prevent infinite recursion during evaluation.
     * @return 0 (zero) if the Condition Target fails to match the requirements of this StatusCondition, 1 (one) if the Condition
     * Target might match the requirements of this StatusCondition, or 2 (two) if the Condition Target matches the
     * requirements of this StatusCondition.
     */
    @Override
	public int evaluate(ConditionTarget theTarget, RuleContext theRuleContext, RuleDepthTracker theDepthTracker) {
		int aResult = 0;

		// The dimension is found by id alone. The name is kept only for display and XML.
		StatusInfo aStatusInfo = theTarget.getStatusInfo(itsDimensionId);

		// Missing status info scores 0 for every operator and logs an error, and no debug output
		// is written.
		if (aStatusInfo != null) {
			TargetValue aTargetValue = aStatusInfo.get(itsField);
			// aTargetValue can be null here, which is why the debug output falls back to NULL.
			aResult = Comparer.compare(aTargetValue, itsValueToCompare, itsComparisonOp);

			// Logging
			if (itsLogger.isDebugEnabled()) {
				String aTargetId = theTarget.getIdentifier();

				String aTargetValString = aTargetValue == null ? "NULL" : aTargetValue.getValueAsString();
				itsLogger.debug("Evaluating Condition: " + toString());
				itsLogger.debug("    Target ID: " + aTargetId);
				itsLogger.debug("    Target Value: {" + aTargetValString + "}");
				itsLogger.debug("    Condition Result: " + aResult);
			}
		} else {
			itsLogger.error("Failed to get status info.");
		}

        return aResult;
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

        anAttr = theDoc.createAttribute("dimID");
        // Written as decimal text, for example "" + 42 gives "42", and read back with parseInt.
        anAttr.setValue("" + itsDimensionId);
        aChildNode.setAttributeNode(anAttr);

		anAttr = theDoc.createAttribute("dimName");
		anAttr.setValue(itsDimensionName);
		aChildNode.setAttributeNode(anAttr);

		anAttr = theDoc.createAttribute("field");
		anAttr.setValue(itsField.name());
		aChildNode.setAttributeNode(anAttr);

		anAttr = theDoc.createAttribute("val");
		anAttr.setValue(itsValueToCompare);
		aChildNode.setAttributeNode(anAttr);

		anAttr = theDoc.createAttribute("valDescr");
		anAttr.setValue(itsValueDescription);
		aChildNode.setAttributeNode(anAttr);

		anAttr = theDoc.createAttribute("op");
		anAttr.setValue(itsComparisonOp.name());
		aChildNode.setAttributeNode(anAttr);

		return;
    }

    /**
     * Create a new StatusCondition from the specified XML document node.
     * @param theXmlNode the XML document node holding the information required for creating the new StatusCondition.
     * @return the new StatusCondition created from the specified XML document node.
     */
    public static StatusCondition fromXmlDocumentNode(Node theXmlNode) {
        Element anXmlElement = (Element)theXmlNode;

        String aDimIdString = anXmlElement.getAttribute("dimID");
        // A missing dimID comes back as "", and parseInt throws NumberFormatException.
        int aDimId = Integer.parseInt(aDimIdString);

		String aDimName = anXmlElement.getAttribute("dimName");

		String aFieldString = anXmlElement.getAttribute("field");
		// Expects the constant name, for example "PARAM", not the display text "Parameter".
		StatusField aField = StatusField.valueOf(aFieldString);

        // A missing attribute gives "", which is the same value the constructor substitutes for
        // null.
        String aValueToCompare = anXmlElement.getAttribute("val");

		String aValueDescription = anXmlElement.getAttribute("valDescr");

		String anOpString = anXmlElement.getAttribute("op");
        // A missing or unknown operator name throws IllegalArgumentException.
        ComparisonOp anOp = ComparisonOp.valueOf(anOpString);

		return new StatusCondition(aDimId, aDimName, aField, aValueToCompare, aValueDescription, anOp);
    }

	@Override
	public String toString() {
		// For STATUS the field word is left out and the description is shown instead of the raw
		// value. Other fields print the lowercase constant name and the raw value, for example
		// "param" followed by the operator and "7".
		String aFieldString = (itsField == StatusField.STATUS) ? "" : itsField.name().toLowerCase();
		String aValueString = (itsField == StatusField.STATUS) ? itsValueDescription : itsValueToCompare;

		return itsDimensionName + " Status " + aFieldString + " " + itsComparisonOp.toString() + " " + aValueString;
    }
}

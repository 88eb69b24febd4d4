/*
 * Rule condition that compares one entry of a target's user profile, chosen by a tag, against a
 * fixed value with a ComparisonOp. evaluate fetches the entry from the ConditionTarget, wraps it
 * as a StringValue and hands it to Comparer.compare, whose 0, 1 or 2 score becomes the condition's
 * result. emitXml and fromXmlDocumentNode write and read the same three attributes plus an atype
 * marker, so a condition survives a round trip through XML.
 */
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

public class UserProfileCondition extends AtomicCondition {
    public static final String ATOM_TYPE_TAG = "userprofile";

    private static final Logger itsLogger = Logger.getLogger(UserProfileCondition.class);

    private final String itsUserProfileTag;
    private final String itsValueToCompare;
    private final ComparisonOp itsComparisonOp;

    public UserProfileCondition(String theUserProfileTag, String theValueToCompare, ComparisonOp theComparisonOp) {
        itsUserProfileTag = theUserProfileTag;
        itsValueToCompare = theValueToCompare;
        itsComparisonOp = theComparisonOp;
    }

    @Override
    public UserProfileCondition deepCopy() {
        // The copy keeps the same parent reference; the three fields are strings and an enum
        // constant, so sharing them is enough.
        UserProfileCondition aCopy = new UserProfileCondition(itsUserProfileTag, itsValueToCompare, itsComparisonOp);
        aCopy.setParent(getParent());
        return aCopy;
    }

    public String getUserProfileTag() {
        return itsUserProfileTag;
    }

    public String getValueToCompare() {
        return itsValueToCompare;
    }

    public ComparisonOp getComparisonOp() {
        return itsComparisonOp;
    }

    @Override
    public int evaluate(ConditionTarget theTarget, RuleContext theRuleContext, RuleDepthTracker theDepthTracker) {
        // Every profile entry is wrapped as a StringValue whatever it holds; Comparer then
        // dispatches on itsComparisonOp to that value's evaluate methods.
        TargetValue aTargetValue = new StringValue(theTarget.getUserProfileInfo(itsUserProfileTag));
        int aResult = Comparer.compare(aTargetValue, itsValueToCompare, itsComparisonOp);

        // The guard keeps the string building below from running when debug logging is off.
        if (itsLogger.isDebugEnabled()) {
            String aTargetId = theTarget.getIdentifier();
            String aTargetValString = aTargetValue.getValueAsString();

            itsLogger.debug("Evaluating Condition: " + toString());
            itsLogger.debug("    Target ID: " + aTargetId);
            itsLogger.debug("    Target Value: {" + aTargetValString + "}");
            itsLogger.debug("    Condition Result: " + aResult);
        }

        return aResult;
    }

    @Override
    public String toString() {
        return itsUserProfileTag + " " + itsComparisonOp.toString() + " " + (itsValueToCompare);
    }

    @Override
    protected void emitXml(Node theParentNode, Document theDoc) {
        Element aChildNode = theDoc.createElement("atom");
        theParentNode.appendChild(aChildNode);

        Attr anAttr = theDoc.createAttribute("atype");
        anAttr.setValue(ATOM_TYPE_TAG);
        aChildNode.setAttributeNode(anAttr);

        anAttr = theDoc.createAttribute("userProfileTag");
        anAttr.setValue("" + itsUserProfileTag);
        aChildNode.setAttributeNode(anAttr);

        anAttr = theDoc.createAttribute("val");
        anAttr.setValue(itsValueToCompare);
        aChildNode.setAttributeNode(anAttr);

        anAttr = theDoc.createAttribute("op");
        // name() is written so that ComparisonOp.valueOf in fromXmlDocumentNode turns it back into
        // the same constant.
        anAttr.setValue(itsComparisonOp.name());
        aChildNode.setAttributeNode(anAttr);
    }

    public static UserProfileCondition fromXmlDocumentNode(Node theXmlNode) {
        // Throws ClassCastException if the node is not an element; the atype attribute is not
        // checked here.
        Element anXmlElement = (Element)theXmlNode;

        // Under the DOM getAttribute contract a missing attribute reads as an empty string; for op
        // that makes valueOf throw IllegalArgumentException, which reaches the caller.
        String aUserProfileTag = anXmlElement.getAttribute("userProfileTag");
        String aValueToCompare = anXmlElement.getAttribute("val");
        String anOpString = anXmlElement.getAttribute("op");
        ComparisonOp anOp = ComparisonOp.valueOf(anOpString);

        return new UserProfileCondition(aUserProfileTag, aValueToCompare, anOp);
    }
}

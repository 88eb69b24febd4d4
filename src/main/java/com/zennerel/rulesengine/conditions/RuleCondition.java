package com.zennerel.rulesengine.conditions;

import com.torvodor.util.StringUtils;
import com.zennerel.rulesengine.Rule;
import com.zennerel.rulesengine.RuleContext;
import com.zennerel.rulesengine.RuleDependencyTracker;
import com.zennerel.rulesengine.RuleDepthTracker;
import com.zennerel.rulesengine.RuleInfo;

import org.apache.log4j.Logger;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * RuleCondition is an AtomicCondition that is true if the Rule named by its name and having the same type as its type is also true.
 */
public class RuleCondition extends AtomicCondition {
	private static final Logger itsLogger = Logger.getLogger(RuleCondition.class);

	public static final String ATOM_TYPE_TAG = "rule";
	final String itsRuleName;
	final Rule.Type itsRuleType;


	/**
	 * Create a new RuleCondition which is evaluated by finding the Rule in the currently executing
	 * RuleContext having the specified ruleName and ruleType and evaluating that Rule.
	 * @param theRuleName the name of the Rule that is to be evaluated by this RuleCondition.
	 * @param theRuleType the type of the Rule that is to be evaluated by this RuleCondition.
	 */
	public RuleCondition(String theRuleName, Rule.Type theRuleType) {
		itsRuleName = theRuleName;
		itsRuleType = theRuleType;
		// Rejects null or empty names and null types. fromXmlDocumentNode relies on this, because
		// a missing ruleName attribute arrives as "".
		if (StringUtils.isNullOrEmpty(theRuleName))
			throw new IllegalArgumentException("Cannot create a RuleCondition with an empty Rule name.");

		if (theRuleType == null)
			throw new IllegalArgumentException("Cannot create a RuleCondition with a null type.");
	}

	@Override
	public RuleCondition deepCopy() {
		RuleCondition aCopy = new RuleCondition(itsRuleName, itsRuleType);
		aCopy.setParent(getParent());
		return aCopy;
	}

	public String getRuleName() {
		return itsRuleName;
	}

	public Rule.Type getRuleType() {
		return itsRuleType;
	}


	/**
	 * Evaluate this RuleCondition against the target.  This is done by finding the Rule in the currently executing
	 * RuleContext having the rule name and rule type indicated by this RuleCondition and evaluating that Rule.
	 * The result of the evaluation performed by this RuleCondition is the same result that will be returned by
	 * the referred Rule's evaluate() method.
	 * @param theTarget the entity being evaluated by this Rule.
	 * @param theRuleContext the RuleContext used to get needed Rule information.
	 * @param theDepthTracker the RuleDepthTracker being used to prevent infinite recursion during evaluation.
	 * @return 0 (zero) if the Target fails to match the requirements of this Rule, 1 (one) if the Target might
	 *			match the requirements of this Rule, or 2 (two) if the Target matches the requirements of this Rule.
	 */
	@Override
	public int evaluate(ConditionTarget theTarget, RuleContext theRuleContext, RuleDepthTracker theDepthTracker) {
		// The referent is looked up by name and type on every evaluation. A referent the context
		// cannot supply scores 0 instead of throwing.
		Rule aRule = theRuleContext.getRule(itsRuleName, itsRuleType);
		if (aRule == null) {
			itsLogger.error("Returned default evaluation result because the referent Rule could not be instantiated.");
			return 0;
		}

		// Depth is raised before the limit check, so the check counts this level. Nested
		// RuleConditions reached through aRule.evaluate see the accumulated depth.
		theDepthTracker.incrementDepth();
		if (theDepthTracker.maxRecursionDepthExceeded()) {
			itsLogger.error("Returned default evaluation result because the maximum recursion depth was exceeded.");
			return 0;
		}

		int aScore = aRule.evaluate(theTarget, theRuleContext, theDepthTracker);
		// Lowered once the referent returns, restoring the caller's level for sibling conditions.
		theDepthTracker.decrementDepth();

		return aScore;
	}

	/**
	 * Update the RuleDependencyTracker to include the dependencies found within the condition.  This is done by
	 * updating theTracker to include the name and type of the Rule named by this RuleCondition and recursively asking
	 * this RuleCondition's referent Rule to provide its RuleCondition with a chance to add to theTracker as well.
	 * @param theTracker the current state of the RuleDependencyTracker being used to trace dependencies through the system.
	 * @param theRuleContext the RuleContext being used to obtain information about Rules (e.g. to evaluate RuleConditions).
	 */
	@Override
	public void getDependencies(RuleDependencyTracker theTracker, RuleContext theRuleContext) {
		RuleInfo aMyRuleInfo = new RuleInfo(itsRuleName, itsRuleType);
		// An already tracked rule is not walked again, so a rule shared by several branches is
		// visited once.
		if (theTracker.isAlreadyTracked(aMyRuleInfo))
			return;

		// The rule is pushed before the circularity check, so a rule already on the call stack is
		// detected at this step.
		theTracker.pushOntoCallStack(aMyRuleInfo);
		if (theTracker.foundCircularReference())
			return;


		Rule aRule = theRuleContext.getRule(itsRuleName, itsRuleType);
		if (aRule == null) {
			itsLogger.error("Returned default getDependencies result because the referent Rule could not be instantiated.");
			// The pop balances the push above, because this rule contributes no further
			// dependencies.
			theTracker.popCallStack();
			return;
		}

		aRule.getCondition().getDependencies(theTracker, theRuleContext);
		// When a cycle was found, each frame leaves its entry on the call stack as the recursion
		// unwinds.
		if (!theTracker.foundCircularReference())
			theTracker.popCallStack();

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

		anAttr = theDoc.createAttribute("ruleName");
		anAttr.setValue(itsRuleName);
		aChildNode.setAttributeNode(anAttr);

		anAttr = theDoc.createAttribute("ruleType");
		anAttr.setValue(itsRuleType.name());
		aChildNode.setAttributeNode(anAttr);

		return;
	}

	/**
	 * Create a new RuleCondition from the specified XML document node.
	 * @param theXmlNode the XML document node holding the information required for creating the new RuleCondition.
	 * @return the new RuleCondition created from the specified XML document node.
	 */
	public static RuleCondition fromXmlDocumentNode(Node theXmlNode) {
		Element anXmlElement = (Element)theXmlNode;

		String aRuleName = anXmlElement.getAttribute("ruleName");
		String aRuleTypeString = anXmlElement.getAttribute("ruleType");
		// A missing or unknown type throws IllegalArgumentException before the constructor checks
		// the name.
		Rule.Type aRuleType = Rule.Type.valueOf(aRuleTypeString);
		return new RuleCondition(aRuleName, aRuleType);
	}

	@Override
	public String toString() {
		// Only the name is shown. Two conditions naming the same rule with different types print
		// alike.
		return itsRuleName;
	}
}

package com.zennerel.rulesengine.conditions;

import com.torvodor.util.StringUtils;
import com.zennerel.rulesengine.RuleContext;
import com.zennerel.rulesengine.RuleDependencyTracker;
import com.zennerel.rulesengine.RuleDepthTracker;

import org.apache.log4j.Logger;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A ConditionSet is an AtomicCondition subclass that represents another Condition tree  
 * (usually a composite tree but could be atomic) which can be re-used elsewhere in the 
 * rule system (rule chains are also possible). ConditionSets are named when created so 
 * that they can be managed.  
 * 
 * ConditionSets can be used in the following ways:
 * - To simplify data entry - making it easier to visualize and debug the rule
 * - To share common sets of conditions between rules - ie:  
 *        if  PatientName == "Smith" and (Sex == "Female" or (Sex == "Male" and Age < 21)):  
 *            HIPAA (Hide patient names)
 *            
 * - Facilitate chaining of rules - ie:
 *        ConditionSet1 = "Sex == Female or (Sex == Male and Age < 21)"
 *        ConditionSet2 = "PatientName == Smith"
 * 
 *        if (ConditionSet1 and ConditionSet2):  
 *            HIPAA (Hide patient names)
 * 
 * ConditionSets cannot be circularly nested, because if they are, inifinite loops 
 * will occur when evaluating conditions.  
 */
public class ConditionSet extends AtomicCondition
{
    public static final String ATOM_TYPE_TAG = "set";  // value of the "atype" attribute for this Condition type.

    private final static Logger itsLogger = Logger.getLogger(ConditionSet.class);
    
    final String itsName;
    Condition itsInternalCondition;  // This can be an AtomicCondition or a CompositeCondition.


    /**
     * Constructor
     * 
     * @param theName the name of this ConditionSet.  Cannot be null or empty.
     * @param theCondition the sub-condition defining the ConditionSet.  Can be any 
     *                     Type of Condition (AtomicCondition or CompositeCondition).  
     *                     Can be null.
     *                     
     * @throws IllegalArgumentException if the name is null or empty.
     */
    public ConditionSet(String theName, Condition theCondition)
    {
        itsName = theName;
        itsInternalCondition = theCondition;
        if (itsInternalCondition != null)
        {
        	// The nested tree's root is detached from any former parent. Walking up getParent()
        	// from inside the set therefore stops at that root instead of reaching an outer
        	// composite.
        	itsInternalCondition.setParent(null);
        }
        if (StringUtils.isNullOrEmpty(theName))
        {
            throw new IllegalArgumentException("Cannot create a ConditionSet with an empty name.");
        }
    }


    /**
     * Returns a new ConditionSet instance that is identical to this one (a "deep" copy).
     * The copy gets the same parent as this ConditionSet and a deep copy of its
     * sub-Condition.
     * 
     * @return a deep copy of this ConditionSet.
     */
    @Override
    public ConditionSet deepCopy()
    {
        // A null internal Condition stays null. The copy keeps the same parent but is not inserted
        // into that parent's list.
        Condition anInternalConditionCopy = (itsInternalCondition == null) ? null : itsInternalCondition.deepCopy();
        ConditionSet aCopy = new ConditionSet(itsName, anInternalConditionCopy);
        aCopy.setParent(getParent());
        return aCopy;
    }


    /**
     * Use the evaluation results of the sub-Condition within this ConditionSet 
     * to give a score of how close the DataTarget is to matching this ConditionSet.
     * 
     * @param theTarget - the ConditionTarget that has the DICOM attribute info to check.
     * @param theRuleContext the environment in which to evaluate the Condition.
     * @param theDepthTracker Used to track the depth of dependent rules and conditionsets being evaluated.
     * 
     * @return the score of how close the DataTarget is to matching this ConditionSet - based on the 
     *         evaluation results of the sub-Condition.
     */
    @Override
    public int evaluate(ConditionTarget theTarget, RuleContext theRuleContext, RuleDepthTracker theDepthTracker)
    {
        // A set with no internal Condition scores 1, so it counts as a match, and the error is
        // logged on every evaluation.
        int aResult = 1;
        
        if (itsInternalCondition != null)
        {
            aResult = itsInternalCondition.evaluate(theTarget, theRuleContext, theDepthTracker);
        }
        else
        {
            itsLogger.error("Returned default evaluation result because the internal Condition was null.");
        }
        return aResult;
    }


    /**
     * Get the dependencies for this Condition and add them to the specified tracker.
     * 
     * @param theTracker - the tracker that will keep track of any dependencies.
     */
    public void getDependencies(RuleDependencyTracker theTracker, RuleContext theRuleContext)
    {
        // Dependencies are gathered from the internal tree here, even though getAllSubConditions,
        // inherited from AtomicCondition, returns only this set and never its contents.
        if (itsInternalCondition != null)
        {
            itsInternalCondition.getDependencies(theTracker, theRuleContext);
        }
    }


    public String getName()
    {
        return itsName;
    }


    public Condition getInternalCondition()
    {
        return itsInternalCondition;
    }


    public String toString()
    {
        return itsName;
    }


    /**
     * Appends a ConditionSet XML representation to an XML DOM tree.
     *
     * @param theParentNode Used as the parent along with any additional children
     *                      as an XML structure representing this Condition.
     * @param theDoc The base XML DOM root node.
     */
    @Override
    protected void emitXml(Node theParentNode, Document theDoc)
    {
        // Written as an atom element with atype "set" and a name attribute, with the internal tree
        // as its single child element. This is the shape fromXmlDocumentNode expects.
        Element aChildNode = theDoc.createElement("atom");
        theParentNode.appendChild(aChildNode);
        Attr anAttr = theDoc.createAttribute("atype");
        anAttr.setValue(ATOM_TYPE_TAG);
        aChildNode.setAttributeNode(anAttr);
        anAttr = theDoc.createAttribute("name");
        anAttr.setValue(itsName);
        aChildNode.setAttributeNode(anAttr);
        if (itsInternalCondition != null)
        {
            itsInternalCondition.emitXml(aChildNode, theDoc);
        }
    }


    /**
     * Returns a ConditionSet object instance based on the DOM node passed in theXmlNode.
     * This method will set the ConditionSet name based on the name attribute. It also extracts
     * the first child element as the condition.
     *
     * @param theXmlNode Node containing the XML representing the ConditionSet
     * @return A ConditionSet.
     */
    public static ConditionSet fromXmlDocumentNode(Node theXmlNode)
    {
        // A missing name attribute gives an empty string, and the constructor then throws
        // IllegalArgumentException.
        String aName = ((Element)theXmlNode).getAttribute("name");
        Condition anInternalCondition = null;
        NodeList aSubConditionNodes = theXmlNode.getChildNodes();
        for (int i = 0; i < aSubConditionNodes.getLength(); i++)
        {
            // Only the first element child is used and any later ones are ignored. With no element
            // child the set has no internal Condition and scores 1 when evaluated.
            if (aSubConditionNodes.item(i).getNodeType() == Node.ELEMENT_NODE)
            {
                anInternalCondition = Condition.fromXmlDocumentNode(aSubConditionNodes.item(i));
                break;
            }
        }
        return new ConditionSet(aName, anInternalCondition);
    }
}

package com.zennerel.rulesengine.conditions;

import com.zennerel.rulesengine.RuleContext;
import com.zennerel.rulesengine.RuleDependencyTracker;
import com.zennerel.rulesengine.RuleDepthTracker;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A CompositeCondition is a Condition subclass that represents a list of 
 * sub-Conditions.  The way in which the sub-Conditions are evaluated is 
 * defined by a CompositionOp.  For example, the top-level Condition that contains 
 * all the Conditions in a rule is a CompositeCondition, since multiple Conditions 
 * must all be met in order for a rule to be true. 
 * 
 * A CompositionOp of AND means that every sub-Condition must be met in order for this
 * CompositeCondition to be met.  
 * 
 * A CompositionOp of OR means that only one sub-Condition needs to be met.
 * 
 * A CompositionOp of NAND means that at least one sub-Condition must not be met.
 * 
 * A CompositionOp of NOR means that none of the sub-Conditions may be met.
 * 
 */
public class CompositeCondition extends Condition
{
    public static final String CONDITION_TYPE_TAG = "composite";  // XML element name for this Condition type.
    
    private final static Logger itsLogger = Logger.getLogger(CompositeCondition.class);
    
    /**
     * 
     * Defines how the subconditions contained within this CompositeCondition
     * are to be combined.
     */
    public enum CompositionOp
    {
        AND  ("All  (AND)"),
        OR   ("Any  (OR)"),
        NAND ("Not all  (NOT AND)"),
        NOR  ("None  (NOT OR)");

        private String itsText;

        CompositionOp(String theText)
        {
            itsText = theText;
        }

        /**
         * This is display text only. emitXml writes name() and fromXmlDocumentNode reads it back
         * with valueOf(), so renaming a constant breaks stored XML.
         */
        @Override
        public String toString()
        {
            return itsText;
        }
    }

    private static final String itsAndString = "Match when ALL of the following are true (AND) :";
    private static final String itsOrString = "Match when ANY of the following are true (OR) :";
    private static final String itsNandString = "Match when NOT ALL of the following are true (NOT AND) :";
    private static final String itsNorString = "Match when NONE of the following are true (NOT OR) :";

    /**
     * Order matters here. AND, NAND and NOR stop at the first deciding child in list order, and
     * XML is emitted in this order.
     */
    private final List<Condition> itsSubConditions = new ArrayList<Condition>();

    private CompositionOp itsCompositionOp;


    public CompositeCondition(CompositionOp theCompositionOp)
    {
        itsCompositionOp = theCompositionOp;
    }

    /**
     * Returns a new CompositeCondition instance that is identical to this one (a "deep" copy).
     * The copy gets the same parent as this CompositeCondition, and deep copies of
     * all of its sub-Conditions.
     * 
     * @return a deep copy of this CompositeCondition.
     */
    @Override
    public CompositeCondition deepCopy()
    {
        CompositeCondition aCopy = new CompositeCondition(itsCompositionOp);
        // Set up any pointers then clone any nested data members.
        aCopy.setParent(getParent());
        // The copy points to the same parent but is not added to that parent's list. Each copied
        // child gets aCopy as its parent through appendSubCondition.
        for (Condition aSubCondition : itsSubConditions)
        {
            aCopy.appendSubCondition(aSubCondition.deepCopy());
        }
        return aCopy;
    }


    /**
     * Append a Sub-Condition to this CompositeCondition.
     * 
     * Also notifies the child of its new owner.
     * 
     * @param theCondition the Condition to append to this CompositeCondition.
     * 
     * @return true if successful, false otherwise.
     */
    public boolean appendSubCondition(Condition theCondition)
    {
        if (theCondition == null)
        {
            itsLogger.warn("Ignored attempt to append a null Condition.");
            return false;
        }
        // A Condition already owned by another composite is not removed from it; only its parent
        // pointer is overwritten. Detach it first so that it has a single owner.
        itsSubConditions.add(theCondition);
        theCondition.setParent(this);
        return true;
    }


    /**
     * Insert a Sub-Condition at a specified index within this CompositeCondition.
     * 
     * Also notifies the child of its new owner.
     * 
     * @param theCondition The Condition to insert into this CompositeCondition.
     * @param theIndex The index to insert the Condition at.  
     * 
     * @return true if successful, false otherwise.
     */
    public boolean insertSubCondition(Condition theCondition, int theIndex)
    {
        if (theCondition == null)
        {
            itsLogger.warn("Ignored attempt to insert a null Condition.");
            return false;
        }
        // Out-of-range indexes are clamped rather than rejected. For example, -3 inserts at the
        // front, and any index past the end appends.
        if (theIndex < 0)
        {
            theIndex = 0;
        }
        if (theIndex > itsSubConditions.size())
        {
            theIndex = itsSubConditions.size();
        }
        itsSubConditions.add(theIndex,theCondition);
        theCondition.setParent(this);
        return true;
    }


    /**
     * Remove a Sub-Condition from this CompositeCondition.
     * 
     * @param theCondition the Condition to remove from this CompositeCondition.
     * 
     * @return the index of the removed Condition, or < 0 if the specified Condition was not found in this CompositeCondition.
     */
    public int removeSubCondition(Condition theCondition)
    {
        int theIndex = itsSubConditions.indexOf(theCondition);
        if (theIndex >= 0)
        {
            // Removes the first element equal to theCondition, the same one indexOf found, and
            // clears that child's parent.
            itsSubConditions.remove(theCondition);
            theCondition.setParent(null);
        }
        return theIndex;
    }


    /**
     * Get the Condition at a specified index within this CompositeCondition.
     * 
     * @param theIndex the index of the Condition to get
     * 
     * @return the Condition at the specified index of null if no Condition exists at the specified index.
     */
    public Condition getSubConditionAt(int theIndex)
    {
        if (theIndex >= 0 && theIndex < itsSubConditions.size())
        {
            return itsSubConditions.get(theIndex);
        }
        return null;
    }


    public int getNumberOfImmediateSubConditions()
    {
        return itsSubConditions.size();
    }


    /**
     * Get a list of all of the Sub-Conditions contained within this one.  
     * This one, plus all the AtomicConditions and Compound Conditions, down to 
     * the leaf level.
     * 
     * @return a list of all of the Sub-Conditions contained within this one.
     */
    @Override
    public List<Condition> getAllSubConditions()
    {
        // Pre-order walk: this composite first, then each child's subtree in list order. For
        // AND(a, OR(b, c)) the result is [AND, a, OR, b, c].
        List<Condition> aResult = new ArrayList<Condition>();
        aResult.add(this);
        for (Condition aSubCondition : itsSubConditions)
        {
            aResult.addAll(aSubCondition.getAllSubConditions());
        }
        return aResult;
    }


    /**
     * Get the index of the specified Condition.
     * 
     * @return the index of the specified Condition of it exists, -1 otherwise.
     */
    public int indexOf(Condition theCondition)
    {
        return itsSubConditions.indexOf(theCondition);
    }


    public CompositionOp getCompositionOp()
    {
        return itsCompositionOp;
    }


    public void setCompositionOp(CompositionOp theOp)
    {
        itsCompositionOp = theOp;
    }


    /**
     * Use the evaluation results of all the sub-Conditions within 
     * this CompositeCondition to give a score of how close the 
     * DataTarget is to matching this CompositeCondition.
     * 
     * The way in which the sub-Conditions are evaluated depends on the ComositionOp
     * of this CompositeCondition.
     * 
     * @return a score greater than 0 if the results of the sub-conditions cause this CompositeCondition to be true, 0 otherwise.
     */
    @Override
    public int evaluate(ConditionTarget theTarget, RuleContext theRuleContext, RuleDepthTracker theDepthTracker)
    {
        if (itsCompositionOp == CompositionOp.AND)
        {
            // An empty AND counts as met with score 1. Otherwise the score is the sum of the
            // sub-scores, e.g. 1+2+1 = 4. At the first sub-score of 0 it resets to 0 and stops, so
            // later children are not evaluated.
            int aTotalScore = (itsSubConditions.size() == 0) ? 1 : 0;
            for (Condition aSubCondition : itsSubConditions)
            {
                int aSubScore = aSubCondition.evaluate(theTarget, theRuleContext, theDepthTracker);
                aTotalScore += aSubScore;
                if (aSubScore == 0)
                {
                    aTotalScore = 0;
                    break;
                }
            }
            return aTotalScore;
        }
        else if (itsCompositionOp == CompositionOp.OR)
        {
            // Sums every sub-score with no short-circuit, so every child is always evaluated; e.g.
            // 0+2 = 2. An empty OR scores 0.
            int aTotalScore = 0;
            for (Condition aSubCondition : itsSubConditions)
            {
                aTotalScore += aSubCondition.evaluate(theTarget, theRuleContext, theDepthTracker);
            }
            return aTotalScore;
        }
        else if (itsCompositionOp == CompositionOp.NAND)
        {
            // Returns 1 at the first unmet child. NAND and NOR scores are only 0 or 1, not match
            // counts. An empty NAND scores 0.
            for (Condition aSubCondition : itsSubConditions)
            {
                if (aSubCondition.evaluate(theTarget, theRuleContext, theDepthTracker) == 0)
                {
                    return 1;
                }
            }
            return 0;
        }
        else // NOR
        {
            // Returns 0 at the first met child. An empty NOR scores 1.
            for (Condition aSubCondition : itsSubConditions)
            {
                if (aSubCondition.evaluate(theTarget, theRuleContext, theDepthTracker) > 0)
                {
                    return 0;
                }
            }
            return 1;
        }
    }


    /**
     * Add any dependencies that exist in the sub-tree to the specified tracker.
     * 
     * @param theTracker - the tracker that will keep track of any dependencies.
     */
    @Override
    public void getDependencies(RuleDependencyTracker theTracker, RuleContext theRuleContext)
    {
        for (Condition aSubCondition : itsSubConditions)
        {
            aSubCondition.getDependencies(theTracker, theRuleContext);
            // Stop as soon as a circular reference has been found.
            if (theTracker.foundCircularReference())
            {
                break;
            }
        }
    }


    public String toString()
    {
        String aResult = "";
        switch (itsCompositionOp)
        {
            case AND:
                aResult = itsAndString;
                break;

            case OR:
                aResult = itsOrString;
                break;

            case NAND:
                aResult = itsNandString;
                break;

            case NOR:
                aResult = itsNorString;
                break;
        }
        return aResult;
    }


    /**
     * Appends a <composite> child element node with operation attribute (op) as required to the
     * supplied parent node. Calls emitXml() on all sub-Conditions so that they create
     * sub-children thereby generating an XML structure representing all elements of this Condition
     * tree.
     *
     * @param theParentNode must not be null.
     * @param theDoc must not be null.
     */
    protected void emitXml(Node theParentNode, Document theDoc)
    {
        Element aChildNode = theDoc.createElement("composite");
        theParentNode.appendChild(aChildNode);
        Attr anAttr = theDoc.createAttribute("op");
        // name() is written rather than the display text, to match valueOf() in
        // fromXmlDocumentNode.
        anAttr.setValue(itsCompositionOp.name());
        aChildNode.setAttributeNode(anAttr);
        for (Condition aSubCondition : itsSubConditions)
        {
            aSubCondition.emitXml(aChildNode, theDoc);
        }
    }


    /**
     * This is a static factory method for the CompositeCondition class. It builds and returns a
     * CompositeCondition instance constructed with data from a <composite> parent DOM node. It
     * also adds (appends) the sub-Conditions by passing each of its <composite> child node to the
     * Condition.fromXmlDocumentNode() factory method.
     *
     * @param theXmlNode A DOM node with a tag name of composite. Must not be null.
     *
     * @return A newly constructed CompositeCondition.
     */
    public static CompositeCondition fromXmlDocumentNode(Node theXmlNode)
    {
        String anOpString = ((Element)theXmlNode).getAttribute("op");
        // A missing op attribute yields an empty string. That, or any unknown name, makes valueOf
        // throw IllegalArgumentException.
        CompositionOp anOp = CompositionOp.valueOf(anOpString);
        CompositeCondition aResult = new CompositeCondition(anOp);
        NodeList aSubConditionNodes = theXmlNode.getChildNodes();
        int aNumSubConditions = aSubConditionNodes.getLength();
        for (int i = 0; i < aNumSubConditions; i++)
        {
            // Skips whitespace text, comments and other non-element children, so only condition
            // elements are parsed.
            if (aSubConditionNodes.item(i).getNodeType() != Node.ELEMENT_NODE)
                continue;
            Condition aSubCondition = Condition.fromXmlDocumentNode(aSubConditionNodes.item(i));
            // An unrecognized child yields null, which appendSubCondition logs and drops, so the
            // rest of the tree still loads.
            aResult.appendSubCondition(aSubCondition);
        }
        return aResult;
    }
}

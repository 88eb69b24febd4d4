package com.zennerel.rulesengine.conditions;

import com.torvodor.util.StringUtils;
import com.zennerel.rulesengine.RuleContext;
import com.zennerel.rulesengine.RuleDependencyTracker;
import com.zennerel.rulesengine.RuleDepthTracker;

import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Condition is an abstract superclass used to define various types of Conditions.
 * 
 * Conditions are organized in a hierarchical tree structure.  Tree structures are lists 
 * of Conditions which can be combined with AND, OR, NOT, etc.
 * 
 * An atomic Condition is a Condition that has no children (a leaf) - and is "atomic" 
 * and thus indivisible. For example, a DicomTagCondition that is looking for something 
 * like PatientName == "Smith" is indivisible.
 *  
 */
public abstract class Condition
{
    public static final int MAX_XML_LENGTH = 32768;

    private final static Logger itsLogger = Logger.getLogger(Condition.class);

    private CompositeCondition itsParentCondition = null;
    
    /**
     * Maps an atype value to a class with a static fromXmlDocumentNode(Node). It is consulted only
     * for atype values that no built-in branch matches, so registering a built-in name such as
     * "dicom" has no effect.
     */
    static final Map<String,Class<?>> nameToClassMap = new HashMap<String,Class<?>>();
    
    public static void registerSubclass(String atomType, Class<?> subclass)
    {
    	// Classes that are not Condition subclasses are ignored with no log or error. A second
    	// registration under the same name replaces the first.
    	if (Condition.class.isAssignableFrom(subclass)) {
    		nameToClassMap.put(atomType, subclass);
    	}
    }
    	

    /**
     * Return a new Condition instance that is identical to this one (a "deep" copy),
     * including deep copies of its children.
     * 
     * @return a deep copy of this Condition.
     */
    public abstract Condition deepCopy();
    
    
    /**
     * Set the Condition that will be the parent Condition of this one.  This 
     * is usually only used internally for a CompositeCondition to set its pointers.
     * 
     * @param theParent - the Condition that will be the parent.  Can be null.
     */
    public void setParent(CompositeCondition theParent)
    {
        itsParentCondition = theParent;        
    }


    public CompositeCondition getParent()
    {
        return itsParentCondition;
    }
    
    /**
     * Get a list of all of the Sub-Conditions contained within this one.
     * This includes the Condition itself, in case it is "atomic" and has no
     * sub-Conditions.
     * 
     * @return a list of all of the Sub-Conditions contained within this one.
     */
    public abstract List<Condition> getAllSubConditions();
    
    /**
     * Get the dependencies for this Condition and all of its sub-Conditions
     * and add them to the specified tracker.
     * 
     * @param theTracker - the tracker that will keep track of any dependencies.
     */
    public abstract void getDependencies(RuleDependencyTracker theTracker, RuleContext theRuleContext);
    
    /**
     * Evaluate how close this Condition or sub-Condition matches data in the specified ConditionTarget.  
     * 
     * The returned value represents the total number of atomic Conditions in this Condition or 
     * sub-Condition that match data in the Target.  
     *  
     * @param theTarget the ConditionTarget to compare with.  Cannot be null.
     * @param theRuleContext the environment in which to evaluate the Condition.
     * @param theDepthTracker Used to track the depth of dependent rules and conditionsets being evaluated.
     * 
     * @return the total number of atomic Conditions in this Condition or sub-Condition that match data in the Target.
     */
    public abstract int evaluate(ConditionTarget theTarget, RuleContext theRuleContext, RuleDepthTracker theDepthTracker);


    /**
     * Returns an XML representation of this Condition as a string. Each subclass
     * must implement the protected emitXml() method which is used by this method
     * to produce the resulting string.
     *
     * @return XML representation of this Condition tree as a String, or null on failure
     */
    public String toXml()
    {
        try
        {
            // The Document serves as both parent and node factory, so the top Condition's element
            // becomes the document root.
            Document aDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            emitXml(aDoc, aDoc);
            Transformer aTransformer = TransformerFactory.newInstance().newTransformer();
            // The XML declaration is left out, so the string holds only the condition element
            // tree.
            aTransformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter aWriter = new StringWriter(); 
            aTransformer.transform(new DOMSource(aDoc), new StreamResult(aWriter));
            return aWriter.getBuffer().toString();
        }
        catch (Exception ex)
        {
            // Any failure here is logged and reported as a null return rather than thrown.
            itsLogger.error("Failed to convert Condition to xml", ex);
        }
        return null;
    }


    /**
     *
     * Returns a Condition instance cast as its subclass and constructed from an XML document string
     * using the static Condition.fromXmlDocumentNode() factory method. This is the main factory method
     * for all Condition constructor types.
     *
     * @param theXmlString A String containing the XML describing the condition structure
     * @return A Condition cast as its subclass implied by its element name and atype attribute, or null if this is not possible.
     * @throws Exception if there is a problem parsing the DOM tree in theXmlString
     */
    public static Condition fromXml(String theXmlString) throws Exception
    {
        if (StringUtils.isNullOrEmpty(theXmlString))
        {
            return new ConditionSet("", null);
        }
        InputSource aSource = new InputSource(new StringReader(theXmlString));
        DocumentBuilderFactory aFactory = DocumentBuilderFactory.newInstance();
        // Reject DOCTYPE declarations so no external entities get resolved.
        aFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Document aDoc = aFactory.newDocumentBuilder().parse(aSource);
        // Parse errors propagate as exceptions, whereas an unrecognized root type comes back as
        // null.
        return fromXmlDocumentNode(aDoc.getDocumentElement());
    }
    
    
    /**
     * This abstract method must be implemented by subclasses as a helper method to produce an XML 
     * representation of the specific type of leaf or branch of a condition tree described by the
     * implementing class.
     *
     * @param theParentNode Parent node (initially the document) on which to place the XML description.
     * @param theDoc DOM document (initially the document) used as a factory to create new nodes.
     */
    protected abstract void emitXml(Node theParentNode, Document theDoc);


    /**
     * This is the main factory method for all Condition constructor types. It serves as a delegation
     * method for the construction of all comp and atomic sub-class types.
     *
     * @param theNode must not be null.
     * @return A Condition of the appropriate type sufficient to represent the XML structure of the
     *         node, or null if the type is not recognized.
     */
    @SuppressWarnings("unchecked")
    protected static Condition fromXmlDocumentNode(Node theNode)
    {
        // Only the element name "composite" selects the composite branch. Every other element
        // name, not just "atom", is read as atomic through its atype attribute.
        String aConditionType = theNode.getNodeName();
        Condition aCondition;
        if (CompositeCondition.CONDITION_TYPE_TAG.equals(aConditionType))
        {
            aCondition = CompositeCondition.fromXmlDocumentNode(theNode);
        }
        else // Atomic condition
        { 
            // When atype is absent this is an empty string, which matches no built-in type and
            // falls through to the registry lookup.
            String anAtomType = ((Element)theNode).getAttribute("atype");
            if ("dicom".equals(anAtomType))
            {
                aCondition = DicomTagCondition.fromXmlDocumentNode(theNode);
            }
            else if ("status".equals(anAtomType))
            {
                aCondition = StatusCondition.fromXmlDocumentNode(theNode);
            }
            else if (ConditionSet.ATOM_TYPE_TAG.equals(anAtomType))
            {
                aCondition = ConditionSet.fromXmlDocumentNode(theNode);
            }
            else if ("rule".equals(anAtomType))
            {
                aCondition = RuleCondition.fromXmlDocumentNode(theNode);
            }
            else if ("userprofile".equals(anAtomType))
            {
                aCondition = UserProfileCondition.fromXmlDocumentNode(theNode);
            }
            else if ("otherexaminfo".equals(anAtomType))
            {
                aCondition = OtherExamInfoCondition.fromXmlDocumentNode(theNode);
            }
            else if ("imagecount".equals(anAtomType))
            {
                aCondition = ImageCountCondition.fromXmlDocumentNode(theNode);
            }
            else
            {
            	final Class theClass = nameToClassMap.get(anAtomType);
            	if (theClass != null) {
            		try {
            			// getDeclaredMethod finds only a method declared on the registered class
            			// itself, not an inherited one. Invoking with a null target requires that
            			// method to be static. Any reflection or construction failure yields null.
            			final Method fromXml = theClass.getDeclaredMethod("fromXmlDocumentNode",Node.class);
            			aCondition = (Condition)fromXml.invoke(null, theNode);
            		} catch (Exception e) {
            			itsLogger.error("Unknown method - fromXmlDocumentNode for " + anAtomType);
            			aCondition = null;
            		}
            	} else {
            		// Callers get null for unknown types. CompositeCondition drops such children,
            		// while ConditionSet keeps a null internal Condition.
            		itsLogger.error("Unrecognized condition type");
            		aCondition = null;
            	}
            }
        }
        return aCondition;
    }

    /**
     *
     * Can be override if want to map operators used in rules to other operators.
     *
     * @param attr The attribute name used in this condition
     * @param originalComparisonOp The comparison operator to be used with the attribute in this condition
     * @return the new operator
     */
    protected ComparisonOp getMappedComparisonOperationByRule( String attr, ComparisonOp originalComparisonOp )
    {
        // By default the operator is returned unchanged, whatever the attribute.
        return originalComparisonOp;
    }
}

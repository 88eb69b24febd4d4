/*
 * Marshals any object to an XML string, building a fresh JAXB context from the given classes on
 * every call; JAXB failures propagate to the caller as JAXBException.
 */
package com.torvodor.models;

import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

public class JAXBUtils {

	public static String marshallObject(Object jaxBObject, Class ... classestoBind  ) throws JAXBException
	{
		JAXBContext context =JAXBContext.newInstance(classestoBind);
		Marshaller marshaller = context.createMarshaller();	
		StringWriter stringWriter = new StringWriter();
		marshaller.marshal(jaxBObject, stringWriter );
		
		return stringWriter.toString();
		
	}
}

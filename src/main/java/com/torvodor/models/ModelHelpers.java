/*
 * Turns XML strings into Study or Patient objects with JAXB, feeding the unmarshaller a stream
 * reader built by createSafeReader. Each call creates its own JAXB context.
 */
package com.torvodor.models;

import java.io.StringReader;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.log4j.Logger;

public class ModelHelpers {

	private static final Logger logger = Logger.getLogger(ModelHelpers.class);
	
	public static Study getStudy(String xml) {

		Study aStudy = null;
		try {
			JAXBContext context = JAXBContext.newInstance(Study.class);
			Unmarshaller unmarshaller = context.createUnmarshaller();
			aStudy = 	(Study) unmarshaller.unmarshal(createSafeReader(xml));
		}
		catch (JAXBException | XMLStreamException e) {

			// Parse and reader failures are logged and swallowed, so callers get null instead of
			// an exception and must check for it.
			logger.error("Could not parse study XML",e);

		}		
		return aStudy;

	}




	public static Patient getPatient(String xml) {

		Patient aPatient = null;
		try{
			JAXBContext context = JAXBContext.newInstance(Patient.class);
			Unmarshaller unmarshaller = context.createUnmarshaller();
			// Follows the same flow as getStudy and returns null on failure.
			aPatient = 	(Patient) unmarshaller.unmarshal(createSafeReader(xml.toString()));
		}
		catch (JAXBException | XMLStreamException e) {

			logger.error("Could not parse study XML",e);

		}

		return aPatient;

	}

	// Reader with DTDs and external entities disabled
	private static XMLStreamReader createSafeReader(String xml) throws XMLStreamException {
		// A new factory per call keeps these property settings from affecting any other reader.
		XMLInputFactory factory = XMLInputFactory.newInstance();
		factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		return factory.createXMLStreamReader(new StringReader(xml));
	}

}

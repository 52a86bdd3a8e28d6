package com.dralevan.rdm;

import com.dralevan.common.Logger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

//This class parses RDM XML messages into RDM objects, reading the root attributes
//and one row per property element.
public class RDMParser {

	private static final String TAG = "RDMParser";
	private String filePath = "D:\\sample.xml";

	/**
	 * Each property element becomes one row, keyed by its id attribute. Elements with the same id
	 * overwrite each other, and the later element wins.
	 */
	public void parseRows(RDM rdmessage, NodeList properties) {
		if (properties != null && properties.getLength() > 0) {
			for (int i = 0; i < properties.getLength(); i++) {
				HashMap<String, String> m = new HashMap<String, String>();
				Node property = properties.item(i);
				NamedNodeMap attr = property.getAttributes();
				String id = ((Element) property).getAttribute("id");
				// getAttribute gives "" for a missing id.
				if (id == null || id.length() == 0) {
					// Fallback id is the current time in milliseconds and the element's index, so
					// rows without an id do not overwrite each other.
					id = "" + new Date().getTime() + "_" + i;
				}
				for (int k = 0; k < attr.getLength(); k++) {
					Attr attribute = (Attr) attr.item(k);
					// The stored "id" matches the row key, so toXML writes it once.
					if ("id".equals(attribute.getName())) {
						m.put("id", id);
					} else {
						m.put(attribute.getName(), attribute.getValue());
					}
				}
				rdmessage.rows.put(new RDMImmuteKey(id), m);
			}
		}
	}

	/**
	 * Copies every root attribute into attr, overwriting values the constructor set, such as app
	 * or lang.
	 */
	public void parseAttr(RDM rdmessage, Node root) {
		NamedNodeMap attributes = root.getAttributes();
		for (int k = 0; k < attributes.getLength(); k++) {
			Attr attribute = (Attr) attributes.item(k);
			rdmessage.attr.put(attribute.getName(), attribute.getValue());
		}

	}

	public RDM readXml(String message) throws SAXException {
		// new RDM("") first seeds app, partner, sessionId and lang from RDAppManager and
		// LanguageUtil. Parsed root attributes then replace any of these they repeat.
		return readXml(message, new RDM(""));
	}

	public RDM readTest(RDM rd) {
		RDM rdm = rd;
		try {

			// get a factory
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// use factory to get a DocumentBuilder
			DocumentBuilder db = dbf.newDocumentBuilder();

			Document doc = db.parse(new File(filePath));

			doc.getDocumentElement().normalize();

			NodeList rows = doc.getElementsByTagName("property");
			parseAttr(rdm, doc.getElementsByTagName("rdm").item(0));
			parseRows(rdm, rows);

		} catch (SAXParseException err) {
			Logger.error(TAG, "** Parsing error" + ", line " + err.getLineNumber() + ", uri " + err.getSystemId());
			Logger.error(TAG, " " + err.getMessage());
		} catch (SAXException e) {
			Exception x = e.getException();
			((x == null) ? e : x).printStackTrace();
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return rdm; // exit normally
	}

	/**
	 * Only SAXParseException reaches the caller. Other failures are logged, and rd is returned
	 * with whatever was filled in before the failure.
	 */
	public RDM readXml(String message, RDM rd) throws SAXParseException {
		RDM rdm = rd;
		try {
			Logger.error(TAG, "message == " + message);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// reject DOCTYPE declarations where the parser supports it, so no external entities are resolved
			try {
				// If the parser lacks this feature, parsing still goes ahead without it.
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				Logger.error(TAG, "disallow-doctype-decl not supported");
			}
			// use factory to get a DocumentBuilder
			DocumentBuilder db = dbf.newDocumentBuilder();

			// The parser reads bytes without an encoding declaration as UTF-8, so the string is
			// encoded as UTF-8 whatever the platform default charset.
			Document doc = db.parse(new ByteArrayInputStream(message.getBytes(StandardCharsets.UTF_8)));

			doc.getDocumentElement().normalize();

			NodeList rows = doc.getElementsByTagName("property");
			// Only the first rdm element supplies root attributes.
			parseAttr(rdm, doc.getElementsByTagName("rdm").item(0));
			parseRows(rdm, rows);

		} catch (SAXParseException err) {
			Logger.error(TAG, "** Parsing error" + ", line " + err.getLineNumber() + ", uri " + err.getSystemId());
			Logger.error(TAG, " " + err.getMessage());
			throw err;
		} catch (SAXException e) {
			Exception x = e.getException();
			((x == null) ? e : x).printStackTrace();
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return rdm; // exit normally
	}

	public static void main(String[] args) {
		RDM rd = new RDM("");
		RDMParser p = new RDMParser();
		p.readTest(rd);
		rd.setRDMProperty("2", "name", "JANE  SAMPLE");
		rd.setRDMAttribute("partner", "tempo");
	}
}

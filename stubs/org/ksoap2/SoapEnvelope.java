/*
 * Stand-in for the ksoap2-android library (org.ksoap2.SoapEnvelope), written for this project.
 * Only what the app uses: a SOAP 1.1 envelope that writes bodyOut and reads the reply into bodyIn.
 */
package org.ksoap2;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapEnvelope {

	public static final int VER11 = 110;

	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
	public static final String XSD = "http://www.w3.org/2001/XMLSchema";
	public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	/** The object read from the reply's Body. */
	public Object bodyIn;
	/** The object written into the request's Body. */
	public Object bodyOut;

	public int version;

	public SoapEnvelope(int version) {
		this.version = version;
	}

	/** The whole request document, UTF-8. */
	public byte[] createRequestData() throws IOException {
		StringBuilder xml = new StringBuilder();
		xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		xml.append("<v:Envelope xmlns:i=\"").append(XSI).append("\" xmlns:d=\"").append(XSD)
				.append("\" xmlns:c=\"").append(ENC).append("\" xmlns:v=\"").append(ENV).append("\">");
		xml.append("<v:Header />");
		xml.append("<v:Body>");
		writeBody(xml);
		xml.append("</v:Body>");
		xml.append("</v:Envelope>");
		return xml.toString().getBytes("UTF-8");
	}

	/** Reads a reply document; a SOAP Fault is thrown as an IOException carrying its faultstring. */
	public void parse(InputStream in) throws IOException {
		Document document;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			document = factory.newDocumentBuilder().parse(in);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("unreadable SOAP reply: " + e.getMessage(), e);
		}
		Element envelope = document.getDocumentElement();
		Element body = null;
		for (Node n = envelope.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && "Body".equals(localName(n))) {
				body = (Element) n;
			}
		}
		if (body == null) {
			throw new IOException("SOAP reply without Body");
		}
		Element content = firstElement(body);
		if (content != null && "Fault".equals(localName(content))) {
			Element faultString = null;
			for (Node n = content.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element && "faultstring".equals(localName(n))) {
					faultString = (Element) n;
				}
			}
			throw new IOException(faultString != null ? faultString.getTextContent() : "SOAP Fault");
		}
		parseBody(content);
	}

	/** Writes bodyOut; the plain envelope carries its text as is. */
	protected void writeBody(StringBuilder xml) {
		if (bodyOut != null) {
			// Appends bodyOut's text unescaped, where ksoap2 writes the body through an XML
			// serializer.
			xml.append(bodyOut);
		}
	}

	/** Reads the Body's first element (null for an empty Body). */
	protected void parseBody(Element content) {
		// Keeps only the text content as a String, where ksoap2 keeps the element's structure.
		bodyIn = content == null ? null : content.getTextContent();
	}

	protected static Element firstElement(Node parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		return null;
	}

	protected static String localName(Node n) {
		return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
	}
}

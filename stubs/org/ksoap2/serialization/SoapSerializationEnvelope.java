/*
 * Stand-in for the ksoap2-android library (org.ksoap2.serialization.SoapSerializationEnvelope),
 * written for this project. Writes a SoapObject as an RPC element (properties in order, typed with
 * xsi:type) and reads the reply element back into a SoapObject.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope extends SoapEnvelope {

	/** true: the properties are written in the method's namespace (.NET style). */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	/**
	 * The reply's value: none, or its first property.
	 */
	public Object getResponse() {
		if (!(bodyIn instanceof SoapObject)) {
			return bodyIn;
		}
		SoapObject reply = (SoapObject) bodyIn;
		// With several properties this stub returns only the first, unlike ksoap2, which returns
		// them all in a Vector.
		return reply.getPropertyCount() == 0 ? null : reply.getProperty(0);
	}

	@Override
	protected void writeBody(StringBuilder xml) {
		if (bodyOut instanceof SoapObject) {
			SoapObject rpc = (SoapObject) bodyOut;
			xml.append("<n0:").append(rpc.getName()).append(" id=\"o0\" c:root=\"1\" xmlns:n0=\"")
					.append(escape(rpc.getNamespace())).append("\">");
			writeProperties(xml, rpc);
			xml.append("</n0:").append(rpc.getName()).append(">");
		} else {
			super.writeBody(xml);
		}
	}

	private void writeProperties(StringBuilder xml, SoapObject object) {
		for (int i = 0; i < object.getPropertyCount(); i++) {
			String name = object.getPropertyName(i);
			Object value = object.getProperty(i);
			String tag = dotNet ? "n0:" + name : name;
			xml.append("<").append(tag);
			if (value == null) {
				xml.append(" i:nil=\"true\" />");
			} else if (value instanceof SoapObject) {
				xml.append(">");
				writeProperties(xml, (SoapObject) value);
				xml.append("</").append(tag).append(">");
			} else {
				xml.append(" i:type=\"d:").append(xsdType(value)).append("\">")
						.append(escape(value.toString())).append("</").append(tag).append(">");
			}
		}
	}

	private static String xsdType(Object value) {
		if (value instanceof Integer) {
			return "int";
		} else if (value instanceof Long) {
			return "long";
		} else if (value instanceof Boolean) {
			return "boolean";
		} else if (value instanceof Double) {
			return "double";
		} else if (value instanceof Float) {
			return "float";
		}
		return "string";
	}

	private static String escape(String text) {
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\r':
				sb.append("&#13;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	@Override
	protected void parseBody(Element content) {
		bodyIn = content == null ? null : readObject(content);
	}

	/** An element with child elements becomes a SoapObject; a leaf its text, or null when nil. */
	private static SoapObject readObject(Element element) {
		SoapObject object = new SoapObject(element.getNamespaceURI(), localName(element));
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element)) {
				continue;
			}
			Element child = (Element) n;
			Object value;
			if (firstElement(child) != null) {
				value = readObject(child);
			} else if ("true".equals(child.getAttributeNS(XSI, "nil"))) {
				value = null;
			} else {
				value = child.getTextContent();
			}
			object.addProperty(localName(child), value);
		}
		return object;
	}
}

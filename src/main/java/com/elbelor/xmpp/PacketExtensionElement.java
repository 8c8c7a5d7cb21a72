/*
 * Generic extension element holding an element name, a namespace and a text value fixed at
 * construction, serialized as <name xmlns="namespace">value</name>.
 */
package com.elbelor.xmpp;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.util.StringUtils;

public class PacketExtensionElement implements ExtensionElement {
	/**
	 * This field is static and shared by all instances. PacketExtensionProvider uses it as the
	 * closing tag that ends its parse, independent of each instance's own elementName.
	 */
	public static String ELEMENT_NAME = "PacketExtension";

	private String value;

	private String namespace;

	private String elementName;

	public PacketExtensionElement(String elementName, String namespace,
			String value) {
		this.elementName = elementName;
		this.namespace = namespace;
		this.value = value;
	}

	public String getNamespace() {
		return this.namespace;
	}

	public String getElementName() {
		return this.elementName;
	}

	public String getValue() {
		return this.value;
	}

	public CharSequence toXML(XmlEnvironment xmlEnvironment) {
		StringBuilder xml = new StringBuilder();

		xml.append("<").append(this.elementName);
		// The namespace and value are escaped but the element name is not, so ("note", "urn:x",
		// "a&b") gives <note xmlns="urn:x">a&amp;b</note>.
		xml.append(" xmlns=\"").append(StringUtils.escapeForXml(this.namespace)).append("\">")
				.append(StringUtils.escapeForXml(this.value));
		xml.append("</").append(this.elementName).append(">");

		return xml;
	}
}

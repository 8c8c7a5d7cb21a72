/*
 * Serializes five message metadata strings (local id, offline id, message type, create time and
 * edit time) as one Smack extension element in the com.xml.extension namespace. Callers fill the
 * values through the setters, and toXML later writes each one as an XML-escaped child in a fixed
 * order. Unset values stay empty strings, so every child is always written, as an empty element if
 * nothing was set.
 */
package com.elbelor.xmpp;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.util.StringUtils;

public class MessageExtent implements ExtensionElement {
	public static final String NAME_SPACE = "com.xml.extension";
	public static final String ELEMENT_NAME = "extension";

	/**
	 * Child tag names are fixed per instance and only the paired value fields change; the tag
	 * names are written into the XML without escaping.
	 */
	private String localIdElement = "local_id";
	private String localIdValue = "";

	private String offlineIdElement = "offline_id";
	private String offlineIdValue = "";

	private String msgTypeElement = "msgType";
	private String msgTypeValue = "";

	private String createTimeElement = "create_time";
	private String createTimeValue = "";

	private String editTimeElement = "edit_time";
	private String editTimeValue = "";

	public String getLocalIdValue() {
		return localIdValue;
	}

	/**
	 * Despite its name, this stores the value written inside local_id, not the tag name;
	 * setOffIdElement works the same way for offline_id.
	 */
	public void setLocalIdElement(String local_id) {
		this.localIdValue = local_id;
	}

	public String getOffIdValue() {
		return offlineIdValue;
	}

	public void setOffIdElement(String offline_id) {
		this.offlineIdValue = offline_id;
	}

	public String getMsgTypeValue() {
		return msgTypeValue;
	}

	public void setMsgTypeValue(String msgType) {
		this.msgTypeValue = msgType;
	}

	public String getCreateTimeValue() {
		return createTimeValue;
	}

	public void setCreateTimeValue(String create_time) {
		this.createTimeValue = create_time;
	}

	public String getEditTimeValue() {
		return editTimeValue;
	}

	public void setEditTimeValue(String edit_time) {
		this.editTimeValue = edit_time;
	}

	@Override
	public CharSequence toXML(XmlEnvironment xmlEnvironment) {
		String localid = "<" + localIdElement + ">";
		// Only the value is escaped, so a local id of a<b is written as
		// <local_id>a&lt;b</local_id>.
		localid += StringUtils.escapeForXml(localIdValue);
		localid += "</" + localIdElement + ">";

		String offlineid = "<" + offlineIdElement + ">";
		offlineid += StringUtils.escapeForXml(offlineIdValue);
		offlineid += "</" + offlineIdElement + ">";

		String msgtype = "<" + msgTypeElement + ">";
		msgtype += StringUtils.escapeForXml(msgTypeValue);
		msgtype += "</" + msgTypeElement + ">";

		String createTime = "<" + createTimeElement + ">";
		createTime += StringUtils.escapeForXml(createTimeValue);
		createTime += "</" + createTimeElement + ">";

		String editTime = "<" + editTimeElement + ">";
		editTime += StringUtils.escapeForXml(editTimeValue);
		editTime += "</" + editTimeElement + ">";

		// The root carries the namespace as a default xmlns, and the children appear in the order
		// local_id, offline_id, msgType, create_time, edit_time.
		return "<" + ELEMENT_NAME + " xmlns=\"" + NAME_SPACE + "\">" + localid
				+ offlineid + msgtype + createTime + editTime + "</"
				+ ELEMENT_NAME + ">";
	}

	@Override
	public String getElementName() {
		return ELEMENT_NAME;
	}

	@Override
	public String getNamespace() {
		return NAME_SPACE;
	}
}

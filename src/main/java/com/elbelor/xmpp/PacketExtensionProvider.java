/*
 * Walks the children of a PacketExtension element, taking the text of any elementName, namespace
 * and value children and logging the three collected values at every start tag. It stops at the
 * closing PacketExtension tag and returns null rather than an element.
 */
package com.elbelor.xmpp;

import android.util.Log;

import java.io.IOException;

import org.jivesoftware.smack.packet.Element;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.parsing.SmackParsingException;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.xml.XmlPullParser;
import org.jivesoftware.smack.xml.XmlPullParserException;

public class PacketExtensionProvider extends ExtensionElementProvider {

	@Override
	public Element parse(XmlPullParser parser, int initialDepth,
			XmlEnvironment xmlEnvironment) throws XmlPullParserException,
			IOException, SmackParsingException {

		String elementName = null;
		String namespace = null;
		String value = null;
		
		boolean isDone = false;

		while (!isDone) { 
			// next() is called before the first check, so the start tag the parser sits on when
			// parse begins is skipped.
			XmlPullParser.Event eventType = parser.next();

			if (eventType == XmlPullParser.Event.START_ELEMENT) {
				
				if (parser.getName().equals("elementName")) {
					// nextText consumes the child's text and its end tag, so that end tag never
					// reaches the END_ELEMENT branch.
					elementName = parser.nextText();
				} else if (parser.getName().equals("namespace")) {
					namespace = parser.nextText();
				} else if (parser.getName().equals("value")) {
					value = parser.nextText();
				}
				
				Log.i("PacketExtensionProvider", "-------------elementName:"+ elementName);
				Log.i("PacketExtensionProvider", "-------------namespace:"+ namespace);
				Log.i("PacketExtensionProvider", "-------------value:"+ value);
				
			} else if (eventType == XmlPullParser.Event.END_ELEMENT) {
				// This matches the static PacketExtensionElement.ELEMENT_NAME, so changing that
				// field changes where parsing stops.
				if (parser.getName().equals(PacketExtensionElement.ELEMENT_NAME)) {
					isDone = true;
				}
			}
		}
        
		return null;
    }
}

/*
 * Flattens a small XML document into a map from each element directly under the root to its text,
 * using Android's pull parser.
 */
package com.elbelor.util;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

public class XmlUtil {

    /**
     * Reads the child elements of the root as name to text, e.g.
     * "&lt;extension&gt;&lt;msgType&gt;1&lt;/msgType&gt;&lt;/extension&gt;" gives {msgType=1}.
     */
    public static Map<String, String> parseXml(String xml) throws XmlPullParserException, IOException {
        Map<String, String> map = new HashMap<>();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            // Depth 2 is a direct child of the root, and deeper elements are skipped. A repeated
            // name keeps its last text, and nextText throws when such a child holds elements of
            // its own.
            if (eventType == XmlPullParser.START_TAG && parser.getDepth() == 2) {
                map.put(parser.getName(), parser.nextText());
            }
            eventType = parser.next();
        }
        return map;
    }
}

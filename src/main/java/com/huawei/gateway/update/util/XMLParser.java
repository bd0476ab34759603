/*
 * Static helpers that parse an XML string into a DOM Document and read the text of a tag below an
 * element. A caller passes the string to getDomElement, then calls getValue on the Document's
 * elements to read single values.
 */
package com.huawei.gateway.update.util;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * DOM helpers for the update server's file list and change log.
 */
public class XMLParser {
    public static Document getDomElement(String xml) throws Exception {
        // Any malformed XML or parser setup failure is thrown to the caller unchanged.
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml)));
    }

    /** The text of the first <tag> below element, or "" when there is none. */
    public static String getValue(Element element, String tag) {
        // getElementsByTagName searches all descendants in document order, so a deeper match can
        // be first.
        NodeList list = element.getElementsByTagName(tag);
        if (list.getLength() == 0) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        // Only direct text and CDATA children are joined, so <a>x<b>y</b>z</a> yields "xz". An
        // empty tag yields "".
        for (Node child = list.item(0).getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
                text.append(child.getNodeValue());
            }
        }
        return text.toString();
    }
}

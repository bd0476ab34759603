/*
 * Builds XML pull parsers and serializers fixed to UTF-8, and writes optional text elements. A
 * caller makes a serializer over its output stream with createXmlSerializer and adds elements with
 * setTextIntag. A response's bytes are read back through a parser from createXmlPullParser.
 */
package com.huawei.hwid.core.utils;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Serializers and parsers for the account server's XML, always in UTF-8.
 */
public class XMLPackUtil
{
    public static XmlSerializer createXmlSerializer(OutputStream out) throws IOException
    {
        XmlSerializer serializer = Xml.newSerializer();
        // The serializer both writes and declares this encoding. The caller still has to start and
        // end the document itself.
        serializer.setOutput(out, "UTF-8");
        return serializer;
    }

    public static XmlPullParser createXmlPullParser(byte[] data) throws XmlPullParserException
    {
        XmlPullParser parser = Xml.newPullParser();
        // The whole array is read from memory. The parser starts before its first event, so the
        // caller drives it with next().
        parser.setInput(new ByteArrayInputStream(data), "UTF-8");
        return parser;
    }

    /** Writes <tag>text</tag>; a null text leaves the element out. */
    public static void setTextIntag(XmlSerializer serializer, String tag, String text) throws IOException
    {
        if (text == null)
        {
            return;
        }
        serializer.startTag(null, tag);
        serializer.text(text);
        serializer.endTag(null, tag);
    }
}

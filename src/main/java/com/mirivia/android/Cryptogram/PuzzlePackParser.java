/*
 * Reads a puzzlepack XML document from a stream into a PuzzlePackResponse holding the sku text, a
 * status code and message, and the CDATA payload of data. parse positions a pull parser on the
 * root element, and readPuzzlePack walks its children. Each known child goes to a reader that
 * consumes it through its own end tag, and any other element is skipped whole. Children that never
 * appear stay null in the response.
 */
package com.mirivia.android.Cryptogram;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PuzzlePackParser {
    /**
     * With a null namespace, require checks only the event type and the name.
     */
    private static final String namespace = null;

    private PuzzlePackResponse readPuzzlePack(XmlPullParser parser) throws IOException, XmlPullParserException {
        String sku = null;
        String data = null;
        ResponseStatus status = null;

        parser.require(XmlPullParser.START_TAG, namespace, "puzzlepack");

        // Every child reader leaves the parser on that child's end tag, so the next END_TAG seen
        // here is the root's own.
        while ( parser.next() != XmlPullParser.END_TAG ) {
            if ( parser.getEventType() != XmlPullParser.START_TAG ) {
                continue;
            }

            String element = parser.getName();

            if ( element.equals("sku") ) {
                sku = readSku(parser);
            } else if ( element.equals("status") ) {
                status = readStatus(parser);
            } else if ( element.equals("data") ) {
                data = readData(parser);
            } else {
                skipElement(parser);
            }
        }

        return new PuzzlePackResponse(sku, status, data);
    }

    private String readSku(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, namespace, "sku");
        String sku = readText(parser);
        parser.require(XmlPullParser.END_TAG, namespace, "sku");
        return sku;
    }

    private ResponseStatus readStatus(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, namespace, "status");
        String tag = parser.getName();
        String code = parser.getAttributeValue(null, "code");
        // Without a code attribute the code is -1. A non-numeric code throws NumberFormatException
        // out of parse.
        int statusCode = -1;
        String statusMessage = "";

        if ( code != null ) {
            statusCode = Integer.parseInt(code);
        }

        if ( tag.equals("status") ) {
            // The message is read only for a positive code. Code 0 gives "", while code="3"
            // message="x" gives 3 and "x". A positive code without a message attribute gives null.
            if ( statusCode > 0 ) {
                statusMessage = parser.getAttributeValue(null, "message");
            }

            // nextTag moves to the closing tag and throws if the element holds anything but
            // whitespace.
            parser.nextTag();
        }

        parser.require(XmlPullParser.END_TAG, namespace, "status");

        return new ResponseStatus(statusCode, statusMessage);
    }

    private String readData(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, namespace, "data");
        String data = readDataText(parser);
        parser.require(XmlPullParser.END_TAG, namespace, "data");

        return data;
    }

    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";

        // An empty element such as <sku/> yields END_TAG at once, leaving "" and the parser
        // already on the end tag that the caller requires.
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }

        return result;
    }

    private String readDataText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";

        // nextToken reports a CDATA section as CDSECT instead of merging it into text. Only a
        // CDATA section after the start tag and any whitespace is read; anything else gives "".
        int token = parser.nextToken();

        while ( token == XmlPullParser.TEXT && parser.isWhitespace() ) {
            token = parser.nextToken();
        }

        if ( token == XmlPullParser.CDSECT ) {
            result = parser.getText();
        }

        // Skips to the first end tag, which must be </data> for readData's require to pass.
        while ( parser.getEventType() != XmlPullParser.END_TAG ) {
            parser.nextToken();
        }

        return result;
    }

    /**
     * Skips to the element's matching end tag by counting depth. For <x><y/></x>, <y/> is reported
     * as a start and then an end, giving 2 then 1, and </x> gives 0.
     */
    private void skipElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        if ( parser.getEventType() != XmlPullParser.START_TAG ) {
            throw new IllegalStateException();
        }

        int depth = 1;

        while ( depth != 0) {
            switch ( parser.next() ) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;

                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    public PuzzlePackResponse parse(InputStream in) throws IOException, XmlPullParserException {
        try {
            XmlPullParser parser = Xml.newPullParser();

            // With namespace processing off, prefixed names are compared exactly as written.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // A null encoding lets the parser detect it from the stream.
            parser.setInput(in, null);
            parser.nextTag();

            return readPuzzlePack(parser);
        } finally {
            // The stream is closed even when parsing throws.
            in.close();
        }
    }
}

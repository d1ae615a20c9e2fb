/*
 * Builds a tree of MNXMLNode objects from an XML string with Android's pull parser. A stack holds
 * the elements still open. Each start tag becomes the root or a child of the element on top of the
 * stack. Text is added to that top element, and each end tag pops an element and trims its
 * gathered text.
 */
package eu.ixnoria.lib.mnkit;

import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayDeque;

public class MNXMLDOM {

    /**
     * Parses a document and returns its root element. Empty or malformed input gives a root
     * without children, so callers can count them without a null check.
     */
    public static MNXMLNode loadFromString(String xml) {
        MNXMLNode root = null;
        // The top of the stack is always the innermost element whose end tag has not been seen
        // yet.
        ArrayDeque<MNXMLNode> stack = new ArrayDeque<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    MNXMLNode node = new MNXMLNode();
                    node.name = parser.getName();
                    for (int i = 0; i < parser.getAttributeCount(); i++)
                        node.attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                    // The first start tag becomes the root. Any later one is added to the children
                    // of the element on top, so children keep document order.
                    if (stack.isEmpty()) root = node;
                    else stack.peek().children.addObject(node);
                    stack.push(node);
                } else if (event == XmlPullParser.TEXT && !stack.isEmpty()) {
                    // A single element can receive text in several events, so each piece is
                    // appended. For example, <a>x<b/>y</a> gives a the text "xy" after trimming.
                    // Text seen while no element is open is dropped.
                    stack.peek().text += parser.getText();
                } else if (event == XmlPullParser.END_TAG) {
                    MNXMLNode node = stack.pop();
                    node.text = node.text.trim();
                }
            }
        } catch (XmlPullParserException | IOException e) {
            Log.w(MNKit.TAG, "XML not parsed: " + e.getMessage());
            // A parse error discards any partial tree, so the caller gets the childless root built
            // below.
            root = null;
        }
        if (root == null) {
            // The fallback root has a non-null name and no attributes, children or text.
            root = new MNXMLNode();
            root.name = "";
        }
        return root;
    }
}

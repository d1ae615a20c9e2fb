package eu.ixnoria.lib.mnkit;

import java.util.HashMap;

import eu.ixnoria.lib.foundation.NSMutableArray;

/**
 * An XML element: its name, attributes, child elements in document order and its own text,
 * trimmed.
 */
public class MNXMLNode {

    public String name;
    public String text = "";
    public NSMutableArray<MNXMLNode> children = new NSMutableArray<>();
    final HashMap<String, String> attributes = new HashMap<>();

    /**
     * Returns null when the element has no such attribute.
     */
    public String att(String key) {
        return attributes.get(key);
    }
}

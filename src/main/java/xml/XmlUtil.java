package xml;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Helpers for the app's XML files (GPX waypoints, layer source and parameter lists).
 */
public final class XmlUtil {
    private XmlUtil() {
    }

    /**
     * Text of the first element named tag below element (at any depth, in document order), or ""
     * when there is none. Tags are matched as written, prefix included (e.g. "b:version").
     */
    public static String childText(Element element, String tag) {
        // getElementsByTagName searches all descendants in document order, so an outer match comes
        // before any element nested inside it.
        NodeList nodes = element.getElementsByTagName(tag);
        // A null result and an empty list both give "", so callers cannot tell a missing tag from
        // an empty one.
        if (nodes == null || nodes.getLength() < 1) {
            return "";
        }
        // getTextContent joins the text of every descendant of the matched element.
        return nodes.item(0).getTextContent();
    }

    /**
     * Escapes the characters that are markup in element text. The ampersand goes first so the
     * entities added after it are not escaped again.
     */
    public static String escape(String text) {
        // Only &, < and > are escaped, so the result fits element text. Quotes are left as they
        // are.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}

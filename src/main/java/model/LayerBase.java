package model;

import java.text.ParseException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import xml.XmlUtil;

/**
 * One item of an XML list file (a map layer source, a correction parameter package or a GPX
 * waypoint), read from its element by the list that holds it.
 */
public abstract class LayerBase {
    /**
     * State bits. Bit 0 (1) is the check mark of list screens and is never kept in files; bit 1 (2)
     * is a map layer's "shown" mark, the only bit a layer list file keeps; bit 2 (4) and bit 3 (8)
     * are set by applyDefaults and clearFlags (the layer list paints a row with bit 3 dark gray).
     */
    public char flags;

    /**
     * Fills this item from its element.
     */
    public abstract void readElement(Element element) throws ParseException;

    /**
     * Text of the first element named tag below element, or "" when it is missing.
     */
    public static String getChildText(Element element, String tag) {
        return XmlUtil.childText(element, tag);
    }

    /**
     * The first element named tag below element (in document order), or null.
     */
    public static Element findChild(Element element, String tag) {
        // getElementsByTagName searches all descendants, not only direct children, so a deeper
        // element of the same name can be returned if it comes first.
        NodeList nodes = element.getElementsByTagName(tag);
        if (nodes == null || nodes.getLength() < 1) {
            return null;
        }
        return (Element) nodes.item(0);
    }

    public final boolean isChecked() {
        // Only bit 0 is tested; the other state bits do not affect it.
        return (flags & 1) != 0;
    }

    public final void setChecked(boolean checked) {
        setFlag(1, checked);
    }

    /**
     * Sets or clears bit 2 (4) of flags.
     */
    public final void applyDefaults(boolean on) {
        setFlag(4, on);
    }

    /**
     * Sets or clears bit 3 (8) of flags.
     */
    public final void clearFlags(boolean on) {
        setFlag(8, on);
    }

    private void setFlag(int bit, boolean on) {
        // Changes one bit and leaves the others as they were, e.g. flags 6 with bit 4 cleared
        // gives 2. The cast keeps flags at 16 bits.
        flags = (char) (on ? flags | bit : flags & ~bit);
    }
}

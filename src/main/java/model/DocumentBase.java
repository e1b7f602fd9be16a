package model;

import android.content.Context;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * An XML file that is a list of items: the root element holds one element per item, named
 * childTagName(). Loading appends to the list; callers clear it first when they want a fresh one.
 * Tags are matched as written, with their prefixes (the parser is not namespace aware).
 *
 * @param <T> the item class: Waypoint for a GpxDocument; LayerBase for a MeshPackageList, whose
 *            kind 0 holds MeshPackages and kind 1 TileLayers
 */
public abstract class DocumentBase<T extends LayerBase> {
    /**
     * Name of the root element, which the subclasses write back when they save.
     */
    public String rootName = "";

    /**
     * Held as LayerBase, so add and set take any LayerBase; get casts on the way out, and a wrong
     * item type fails only where the caller uses it.
     */
    private final ArrayList<LayerBase> items = new ArrayList<>();

    /** Name of the item elements directly under the root. */
    public abstract String childTagName();

    /** A new empty item for one item element. */
    public abstract LayerBase createItem();

    /**
     * Parses the document and appends its items; returns the root element.
     */
    public Element parseDocument(InputSource inputSource) throws IOException, ParseException, ParserConfigurationException, SAXException {
        // The default factory is neither namespace aware nor validating; an empty or malformed
        // file throws a SAXException before any item is added.
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inputSource).getDocumentElement();
        String tag = childTagName();
        // Only direct children of the root are read; nested elements of the same name, text and
        // comments are skipped.
        for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() == Node.ELEMENT_NODE && tag.equals(node.getNodeName())) {
                LayerBase item = createItem();
                // An item is added only after readElement returns; if it throws, the items before
                // it stay in the list.
                item.readElement((Element) node);
                items.add(item);
            }
        }
        // rootName is left as it was; the returned root lets the caller take what it needs.
        return root;
    }

    /**
     * Appends the items of the file at path.
     */
    public final void load(String path) throws IOException, ParseException, ParserConfigurationException, SAXException {
        // The stream is closed even when parsing throws.
        try (InputStream in = new FileInputStream(path)) {
            parseDocument(new InputSource(in));
        }
    }

    /**
     * Appends the items of an asset file of the app.
     */
    public final void loadAsset(Context context, String assetName) throws IOException, ParseException, ParserConfigurationException, SAXException {
        try (InputStream in = context.getAssets().open(assetName)) {
            parseDocument(new InputSource(in));
        }
    }

    public final int size() {
        return items.size();
    }

    /**
     * The item at index, typed as the caller uses it (a TileLayer or a MeshPackage from a
     * MeshPackageList, as its kind holds).
     */
    @SuppressWarnings("unchecked")
    public final <E extends T> E get(int index) {
        // Unchecked: a mismatch throws ClassCastException where the result is assigned, not here.
        return (E) items.get(index);
    }

    public final void add(LayerBase item) {
        items.add(item);
    }

    public final void set(int index, LayerBase item) {
        // An index outside 0 to size() - 1 throws IndexOutOfBoundsException, as in remove.
        items.set(index, item);
    }

    public final void remove(int index) {
        items.remove(index);
    }

    public final void clear() {
        items.clear();
    }
}

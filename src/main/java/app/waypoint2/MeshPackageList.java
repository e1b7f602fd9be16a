/*
 * Holds either semi-dynamic correction packages or map layer sources, as chosen by the kind passed
 * to the constructor. That kind sets the root element name, the child tag name and the item type
 * that createItem builds. It can fill itself with built-in packages, and it writes its items as
 * XML text through NumberParser.writeText. saveXml casts every item to MeshPackage and
 * saveLayerXml casts every item to TileLayer, so each save method must only be called on a list of
 * the matching kind.
 */
package app.waypoint2;

import android.content.Context;

import app.bt.LogWriter;
import app.tiles.NumberParser;
import gpx.TileLayer;
import app.misc.DispatchHolder;
import model.DocumentBase;
import model.LayerBase;

import java.io.IOException;

/**
 * List of correction packages (kind 1: list of map layer sources).
 */
public final class MeshPackageList extends DocumentBase<LayerBase> {

	/** 1 for map layer sources, anything else for correction packages. */
	public final int kind;

    public MeshPackageList(int kind) {
        super();
        this.kind = kind;
        // The constructor tests for 1, while childTagName and createItem test for 0, so root name,
        // tag and item type only agree for kinds 0 and 1.
        switch (kind) {
        default:
        	rootName = "semiDynaPeraDesc";
        	return;
        case 1:
        	rootName = "layerSourceList";
        	return;
        }
    }

	@Override
	public final String childTagName() {
        switch (kind) {
        case 0:
        	return "item";
        default:
        	return "layerSource";
        }
	}

	@Override
	public final LayerBase createItem() {
        switch (kind) {
        case 0:
        	// Returns an empty package with version "1.0.0" and a zero date range until its fields
        	// are read.
        	return new MeshPackage();
        default:
        	return new TileLayer();
        }
	}
	
    /**
     * Replaces the list with the built-in packages for 2019 to 2025.
     */
    public final void addDefaultPackages() {
        // Clearing first makes the defaults replace the current items instead of adding to them,
        // for example after MeshStore.getInstance fails to load the XML file.
        clear();
        MeshPackage pack = null;

        pack = new MeshPackage();
        pack.zipName = "000224044";
        pack.year = 2019; pack.version = "1.2.0"; pack.isSystem = true;
        // The fields are set directly, so readElement never runs; without this call startTime and
        // endTime stay 0 and isValidAt is false for every time. With year 2019 the range runs from
        // April 1, 2019 to April 1, 2020, in local time.
        pack.computeDateRange();
        add(pack);
        
        pack = new MeshPackage();
        pack.zipName = "000221430";
        pack.year = 2020; pack.version = "1.0.0"; pack.isSystem = true;
        pack.computeDateRange();
        add(pack);

        pack = new MeshPackage();
        pack.zipName = "000239301";
        pack.year = 2021; pack.version = "1.0.1"; pack.isSystem = true;
        pack.computeDateRange();
        add(pack);
        
        pack = new MeshPackage();
        pack.zipName = "000248856";
        pack.year = 2022; pack.version = "1.0.0"; pack.isSystem = true;
        pack.computeDateRange();
        add(pack);
        
        pack = new MeshPackage();
        pack.zipName = "000248852";
        pack.year = 2023; pack.version = "1.0.0"; pack.isSystem = true;
        pack.computeDateRange();
        add(pack);
        
        pack = new MeshPackage();
        pack.zipName = "000256608";
        pack.year = 2024; pack.version = "1.0.0"; pack.isSystem = true;
        pack.computeDateRange();
        add(pack);
        
        pack = new MeshPackage();
        pack.zipName = "000268763";
        pack.year = 2025; pack.version = "1.0.0"; pack.isSystem = true;
        pack.computeDateRange();
        add(pack);
    }

    /**
     * Writes the package list to SmdParaDesc.xml in the log directory.
     */
    public final void saveXml(Context context) throws IOException {
        // This is the same path that MeshStore.getInstance loads, so a saved list is picked up on
        // the next start.
        String filePath = LogWriter.getLogDirectory(context) + "SmdParaDesc.xml";
        StringBuilder builder = new StringBuilder();
        builder.append("<?xml version='1.0' encoding='utf-8' ?>\n");
        builder.append("<" + rootName + " version=\"1.0\">\n");
        for (int i = 0; i < size(); ++i) {
        	MeshPackage item = (MeshPackage)get(i);
            "\t\t".substring(0, 1);
            // isSystem is written as "true" or "false", which MeshPackage.readElement accepts
            // through its equals("true") test.
            builder.append("<item>\r\n\t\t<zipname>" + escapeXml(item.zipName) + "</zipname>\r\n\t\t<year>" + item.year
                    + "</year>\r\n\t\t<ver>" + escapeXml(item.version) + "</ver>\r\n\t\t<isSys>" + item.isSystem
                    + "</isSys>\r\n</item>\r\n");
        }
        builder.append("</" + rootName + ">\n");
        NumberParser.writeText(filePath, builder.toString());
    }

    /**
     * Writes the layer source list to the given file.
     * @throws IOException
     */
    public final void saveLayerXml(String filePath) throws IOException {
        StringBuilder builder = new StringBuilder();
        builder.append("<?xml version='1.0' encoding='utf-8' ?>\n");
        builder.append("<" + rootName + " version=\"1.0\" ");
        builder.append("xmlns=\"http://www.garmerix.jp/mapLayer/1.0\" ");
        builder.append("target=\"OpenStreetMap\">\n");
        for (int i = 0; i < size(); ++i) {
            builder.append("	<layerSource>\n");
        	TileLayer item = (TileLayer)get(i);
            DispatchHolder copyright = item.copyright;
            // The state element keeps only bit 1 of flags, so it is always 0 or 2. For example,
            // flags 3 gives 2 and flags 1 gives 0.
            builder.append("\t\t<id>" + item.id + "</id>\n\t\t<name>" + escapeXml(item.name) + "</name>\n\t\t<url>"
                    + escapeXml(item.url) + "</url>\n\t\t<zoomMin>" + item.zoomMin + "</zoomMin>\n\t\t<zoomMax>"
                    + item.zoomMax + "</zoomMax>\n\t\t<pixels>" + item.pixels + "</pixels>\n\t\t<extension>"
                    + escapeXml(item.extension) + "</extension>\n\t\t<copyright>\n\t\t\t<organization>"
                    + escapeXml((String) copyright.first) + "</organization>\n\t\t\t<url>"
                    + escapeXml((String) copyright.second) + "</url>\n\t\t\t<investigator_name>"
                    + escapeXml((String) copyright.third)
                    + "</investigator_name>\n\t\t</copyright>\n\t\t<state>" + (item.flags & 2) + "</state>\n");
            builder.append("	</layerSource>\n");
        }
        builder.append("</" + rootName + ">\n");
        NumberParser.writeText(filePath, builder.toString());
    }

    // Escapes markup characters in element text; null is written as "null".
    private static String escapeXml(String text) {
        if (text == null) {
            return "null";
        }
        // The ampersand is replaced first so that entities added by the later replacements are not
        // escaped twice. For example, "a<b&c" becomes "a&lt;b&amp;c", not "a&amp;lt;b&amp;c".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}

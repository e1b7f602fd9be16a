package gpx;

import app.misc.DispatchHolder;

import app.tiles.NumberParser;

import model.LayerBase;

import org.w3c.dom.Element;

import org.osmdroid.views.overlay.TilesOverlay;

public final class TileLayer extends LayerBase {
    public long id;
    public String name = "";
    public String url = "";
    public int zoomMax = 0;
    public int zoomMin = 0;
    public int pixels = 0;
    public String extension = "";
    /**
     * Final and created together with the layer; readElement overwrites its three strings instead
     * of replacing the holder.
     */
    public final DispatchHolder copyright = new DispatchHolder(this);
    public TilesOverlay tileSource = null;

    @Override
    public final void readElement(Element element) {
        if (element != null) {
            String idText = getChildText(element, "id");
            long parsedId;
            if (idText != "") {
                try {
                    // Commas are stripped first, so "1,234" becomes 1234; any parse failure gives
                    // 0.
                    parsedId = Long.parseLong(idText.replace(",", ""));
                } catch (Exception e) {
                    parsedId = 0L;
                }
            } else {
                parsedId = 0L;
            }
            this.id = parsedId;
            this.name = getChildText(element, "name");
            this.url = getChildText(element, "url");
            this.extension = getChildText(element, "extension");
            this.zoomMax = NumberParser.parseInt(getChildText(element, "zoomMax"));
            this.zoomMin = NumberParser.parseInt(getChildText(element, "zoomMin"));
            this.pixels = NumberParser.parseInt(getChildText(element, "pixels"));
            Element child = findChild(element, "copyright");
            DispatchHolder dispatchHolder = this.copyright;
            if (child != null) {
                dispatchHolder.first = getChildText(child, "organization");
                dispatchHolder.second = getChildText(child, "url");
                dispatchHolder.third = getChildText(child, "investigator_name");
            } else {
                dispatchHolder.first = "";
                dispatchHolder.second = "";
                dispatchHolder.third = "";
            }
            // The int is cast to char, which keeps only its low 16 bits.
            this.flags = (char) NumberParser.parseInt(getChildText(element, "state"));
            applyDefaults(false);
            clearFlags(false);
            // 65534 is 0xFFFE, so bit 0 is cleared last, after applyDefaults and clearFlags run; a
            // state of 7 ends as 6 if those calls leave it unchanged.
            this.flags = (char) (this.flags & 65534);
        }
    }
}

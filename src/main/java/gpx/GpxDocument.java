/*
 * Holds a list of waypoints under a root "gpx" element and converts it to and from GPX text.
 * parseDocument lets the base class build the DOM, then copies an optional survey block found
 * under the root's "extensions" element into the shared survey settings. toXml writes an XML
 * declaration, the header from gpxHeader, the survey block (only when survey settings exist and
 * have a session name), each waypoint and the closing root tag. getSurvey creates the settings on
 * first use, so both parsing and callers share one WaypointSettings object per document.
 */
package gpx;

import android.content.Context;

import app.gnss.GeoPosition;
import app.misc.DispatchHolder;
import app.tiles.NumberParser;
import app.tiles.TileSource;
import app.waypoint2.WaypointSettings;

import text.StringUtil;

import xml.XmlUtil;

import model.DocumentBase;
import model.LayerBase;

import java.io.IOException;
import java.text.ParseException;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;

import jp.garmerix.drgps.myzox.R;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class GpxDocument extends DocumentBase<Waypoint> {
    /**
     * When non-null, toXml passes this holder to each waypoint's convertCoordinates before writing
     * that waypoint; null leaves the waypoints as they are.
     */
    public DispatchHolder copyright = null;
    /**
     * Stays null until getSurvey is called, directly or from parseDocument; while null, toXml
     * writes no extensions block.
     */
    public WaypointSettings survey = null;

    public GpxDocument() {
        // toXml uses this value for both the opening tag written by gpxHeader and the closing tag.
        this.rootName = "gpx";
    }

    @Override // model.DocumentBase
    public final LayerBase createItem() {
        // Each item is a Waypoint, which is why other methods cast get(i) to Waypoint.
        return new Waypoint();
    }

    @Override // model.DocumentBase
    public final String childTagName() {
        // The GPX element name for a single waypoint.
        return "wpt";
    }

    /**
     * Builds only the opening root tag, with the GPX 1.1 default namespace, the "b" prefix used by
     * the survey elements, and creator set to the app title plus " for Android " plus the version;
     * the caller must append the matching "</tagName>". With a null context, fixed fallback
     * strings are used, so no Android resources are needed. For tagName "gpx" the result starts
     * "<gpx xmlns=" and ends "version=\"1.1\">" plus a newline.
     */
    public static String gpxHeader(Context context, String tagName) {
        String version;
        String appTitle;
        if (context != null) {
            version = TileSource.getAppVersion(context);
            appTitle = context.getString(R.string.app_title);
        } else {
            version = "No_context";
            appTitle = "Drogger GPS";
        }
        return StringUtil.concat(new StringBuilder("<").append(tagName).append(" xmlns=\"http://www.topografix.com/GPX/1/1\" xmlns:b=\"http://www.gnss-vendor.example/waypoint_extension\" creator=\"").append(appTitle).append(" for Android "), version, "\" version=\"1.1\">\n");
    }

    @Override // model.DocumentBase
    public final Element parseDocument(InputSource inputSource) throws IOException, ParseException, ParserConfigurationException, SAXException {
        Element surveyElement;
        // The base class parses the input and yields the root element, or null, in which case
        // nothing below runs.
        Element root = super.parseDocument(inputSource);
        if (root != null) {
            // getElementsByTagName searches every descendant in document order, so item(0) is the
            // first "extensions" element at any depth.
            NodeList elementsByTagName = root.getElementsByTagName("extensions");
            if (elementsByTagName == null || elementsByTagName.getLength() < 1) {
                surveyElement = null;
            } else {
                surveyElement = (Element) elementsByTagName.item(0);
            }
            // The parent test accepts that first match only when it sits directly under the root,
            // so an "extensions" element inside a waypoint is never read as survey data.
            if (surveyElement != null && surveyElement.getParentNode() == root) {
                // getSurvey creates the settings if needed and may already preset the antenna
                // height from the first waypoint's base station; the file's value is applied after
                // that.
                WaypointSettings survey = getSurvey();
                survey.flagU = true;
                survey.spareCount = NumberParser.parseInt(XmlUtil.childText(surveyElement, "b:version"));
                survey.workerName = XmlUtil.childText(surveyElement, "b:workerName");
                survey.session = XmlUtil.childText(surveyElement, "b:sessionName");
                survey.surveyType = XmlUtil.childText(surveyElement, "b:rtkType");
                // A GNSS survey has no observation method.
                survey.obsMethod = survey.surveyType.equals("GNSS") ? "" : XmlUtil.childText(surveyElement, "b:observationMethod");
                survey.spareText = XmlUtil.childText(surveyElement, "b:rtkAnalysisMode");
                survey.spareInt = NumberParser.parseInt(XmlUtil.childText(surveyElement, "b:startPosNumber"));
                survey.rcvName = XmlUtil.childText(surveyElement, "b:roverReceiverName");
                survey.rcvSn = XmlUtil.childText(surveyElement, "b:roverReceiverNum");
                survey.antNum = XmlUtil.childText(surveyElement, "b:roverAntenna");
                survey.antType = XmlUtil.childText(surveyElement, "b:roverAntennaName");
                survey.refPosNum = XmlUtil.childText(surveyElement, "b:refPosNumber");
                survey.refPosName = XmlUtil.childText(surveyElement, "b:refPosName");
                survey.refRcvName = XmlUtil.childText(surveyElement, "b:refReceiverName");
                survey.refRcvNum = XmlUtil.childText(surveyElement, "b:refReceiverNum");
                survey.refAntNum = XmlUtil.childText(surveyElement, "b:refAntenna");
                survey.refAntName = XmlUtil.childText(surveyElement, "b:refAntennaName");
                // The antenna height goes through updateAntBottom, the same call getSurvey uses,
                // rather than being assigned to a field.
                survey.updateAntBottom(NumberParser.parseDouble(XmlUtil.childText(surveyElement, "b:refAntennaHeight")), true);
                survey.refAntBottom = NumberParser.parseDouble(XmlUtil.childText(surveyElement, "b:refAntennaHeightMesure"));
                survey.refAntConst = NumberParser.parseDouble(XmlUtil.childText(surveyElement, "b:refAntennaConst"));
                survey.refAntName = XmlUtil.childText(surveyElement, "b:refAntennaType");
                survey.refMinElev = NumberParser.parseIntValue(XmlUtil.childText(surveyElement, "b:refMinEle"));
                survey.refInterval = NumberParser.parseFloat(XmlUtil.childText(surveyElement, "b:refDataInterval"));
                // Runs only after every field has been read from the file.
                survey.fixDefaults();
            }
            String attribute = root.getAttribute("creator");
            // 12 is the length of "for Android ", so indexOf + 12 points at the version text that
            // gpxHeader writes after that phrase; indexOf must be above 0, so the phrase cannot
            // start the attribute.
            int indexOf = attribute.indexOf("for Android ");
            if (indexOf > 0) {
                attribute.substring(indexOf + 12);
            }
        }
        return null;
    }

    /**
     * Creates the settings lazily, then, on every call, copies the first waypoint's base-station
     * height offset only when the current antenna height is exactly 0.0. A nonzero height that was
     * loaded or set is therefore never overwritten, while a zero height is refilled on each call.
     */
    public final WaypointSettings getSurvey() {
        if (this.survey == null) {
            this.survey = new WaypointSettings(this);
        }
        if (size() > 0 && ((Waypoint) get(0)).baseStation != null && this.survey.getAntHeight() == 0.0d) {
            this.survey.updateAntBottom(((Waypoint) get(0)).baseStation.heightOffset, true);
        }
        return this.survey;
    }

    /**
     * Returns true only when every waypoint's base station matches the given position; an empty
     * document returns true. A null position matches only waypoints without a base station, and
     * the reverse.
     */
    public final boolean isSamePosition(GeoPosition geoPosition) {
        for (int i = 0; i < size(); i++) {
            GeoPosition basePosition = ((Waypoint) get(i)).baseStation;
            if (basePosition != null && geoPosition != null) {
                // ECEF coordinates are compared at micro precision
                double[] base = basePosition.ecefCoords;
                double[] other = geoPosition.ecefCoords;
                // The scaled values are truncated to long, not rounded, so 1.0000004 and 1.0000001
                // both give 1000000 and count as equal, while 1.0000009 and 1.0000011 give 1000000
                // and 1000001 and differ.
                if (((long) (base[0] * 1000000.0d)) != ((long) (other[0] * 1000000.0d))
                        || ((long) (base[1] * 1000000.0d)) != ((long) (other[1] * 1000000.0d))
                        || ((long) (base[2] * 1000000.0d)) != ((long) (other[2] * 1000000.0d))) {
                    return false;
                }
            } else {
                if (geoPosition == null && basePosition != null) {
                    return false;
                }
                if (geoPosition != null && basePosition == null) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Without append the current waypoints are cleared first, so an empty text with append false
     * leaves the document empty, and an empty text with append true changes nothing.
     */
    public final void load(String text, boolean append) throws IOException, ParseException, ParserConfigurationException, SAXException {
        if (!append) {
            clear();
        }
        if (!text.equals("")) {
            load(text);
        }
    }

    public final String toXml(Context context) {
        StringBuilder sb = new StringBuilder("<?xml version='1.0' encoding='utf-8' ?>\n");
        sb.append(gpxHeader(context, this.rootName));
        // A survey whose session name is empty is left out of the output entirely.
        if (this.survey != null && !this.survey.session.equals("")) {
            sb.append("<extensions>\r\n");
            WaypointSettings waypointSettings = this.survey;
            waypointSettings.getClass();
            StringBuilder surveyXml = new StringBuilder("\t<b:surveyDocument>\n\t\t<b:version>");
            surveyXml.append(waypointSettings.spareCount);
            surveyXml.append("</b:version>\r\n\t\t<b:workerName>");
            surveyXml.append(XmlUtil.escape(waypointSettings.workerName));
            surveyXml.append("</b:workerName>\r\n\t\t<b:sessionName>");
            surveyXml.append(XmlUtil.escape(waypointSettings.session));
            surveyXml.append("</b:sessionName>\r\n\t\t<b:rtkType>");
            surveyXml.append(waypointSettings.surveyType);
            surveyXml.append("</b:rtkType>\r\n");
            // This also clears obsMethod on the shared settings object, applying the same GNSS
            // rule that parsing applies.
            if (waypointSettings.surveyType.equals("GNSS")) {
                waypointSettings.obsMethod = "";
            }
            // An empty observation method omits its element rather than writing an empty one.
            if (!waypointSettings.obsMethod.equals("")) {
                surveyXml.append("\t\t<b:observationMethod>");
                surveyXml.append(waypointSettings.obsMethod);
                surveyXml.append("</b:observationMethod>\r\n");
            }
            surveyXml.append("\t\t<b:rtkAnalysisMode>");
            surveyXml.append(waypointSettings.spareText);
            surveyXml.append("</b:rtkAnalysisMode>\r\n\t\t<b:roverReceiverName>");
            surveyXml.append(XmlUtil.escape(waypointSettings.rcvName));
            surveyXml.append("</b:roverReceiverName>\r\n\t\t<b:roverReceiverNum>");
            surveyXml.append(XmlUtil.escape(waypointSettings.rcvSn));
            surveyXml.append("</b:roverReceiverNum>\r\n\t\t<b:roverAntenna>");
            surveyXml.append(XmlUtil.escape(waypointSettings.antNum));
            surveyXml.append("</b:roverAntenna>\r\n\t\t<b:roverAntennaName>");
            surveyXml.append(XmlUtil.escape(waypointSettings.antType));
            surveyXml.append("</b:roverAntennaName>\r\n\t\t<b:startPosNumber>");
            surveyXml.append(waypointSettings.spareInt);
            surveyXml.append("</b:startPosNumber>\r\n\t\t<b:refPosNumber>");
            surveyXml.append(XmlUtil.escape(waypointSettings.refPosNum));
            surveyXml.append("</b:refPosNumber>\r\n\t\t<b:refPosName>");
            surveyXml.append(XmlUtil.escape(waypointSettings.refPosName));
            surveyXml.append("</b:refPosName>\r\n\t\t<b:refReceiverName>");
            surveyXml.append(XmlUtil.escape(waypointSettings.refRcvName));
            surveyXml.append("</b:refReceiverName>\r\n\t\t<b:refReceiverNum>");
            surveyXml.append(XmlUtil.escape(waypointSettings.refRcvNum));
            surveyXml.append("</b:refReceiverNum>\r\n\t\t<b:refAntenna>");
            surveyXml.append(XmlUtil.escape(waypointSettings.refAntNum));
            surveyXml.append("</b:refAntenna>\r\n\t\t<b:refAntennaName>");
            surveyXml.append(XmlUtil.escape(waypointSettings.refAntName));
            surveyXml.append("</b:refAntennaName>\r\n\t\t<b:refAntennaHeight>");
            // Locale.US makes the decimal separator a dot on any device locale; 1.5 is written as
            // "1.500".
            surveyXml.append(String.format(Locale.US, "%.3f", Double.valueOf(waypointSettings.getAntHeight())));
            surveyXml.append("</b:refAntennaHeight>\r\n\t\t<b:refAntennaHeightMesure>");
            surveyXml.append(String.format(Locale.US, "%.3f", Double.valueOf(waypointSettings.refAntBottom)));
            surveyXml.append("</b:refAntennaHeightMesure>\r\n\t\t<b:refAntennaConst>");
            surveyXml.append(String.format(Locale.US, "%.3f", Double.valueOf(waypointSettings.refAntConst)));
            surveyXml.append("</b:refAntennaConst>\r\n\t\t<b:refAntennaType>");
            surveyXml.append(XmlUtil.escape(waypointSettings.refAntName));
            surveyXml.append("</b:refAntennaType>\r\n");
            // A minimum elevation of zero or below is omitted.
            if (waypointSettings.refMinElev > 0) {
                surveyXml.append("\t\t<b:refMinEle>");
                surveyXml.append(waypointSettings.refMinElev);
                surveyXml.append("</b:refMinEle>\r\n");
            }
            // A data interval of zero or below is omitted.
            if (waypointSettings.refInterval > 0.0f) {
                surveyXml.append("\t\t<b:refDataInterval>");
                surveyXml.append(String.format(Locale.US, "%.3f", Float.valueOf(waypointSettings.refInterval)));
                surveyXml.append("</b:refDataInterval>\r\n");
            }
            // "\t\t".substring(0, 1) is a single tab, so the closing tag lines up with the one-tab
            // "<b:surveyDocument>" opening tag.
            sb.append(surveyXml.append("\t\t".substring(0, 1) + "</b:surveyDocument>\n").toString());
            sb.append("</extensions>\r\n");
        }
        for (int i = 0; i < size(); i++) {
            Waypoint waypoint = (Waypoint) get(i);
            if (this.copyright != null) {
                // The conversion is called on the stored waypoint object itself, just before its
                // XML is taken.
                waypoint.convertCoordinates(this.copyright);
            }
            // Each waypoint is indented one tab inside the root element.
            sb.append(((Waypoint) get(i)).toXml("\t"));
        }
        return sb.append("</" + this.rootName + ">\n").toString();
    }
}

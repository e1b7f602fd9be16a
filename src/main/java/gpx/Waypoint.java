/*
 * Holds one GPX waypoint together with its survey-measurement extensions. It reads the waypoint
 * from a DOM wpt element, fills it from a live GNSS fix, reprojects it to grid coordinates and
 * writes it back as wpt XML. readElement and copyFrom are the two ways data enters. Both set lat,
 * lon, ele, geoidHeight and the grid fields, and readElement also fills the b: extension fields.
 * The converter field links the steps: readElement creates one when none is set,
 * convertCoordinates replaces it, and toXml uses it for base-station grid distances. Throughout,
 * ele plus geoidHeight is handled as the ellipsoidal height.
 */
package gpx;

import android.os.Build;

import app.gnss.GeoPosition;
import app.gnss.GpsFix;
import app.maps.parcel.GridCoord;
import app.misc.DispatchHolder;
import app.tiles.NumberParser;
import app.tiles.TileSource;
import app.waypoint2.CoordinateConfig;
import app.waypoint2.GeoidGrid;
import app.waypoint2.UtmZone;

import text.StringUtil;

import xml.XmlUtil;

import model.LayerBase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import series.SeriesMath;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A plain public-field record. Callers read and write the fields directly, so most methods only
 * move values between fields, XML and the converter.
 */
public final class Waypoint extends LayerBase {
   public double antennaHeightConst;
   public double antennaHeightMesure;
   /**
    * Subtracted from ele plus geoidHeight in ellipsoidHeight, so it also shifts the ECEF vector
    * that toXml writes against the base station.
    */
   public double antennaHeightNote;
   public String antennaSerial;
   public String antennaType;
   /**
    * Stays null unless readElement finds a b:baseStation element and carrierWaveSats is non-empty.
    * When it is non-null, toXml writes the base vector and the station block.
    */
   public GeoPosition baseStation;
   public String carrierWaveSats;
   /**
    * Its fourth slot is cast to CoordinateConfig and its third slot to GeoidGrid wherever it is
    * used. A holder created here must carry those types in those slots.
    */
   public DispatchHolder converter;
   public short coordSystem;
   /**
    * 0 when the transform label holds "Degree", 1 for DMS, 2 for UTM and 3 for anything else, as
    * mapped in readElement. toXml writes grid x/y only for 2 and 3.
    */
   public short coordType;
   public String comment;
   public boolean enableTiltCorrection;
   public String endTime;
   public double ele;
   public float epochInterval;
   public short epochs;
   public String fix;
   public String fixMode;
   public float hdop;
   public short index;
   public double lastHacc;
   public double lastVacc;
   public double lat;
   public double lon;
   public float pdop;
   public int pointNumber;
   public float satMinEle;
   public byte satCount;
   public String signals;
   public double stddevDistanceMeter;
   public double stddevHeightMeter;
   public String startTime;
   public double tiltAntHeight;
   public Date time;
   /**
    * The same pattern is used to parse time in readElement and to format it in toXml and summary.
    * summary's fixed character offsets depend on its leading yyyy-MM-dd'T' layout.
    */
   public SimpleDateFormat timeFormat;
   public float vdop;
   public String receiverName;
   public String receiverSerial;
   public int group;
   public String coordGeneration;
   public String name;
   public double geoidHeight;
   public String geoidSystem;
   /**
    * gridX and gridY both zero is read by summary as "no grid coordinates", and summary then falls
    * back to lat/lon.
    */
   public double gridX;
   public double gridY;
   public String utmZone;

   /**
    * Strings start empty rather than null because later code calls indexOf, equals and length on
    * them without null checks. coordGeneration starts as "Unknown", so convertCoordinates flags it
    * as non-JGD20xx until it is overwritten.
    */
   public Waypoint() {
      this.time = new Date();
      this.name = "";
      this.comment = "";
      this.fix = "";
      this.startTime = "";
      this.endTime = "";
      this.fixMode = "";
      this.antennaType = "";
      this.geoidSystem = "";
      this.coordGeneration = "Unknown";
      this.utmZone = "";
      this.carrierWaveSats = "";
      this.signals = "";
      this.baseStation = null;
      this.satMinEle = 0.0F;
      this.receiverName = "";
      this.receiverSerial = "";
      this.antennaSerial = "";
      this.pointNumber = 0;
      this.epochInterval = 0.0F;
      this.group = 0;
      this.index = 0;
      this.timeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", Locale.getDefault());
      this.converter = null;
      // On hosts whose os.name starts with Windows, the zone part of the pattern is replaced: XXX
      // (ISO offset with a colon) on SDK 24 and later, otherwise Z (RFC 822 offset with no colon).
      if (System.getProperty("os.name").startsWith("Windows")) {
         if (Build.VERSION.SDK_INT >= 24) {
            this.timeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.getDefault());
         } else {
            this.timeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault());
         }
      }
   }

   /**
    * Chooses the datum label by comparing the loaded geoid grid version with a fixed threshold.
    * Versions at or above it give the 2024 label and lower ones the 2011 label.
    */
   public static String datumName() {
      return GeoidGrid.geoidVersion >= 240 ? "JGD2024_R" : "JGD2011_R";
   }

   /**
    * A null element leaves every field untouched. Otherwise lat, lon, ele and the GPX core
    * children are always overwritten, and extension fields change only when their parent elements
    * exist.
    */
   @Override
   public final void readElement(Element element) throws ParseException {
      if (element != null) {
         // The holder is created lazily so that config below is never taken from a null converter.
         // An existing converter, e.g. one set by convertCoordinates, is kept and its config is
         // updated in place.
         if (this.converter == null) {
            this.converter = new DispatchHolder(19);
         }

         CoordinateConfig config = (CoordinateConfig)this.converter.fourth;
         this.lat = NumberParser.parseDouble(element.getAttribute("lat"));
         this.lon = NumberParser.parseDouble(element.getAttribute("lon"));
         this.ele = NumberParser.parseDouble(getChildText(element, "ele"));
         String text = getChildText(element, "time");
         // An empty time element keeps the previous Date, which is the construction time for a new
         // waypoint.
         if (!text.equals("")) {
            String timeText = text;
            if (Build.VERSION.SDK_INT < 24) {
               // Older date parsers need the zone offset without a colon and with a two-digit hour
               timeText = text.replaceAll("([\\+\\-])(\\d{1,2}):(\\d{2})$", "$1$2$3");
               int signIndex = timeText.indexOf("+");
               if (signIndex < 0) {
                  signIndex = timeText.indexOf("-");
               }

               // After the colon is removed, a one-digit hour offset leaves three characters after
               // the sign. For example "...+9:00" becomes "+900", where length minus signIndex is
               // 4, so a "0" is inserted after the sign to give "+0900".
               if (timeText.length() - signIndex == 4) {
                  timeText = timeText.substring(0, signIndex + 1) + "0" + timeText.substring(signIndex + 1);
               }
            }

            this.time = this.timeFormat.parse(timeText);
         }

         this.geoidHeight = NumberParser.parseDouble(getChildText(element, "geoidheight"));
         this.name = getChildText(element, "name");
         this.comment = getChildText(element, "cmt");
         this.fix = getChildText(element, "fix");
         // The sat count is narrowed to a byte, so values above 127 wrap.
         this.satCount = (byte)NumberParser.parseInt(getChildText(element, "sat"));
         this.hdop = (float)NumberParser.parseDouble(getChildText(element, "hdop"));
         this.vdop = (float)NumberParser.parseDouble(getChildText(element, "vdop"));
         this.pdop = (float)NumberParser.parseDouble(getChildText(element, "pdop"));
         element = findChild(element, "extensions");
         if (element != null) {
            this.pointNumber = NumberParser.parseInt(getChildText(element, "b:pointNumber"));
            this.coordGeneration = getChildText(element, "b:coordGenaration");
            // getElementsByTagName searches all descendants, so a b:geoidSystem anywhere under
            // extensions sets hasGeoidSystem. The measurement-level value is read only when none
            // is found.
            NodeList geoidNodes = element.getElementsByTagName("b:geoidSystem");
            boolean hasGeoidSystem = false;
            if (geoidNodes != null && geoidNodes.getLength() >= 1) {
               this.geoidSystem = getChildText(element, "b:geoidSystem");
               // Either of these geoid-system markers switches on the shared config's enabled
               // flag. copyFrom later checks that flag before interpolating geoid heights from the
               // grid.
               if (this.geoidSystem.indexOf("GEIGEO") >= 0) {
                  config.enabled = true;
               } else if (this.geoidSystem.indexOf("JPGEO") >= 0) {
                  config.enabled = true;
               }

               hasGeoidSystem = true;
            }

            Element child;
            Element measurement = findChild(element, "b:measurement");
            if (measurement != null) {
               if (!hasGeoidSystem) {
                  this.geoidSystem = getChildText(measurement, "b:geoidSystem");
               }

               this.startTime = getChildText(measurement, "b:starttime");
               this.endTime = getChildText(measurement, "b:endtime");
               this.epochs = NumberParser.parseShort(getChildText(measurement, "b:epochs"));
               this.epochInterval = NumberParser.parseFloat(getChildText(measurement, "b:epochInterval"));
               this.satMinEle = NumberParser.parseFloat(getChildText(measurement, "b:satMinEle"));
               this.stddevDistanceMeter = NumberParser.parseDouble(getChildText(measurement, "b:stddevDistanceMeter"));
               this.stddevHeightMeter = NumberParser.parseDouble(getChildText(measurement, "b:stddevHeightMeter"));
               this.lastHacc = NumberParser.parseDouble(getChildText(measurement, "b:lastHacc"));
               this.lastVacc = NumberParser.parseDouble(getChildText(measurement, "b:lastVacc"));
               this.fixMode = getChildText(measurement, "b:fixMode");
               text = getChildText(measurement, "b:enableTiltCorrection");
               // Accepts the literal "true" or any integer above zero. For example "1" enables it,
               // while "false", "0" and an empty string leave it false.
               this.enableTiltCorrection = text.equals("true") || NumberParser.parseInt(text) > 0;
               this.tiltAntHeight = NumberParser.parseDouble(getChildText(measurement, "b:tiltAntHeight"));
               this.antennaHeightNote = NumberParser.parseDouble(getChildText(measurement, "b:antennaHeightNote"));
               this.antennaHeightConst = NumberParser.parseDouble(getChildText(measurement, "b:antennaHeightConst"));
               this.antennaHeightMesure = NumberParser.parseDouble(getChildText(measurement, "b:antennaHeightMesure"));
               this.antennaType = getChildText(measurement, "b:antennaType");
               this.carrierWaveSats = getChildText(measurement, "b:carrierWaveSats");
               this.signals = getChildText(measurement, "b:signals");
               // "B:0" is cleared to empty. Because the base-station block below requires a
               // non-empty carrierWaveSats, this value also skips base-station parsing.
               if (this.carrierWaveSats.equals("B:0")) {
                  this.carrierWaveSats = "";
               }

               this.receiverName = getChildText(measurement, "b:receiverName");
               this.receiverSerial = getChildText(measurement, "b:receiverSerial");
               this.antennaSerial = getChildText(measurement, "b:antennaSerial");
               this.group = NumberParser.parseInt(getChildText(measurement, "b:group"));
               this.index = NumberParser.parseShort(getChildText(measurement, "b:index"));
               child = findChild(measurement, "b:baseStation");
               if (child != null && !this.carrierWaveSats.equals("")) {
                  // An existing GeoPosition is reused and overwritten field by field, so values
                  // not present in this element survive from an earlier read.
                  if (this.baseStation == null) {
                     this.baseStation = new GeoPosition();
                  }

                  GeoPosition station = this.baseStation;
                  station.ecefCoords[0] = NumberParser.parseDouble(XmlUtil.childText(child, "b:ecefX"));
                  station.ecefCoords[1] = NumberParser.parseDouble(XmlUtil.childText(child, "b:ecefY"));
                  station.ecefCoords[2] = NumberParser.parseDouble(XmlUtil.childText(child, "b:ecefZ"));
                  // The ECEF triple must be set before computeGeodetic is called, since it is
                  // passed only the antenna height.
                  station.computeGeodetic(NumberParser.parseDouble(XmlUtil.childText(child, "b:antennaHeight")));
                  station.name = XmlUtil.childText(child, "b:host");
                  station.note = XmlUtil.childText(child, "b:mountPoint");
                  // Masking with 255 keeps the low byte before the cast to the byte field.
                  station.gridrefMode = (byte)(NumberParser.parseInt(XmlUtil.childText(child, "b:definedCoordinateType")) & 255);
                  NodeList nodes = child.getElementsByTagName("b:x");
                  // The presence of b:x marks the station as having grid data. The geoid, x, y and
                  // zone fields are read only in that case, and the converted ECEF only if
                  // b:ecefXwA also exists.
                  if (nodes != null && nodes.getLength() >= 1) {
                     station.gridReady = true;
                     nodes = child.getElementsByTagName("b:ecefXwA");
                     if (nodes != null && nodes.getLength() >= 1) {
                        station.convertedEcef[0] = NumberParser.parseDouble(XmlUtil.childText(child, "b:ecefXwA"));
                        station.convertedEcef[1] = NumberParser.parseDouble(XmlUtil.childText(child, "b:ecefYwA"));
                        station.convertedEcef[2] = NumberParser.parseDouble(XmlUtil.childText(child, "b:ecefZwA"));
                     }

                     station.geoidName = XmlUtil.childText(child, "b:geoidSystem");
                     station.geoidHeight = NumberParser.parseDouble(XmlUtil.childText(child, "b:geoid"));
                     station.gridX = NumberParser.parseDouble(XmlUtil.childText(child, "b:x"));
                     station.gridY = NumberParser.parseDouble(XmlUtil.childText(child, "b:y"));
                     station.zone = NumberParser.parseInt(XmlUtil.childText(child, "b:jgd_sys"));
                  }
               }
            }

            child = findChild(element, "b:coordinate_transform");
            if (child != null) {
               text = getChildText(child, "b:type");
               short type;
               // "Degree" wins over the other checks. A label holding both "Degree" and "DMS"
               // still maps to 0.
               if (text.indexOf("Degree") == -1) {
                  if (text.indexOf("DMS") != -1) {
                     type = 1;
                  } else if (text.indexOf("UTM") != -1) {
                     type = 2;
                  } else {
                     type = 3;
                  }
               } else {
                  type = 0;
               }

               this.coordType = type;
               // The same parsed system value goes into both the field and the shared config, so
               // later conversions through the converter use the system read from this file.
               config.coordSystem = this.coordSystem = DispatchHolder.parseNumericPrefix(text);
               config.coordType = this.coordType;
               String zoneText;
               // For UTM labels, the text after the first three characters is the zone. For
               // example "UTM54N" leaves "54N", which is then normalized and trimmed. This assumes
               // that "UTM" starts the label.
               if (text.indexOf("UTM") != -1) {
                  zoneText = text.substring(3);
               } else {
                  zoneText = "";
               }

               this.utmZone = NumberParser.normalize(zoneText).trim();
               this.gridX = 0.0D;
               this.gridY = 0.0D;
               // Grid x/y are read only for types 2 and 3. Degree and DMS waypoints keep gridX and
               // gridY at zero.
               if (this.coordType != 1 && this.coordType != 0) {
                  this.gridX = NumberParser.parseDouble(getChildText(child, "b:x"));
                  this.gridY = NumberParser.parseDouble(getChildText(child, "b:y"));
               }
            }
         }
      }

   }

   /**
    * For example, ele 30.0, geoidHeight 36.5 and antennaHeightNote 1.5 give 65.0.
    */
   public final double ellipsoidHeight() {
      return this.ele + this.geoidHeight - this.antennaHeightNote;
   }

   /**
    * Returns the receiver name up to its first space. For example "ABC 123" gives "ABC", and a
    * name with no space, including an empty one, is returned whole.
    */
   public final String receiverModel() {
      int spaceIndex = this.receiverName.indexOf(" ");
      return spaceIndex != -1 ? this.receiverName.substring(0, spaceIndex) : this.receiverName;
   }

   /**
    * Copies the fix into this waypoint using the holder's config, geoid grid and zone. It does not
    * change converter.
    */
   public final void copyFrom(GpsFix gpsFix, DispatchHolder holder) {
      boolean extended = gpsFix.hasExtendedFlag();
      double geoid;
      // The grid geoid is used only when the config enables it, the fix lacks the extended flag
      // and a GeoidGrid is present. Otherwise 999.0 marks "no grid value".
      if (((CoordinateConfig)holder.fourth).enabled && !extended && holder.third != null) {
         geoid = ((GeoidGrid)holder.third).interpolate(gpsFix.latitude, gpsFix.longitude);
      } else {
         geoid = 999.0D;
      }

      this.lat = gpsFix.latitude;
      this.lon = gpsFix.longitude;
      // When the grid supplied a geoid, ele is altitude minus that geoid and extended is forced
      // true, so geoidSystem below takes the grid's dataset name. For example, altitude 70.0 and
      // geoid 36.5 give ele 33.5.
      if (geoid != 999.0D) {
         this.ele = gpsFix.altitude - geoid;
         this.geoidHeight = geoid;
         extended = true;
      } else {
         // Without a grid value, ele takes the fix's geoidSeparation and geoidHeight becomes
         // altitude minus it, so ele plus geoidHeight still equals the fix altitude.
         this.ele = gpsFix.geoidSeparation;
         this.geoidHeight = gpsFix.altitude - this.ele;
      }

      this.time.setTime(gpsFix.timestampMs);
      this.fix = gpsFix.getFixType();
      this.satCount = (byte)gpsFix.satelliteCount;
      this.hdop = gpsFix.hdop;
      this.vdop = gpsFix.vdop;
      this.pdop = gpsFix.pdop;
      this.coordType = (short)((CoordinateConfig)holder.fourth).coordType;
      this.coordSystem = (short)((CoordinateConfig)holder.fourth).getZone();
      // The grid fields are reset first so that a degree-type config leaves them at zero.
      this.utmZone = "";
      this.gridX = 0.0D;
      this.gridY = 0.0D;
      if (((CoordinateConfig)holder.fourth).coordType != 0) {
         GridCoord grid = holder.formatCoordinates(gpsFix.latitude, gpsFix.longitude);
         this.gridX = NumberParser.parseDouble(grid.x);
         this.gridY = NumberParser.parseDouble(grid.y);
         UtmZone zone = (UtmZone)holder.first;
         String zoneText = "";
         if (zone != null) {
            // %C prints the band letter in upper case. For example zone 54 with band 's' gives
            // "54S".
            zoneText = String.format("%d%C", zone.zoneNumber, zone.bandLetter);
         }

         this.utmZone = zoneText;
      }

      if (extended) {
         this.geoidSystem = GeoidGrid.getDatasetName();
      } else {
         this.geoidSystem = "EGM96";
      }

      this.lastHacc = gpsFix.accuracy;
      this.lastVacc = gpsFix.verticalAccuracy;
      this.fixMode = GpsFix.describeFix(gpsFix.fixFlags);
      this.coordGeneration = gpsFix.getDatumName();
   }

   // Returns 0 on success, otherwise flags: 128 non-JGD20xx coordinates, 256 geoid lookup failed, 512 no grid conversion
   public final int convertCoordinates(DispatchHolder holder) {
      // converter is replaced before any checks. A null holder therefore clears it and leads to
      // flags 256 (when the geoid must be looked up) and 512.
      this.converter = holder;
      double geoid = this.geoidHeight;
      // The ellipsoidal height is captured before the geoid may change, so ele can be recomputed
      // against the new geoid. For example, ele 30 and geoid 36 give 66, and a new geoid of 36.4
      // gives ele 29.6.
      double height = this.ele + geoid;
      double latitude = this.lat;
      double longitude = this.lon;
      int flags;
      if (this.coordGeneration.indexOf("JGD20") == -1) {
         flags = 128;
      } else {
         flags = 0;
      }

      // A geoidSystem already containing "GEO" keeps the stored geoidHeight. Any other value asks
      // the converter for a geoid at this position, with 999.0 meaning none.
      if (this.geoidSystem.indexOf("GEO") == -1) {
         geoid = this.converter == null ? 999.0D : this.converter.distanceTo(latitude, longitude);
         if (this.converter == null || geoid == 999.0D) {
            flags |= 256;
         }
      }

      short type = this.coordType;
      short system = this.coordSystem;
      // When the label for this zone, type and system contains "JPN", no grid conversion is
      // attempted and grid stays null. The method can then return 0 without changing any field.
      int jpnIndex = DispatchHolder.formatCoordinateLabel(this.utmZone, type, system).indexOf("JPN");
      GridCoord grid = null;
      if (jpnIndex == -1) {
         DispatchHolder current = this.converter;
         // Conversion runs only when every earlier check passed. Any set flag, or a missing
         // converter, adds 512 instead.
         if (current != null && flags == 0) {
            grid = current.formatCoordinates(latitude, longitude);
         } else {
            flags |= 512;
         }
      }

      // Fields change only on full success. Any nonzero flag leaves the waypoint as it was, except
      // for converter.
      if (flags == 0 && grid != null) {
         this.lat = latitude;
         this.lon = longitude;
         this.geoidHeight = geoid;
         this.ele = height - geoid;
         this.gridX = NumberParser.parseDouble(grid.x);
         this.gridY = NumberParser.parseDouble(grid.y);
         // Type and system are taken from the converter's config so the stored labels match the
         // grid values just computed.
         CoordinateConfig config = (CoordinateConfig)this.converter.fourth;
         this.coordType = (short)config.coordType;
         this.coordSystem = (short)config.getZone();
      }

      return flags;
   }

   /**
    * For example, gridX 1200.5 and gridY -3400.25 give "12:34:56 P1 1200.5000 -3400.2500". With
    * both grid values zero, lat and lon are printed instead. Decimals follow the default locale.
    */
   public final String summary() {
      double first = this.gridX;
      double second = this.gridY;
      if (first == 0.0D && second == 0.0D) {
         first = this.lat;
         second = this.lon;
      }

      Object[] values = new Object[4];
      String timeText;
      if (this.time != null) {
         // Characters 11 to 19 of the formatted time are HH:mm:ss, because the pattern begins with
         // yyyy-MM-dd'T'.
         timeText = this.timeFormat.format(this.time).substring(11, 19);
      } else {
         timeText = "";
      }

      values[0] = timeText;
      values[1] = this.name;
      values[2] = first;
      values[3] = second;
      return String.format("%s %s %.4f %.4f", values);
   }

   /**
    * The opening wpt tag is written without indent. Each nesting level adds one tab to indent, and
    * closing tags strip one tab per level.
    */
   public final String toXml(String indent) {
      this.time.getTime();
      StringBuilder builder = new StringBuilder("<wpt lat=\"");
      builder.append(this.lat);
      builder.append("\" lon=\"");
      builder.append(this.lon);
      // Core GPX children come first in fixed order, then extensions. Inside extensions, the
      // optional coordinate_transform block comes before measurement.
      builder.append("\">\r\n");
      String childIndent = indent.concat("\t");
      builder.append(childIndent + "<ele>");
      // formatValue appends the value and closing tag and returns a builder holding the indent for the next tag
      SeriesMath.appendTag(SeriesMath.formatValue("%.4f", new Object[]{this.ele}, builder, "</ele>\r\n", childIndent), "<time>", builder);
      builder.append(this.timeFormat.format(this.time).toString());
      builder.append("</time>\r\n");
      SeriesMath.appendTag(new StringBuilder().append(childIndent), "<geoidheight>", builder);
      SeriesMath.appendTag(SeriesMath.formatValue("%.4f", new Object[]{this.geoidHeight}, builder, "</geoidheight>\r\n", childIndent), "<name>", builder);
      builder.append(XmlUtil.escape(this.name));
      builder.append("</name>\r\n");
      builder.append(childIndent + "<cmt>");
      builder.append(XmlUtil.escape(this.comment));
      builder.append("</cmt>\r\n");
      builder.append(childIndent + "<fix>");
      builder.append(this.fix);
      builder.append("</fix>\r\n");
      builder.append(childIndent + "<sat>");
      builder.append(this.satCount);
      builder.append("</sat>\r\n");
      builder.append(childIndent + "<hdop>");
      builder.append(this.hdop);
      builder.append("</hdop>\r\n");
      builder.append(childIndent + "<vdop>");
      builder.append(this.vdop);
      builder.append("</vdop>\r\n");
      builder.append(childIndent + "<pdop>");
      builder.append(this.pdop);
      builder.append("</pdop>\r\n");
      builder.append(childIndent + "<extensions>\r\n");
      String extIndent = StringUtil.appendIndent(new StringBuilder(), childIndent, "\t");
      // A zero pointNumber is omitted entirely rather than written as 0.
      if (this.pointNumber != 0) {
         builder.append(extIndent + "<b:pointNumber>");
         builder.append(this.pointNumber);
         builder.append("</b:pointNumber>\r\n");
      }

      builder.append(extIndent + "<b:coordGenaration>");
      builder.append(this.coordGeneration);
      builder.append("</b:coordGenaration>\r\n");
      // Degree-type waypoints (coordType 0) write no coordinate_transform. DMS writes lat/lon, and
      // grid types write x, y and an optional distance.
      if (this.coordType != 0) {
         builder.append(extIndent + "<b:coordinate_transform>\r\n");
         String transformIndent = extIndent + "\t";
         builder.append(transformIndent + "<b:type>");
         short type = this.coordType;
         short system = this.coordSystem;
         builder.append(DispatchHolder.formatCoordinateLabel(this.utmZone, type, system));
         builder.append("</b:type>\r\n");
         short currentType = this.coordType;
         if (currentType == 1) {
            builder.append(transformIndent + "<b:lat>");
            builder.append(DispatchHolder.formatDms(this.lat));
            builder.append("</b:lat>\r\n");
            SeriesMath.appendTag(new StringBuilder().append(transformIndent), "<b:lon>", builder);
            builder.append(DispatchHolder.formatDms(this.lon));
            builder.append("</b:lon>\r\n");
         } else if (currentType != 0) {
            builder.append(transformIndent + "<b:x>");
            SeriesMath.appendTag(SeriesMath.formatValue("%.4f", new Object[]{this.gridX}, builder, "</b:x>\r\n", transformIndent), "<b:y>", builder);
            builder.append(String.format(Locale.US, "%.4f", this.gridY));
            builder.append("</b:y>\r\n");
            // The base station grid is refreshed from the converter before the horizontal distance
            // is computed. For example, dx 3 and dy 4 give s = 5.000.
            if (this.baseStation != null && this.converter != null) {
               this.baseStation.updateGrid(this.converter);
               double dx = this.gridX - this.baseStation.gridX;
               double dy = this.gridY - this.baseStation.gridY;
               double distance = Math.sqrt(dy * dy + dx * dx);
               builder.append(transformIndent + "<b:s>");
               builder.append(String.format(Locale.US, "%.3f", distance));
               builder.append("</b:s>\r\n");
            }
         }

         // Dropping the last tab from transformIndent gives the extensions-level indent back for
         // the closing tag.
         extIndent = transformIndent.substring(0, transformIndent.length() - 1);
         builder.append(extIndent + "</b:coordinate_transform>\r\n");
      }

      builder.append(extIndent + "<b:measurement>\r\n");
      String fieldIndent = extIndent + "\t";
      builder.append(fieldIndent + "<b:geoidSystem>");
      builder.append(this.geoidSystem);
      builder.append("</b:geoidSystem>\r\n");
      builder.append(fieldIndent + "<b:starttime>");
      builder.append(this.startTime);
      builder.append("</b:starttime>\r\n");
      builder.append(fieldIndent + "<b:endtime>");
      builder.append(this.endTime);
      builder.append("</b:endtime>\r\n");
      builder.append(fieldIndent + "<b:epochs>");
      builder.append(this.epochs);
      builder.append("</b:epochs>\r\n");
      builder.append(fieldIndent + "<b:epochInterval>");
      builder.append(this.epochInterval);
      builder.append("</b:epochInterval>\r\n");
      builder.append(fieldIndent + "<b:satMinEle>");
      builder.append(this.satMinEle);
      builder.append("</b:satMinEle>\r\n");
      builder.append(fieldIndent + "<b:stddevDistanceMeter>");
      builder.append(this.stddevDistanceMeter);
      builder.append("</b:stddevDistanceMeter>\r\n");
      SeriesMath.appendTag(new StringBuilder().append(fieldIndent), "<b:stddevHeightMeter>", builder);
      builder.append(this.stddevHeightMeter);
      builder.append("</b:stddevHeightMeter>\r\n");
      SeriesMath.appendTag(new StringBuilder().append(fieldIndent), "<b:lastHacc>", builder);
      builder.append((float)this.lastHacc);
      builder.append("</b:lastHacc>\r\n");
      builder.append(fieldIndent + "<b:lastVacc>");
      builder.append((float)this.lastVacc);
      builder.append("</b:lastVacc>\r\n");
      builder.append(fieldIndent + "<b:fixMode>");
      builder.append(this.fixMode);
      builder.append("</b:fixMode>\r\n");
      builder.append(fieldIndent + "<b:enableTiltCorrection>");
      builder.append(this.enableTiltCorrection);
      builder.append("</b:enableTiltCorrection>\r\n");
      builder.append(fieldIndent + "<b:tiltAntHeight>");
      SeriesMath.appendTag(SeriesMath.formatValue("%.3f", new Object[]{this.tiltAntHeight}, builder, "</b:tiltAntHeight>\r\n", fieldIndent), "<b:antennaHeightNote>", builder);
      SeriesMath.appendTag(SeriesMath.formatValue("%.3f", new Object[]{this.antennaHeightNote}, builder, "</b:antennaHeightNote>\r\n", fieldIndent), "<b:antennaHeightConst>", builder);
      SeriesMath.appendTag(SeriesMath.formatValue("%.3f", new Object[]{this.antennaHeightConst}, builder, "</b:antennaHeightConst>\r\n", fieldIndent), "<b:antennaHeightMesure>", builder);
      SeriesMath.appendTag(SeriesMath.formatValue("%.3f", new Object[]{this.antennaHeightMesure}, builder, "</b:antennaHeightMesure>\r\n", fieldIndent), "<b:group>", builder);
      builder.append(this.group);
      builder.append("</b:group>\r\n");
      builder.append(fieldIndent + "<b:index>");
      builder.append(this.index);
      builder.append("</b:index>\r\n");
      // carrierWaveSats and signals need more than one character to be written, so one-character
      // values are skipped like empty ones.
      if (this.carrierWaveSats.length() > 1) {
         builder.append(fieldIndent + "<b:carrierWaveSats>");
         builder.append(this.carrierWaveSats);
         builder.append("</b:carrierWaveSats>\r\n");
      }

      if (this.signals.length() > 1) {
         builder.append(fieldIndent + "<b:signals>");
         builder.append(this.signals);
         builder.append("</b:signals>\r\n");
      }

      // Receiver and antenna identifiers are written only when non-empty and are XML-escaped.
      if (this.receiverName.length() > 0) {
         builder.append(fieldIndent + "<b:receiverName>");
         builder.append(XmlUtil.escape(this.receiverName));
         builder.append("</b:receiverName>\r\n");
      }

      if (this.receiverSerial.length() > 0) {
         builder.append(fieldIndent + "<b:receiverSerial>");
         builder.append(XmlUtil.escape(this.receiverSerial));
         builder.append("</b:receiverSerial>\r\n");
      }

      if (this.antennaSerial.length() > 0) {
         builder.append(fieldIndent + "<b:antennaSerial>");
         builder.append(XmlUtil.escape(this.antennaSerial));
         builder.append("</b:antennaSerial>\r\n");
      }

      if (this.antennaType.length() > 0) {
         builder.append(fieldIndent + "<b:antennaType>");
         builder.append(this.antennaType);
         builder.append("</b:antennaType>\r\n");
      }

      if (this.baseStation != null) {
         this.baseStation.updateGrid(this.converter);
         // The point's ECEF position uses ellipsoidHeight, so antennaHeightNote is already removed
         // from the height before the vector is formed.
         double[] geodetic = new double[]{this.lat, this.lon, this.ellipsoidHeight()};
         double[] ecef = new double[3];
         TileSource.toEcef(geodetic, ecef);
         // stationEcef is the base station's own convertedEcef array. toEcef fills it from the
         // station's geodetic position, so that field is overwritten in place. The vector is this
         // point minus the station, e.g. 100.0 minus 90.0 gives vectorX 10.0000.
         double[] stationEcef = this.baseStation.convertedEcef;
         TileSource.toEcef(this.baseStation.geodetic, stationEcef);
         builder.append(fieldIndent + "<b:vectorX>");
         SeriesMath.appendTag(SeriesMath.formatValue("%.4f", new Object[]{ecef[0] - stationEcef[0]}, builder, "</b:vectorX>\r\n", fieldIndent), "<b:vectorY>", builder);
         SeriesMath.appendTag(SeriesMath.formatValue("%.4f", new Object[]{ecef[1] - stationEcef[1]}, builder, "</b:vectorY>\r\n", fieldIndent), "<b:vectorZ>", builder);
         builder.append(String.format(Locale.US, "%.4f", ecef[2] - stationEcef[2]));
         builder.append("</b:vectorZ>\r\n");
         GeoPosition station = this.baseStation;
         // The station block is assembled in its own builder and appended in a single step at the
         // end.
         StringBuilder stationXml = new StringBuilder();
         stationXml.append(fieldIndent + "<b:baseStation>\n");
         String stationIndent = fieldIndent + "\t";
         stationXml.append(stationIndent + "<b:host>");
         stationXml.append(station.name);
         stationXml.append("</b:host>\r\n");
         stationXml.append(stationIndent + "<b:mountPoint>");
         stationXml.append(station.note);
         stationXml.append("</b:mountPoint>\r\n");
         stationXml.append(stationIndent + "<b:definedCoordinateType>");
         stationXml.append(station.gridrefMode);
         stationXml.append("</b:definedCoordinateType>\r\n");
         stationXml.append(stationIndent + "<b:ecefX>");
         double[] position = station.ecefCoords;
         SeriesMath.appendTag(SeriesMath.formatValue("%.6f", new Object[]{position[0]}, stationXml, "</b:ecefX>\r\n", stationIndent), "<b:ecefY>", stationXml);
         SeriesMath.appendTag(SeriesMath.formatValue("%.6f", new Object[]{position[1]}, stationXml, "</b:ecefY>\r\n", stationIndent), "<b:ecefZ>", stationXml);
         SeriesMath.appendTag(SeriesMath.formatValue("%.6f", new Object[]{position[2]}, stationXml, "</b:ecefZ>\r\n", stationIndent), "<b:antennaHeight>", stationXml);
         stationXml.append(String.format(Locale.US, "%.4f", station.heightOffset));
         stationXml.append("</b:antennaHeight>\r\n");
         // Grid-ready stations also get the converted ECEF, DMS lat/lon, ellipsoidal height,
         // geoid, and the height above the geoid as ellipsoidal height minus geoid. For example,
         // 65.0 minus 36.5 gives elewA 31.5000.
         if (station.gridReady) {
            double[] stationGeodetic = station.geodetic;
            double[] convertedEcef = station.convertedEcef;
            TileSource.toEcef(stationGeodetic, convertedEcef);
            stationXml.append(stationIndent + "<b:ecefXwA>");
            SeriesMath.appendTag(SeriesMath.formatValue("%.4f", new Object[]{convertedEcef[0]}, stationXml, "</b:ecefXwA>\r\n", stationIndent), "<b:ecefYwA>", stationXml);
            SeriesMath.appendTag(SeriesMath.formatValue("%.4f", new Object[]{convertedEcef[1]}, stationXml, "</b:ecefYwA>\r\n", stationIndent), "<b:ecefZwA>", stationXml);
            SeriesMath.appendTag(SeriesMath.formatValue("%.4f", new Object[]{convertedEcef[2]}, stationXml, "</b:ecefZwA>\r\n", stationIndent), "<b:lat>", stationXml);
            stationXml.append(DispatchHolder.formatDms(stationGeodetic[0]));
            stationXml.append("</b:lat>\r\n");
            SeriesMath.appendTag(new StringBuilder().append(stationIndent), "<b:lon>", stationXml);
            stationXml.append(DispatchHolder.formatDms(stationGeodetic[1]));
            stationXml.append("</b:lon>\r\n");
            SeriesMath.appendTag(new StringBuilder().append(stationIndent), "<b:ellipsoidHeightwA>", stationXml);
            SeriesMath.appendTag(SeriesMath.formatValue("%.4f", new Object[]{stationGeodetic[2]}, stationXml, "</b:ellipsoidHeightwA>\r\n", stationIndent), "<b:geoidSystem>", stationXml);
            stationXml.append(station.geoidName);
            stationXml.append("</b:geoidSystem>\r\n");
            stationXml.append(stationIndent + "<b:geoid>");
            SeriesMath.appendTag(SeriesMath.formatValue("%.4f", new Object[]{station.geoidHeight}, stationXml, "</b:geoid>\r\n", stationIndent), "<b:elewA>", stationXml);
            SeriesMath.appendTag(SeriesMath.formatValue("%.4f", new Object[]{stationGeodetic[2] - station.geoidHeight}, stationXml, "</b:elewA>\r\n", stationIndent), "<b:x>", stationXml);
            SeriesMath.appendTag(SeriesMath.formatValue("%.4f", new Object[]{station.gridX}, stationXml, "</b:x>\r\n", stationIndent), "<b:y>", stationXml);
            SeriesMath.appendTag(SeriesMath.formatValue("%.4f", new Object[]{station.gridY}, stationXml, "</b:y>\r\n", stationIndent), "<b:jgd_sys>", stationXml);
            stationXml.append(station.zone);
            stationXml.append("</b:jgd_sys>\r\n");
         }

         // The closing tag uses the measurement-field indent, i.e. stationIndent with one tab
         // removed.
         builder.append(stationXml.append(stationIndent.substring(0, stationIndent.length() - 1) + "</b:baseStation>\n").toString());
      }

      // The measurement and extensions closing tags each remove one tab from the level below,
      // which matches how the opening indents were built.
      String measurementIndent = fieldIndent.substring(0, fieldIndent.length() - 1);
      StringBuilder result = builder.append(measurementIndent + "</b:measurement>\r\n");
      String extensionsIndent = measurementIndent.substring(0, measurementIndent.length() - 1);
      result = result.append(extensionsIndent + "</extensions>\r\n");
      extensionsIndent.substring(0, extensionsIndent.length() - 1);
      return result.append("</wpt>\n").toString();
   }
}

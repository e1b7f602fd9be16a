/*
 * Holds the settings for recording waypoints: the rover receiver and antenna, the reference
 * station, the session name, and the averaging and check options. load reads every field from the
 * default shared preferences and save writes them back, so both must use the same keys and
 * encodings. Before loading, load moves the stored session on to the current day of the year.
 * isSameSettings compares two instances field by field, with lengths rounded to thousandths.
 * updateAntBottom keeps the reference antenna height consistent and passes it to the base stations
 * of the GPX waypoints, and fixDefaults adjusts reference values to the survey type.
 */
package app.waypoint2;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import java.util.Calendar;
import java.util.Locale;

import app.bt.LogWriter;
import app.tiles.NumberParser;
import app.util.StringUtil;
import gpx.GpxDocument;
import gpx.Waypoint;
import jp.garmerix.drgps.MainActivity;

public final class WaypointSettings {
   public int avgSec;
   public int interval;
   public double antMeasure;
   public double antConst;
   public String waypointName;
   public String waypointNumber;
   public String workerName;
   public String session;
   /**
    * Holds one of three literal strings, which load and getSurveyType map to the stored indices 0,
    * 1 and 2; when saved, any other text counts as index 0.
    */
   public String surveyType;
   public String obsMethod;
   public int spareInt;
   public String spareText;
   public String rcvName;
   public String rcvSn;
   public String antType;
   public String antNum;
   public String refPosNum;
   public String refPosName;
   public String refRcvName;
   public String refRcvNum;
   public String refAntNum;
   public String refAntName;
   public float refInterval;
   public short refMinElev;
   public double refAntBottom;
   public double refAntConst;
   public boolean fixCheck;
   public boolean jsurveyCheck;
   public boolean flagU;
   public boolean flagV;
   public boolean basePosCheck;
   public int spareCount;
   /**
    * Waypoints whose base stations updateAntBottom recomputes; when null, only the reference
    * antenna bottom changes.
    */
   public GpxDocument waypoints;

   public WaypointSettings(GpxDocument waypoints) {
      this.workerName = "";
      this.session = "";
      this.surveyType = "GNSS";
      this.obsMethod = "";
      this.spareInt = 0;
      this.spareText = "";
      this.rcvName = "";
      this.rcvSn = "";
      this.antType = "";
      this.antNum = "";
      this.refPosNum = "";
      this.refPosName = "";
      this.refRcvName = "";
      this.refRcvNum = "";
      this.refAntNum = "";
      this.refAntName = "";
      this.refInterval = 1.0F;
      this.refMinElev = 15;
      this.refAntBottom = 0.0D;
      this.refAntConst = 0.0D;
      this.flagU = false;
      this.flagV = false;
      this.spareCount = 2;
      this.antMeasure = 0.0D;
      this.antConst = 0.0D;
      this.waypointName = "";
      this.waypointNumber = "";
      this.waypoints = waypoints;
   }

   // A session name is the day of the year followed by a letter suffix that is advanced for each new session of the day.
   public static String nextSession(String session, final boolean keepCurrent) {
      // Collects the leading digits as the session's day, so '123B' gives 123, and compares them
      // with Calendar field 6, the day of the year. If they differ, the session restarts as
      // today's day plus 'A': '45C' on day 46 becomes '46A'.
      String digits = "";
      for (int i = 0; i < session.length(); ++i) {
         if (session.charAt(i) < '0' || session.charAt(i) > '9') {
            break;
         }
         digits = StringUtil.builder(digits).append(session.charAt(i)).toString();
      }
      final int sessionDay = NumberParser.parseInt(digits);
      final Calendar instance = Calendar.getInstance();
      if (instance != null) {
         final int day = instance.get(6);
         if (sessionDay != day) {
            return Integer.toString(day) + "A";
         }
      }
      // With keepCurrent, a session from today comes back unchanged, which is how load refreshes
      // only the day part.
      if (keepCurrent) {
         return session;
      }
      // Otherwise the last letter advances, so '123B' becomes '123C'. A final 'Z' carries into the
      // letter before it, so '123AZ' becomes '123BA'. When that character is not a letter from 'A'
      // to 'Y', another letter is appended, so '123Z' becomes '123AA'.
      int last = session.charAt(session.length() - 1);
      if (last >= 'A' && last <= 'Y') {
         last++;
         return session.substring(0, session.length() - 1) + (char) last;
      }
      if (last == 'Z') {
         int previous = session.charAt(session.length() - 2);
         String head;
         if (previous >= 'A' && previous <= 'Y') {
            previous++;
            head = session.substring(0, session.length() - 2) + (char) previous;
         } else {
            head = StringUtil.concat(session.substring(0, session.length() - 1), "A");
         }
         session = StringUtil.concat(head, "A");
      }
      return session;
   }

   public static String buildGpxFileName(final Context context, final String name) {
      // Joins the log directory, the name and Calendar field 1, the current year. Name 'site'
      // gives '<log dir>site_<year>_wpt.gpx', so each name gets its own file per year.
      return String.format("%s%s_%d_wpt.gpx", LogWriter.getLogDirectory(context), name, Calendar.getInstance().get(1));
   }

   public final boolean isSameSettings(final WaypointSettings waypointSettings) {
      // Lengths are compared after rounding to thousandths with (int)(x*1000+0.5), so 1.2344 and
      // 1.2341 both give 1234 and count as equal; all other fields must match exactly.
      return this.rcvSn.equals(waypointSettings.rcvSn) && this.rcvName.equals(waypointSettings.rcvName) && this.antType.equals(waypointSettings.antType) && (int) (this.antConst * 1000.0 + 0.5) == (int) (waypointSettings.antConst * 1000.0 + 0.5) && this.interval == waypointSettings.interval && this.avgSec == waypointSettings.avgSec && this.fixCheck == waypointSettings.fixCheck && this.jsurveyCheck == waypointSettings.jsurveyCheck && this.basePosCheck == waypointSettings.basePosCheck && this.surveyType.equals(this.surveyType) && this.refPosNum.equals(waypointSettings.refPosNum) && this.refPosName.equals(waypointSettings.refPosName) && this.obsMethod.equals(waypointSettings.obsMethod) && this.refRcvName.equals(waypointSettings.refRcvName) && this.refRcvNum.equals(waypointSettings.refRcvNum) && this.refInterval == waypointSettings.refInterval && this.refMinElev == waypointSettings.refMinElev && this.refAntName.equals(waypointSettings.refAntName) && (int) (this.refAntBottom * 1000.0 + 0.5) == (int) (waypointSettings.refAntBottom * 1000.0 + 0.5) && (int) (this.refAntConst * 1000.0 + 0.5) == (int) (waypointSettings.refAntConst * 1000.0 + 0.5) && this.refAntNum.equals(waypointSettings.refAntNum) && this.workerName.equals(waypointSettings.workerName) && this.refAntNum.equals(waypointSettings.refAntNum) && this.antNum.equals(waypointSettings.antNum) && this.surveyType.equals(waypointSettings.surveyType);
   }

   public final void load(final Context context) {
      final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
      final String savedSession = sharedPreferences.getString("NAVI_WAYPOINT_SESSION", "");
      // keepCurrent is true here, so a session from an earlier day becomes today's day plus 'A',
      // while a session from today keeps its letter. A changed session is written back at once.
      final String nextSession = nextSession(savedSession, true);
      this.session = nextSession;
      if (!nextSession.equals(savedSession)) {
         sharedPreferences.edit().putString("NAVI_WAYPOINT_SESSION", nextSession).apply();
      }
      // Indices 0, 1 and 2 map to the strings that getSurveyType turns back into these indices;
      // any other stored index leaves surveyType as it was.
      final int surveyTypeIndex = sharedPreferences.getInt("NAVI_WAYPOINT_SURVEY_TYPE", 0);
      if (surveyTypeIndex == 0) {
         this.surveyType = "GNSS";
      }
      if (surveyTypeIndex == 1) {
         this.surveyType = "RTK";
      }
      if (surveyTypeIndex == 2) {
         this.surveyType = "ネットワーク型RTK";
      }
      this.obsMethod = sharedPreferences.getString("NAVI_WAYPOINT_OBS_METHOD", "");
      if (this.surveyType == "GNSS") {
         this.obsMethod = "";
      }
      this.waypointName = sharedPreferences.getString("NAVI_WAYPOINT_NAME", "");
      this.waypointNumber = Integer.toString(sharedPreferences.getInt("NAVI_WAYPOINT_NUMBER", 0));
      this.rcvName = sharedPreferences.getString("NAVI_WAYPOINT_RCVNAME", "");
      this.rcvSn = sharedPreferences.getString("NAVI_WAYPOINT_RCVSN", "");
      this.antType = sharedPreferences.getString("NAVI_WAYPOINT_ANT_TYPE", "");
      this.antNum = sharedPreferences.getString("NAVI_WAYPOINT_ANT_NUM", "");
      // These two are stored as floats, so their double fields lose precision on each save and
      // load.
      this.antMeasure = sharedPreferences.getFloat("NAVI_WAYPOINT_ANT_MESURE", 0.0f);
      this.antConst = sharedPreferences.getFloat("NAVI_WAYPOINT_ANT_CONST", 0.0f);
      // The cast keeps only the low byte, which pairs with the 0xFF mask in save: a stored 200
      // loads as -56 and is saved again as 200.
      this.interval = (byte)sharedPreferences.getInt("NAVI_WAYPOINT_INTERVAL", 1);
      this.avgSec = sharedPreferences.getInt("NAVI_AVG_SEC", 10);
      this.fixCheck = sharedPreferences.getBoolean("NAVI_WAYPOINT_FIX_CHECK", false);
      this.jsurveyCheck = sharedPreferences.getBoolean("NAVI_WAYPOINT_JSURVEY_CHECK", false);
      this.basePosCheck = sharedPreferences.getBoolean("WP_IS_CHECK_BASEPOS", false);
      this.refPosNum = sharedPreferences.getString("NAVI_WAYPOINT_REFPOSNUM", "");
      this.refPosName = sharedPreferences.getString("NAVI_WAYPOINT_REFPOSNAME", "");
      this.refRcvName = sharedPreferences.getString("NAVI_WAYPOINT_REFRECVNAME", "");
      this.refRcvNum = sharedPreferences.getString("NAVI_WAYPOINT_REFRECVNUM", "");
      this.refAntNum = sharedPreferences.getString("NAVI_WAYPOINT_REFANTNUM", "");
      this.refAntName = sharedPreferences.getString("NAVI_WAYPOINT_REFANTNAME", "");
      // The reference interval and antenna lengths are stored as text with three decimals and
      // parsed back here.
      this.refInterval = NumberParser.parseFloat(sharedPreferences.getString("NAVI_WAYPOINT_REFINTERVAL", "1.0"));
      this.refMinElev = (short)sharedPreferences.getInt("NAVI_WAYPOINT_REFMINELE", 15);
      this.refAntBottom = NumberParser.parseDouble(sharedPreferences.getString("NAVI_WAYPOINT_REFANTBOTTOM", ""));
      this.refAntConst = NumberParser.parseDouble(sharedPreferences.getString("NAVI_WAYPOINT_REFANTCONST", ""));
      this.workerName = sharedPreferences.getString("NAVI_WAYPOINT_WORKERNAME", "");
   }

   public final double getAntHeight() {
      // Uses the reference antenna values, not antMeasure and antConst. After updateAntBottom,
      // this returns the height that was passed to it.
      return this.refAntBottom + this.refAntConst;
   }

   public final void save(final MainActivity context) {
      final SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
      edit.putString("NAVI_WAYPOINT_SESSION", this.session);
      edit.putString("NAVI_WAYPOINT_NAME", this.waypointName);
      edit.putInt("NAVI_WAYPOINT_NUMBER", NumberParser.parseInt(this.waypointNumber));
      edit.putString("NAVI_WAYPOINT_RCVNAME", this.rcvName);
      edit.putString("NAVI_WAYPOINT_RCVSN", this.rcvSn);
      edit.putString("NAVI_WAYPOINT_ANT_TYPE", this.antType);
      edit.putString("NAVI_WAYPOINT_ANT_NUM", this.antNum);
      edit.putFloat("NAVI_WAYPOINT_ANT_MESURE", (float)this.antMeasure);
      edit.putFloat("NAVI_WAYPOINT_ANT_CONST", (float)this.antConst);
      // The rover antenna height is stored as measure plus constant, but load never reads it back.
      edit.putFloat("NAVI_WAYPOINT_ANT_HEIGHT", (float)((float)this.antMeasure + this.antConst));
      edit.putInt("NAVI_AVG_SEC", this.avgSec);
      edit.putInt("NAVI_WAYPOINT_INTERVAL", 0xFF & this.interval);
      edit.putBoolean("NAVI_WAYPOINT_FIX_CHECK", this.fixCheck);
      edit.putBoolean("NAVI_WAYPOINT_JSURVEY_CHECK", this.jsurveyCheck);
      edit.putBoolean("WP_IS_CHECK_BASEPOS", this.basePosCheck);
      edit.putInt("NAVI_WAYPOINT_SURVEY_TYPE", getSurveyType());
      // Clearing obsMethod for GNSS changes this object as well as what is stored.
      if (this.surveyType.equals("GNSS")) {
         this.obsMethod = "";
      }
      edit.putString("NAVI_WAYPOINT_OBS_METHOD", this.obsMethod);
      edit.putString("NAVI_WAYPOINT_REFPOSNUM", this.refPosNum);
      edit.putString("NAVI_WAYPOINT_REFPOSNAME", this.refPosName);
      edit.putString("NAVI_WAYPOINT_REFRECVNAME", this.refRcvName);
      edit.putString("NAVI_WAYPOINT_REFRECVNUM", this.refRcvNum);
      edit.putString("NAVI_WAYPOINT_REFANTNUM", this.refAntNum);
      edit.putString("NAVI_WAYPOINT_REFANTNAME", this.refAntName);
      // Locale.US keeps '.' as the decimal separator whatever the device locale, so the text stays
      // in one form for load to parse.
      edit.putString("NAVI_WAYPOINT_REFINTERVAL", String.format(Locale.US, "%.3f", this.refInterval));
      edit.putInt("NAVI_WAYPOINT_REFMINELE", this.refMinElev);
      edit.putString("NAVI_WAYPOINT_REFANTBOTTOM", String.format(Locale.US, "%.3f", this.refAntBottom));
      edit.putString("NAVI_WAYPOINT_REFANTCONST", String.format(Locale.US, "%.3f", this.refAntConst));
      edit.putString("NAVI_WAYPOINT_WORKERNAME", this.workerName);
      // commit writes synchronously, unlike the apply used in load.
      edit.commit();
   }

   public final void updateAntBottom(final double antHeight, final boolean skipWaypoints) {
      // Solves for the bottom so that bottom plus constant equals antHeight: a height of 1.500
      // with a constant of 0.200 gives 1.300.
      this.refAntBottom = antHeight - this.refAntConst;
      // Unless skipWaypoints is set, each waypoint that has a base station recomputes its geodetic
      // values from the full antenna height.
      if (this.waypoints != null && !skipWaypoints) {
         for (int i = 0; i < this.waypoints.size(); ++i) {
            if (((Waypoint) this.waypoints.get(i)).baseStation != null) {
               ((Waypoint) this.waypoints.get(i)).baseStation.computeGeodetic(antHeight);
            }
         }
      }
   }

   public final int getSurveyType() {
      // Inverse of the mapping in load; any string other than the two RTK kinds gives 0.
      return this.surveyType.equals("ネットワーク型RTK") ? 2 : (this.surveyType.equals("RTK") ? 1 : 0);
   }

   public final void fixDefaults() {
      // For GNSS the reference elevation mask and interval are zeroed. For the other types, zero
      // values fall back to the constructor defaults 15 and 1.0.
      if (this.surveyType.equals("GNSS")) {
         this.refMinElev = 0;
         this.refInterval = 0.0f;
      } else {
         if (this.refMinElev == 0) {
            this.refMinElev = 15;
         }
         if (this.refInterval == 0.0f) {
            this.refInterval = 1.0f;
         }
      }
   }
}

package app.waypoint2;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import app.tiles.NumberParser;

/**
 * The coordinate and geoid settings that a coordinate converter (DispatchHolder kind 19, slot
 * fourth) works with: how positions are written, which Japanese plane rectangular zone is used,
 * and whether and which Japanese geoid grid gives the height. load reads them from the settings
 * screen; callers may then override single fields before the holder applies them.
 */
public final class CoordinateConfig {
    // 0 degrees, 1 degrees-minutes-seconds, 2 UTM, 3 Japan plane rectangular (PREF_LATLON_UNIT)
    public int coordType;
    // plane rectangular zone 1 to 19 (PREF_JUNIT_NUM); used only with coordType 3
    public int coordSystem;
    // heights use the Japanese geoid grid (PREF_USE_JPN_GEOID)
    public boolean enabled;
    // the geoid grid file of the chosen version
    public String filePath;
    // the geoid grid version: 220 for the 2011 geoid, 240 for the 2024 one; it fixes the grid extent
    public int sizeCode;

    public void load(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The settings keep these numbers as strings. Malformed text reads 0, which means degrees
        // for coordType and a zone outside 1 to 19 for coordSystem.
        this.coordType = NumberParser.parseInt(prefs.getString("PREF_LATLON_UNIT", "0"));
        this.coordSystem = NumberParser.parseInt(prefs.getString("PREF_JUNIT_NUM", "1"));
        this.enabled = prefs.getBoolean("PREF_USE_JPN_GEOID", false);
        // The 2011 checkbox picks 220; anything else, including unset, picks 240.
        this.sizeCode = prefs.getBoolean("PREF_GEOID_VER2011", false) ? 220 : 240;
        // The file name follows GeoidGrid.geoidVersion. As on the geoid settings screens, the
        // version is set only while the Japanese geoid is on; otherwise it is set just long enough
        // to name the file of the chosen version.
        int version = GeoidGrid.geoidVersion;
        // getFilePath reads the global version, so the version is set before the call. While the
        // geoid is on, it stays set to the chosen version afterwards.
        GeoidGrid.geoidVersion = this.sizeCode;
        this.filePath = GeoidGrid.getFilePath(context);
        if (!this.enabled) {
            GeoidGrid.geoidVersion = version;
        }
    }

    /**
     * The plane rectangular zone of the converted coordinates, or 0 when they are not plane
     * rectangular, as a waypoint read from GPX keeps it.
     */
    public int getZone() {
        // 0 marks coordinates that are not plane rectangular, since valid zones start at 1.
        return this.coordType == 3 ? this.coordSystem : 0;
    }
}

/*
 * Builds the HTTPS path of a firmware image from a type code and two parts read from preferences,
 * then opens a GET connection to it. Progress goes through the shared statusData LiveData: 200
 * before connecting, 201 once connected, and -2 with an error text on failure.
 */
package app.ble.firmware;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.lifecycle.MutableLiveData;

import prefs.PrefsReader;

import java.io.IOException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public final class FirmwareDownloader {
    /**
     * Static, so every downloader and observer shares one stream of UploadProgress posts.
     */
    public static final MutableLiveData statusData = new MutableLiveData();
    public String prefix = "";
    public String target = "";
    public final UploadProgress progress = new UploadProgress();
    public String path = "";

    public FirmwareDownloader(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.target = PrefsReader.readString(defaultSharedPreferences, "FIRM_UPDATE_TARGET", "Latest version");
        // With the factory BLE mode flag on, types 2, 3, 4, 6 and 7 look in a ble/ subfolder.
        this.prefix = PrefsReader.readBoolean(defaultSharedPreferences, "FACTORY_BLE_FWUPDATE_MODE", false) ? "ble/" : "";
        // Example: a stored target of v3 becomes v3/ and goes right after the update directory;
        // the default text leaves it empty.
        if (this.target.equals("Latest version")) {
            this.target = "";
        } else {
            this.target = this.target + "/";
        }
    }

    /**
     * Types 1, 5 and 10 ignore the ble/ prefix, and types 5, 6 and 7 use their own subfolders. Any
     * other code yields only the update directory.
     */
    public final String firmwarePath(int firmwareType) {
        return firmwareType == 1 ? "/droggerGps/firmwareUpdate/" + this.target + "dgpro1rwe_1_firmware.exe" : firmwareType == 2 ? "/droggerGps/firmwareUpdate/" + this.target + this.prefix + "dgpro1rwe_2_firmware.exe" : firmwareType == 3 ? "/droggerGps/firmwareUpdate/" + this.target + this.prefix + "dgpro1rws_3_firmware.exe" : firmwareType == 4 ? "/droggerGps/firmwareUpdate/" + this.target + this.prefix + "dgpro1rws_4_firmware.exe" : firmwareType == 6 ? "/droggerGps/firmwareUpdate/Mosaic/" + this.target + this.prefix + "firmware.exe" : firmwareType == 5 ? "/droggerGps/firmwareUpdate/dgpro1s/" + this.target + "firmware.exe" : firmwareType == 10 ? "/droggerGps/firmwareUpdate/" + this.target + "vrsc_firmware.exe" : firmwareType == 7 ? "/droggerGps/firmwareUpdate/Ethm/" + this.target + this.prefix + "firmware.exe" : "/droggerGps/firmwareUpdate/";
    }


    public final HttpsURLConnection openConnection(int firmwareType) {
        HttpsURLConnection result = null;
        HttpsURLConnection connection = null;
        MutableLiveData statusLiveData = statusData;
        UploadProgress uploadProgress = this.progress;
        try {
            uploadProgress.percent = 200;
            statusLiveData.postValue(this.progress);
            URL url = new URL("https://www.firmware-host.example" + firmwarePath(firmwareType));
            url.toString();
            connection = (HttpsURLConnection) url.openConnection();
            // Only the connect timeout is set, at 1.5 s.
            connection.setConnectTimeout(1500);
            connection.setRequestMethod("GET");
            connection.connect();
            this.progress.percent = 201;
            statusLiveData.postValue(this.progress);
            System.currentTimeMillis();
            result = connection;
        } catch (IOException e) {
            // A failure disconnects any half-opened connection and makes the method return null,
            // so callers must check for null.
            this.progress.percent = -2;
            this.progress.error = "I/O error" + e.getMessage();
            statusLiveData.postValue(this.progress);
            if (connection != null) {
                connection.disconnect();
            }
            e.getMessage();
        } catch (Exception e2) {
            this.progress.percent = -2;
            this.progress.error = e2.getMessage();
            statusLiveData.postValue(this.progress);
            e2.getMessage();
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }
}

/*
 * Process-wide facade for a PPP engine whose operations only track a started flag. start sets the
 * flag, stop clears it and isStart reports it. Every other call ignores its arguments and either
 * does nothing or returns SUCCESS, zero or a fresh default Setting.
 */
package jp.co.drabefen.pppenginelib;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

public class PPPService {
    public interface OnNmeaMessageListener {
        void onNmeaMessage(String message);
    }

    public enum Status {
        SUCCESS,
        ERROR_NOT_STARTED,
        ERROR_FILE_IO,
        ERROR_INVALID_PARAMETER,
        ERROR_ALREADY_STARTED,
        ERROR_INVALID_FILENAME,
        INI_NOT_EXIST,
        INI_SETTING_ERROR,
        INVALID_SETTING
    }

    private static PPPService m_service = null;

    private PPPService(){
    };

    /**
     * Created on the first call and returned unchanged afterwards.
     */
    public static PPPService getInstance(){
        if (m_service == null){
            m_service = new PPPService();
        }

        return m_service;
    }

    /**
     * Returns SUCCESS whether or not the service was already started, and ignores both arguments.
     */
    public Status start(Context context, Looper looper){
        isStarted = true;

        return Status.SUCCESS;
    }

    public void stop(){
        isStarted = false;
    }

    public void setNmeaMessageListener(OnNmeaMessageListener listener){
    }

    public void removeNmeaListener(){
    }

    public void sendRaw(byte[] raw, int length){
    }
    public void sendMadoca(byte[] raw, int length){
    }

    public Status updateAtxFile(Context context, Uri uri){
        return Status.SUCCESS;
    }

    public Status updateExtAtxFile(Context context, Uri uri){
        return Status.SUCCESS;
    }

    /**
     * Returns a new Setting on each call rather than stored state, so edits to one object are not
     * seen through another.
     */
    public Setting getSetting(Context context){
        return new Setting();
    }

    public Status setSetting(Context context, Setting setting){
        return Status.SUCCESS;
    }

    public boolean isStart(){
        return isStarted;
    }

    public double getConvergence(){
        return 0;
    }

    /**
     * The only state kept: written by start and stop, read by isStart.
     */
    private boolean isStarted = false;

}

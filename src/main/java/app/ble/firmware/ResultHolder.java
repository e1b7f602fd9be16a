package app.ble.firmware;

import android.os.Bundle;

import androidx.lifecycle.c0_2;

/**
 * Bundle of extras plus an optional live data target.
 */
public final class ResultHolder {
    public final Bundle extras;
    public c0_2 liveData = null;


    public ResultHolder() {
        Bundle bundle = new Bundle();
        this.extras = bundle;
    }
}

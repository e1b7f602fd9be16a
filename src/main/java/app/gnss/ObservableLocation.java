package app.gnss;

import android.location.Location;

import androidx.lifecycle.MutableLiveData;

public final class ObservableLocation extends Location {

    public MutableLiveData liveData;

    public ObservableLocation(String provider) {
        super(provider);
    }

    /**
     * No-op until liveData is assigned; setValue must run on the main thread.
     */
    public final void publish() {
        if (liveData != null) liveData.setValue(this);
    }
}

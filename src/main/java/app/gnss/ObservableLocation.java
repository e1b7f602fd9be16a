package app.gnss;

import android.location.Location;

import androidx.lifecycle.MutableLiveData;

public final class ObservableLocation extends Location {

    public MutableLiveData liveData;

    public ObservableLocation(String provider) {
        super(provider);
    }

    /**
     * No-op until liveData is assigned; postValue hands it to the main thread.
     */
    public final void publish() {
        if (liveData != null) liveData.postValue(this);
    }
}

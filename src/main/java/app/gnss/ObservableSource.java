package app.gnss;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import androidx.appcompat.app.AppCompatActivity;

public abstract class ObservableSource {

    public MutableLiveData liveData = null;

    public final void publish() {
        if (liveData != null) {
            liveData.postValue(this);
        }
    }

    public final void observe(AppCompatActivity lifecycleOwner, Observer observer) {

        // Created on first observe, so publish before any observe does nothing.
        if (liveData == null) {
            liveData = new MutableLiveData();
        }

        // Observers follow the host activity's lifecycle; publish posts the value to the main
        // thread.
        liveData.observe(lifecycleOwner, observer);
    }
}

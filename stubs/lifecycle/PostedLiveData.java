// Stands in for androidx.lifecycle's LiveData with its postValue state readable (package-private mDataLock, mPendingData and NOT_SET there), as androidx.activity.ActionRunnable kind 10 delivers a posted value.
package lifecycle;

import androidx.lifecycle.MutableLiveData;

public class PostedLiveData<T> extends MutableLiveData<T> {
    public static final Object NOT_SET = new Object();
    public final Object dataLock = new Object();
    /**
     * MutableLiveData.postValue never writes these; LiveData keeps its own.
     */
    public volatile Object pendingData = NOT_SET;
}

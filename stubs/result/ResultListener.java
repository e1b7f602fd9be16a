// Stands in for Play services tasks' internal await-listener interface (the one Tasks.await's latch listener implements); app.mapview.MultiHandler mode 1 is that latch listener.
package result;

import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

public interface ResultListener extends OnSuccessListener<Object>, OnFailureListener, OnCanceledListener {
}

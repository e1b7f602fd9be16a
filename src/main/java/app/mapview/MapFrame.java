package app.mapview;

import android.content.Context;
import android.os.Parcel;
import android.os.RemoteException;
import android.widget.FrameLayout;

import androidx.fragment.app.w_2;

import remote.RemoteProxy;

/**
 * Frame hosting a map whose calls either go straight to the remote delegate or are deferred until
 * it exists.
 */
public final class MapFrame extends FrameLayout {

     public final MapHelper helper;


     public MapFrame(Context context) {
          super(context);
          this.helper = new MapHelper(this, context);
          this.setClickable(true);
     }

     public final void onDestroy() {
          MapHelper lifecycle = this.helper;
          // Once the delegate exists, the call is sent remotely with code 5 (onDestroy); before
          // that, pending states are trimmed instead.
          if (lifecycle.delegate != null) {
               try {
                    RemoteProxy remote = lifecycle.delegate.remote;
                    Parcel data = remote.newParcel();
                    remote.callAndRecycle(data, 5);
               } catch (RemoteException e) {
                    // A remote failure is rethrown unchecked, so callers do not need to catch
                    // RemoteException.
                    throw new w_2(e);
               }
          } else {
               lifecycle.trimStates(1);
          }

     }

     public final void onPause() {
          MapHelper lifecycle = this.helper;
          if (lifecycle.delegate != null) {
               try {
                    RemoteProxy remote = lifecycle.delegate.remote;
                    Parcel data = remote.newParcel();
                    remote.callAndRecycle(data, 4);
               } catch (RemoteException e) {
                    throw new w_2(e);
               }
          } else {
               // Each method trims to its own state level: 1 for destroy, 5 for pause, 4 for
               // stop.
               lifecycle.trimStates(5);
          }

     }

     public final void onStop() {
          MapHelper lifecycle = this.helper;
          if (lifecycle.delegate != null) {
               try {
                    RemoteProxy remote = lifecycle.delegate.remote;
                    Parcel data = remote.newParcel();
                    // Code 13 is the remote onStop call; codes must match the remote interface
                    // exactly.
                    remote.callAndRecycle(data, 13);
               } catch (RemoteException e) {
                    throw new w_2(e);
               }
          } else {
               lifecycle.trimStates(4);
          }

     }

}

/*
 * Delivers posted results and events, with the action picked by kind and using three slots:
 * target, payload and index. The kinds cover activity-result delivery, one input of a future
 * combiner, permission results read back from the package manager, an index listener, batches of
 * init callbacks, a bottom sheet state change, and, by default, fetching a remote listing page
 * over HTTPS and collecting version folder names into the payload list. Constructors fix the
 * slots; the callback constructors always give kind 5 and the permission constructor gives kind 3.
 */
package androidx.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.activity.result.ActivityResultRegistry;
import androidx.emoji2.text.EmojiCompat.InitCallback;
import androidx.lifecycle.MutableLiveData;

import app.ble.firmware.FirmwareDownloader;
import app.tiles.NumberParser;

import a0.FutureCombiner;

import androidx.activity.result.contract.ActivityResultContract.SynchronousResult;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import d.ComponentHolder;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import androidx.core.util.Preconditions;

import androidx.core.app.ActivityCompat;

import y.IndexListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HttpsURLConnection;

// Runnable that dispatches events or results when posted
public final class DispatchRunnable implements Runnable {

    /**
     * The receiver of the dispatch, such as a registry, combiner, activity, sheet behavior or
     * downloader; for kind 5 it is the failure Throwable and may be null.
     */
    public final Object target;
    /**
     * The data for the dispatch: a result box, an exception, a future, a permissions array, a
     * holder, a callbacks list, a view, or the list that collects version names.
     */
    public final Object payload;
    /**
     * A request code, a slot position, a sheet state, a load state or a device type, depending on
     * kind.
     */
    public final int index;

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
              SynchronousResult resultBox = (SynchronousResult) payload;
              int mRequestCode = index;
              ActivityResultRegistry host = (ActivityResultRegistry) target;
              Object result = resultBox.getValue();
              host.dispatchResult(mRequestCode, result);

              return;
            }
            case 1: {
              ActivityResultRegistry host = (ActivityResultRegistry) target;
              int mRequestCode = index;
              IntentSender.SendIntentException ex = (IntentSender.SendIntentException) payload;
              // A failure to launch an IntentSender is reported as result code 0
              // (Activity.RESULT_CANCELED), with the exception stored in the intent extra that the
              // IntentSender contract reads.
              host.dispatchResult(
                      mRequestCode,
                      0,
                      new Intent()
                              .setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST")
                              .putExtra(
                                      "androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION", ex));
                return;
            }
            case 2: {
              FutureCombiner combiner = (FutureCombiner) target;
              int index = this.index;
              ListenableFuture future = (ListenableFuture) payload;

              AtomicInteger remaining = combiner.remaining;
              ArrayList values = combiner.values;
              Future result = combiner.result;
              boolean allMustSucceed = combiner.allMustSucceed;

              // If the combined result is already done, or values were cleared by ActionRunnable
              // kind 7, this input is ignored. checkState throws unless allMustSucceed is set, the
              // mode in which one failure finishes the result early.
              if (result.isDone() || values == null) {
                Preconditions.checkState(allMustSucceed, "Future was done before all dependencies completed");
                return;
              }

              try {
                Preconditions.checkState(future.isDone(), "Tried to set value from future which is not done");
                // The value is stored at this input's position, so the output keeps the order of
                // the inputs whatever order they finish in.
                values.set(index, Futures.getDone(future));
              } catch (CancellationException e) {
                // With allMustSucceed, a cancelled input cancels the whole combiner and a failed
                // input completes it with the cause. Otherwise the slot keeps its previous value.
                if (allMustSucceed) {
                  combiner.cancel(false);
                }
              } catch (ExecutionException e) {
                if (allMustSucceed) {
                  combiner.completer.setException(e.getCause());
                }
              } catch (RuntimeException e) {
                if (allMustSucceed) {
                  combiner.completer.setException(e);
                }
              } catch (Error e) {
                // An Error fails the combined result in either mode.
                combiner.completer.setException(e);
              } finally {
                // This runs in finally, so every input counts down once whether it succeeded or
                // not. With 3 inputs, the third arrival sees 0 and publishes a copy of values; if
                // values were cleared, the result must already be done.
                int left = remaining.decrementAndGet();
                Preconditions.checkState(left >= 0, "Less than 0 remaining futures");
                if (left == 0) {
                  ArrayList currentValues = combiner.values;
                  if (currentValues != null) {
                    combiner.completer.set(new ArrayList<>(currentValues));
                  } else {
                    Preconditions.checkState(result.isDone(), (String) null);
                  }
                }
              }

              return;
            }
            case 3: {
              String[] deniedPermissions = (String[]) payload;
              int requestCode = index;
              // The results come from checkPermission at dispatch time, so each entry reflects the
              // current grant state, PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED.
              int[] grantResults = new int[deniedPermissions.length];

              Activity activity = (Activity) target;
              PackageManager packageManager = activity.getPackageManager();
              String packageName = activity.getPackageName();

              int permissionCount = deniedPermissions.length;

              // The activity must implement OnRequestPermissionsResultCallback, or the cast after
              // this loop throws.
              for (int i = 0; i < permissionCount; ++i) {
                grantResults[i] = packageManager.checkPermission(deniedPermissions[i], packageName);
              }

              ((ActivityCompat.OnRequestPermissionsResultCallback) activity).onRequestPermissionsResult(requestCode, deniedPermissions, grantResults);

              return;
            }
            case 4: {
              ComponentHolder mHostCallback = (ComponentHolder) this.payload;
              int mRequestCode = this.index;
              // When the holder has no listener, the index is dropped without notice.
              IndexListener activity = (IndexListener) mHostCallback.listener;
              if (activity != null) {
                activity.onIndex(mRequestCode);
              }

              return;
            }
            case 5: {
              List callbacks = (List) payload;
              int count = callbacks.size();
              int i;
              // A load state of 1 sends onInitialized to each callback in list order. Any other
              // value sends onFailed with the target throwable, which is null when built through
              // the constructors that take no throwable.
              if (this.index != 1) {
                for (i = 0; i < count; ++i) {
                  ((InitCallback) callbacks.get(i)).onFailed((Throwable) target);
                }
              } else {
                for (i = 0; i < count; ++i) {
                  ((InitCallback) callbacks.get(i)).onInitialized();
                }
              }

              return;
            }
            case 6: {
              BottomSheetBehavior behavior = (BottomSheetBehavior) target;
              View v = (View) payload;
              int mRequestCode = index;
              // The index is used as the sheet state; the view payload is cast but not otherwise
              // used.
              behavior.setState(mRequestCode);
              return;
            }
            default: {
              HttpsURLConnection connection = null;
              int index = this.index;

              try {
                MutableLiveData statusData = FirmwareDownloader.statusData;
                ((FirmwareDownloader) target).getClass();

                String downloadPathURL = "https://firmware.example/gnss/firmwareUpdate/";

                // Device types 5, 6 and 7 choose their own listing folder, and any other value
                // keeps the generic one.
                switch (index) {
                  case 0x05:
                    downloadPathURL = "https://firmware.example/gnss/firmwareUpdate/dgpro1s/";
                    break;
                  case 0x06:
                    downloadPathURL = "https://firmware.example/gnss/firmwareUpdate/Mosaic/";
                    break;
                  case 0x07:
                    downloadPathURL = "https://firmware.example/gnss/firmwareUpdate/Ethm/";
                }

                URL serverUrl = new URL(downloadPathURL);
                connection = (HttpsURLConnection) serverUrl.openConnection();
                // Only the connect step has a 1500 ms timeout; no read timeout is set here.
                connection.setConnectTimeout(1500);
                connection.setRequestMethod("GET");
                connection.connect();

                try {
                  // Only 2xx responses are parsed. Any other status leaves the payload list
                  // unchanged.
                  if (connection.getResponseCode() / 100 == 2) {
                    InputStream inputStream = connection.getInputStream();
                    connection.getContentLength();
                    StringBuffer buff = new StringBuffer();
                    byte[] buf = new byte[100];
                    for (;;) {
                      // The body is read in chunks of up to 100 bytes until read returns -1 or 0.
                      // Each chunk is decoded on its own with the platform default charset.
                      int pos = inputStream.read(buf, 0, 100);

                      if (pos <= 0) {
                        break;
                      }

                      buff.append(new String(buf, 0, pos));
                    }

                    // The page is uppercased so the uppercase folder markers below match links in
                    // any case.
                    String html = buff.toString().toUpperCase();

                    ((FirmwareDownloader) target).getClass();
                    String disposition = "FIRMWAREUPDATE/";
                    switch (index) {
                      case 0x05: {
                        disposition = "DGPRO1S/";
                        break;
                      }
                      case 0x06: {
                        disposition = "MOSAIC/";
                        break;
                      }
                      case 0x07: {
                        disposition = "ETHM/";
                        break;
                      }
                    }

                    // Collect the version folder names linked from the listing page
                    int position = 0;
                    // Each match takes the text after the folder marker up to the next link ending
                    // /">. For example, a link ending in DGPRO1S/2.05/"> yields 2.05.
                    while (position < html.length()) {
                      int start = html.indexOf(disposition, position);

                      if (start == -1) {
                        break;
                      }

                      start += disposition.length();

                      int end = html.indexOf("/\">", start);

                      if (end == -1) {
                        break;
                      }

                      // A name shorter than 10 characters is kept when its first digit is at least
                      // 2, or, for type 6, when its first three characters read as at least 2.4.
                      // For example, 2.5.1 passes for type 6 but 2.3 does not, and 1.9 fails for
                      // the other types.
                      if (end - start < 10 &&
                              ((
                                      index != 0x06 && NumberParser.toInt(html.substring(start, end).substring(0, 1)) >= 2
                              ) || (
                                      index == 0x06 && NumberParser.toDouble(html.substring(start, end).substring(0, 3)) >= 2.4
                              ))) {
                        ((ArrayList) payload).add(html.substring(start, end));
                      }

                      // The search moves past the three-character /"> so the next search starts
                      // after this link.
                      position = end + 3;
                    }
                  }
                } catch (IOException e) {
                  e.getMessage();
                } finally {
                  // The connection is always disconnected here and then nulled, so the outer
                  // handlers do not disconnect it a second time.
                  connection.disconnect();
                  connection = null;
                }
              } catch (IOException e) {
                // This catches failures in building the URL, opening the connection or connecting,
                // before the inner block takes over disconnecting.
                if (connection != null) connection.disconnect();
                e.getMessage();
              } catch (Exception e) {
                e.getMessage();
                if (connection != null) connection.disconnect();
              }

              return;
            }
        }
    }

    /**
     * Wraps a single callback in a one-element list and uses the load state as the index, with no
     * throwable.
     */
    public DispatchRunnable(InitCallback initCallback, int loadState) {
        this(singleCallback(initCallback), loadState, null);
    }
    /**
     * Set by every constructor. The callback constructors fix it at 5 and the permission
     * constructor at 3.
     */
    public int kind;

    private static List<InitCallback> singleCallback(InitCallback initCallback) {
        Preconditions.checkNotNull(initCallback, "initCallback cannot be null");
        return Arrays.asList(initCallback);
    }

    /**
     * Always builds kind 5. The callbacks list is copied into a new ArrayList, so later changes to
     * the caller's list do not affect what gets dispatched.
     */
    public DispatchRunnable(
            List initCallbacks,
            int loadState,
            Throwable throwable
    ) {
        kind          = 5;
        Preconditions.checkNotNull(initCallbacks, "initCallbacks cannot be null");
        payload      = new ArrayList<>(initCallbacks);
        this.index = loadState;
        target   = throwable;
    }

    /**
     * The list is treated as the callbacks for kind 5, with no throwable.
     */
    public DispatchRunnable(int loadState, ArrayList o) {
        this(o, loadState, null);
    }

    /**
     * Sets all four slots directly; it differs from the next constructor only in the order of its
     * parameters.
     */
    public DispatchRunnable(Object target, Object payload, int index, int kind) {
        this.kind    = kind;
        this.target  = target;
        this.payload = payload;
        this.index = index;
    }

    public DispatchRunnable(Object target, int index, Object payload, int kind) {
        this.kind    = kind;
        this.target  = target;
        this.index   = index;
        this.payload = payload;
    }

    /**
     * Builds kind 3. The permissions array becomes the payload and is also the array passed back
     * in the result callback.
     */
    public DispatchRunnable(Activity activity, String[] permissions, int requestCode) {
        kind = 3;

        target  = activity;
        payload    = permissions;
        index = requestCode;
    }
}

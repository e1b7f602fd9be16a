/*
 * Holds an action code and a target object. When run, it casts the target to the type that code
 * expects and performs one step on it: setting a flag on a DriveSyncState, running an UpdateTask,
 * recreating an activity, showing the soft keyboard, sending pause or stop to a lifecycle owner,
 * continuing a side-sheet settle, refreshing text-field icons or layout, running the Drive upload
 * loop, or deselecting the camera capture button. Each code must be paired with a target of the
 * matching type, or the cast throws ClassCastException.
 */
package app.work;

import android.accounts.Account;
import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.customview.widget.ViewDragHelper;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.j0_2;
import androidx.preference.PreferenceManager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.javanet.GoogleNetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.util.Preconditions;
import com.google.api.services.drive.Drive;

import app.upload.DriveFlow;
import app.upload.SyncTask;
import app.util2.ExceptionNotifier;

import compat.ActivityRecreator;
import compat.LifecycleCheckCallbacks;

import d.ComponentHolder;

import java.io.IOException;
import java.lang.reflect.Method;
import java.security.GeneralSecurityException;
import java.util.Collections;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;

import jp.garmerix.drgps.googleDrive.SyncService;
import jp.garmerix.drgps.ui.camera.CameraActivity;

import u0.UpdateTask;

// Runs one of several posted actions on its target, chosen by the action code.
public final class DispatchTask implements Runnable {
    /**
     * Selects the branch in run; 6 and any value above 11 reach the default branch, which expects
     * a CameraActivity.
     */
    public final int action;
    /**
     * The object the chosen branch casts and acts on; its runtime type must match the action code.
     */
    public final Object target;

    public DispatchTask(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void run() {
        Drive build;
        switch (this.action) {
            case 0:
                DriveSyncState driveSyncState = (DriveSyncState) ((ComponentHolder) this.target).component;
                // The flag is set whatever the state, but proceed is called only when state is 2.
                driveSyncState.triggered = true;
                if (driveSyncState.state == 2) {
                    driveSyncState.proceed();
                    return;
                }
                return;
            case 1:
                ((UpdateTask) this.target).execute();
                return;
            case 2:
                Activity activity = (Activity) this.target;
                int activityFlags = o1.ActivityHelper.flags;
                // A finishing activity is left as it is and nothing is recreated.
                if (!activity.isFinishing()) {
                    int sdkInt = Build.VERSION.SDK_INT;
                    // From API 28 the platform recreate is used directly, with no reflection.
                    if (sdkInt >= 28) {
                        Class cls = ActivityRecreator.threadClass;
                        activity.recreate();
                        return;
                    }
                    Class cls2 = ActivityRecreator.threadClass;
                    boolean usesRelaunch = sdkInt == 26 || sdkInt == 27;
                    Method method = ActivityRecreator.relaunchMethod;
                    // On API 26 and 27 the reflective path needs the relaunch method, so without
                    // it the code falls back to recreate.
                    if (usesRelaunch && method == null) {
                        activity.recreate();
                        return;
                    }
                    // If neither performStopActivity variant was found, the reflective path is
                    // skipped.
                    if (ActivityRecreator.performStopActivity3Params == null && ActivityRecreator.performStopActivity2Params == null) {
                        activity.recreate();
                        return;
                    }
                    try {
                        // Reads the activity's token and thread through reflected fields; a null
                        // for either falls back to recreate.
                        Object obj = ActivityRecreator.tokenField.get(activity);
                        if (obj == null) {
                            activity.recreate();
                            return;
                        }
                        Object obj2 = ActivityRecreator.threadField.get(activity);
                        if (obj2 == null) {
                            activity.recreate();
                            return;
                        }
                        Application application = activity.getApplication();
                        // The callbacks are registered on the application before relaunching, and
                        // two posts to the main handler surround the relaunch: one with code 4
                        // carrying the callbacks and token, and one in the finally block with code
                        // 5 carrying the application and callbacks.
                        LifecycleCheckCallbacks callbacks = new LifecycleCheckCallbacks(activity);
                        application.registerActivityLifecycleCallbacks(callbacks);
                        Handler handler = ActivityRecreator.mainHandler;
                        handler.post(new ExceptionNotifier(callbacks, obj, 4));
                        try {
                            // Only API 26 and 27 invoke the reflected relaunch on the thread
                            // object with the token; the other versions below 28 reach recreate
                            // here.
                            if (sdkInt == 26 || sdkInt == 27) {
                                method.invoke(obj2, obj, null, null, 0, Boolean.FALSE, null, null, Boolean.FALSE, Boolean.FALSE);
                            } else {
                                activity.recreate();
                            }
                            return;
                        } finally {
                            // This runs even when invoke throws, so the second post is queued
                            // before the outer catch falls back to recreate.
                            handler.post(new ExceptionNotifier(application, callbacks, 5));
                        }
                    } catch (Throwable th) {
                        activity.recreate();
                        return;
                    }
                }
                return;
            case 3:
                View view = (View) this.target;
                ((InputMethodManager) view.getContext().getSystemService("input_method")).showSoftInput(view, 0);
                return;
            case 4:
                j0_2 owner = (j0_2) this.target;
                j0_2 instance = j0_2.p;
                // ON_STOP can be sent only after a pause has set owner.j, in this run or an
                // earlier one, and only while owner.h is zero; owner.k is set after it.
                if (owner.i == 0) {
                    owner.j = true;
                    owner.m.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
                }
                if (owner.h == 0 && owner.j) {
                    owner.m.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
                    owner.k = true;
                    return;
                }
                return;
            case 5:
                ((CarouselLayoutManager) this.target).l0();
                return;
            case 7:
                m4.SettleRunnable settleRunnable = (m4.SettleRunnable) this.target;
                // The posted flag is cleared first, whichever branch follows.
                settleRunnable.posted = false;
                ViewDragHelper animation = ((SideSheetBehavior) settleRunnable.behavior).i;
                // While the drag helper still reports settling, settling continues toward the same
                // targetState; once it stops, s is called with targetState only if the behavior's
                // h is 2.
                if (animation != null && animation.continueSettling(true)) {
                    settleRunnable.continueSettling(settleRunnable.targetState);
                    return;
                }
                SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) settleRunnable.behavior;
                if (sideSheetBehavior.h == 2) {
                    sideSheetBehavior.s(settleRunnable.targetState);
                    return;
                }
                return;
            case 8:
                ((f6.ClearIconDelegate) this.target).animateIcon(true);
                return;
            case 9:
                f6.DropdownIconDelegate dropdownDelegate = (f6.DropdownIconDelegate) this.target;
                // The icon and dropdownShowing both take the popup's visibility at the moment this
                // runs.
                boolean isPopupShowing = dropdownDelegate.textView.isPopupShowing();
                dropdownDelegate.setIconChecked(isPopupShowing);
                dropdownDelegate.dropdownShowing = isPopupShowing;
                return;
            case 10:
                ((TextInputLayout) this.target).getEditText().requestLayout();
                return;
            case 11:
                SyncService service = (SyncService) this.target;
                boolean wasSyncing = SyncService.syncing;
                // The shared flag is set before any work; only the IOException or
                // IllegalArgumentException handler below clears it.
                SyncService.syncing = true;
                // Looper.prepare throws if the calling thread already has a Looper, so this branch
                // must run on a thread without one, not the main thread.
                Looper.prepare();
                SyncTask syncTask = new SyncTask();
                syncTask.ready = false;
                syncTask.context = service;
                JsonFactory jsonCodec = DriveFlow.jsonFactory;
                GoogleSignInAccount googleSignInAccount;
                googleSignInAccount = GoogleSignIn.getLastSignedInAccount(service);
                // Without a signed-in account the task gets a null Drive client.
                if (googleSignInAccount != null) {
                    // Only the drive.file scope is requested, and the loop joins the scopes with
                    // spaces after the oauth2 prefix, so this one scope gives the prefix followed
                    // by that scope with no trailing space.
                    Set<String> scopes = Collections.singleton("https://www.googleapis.com/auth/drive.file");
                    Preconditions.checkArgument(scopes != null && scopes.iterator().hasNext());
                    String separator = String.valueOf(' ');
                    StringBuilder joined = new StringBuilder();
                    Iterator<String> iterator = scopes.iterator();
                    while (iterator.hasNext()) {
                        joined.append(Objects.requireNonNull(iterator.next()));
                        if (iterator.hasNext()) {
                            joined.append(separator);
                        }
                    }
                    GoogleAccountCredential credential = new GoogleAccountCredential(service, "oauth2: " + joined.toString());
                    String str = googleSignInAccount.getEmail();
                    // A null email leaves the credential with no selected account.
                    Account account = str == null ? null : new Account(str, "com.google");
                    credential.setSelectedAccount(account);
                    try {
                        build = new Drive.Builder(GoogleNetHttpTransport.newTrustedTransport(), DriveFlow.jsonFactory, credential).setApplicationName("Drogger GPS").build();
                    } catch (GeneralSecurityException | IOException e) {
                        // A security or I/O failure while creating the trusted transport also
                        // leaves the Drive client null.
                        build = null;
                        e.printStackTrace();
                    }
                } else {
                    build = null;
                }
                syncTask.drive = build;
                // The service keeps the task. The task's ready flag is the loop's only exit other
                // than the early return for an empty device name or an exception.
                service.task = syncTask;
                syncTask.ready = false;
                try {
                    String deviceName = prefs.PrefsReader.getString(PreferenceManager.getDefaultSharedPreferences(syncTask.context), "DIRVE_DEVNAME", "");
                    // An unset or empty device-name preference ends the branch before any folder
                    // is looked up.
                    if (deviceName.equals("")) {
                        return;
                    }
                    // The folders form a tree: the root folder, a folder named after the device,
                    // and logFiles, images and settings inside it. Each is found or created once,
                    // before the loop.
                    String rootId = syncTask.getRootFolderId();
                    String deviceFolder = syncTask.findOrCreateFolder(deviceName, rootId);
                    String logFolder = syncTask.findOrCreateFolder("logFiles", deviceFolder);
                    String imageFolder = syncTask.findOrCreateFolder("images", deviceFolder);
                    String settingsFolder = syncTask.findOrCreateFolder("settings", deviceFolder);
                    // Syncs every 30 seconds until ready is set; an interrupted sleep is ignored
                    // and the loop goes on.
                    while (true) {
                        if (syncTask.ready) {
                            return;
                        }
                        syncTask.uploadPending(logFolder, imageFolder, settingsFolder);
                        try {
                            Thread.sleep(30000L);
                        } catch (Exception unused) {
                        }
                    }
                } catch (IOException | IllegalArgumentException e2) {
                    // An IOException or IllegalArgumentException from the folder setup or from an
                    // upload ends the loop and clears syncing.
                    e2.printStackTrace();
                    SyncService.syncing = false;
                    return;
                }
            // Reached for action 6 and for 12 or higher; case 11 never falls through, since every
            // path in it returns or loops.
            default:
                ((CameraActivity) this.target).captureButton.setSelected(false);
                return;
        }
    }
}

package app.util2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.IBinder;
import android.os.IInterface;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;

import com.google.android.gms.common.api.GoogleApiActivity;
import com.google.android.gms.common.api.internal.LifecycleCallback;
import com.google.android.gms.common.internal.Preconditions;
import com.google.common.util.concurrent.ListenableFuture;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

import account.SignInResponse;
import api.ApiClientHolder;
import com.google.android.gms.common.api.internal.ApiKey;
import api.ConnectionErrorCallback;
import api.FailedConnection;
import com.google.android.gms.common.api.internal.LifecycleFragment;
import api.PackageAddedReceiver;
import api.SignInCoordinator;
import app.ble.firmware.BleGattCallback;
import app.ble.firmware.BleScanCallback;
import app.bt.Beeper;
import app.bt.LogWriter;
import app.bt.ReceiverSettings;
import app.bt.TrackingService;
import com.google.android.gms.common.api.Api;
import compat.ActivityRecreator;
import compat.ContextCompatHelper;
import compat.LifecycleCheckCallbacks;
import completion.Completer;
import com.google.android.material.snackbar.Snackbar;
import app.coroutine.util.LimitedDispatcher;
import coroutinecontext.EmptyContext;
import app.waypoint2.DownloadTask;
import app.waypoint2.DownloadTask2;
import errors.ExceptionHandling;
import futures.CompleterFuture;
import futures.FutureUtils;
import futures.ResultCallback;
import futures.TransformFuture;
import app.inspect.handlers.DiagnosticStepRunnable;
import com.google.android.gms.common.internal.IAccountAccessor;
import internal.AccountAccessorProxy;
import internal.AccountAccessorStub;
import internal.ErrorMessages;
import internal.ResolveAccountResponse;
import app.mapview.MultiHandler;
import menu.MenuCallback;
import menu.MenuModel;
import menu.PopupHelper;
import options.DialogRedirect;
import app.image.options.NoOpBitmapPool;
import queue.LinkedNodeList;
import queue.ListNode;
import queue.NodeProcessor;
import registry.CallbackRegistry;
import signin.ClientConnectionCallbacks;
import app.misc.DistanceComparator;
import tasks.AsyncState;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.RuntimeExecutionException;
import tasks.TaskImpl;
import org.osmdroid.tileprovider.BitmapPool;
import org.osmdroid.tileprovider.ReusableBitmapDrawable;
import app.util.CallbackHolder;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.ErrorDialogFragment;
import com.google.android.gms.common.GoogleApiAvailability;
import app.verify.FeatureFlags;
import app.waypoint.MarkerIconDrawable;
import app.waypoint.TrackMapController;

import jp.garmerix.drgps.DrGPSLocationService;
import jp.garmerix.drgps.MainActivity;
import jp.garmerix.drgps.inspect.RecieverDiagnosticActivity;

/**
 * Runnable whose work is selected by {@code kind}.
 */
public final class ExceptionNotifier implements Runnable {
    public final int kind;
    /**
     * Not final, because kind 28 replaces it with the next queued task.
     */
    public Object argument;
    public final Object target;

    public ExceptionNotifier(final Object target, final int kind, final Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    /**
     * Same fields as the other constructor; only the parameter order differs.
     */
    public ExceptionNotifier(final Object argument, final Object target, final int kind) {
        this.kind = kind;
        this.argument = argument;
        this.target = target;
    }

    private void runTask() {
        // A canceled source task cancels the receiver task instead of running the continuation.
        if (((TaskImpl) this.argument).canceled) {
            final TaskImpl task = (TaskImpl) ((AsyncState) this.target).receiver;
            final Object lock = task.lock;
            synchronized (lock) {
                // Checking complete under the lock makes cancellation one-shot: a task that is
                // already finished keeps its state, and its listeners are not flushed again.
                if (task.complete) {
                    return;
                }
                task.complete = true;
                task.canceled = true;
            }
            // Listeners are flushed after the lock is released, so they never run while it is
            // held.
            task.listeners.flush(task);
            return;
        }
        // Reaching the end without an exception completes the receiver with a null result.
        try {
            ((NoOpBitmapPool) (Continuation) ((AsyncState) this.target).source).getClass();
            final CallbackHolder holder = CallbackRegistry.holder;
        } catch (RuntimeExecutionException cause) {
            // A wrapped Exception cause is unwrapped so the receiver fails with the original
            // exception. A non-Exception cause leaves the wrapper itself as the failure.
            if (cause.getCause() instanceof Exception) {
                ((TaskImpl) ((AsyncState) this.target).receiver).setException((Exception) cause.getCause());
                return;
            }
            ((TaskImpl) ((AsyncState) this.target).receiver).setException(cause);
            return;
        } catch (Exception exception) {
            ((TaskImpl) ((AsyncState) this.target).receiver).setException(exception);
            return;
        }
        ((TaskImpl) ((AsyncState) this.target).receiver).setResult(null);
    }

    /**
     * Calls the complete listener under the source's lock; a null receiver means nothing is
     * called.
     */
    private void notifyCompleteListener() {
        synchronized (((AsyncState) this.target).source) {
            final OnCompleteListener listener = (OnCompleteListener) ((AsyncState) this.target).receiver;
            if (listener != null) {
                listener.onComplete((TaskImpl) this.argument);
            }
        }
    }

    /**
     * This is the failure path. It runs under the source's lock, skips a null receiver, and
     * requires the task to carry an exception before the latch is counted down.
     */
    private void notifyListener() {
        final Object target = this.target;
        synchronized (((AsyncState) target).source) {
            final OnFailureListener listener = (OnFailureListener) ((AsyncState) this.target).receiver;
            if (listener != null) {
                Preconditions.checkNotNull(((TaskImpl) this.argument).getException());
                ((CountDownLatch) ((MultiHandler) listener).target).countDown();
            }
        }
    }

    @Override
    public final String toString() {
        // Only kind 3 names its callback; other kinds use the default string.
        switch (this.kind) {
            default: {
                return super.toString();
            }
            case 3: {
                return ExceptionNotifier.class.getSimpleName() + "," + (ResultCallback) this.target;
            }
        }
    }

    /**
     * Each case casts target and argument to the types that kind expects, so a mismatched pair
     * fails with ClassCastException.
     */
    @Override
    public final void run() {
        switch (this.kind) {
            default: {
                // Any kind not listed below recycles a tile drawable; other drawables and null are
                // ignored.
                final BitmapPool tileCache = (BitmapPool) this.target;
                final Drawable drawable = (Drawable) this.argument;
                final BitmapPool instance = BitmapPool.getInstance();
                tileCache.getClass();
                if (drawable != null && drawable instanceof ReusableBitmapDrawable) {
                    tileCache.returnDrawableToPool((ReusableBitmapDrawable) drawable);
                }
                return;
            }
            case 28: {
                // Runs queued tasks, at most 16 in one turn.
                LimitedDispatcher limitedDispatcher;
                int count = 0;
                // Each pass stores the next queued task in argument, which is why argument is not
                // final.
                do {
                    try {
                        ((Runnable) this.argument).run();
                    } catch (Throwable t) {
                        // A throwing task is passed to the global handler, so the remaining queued
                        // tasks still run.
                        ExceptionHandling.handle(EmptyContext.INSTANCE, t);
                    }
                    limitedDispatcher = (LimitedDispatcher) this.target;
                    final AtomicIntegerFieldUpdater updater = LimitedDispatcher.runningWorkersUpdater;
                    final Runnable next = limitedDispatcher.nextTask();
                    // An empty queue ends the turn before the limit is reached.
                    if (next == null) {
                        return;
                    }
                    this.argument = next;
                } while (++count < 16);
                limitedDispatcher.getClass();
                throw null;
            }
            case 27: {
                final boolean discoverServices = ((BluetoothGatt) this.argument).discoverServices();
                final BleGattCallback gattCallback = (BleGattCallback) this.target;
                if (discoverServices) {
                    gattCallback.manager.updateState(6);
                } else {
                    gattCallback.manager.handleFailure();
                }
                return;
            }
            case 26: {
                ((Runnable) ((BleScanCallback) this.target).scanner.pendingCallback).run();
                ((BluetoothDevice) this.argument).getName();
                return;
            }
            case 25: {
                final MarkerIconDrawable markerIconDrawable = (MarkerIconDrawable) this.argument;
                final int state = markerIconDrawable.state;
                final Object handler = this.target;
                final TrackMapController controller;
                // Toggles the marker between states 1 and 0 and redraws the map. Any other state
                // is left alone and nothing is redrawn.
                if (state == 1) {
                    markerIconDrawable.setState(0);
                    controller = (TrackMapController) ((MultiHandler) handler).target;
                } else {
                    if (state != 0) {
                        return;
                    }
                    markerIconDrawable.setState(1);
                    controller = (TrackMapController) ((MultiHandler) handler).target;
                }
                controller.mapView.invalidate();
                return;
            }
            case 24: {
                try {
                    // Files are sorted with the comparator before pruning from index 0. Any
                    // exception during sorting or removal is swallowed.
                    Arrays.sort((File[]) this.argument, new DistanceComparator(4, this));
                    final LogWriter logWriter = (LogWriter) this.target;
                    final File[] array = (File[]) this.argument;
                    final String tag = LogWriter.TAG;
                    logWriter.removeOldFiles(array, 0);
                } catch (Exception ex) {
                    // failures while pruning files are ignored
                }
                return;
            }
            case 23: {
                ((View) this.argument).setEnabled(true);
                return;
            }
            case 22: {
                final DiagnosticStepRunnable diagnosticStepRunnable = (DiagnosticStepRunnable) this.target;
                final SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(diagnosticStepRunnable.activity).edit();
                // commit writes synchronously, so the setting is already off before the receiver
                // is stopped.
                edit.putBoolean("PREF_NTRIP_USE", false);
                edit.commit();
                ((DrGPSLocationService) this.argument).getClass();
                final TrackingService state = DrGPSLocationService.state;
                final ReceiverSettings receiverSettings = state.settings;
                // Stopping and reporting happen only when receiver settings exist.
                if (receiverSettings != null) {
                    receiverSettings.loadPreferences();
                    state.reporter.report(1);
                }
                final RecieverDiagnosticActivity activity = diagnosticStepRunnable.activity;
                // Moves the progress three steps past the base and schedules the next step 1300 ms
                // later.
                activity.scanState.timeout = activity.tickCount + 3;
                activity.handler.postDelayed(new androidx.activity.ActionRunnable(27, this), 1300L);
                return;
            }
            case 21: {
                ((Beeper) this.argument).tone.stopTone();
                return;
            }
            case 20: {
                ((Beeper) this.argument).tone.stopTone();
                return;
            }
            case 19: {
                ((DownloadTask2) this.target).listener.onError(((Exception) this.argument).getMessage());
                return;
            }
            case 18: {
                ((DownloadTask) this.target).listener.onError(((Exception) this.argument).getMessage());
                return;
            }
            case 17: {
                ((Snackbar) this.argument).dismiss();
                return;
            }
            case 16: {
                final MainActivity mainActivity = (MainActivity) this.target;
                final String[] requiredPermissions = MainActivity.REQUIRED_PERMISSIONS;
                mainActivity.selectSavedBluetoothDevice();
                ((ArrayAdapter) this.argument).getCount();
                return;
            }
            case 15: {
                // This is the success path, mirroring notifyListener: the result is read under the
                // source's lock before the latch count drops.
                synchronized (((AsyncState) this.target).source) {
                    final OnSuccessListener listener = (OnSuccessListener) ((AsyncState) this.target).receiver;
                    if (listener != null) {
                        ((TaskImpl) this.argument).getResult();
                        ((CountDownLatch) ((MultiHandler) listener).target).countDown();
                    }
                }
                return;
            }
            case 14: {
                this.notifyListener();
                return;
            }
            case 13: {
                this.notifyCompleteListener();
                return;
            }
            case 12: {
                this.runTask();
                return;
            }
            case 11: {
                // Nothing happens once the callback is no longer started.
                if (((ConnectionErrorCallback) this.target).started) {
                    final ConnectionResult result = ((FailedConnection) this.argument).result;
                    // A nonzero error with a resolution intent goes to GoogleApiActivity, started
                    // for result with request code 1 and carrying the failing client id.
                    if (result.getErrorCode() != 0 && result.getResolution() != null) {
                        final LifecycleCallback callback = (ConnectionErrorCallback) this.target;
                        final LifecycleFragment host = LifecycleCallback.getFragment(callback.getActivity());
                        final Activity activity = callback.getActivity();
                        final PendingIntent pendingIntent = result.getResolution();
                        Preconditions.checkNotNull(pendingIntent);
                        final int clientId = ((FailedConnection) this.argument).clientId;
                        final int requestCode = 1;
                        final Intent intent = new Intent(activity, GoogleApiActivity.class);
                        intent.putExtra("pending_intent", pendingIntent);
                        intent.putExtra("failing_client_id", clientId);
                        intent.putExtra("notify_manager", false);
                        host.startActivityForResult(intent, 1);
                    } else {
                        final ConnectionErrorCallback resolver = (ConnectionErrorCallback) this.target;
                        // An error without a resolution falls back to the availability error
                        // dialog when an error-resolution intent exists.
                        if (resolver.apiAvailability.getErrorResolutionIntent(resolver.getActivity(), result.getErrorCode(), null) != null) {
                            final ConnectionErrorCallback owner = (ConnectionErrorCallback) this.target;
                            final GoogleApiAvailability availability = owner.apiAvailability;
                            final Activity activity = owner.getActivity();
                            final ConnectionErrorCallback listener = (ConnectionErrorCallback) this.target;
                            availability.showErrorDialogFragment(activity, result.getErrorCode(), 2, listener);
                        } else if (result.getErrorCode() == 18) {
                            final ConnectionErrorCallback owner = (ConnectionErrorCallback) this.target;
                            final GoogleApiAvailability availability = owner.apiAvailability;
                            final Activity activity = owner.getActivity();
                            final ConnectionErrorCallback listener = (ConnectionErrorCallback) this.target;
                            availability.getClass();
                            final ProgressBar progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleLarge);
                            progressBar.setIndeterminate(true);
                            progressBar.setVisibility(0);
                            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setView(progressBar);
                            builder.setMessage(ErrorMessages.getMessage(activity, 18));
                            builder.setPositiveButton("", null);
                            final AlertDialog dialog = builder.create();
                            ErrorDialogFragment.newInstance(dialog, listener).show(activity.getFragmentManager(), "GooglePlayServicesUpdatingDialog");
                            final ConnectionErrorCallback registrar = (ConnectionErrorCallback) this.target;
                            final GoogleApiAvailability registrarAvailability = registrar.apiAvailability;
                            final Context applicationContext = registrar.getActivity().getApplicationContext();
                            final DialogRedirect redirect = new DialogRedirect(this, dialog);
                            registrarAvailability.getClass();
                            final IntentFilter intentFilter = new IntentFilter("android.intent.action.PACKAGE_ADDED");
                            intentFilter.addDataScheme("package");
                            final PackageAddedReceiver receiver = new PackageAddedReceiver(redirect);
                            final int registerFlags = ContextCompatHelper.registerFlags;
                            final int sdkInt = Build.VERSION.SDK_INT;
                            // API 33 and later, or a preview whose codename starts with 'T', use
                            // the overload with flags. In this else branch the flag passed is
                            // always 2.
                            if (sdkInt < 33 && Build.VERSION.CODENAME.charAt(0) != 'T') {
                                applicationContext.registerReceiver(receiver, intentFilter);
                            } else {
                                applicationContext.registerReceiver(receiver, intentFilter,
                                        sdkInt < 33 && Build.VERSION.CODENAME.charAt(0) != 'T' ? 0 : 2);
                            }
                            receiver.context = applicationContext;
                            // If no update is in progress at this point, the dialog and receiver
                            // are torn down at once.
                            if (!FeatureFlags.isUpdating(applicationContext)) {
                                redirect.dismissDialog();
                                receiver.unregister();
                            }
                        } else {
                            // Any other error clears the pending failing result before it is
                            // reported to the manager with the client id.
                            final ConnectionErrorCallback owner = (ConnectionErrorCallback) this.target;
                            final int clientId = ((FailedConnection) this.argument).clientId;
                            owner.failingResult.set(null);
                            owner.manager.reportFailure(result, clientId);
                        }
                    }
                }
                return;
            }
            case 10: {
                final SignInCoordinator coordinator = (SignInCoordinator) this.target;
                final SignInResponse response = (SignInResponse) this.argument;
                final Api.AbstractClientBuilder clientBuilder = SignInCoordinator.clientBuilder;
                // Both the sign-in result and the nested resolve-account result must have error
                // code 0. The first nonzero one is reported as the failure.
                ConnectionResult result = response.connectionResult;
                if (result.getErrorCode() == 0) {
                    final ResolveAccountResponse accountResponse = response.resolveAccountResponse;
                    Preconditions.checkNotNull(accountResponse);
                    result = accountResponse.connectionResult;
                    if (result.getErrorCode() == 0) {
                        final ClientConnectionCallbacks callbacks = coordinator.callbacks;
                        final IBinder binder = accountResponse.accountAccessorBinder;
                        IAccountAccessor accessor = null;
                        // A binder in this process returns its local interface, which is used
                        // directly; otherwise calls go through a proxy.
                        if (binder != null) {
                            final int stubVersion = AccountAccessorStub.stubVersion;
                            final IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.common.internal.IAccountAccessor");
                            accessor = localInterface instanceof IAccountAccessor ? (IAccountAccessor) localInterface
                                    : new AccountAccessorProxy(binder, "com.google.android.gms.common.internal.IAccountAccessor",
                                    3);
                        }
                        callbacks.getClass();
                        Set scopes;
                        // The accessor and scopes are stored even before connection. The remote
                        // service is requested now only if already connected.
                        if (accessor != null && (scopes = coordinator.scopes) != null) {
                            callbacks.accountAccessor = accessor;
                            callbacks.scopes = scopes;
                            if (callbacks.connected) {
                                ((Api.Client) callbacks.client).getRemoteService(accessor, scopes);
                            }
                        } else {
                            // A missing accessor or missing scopes is reported as a failure with
                            // status 4.
                            Log.wtf("GoogleApiManager", "Received null response from onSignInSuccess",
                                    new Exception());
                            callbacks.handleFailure(new ConnectionResult(4));
                        }
                    } else {
                        final String value = String.valueOf(result);
                        final Exception exception = new Exception();
                        Log.wtf("SignInCoordinator", "Sign-in succeeded with resolve account failure: ".concat(value), exception);
                        coordinator.callbacks.handleFailure(result);
                    }
                } else {
                    coordinator.callbacks.handleFailure(result);
                }
                // This runs on every path, so the sign-in client is disconnected whether sign-in
                // succeeded or failed.
                coordinator.signInClient.disconnect();
                return;
            }
            case 9: {
                final ClientConnectionCallbacks callbacks = (ClientConnectionCallbacks) this.target;
                final ApiClientHolder holder = (ApiClientHolder) callbacks.manager.clients.get((ApiKey) callbacks.apiKey);
                // A result for a client no longer registered under its api key is dropped.
                if (holder != null) {
                    final ConnectionResult result = (ConnectionResult) this.argument;
                    if (result.getErrorCode() == 0) {
                        callbacks.connected = true;
                        // Clients that need sign-in use the accessor stored from the sign-in
                        // response. If it has not arrived yet, nothing is requested here.
                        if (((Api.Client) callbacks.client).requiresSignIn()) {
                            if (callbacks.connected) {
                                final IAccountAccessor accessor = (IAccountAccessor) callbacks.accountAccessor;
                                if (accessor != null) {
                                    ((Api.Client) callbacks.client).getRemoteService(accessor, callbacks.scopes);
                                }
                            }
                        } else {
                            try {
                                final Object client = callbacks.client;
                                ((Api.Client) client).getRemoteService(null, ((Api.Client) client).getScopesForConnectionlessNonSignIn());
                            } catch (SecurityException ex) {
                                // A SecurityException from the broker disconnects the client and
                                // fails the holder with status 10.
                                Log.e("GoogleApiManager", "Failed to get service from broker. ", ex);
                                ((Api.Client) callbacks.client).disconnect("Failed to get service from broker.");
                                holder.onConnectionFailed(new ConnectionResult(10), null);
                            }
                        }
                    } else {
                        holder.onConnectionFailed(result, null);
                    }
                }
                return;
            }
            case 8: {
                final NodeProcessor processor = (NodeProcessor) this.target;
                final LinkedNodeList list = processor.list;
                final ListNode node = (ListNode) this.argument;
                // The node is unlinked only when it is in the list, and head or tail is updated
                // when it sat at an end. The node's own links are cleared only on sides that had a
                // neighbour.
                if (list.contains(node)) {
                    final ListNode previous = node.previous;
                    final ListNode next = node.next;
                    if (previous == null) {
                        list.head = next;
                    } else {
                        previous.next = next;
                        node.previous = null;
                    }
                    if (next == null) {
                        list.tail = previous;
                    } else {
                        next.previous = previous;
                        node.next = null;
                    }
                }
                // The node is processed even when it was not in the list.
                processor.process((ListNode) this.argument);
                return;
            }
            case 7: {
                // Sets this thread to priority 10, below the default of 0, before running the
                // task.
                android.os.Process.setThreadPriority(10);
                ((Runnable) this.argument).run();
                return;
            }
            case 6: {
                try {
                    final Method performStop = ActivityRecreator.performStopActivity3Params;
                    final Object token = this.target;
                    // The three-argument performStop is preferred when it was found; otherwise the
                    // two-argument form is used.
                    if (performStop != null) {
                        performStop.invoke(this.argument, token, Boolean.FALSE, "AppCompat recreation");
                        return;
                    }
                    ActivityRecreator.performStopActivity2Params.invoke(this.argument, token, Boolean.FALSE);
                    return;
                } catch (RuntimeException ex) {
                    // Only a plain RuntimeException whose message starts with "Unable to stop" is
                    // rethrown. Subclasses and other messages are dropped without logging, while
                    // other throwables are logged.
                    if (ex.getClass() == RuntimeException.class && ex.getMessage() != null
                            && ex.getMessage().startsWith("Unable to stop")) {
                        throw ex;
                    }
                    return;
                } catch (Throwable t) {
                    Log.e("ActivityRecreator", "Exception while invoking performStopActivity", t);
                    return;
                }
            }
            case 5: {
                ((Application) this.argument).unregisterActivityLifecycleCallbacks((LifecycleCheckCallbacks) this.target);
                return;
            }
            case 4: {
                ((LifecycleCheckCallbacks) this.argument).currentActivity = this.target;
                return;
            }
            case 3: {
                final Object callback = this.target;
                final Object value;
                try {
                    // The future must already be done. An ExecutionException is unwrapped to its
                    // cause when one exists, and runtime exceptions and Errors also reach
                    // onFailure.
                    value = FutureUtils.getDone((Future) this.argument);
                } catch (ExecutionException ex) {
                    final Throwable cause = ex.getCause();
                    if (cause != null) {
                        ((ResultCallback) callback).onFailure(cause);
                        return;
                    }
                    ((ResultCallback) callback).onFailure(ex);
                    return;
                } catch (RuntimeException ex) {
                    ((ResultCallback) callback).onFailure(ex);
                    return;
                } catch (Error error) {
                    ((ResultCallback) callback).onFailure(error);
                    return;
                }
                ((ResultCallback) callback).onSuccess(value);
                return;
            }
            case 2: {
                // Cancellation of the input cancels the output without interrupting. An execution
                // failure passes on its cause, and a null completer drops the value or failure.
                // inputFuture is cleared on every outcome.
                try {
                    final CompleterFuture future = (TransformFuture) this.target;
                    // Blocks until the input completes, ignoring interrupts.
                    final Object value = FutureUtils.getUninterruptibly((ListenableFuture) this.argument);
                    final Completer completer = future.completer;
                    if (completer != null) {
                        completer.set(value);
                    }
                } catch (CancellationException ex) {
                    ((TransformFuture) this.target).cancel(false);
                } catch (ExecutionException ex) {
                    final CompleterFuture future = (TransformFuture) this.target;
                    final Throwable cause = ex.getCause();
                    final Completer completer = future.completer;
                    if (completer != null) {
                        completer.setException(cause);
                    }
                } finally {
                    ((TransformFuture) this.target).inputFuture = null;
                }
                return;
            }
            case 1: {
                ((Runnable) this.argument).run();
                return;
            }
            case 0: {
                final MenuPresenter presenter = (MenuPresenter) this.target;
                final MenuModel menu = presenter.menu;
                // The menu callback hears of the mode change even when no popup is shown.
                if (menu != null) {
                    final MenuCallback menuCallback = menu.callback;
                    if (menuCallback != null) {
                        menuCallback.onMenuModeChange(menu);
                    }
                }
                final View menuView = (View) presenter.menuView;
                // The popup is shown only when the menu view is attached to a window and the popup
                // has an anchor. A popup that is already showing is just recorded.
                if (menuView != null && menuView.getWindowToken() != null) {
                    final PopupHelper popup = (OverflowPopup) this.argument;
                    if (!popup.isShowing()) {
                        if (popup.anchorView != null) {
                            popup.show(0, 0, false, false);
                            presenter.overflowPopup = (OverflowPopup) this.argument;
                        }
                    } else {
                        presenter.overflowPopup = (OverflowPopup) this.argument;
                    }
                }
                // Cleared on every path, whether or not a popup was shown.
                presenter.pendingOpenRunnable = null;
                return;
            }
        }
    }
}

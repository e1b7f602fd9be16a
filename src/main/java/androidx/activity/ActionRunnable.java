/*
 * Wraps one of many small UI, service and concurrency actions as a Runnable so a caller can post
 * it to a handler, view or executor. The integer kind picks the action, and the single target
 * object given at construction is what that action works on. run() casts target to the type each
 * kind expects, so each kind must be paired with a matching target or a ClassCastException
 * follows. Some kinds continue themselves: kind 8 reposts this same instance each animation frame
 * while scrolling goes on, and kind 23 posts a new kind 22 instance that wraps it. Kinds 5 and 10
 * hand off to the helpers below, which drain a serial task queue or publish a pending value.
 */
package androidx.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import app.bt.GnssSessionHandler;
import app.bt.TrackingService;
import app.inspect.handlers.DiagnosticReceiver;
import app.mapview.MultiHandler;
import app.ui2.MainActivityObserver;
import app.ui2.MainActivityTask;
import app.waypoint2.DownloadTask;
import app.waypoint2.TaskQueue;

import a0.FutureCombiner;

import model.FileEntry;

import c2.ScrollCurve;
import androidx.core.widget.ListViewCompat;
import c2.ViewScroller;

import c3.EventQueue;
import c3.QueuedEvent;

import com.bumptech.glide.ManagedRequests;

import d.CallbackHolder;
import androidx.appcompat.app.AppCompatActivity;

import e.SpinnerDrawable;

import com.google.common.util.concurrent.ListenableFuture;

import androidx.customview.widget.ViewDragHelper;

import f5.AsyncState;
import com.google.android.gms.tasks.OnCanceledListener;

import app.util2.ExceptionNotifier;
import j.StatefulView;

import lifecycle.PostedLiveData;

import tasks.ServiceTask;

import android.util.Log;

import androidx.core.view.ViewCompat;
import y1.MessageHelper;

import z.CallbackRunnable;
import z.SerialExecutor;

import java.util.WeakHashMap;
import java.util.concurrent.CountDownLatch;

import jp.garmerix.drgps.DrGPSLocationService;
import jp.garmerix.drgps.FullImageActivity;
import jp.garmerix.drgps.PrefListActivity;
import jp.garmerix.drgps.SemiDynaParaListActivity;
import jp.garmerix.drgps.inspect.RecieverDiagnosticActivity;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;

// Runnable that performs one of several posted actions, selected by kind
public final class ActionRunnable implements Runnable {

    /**
     * Chooses the branch in run(). Values 0 to 28 each have their own case, and any other value
     * falls to the default branch, which treats target as a GnssSessionHandler.
     */
    public final int kind;
    /**
     * The object the chosen action works on. Its required runtime type depends on kind; for kind
     * 22 it is another ActionRunnable whose own target is the activity.
     */
    public final Object target;

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                try {
                    FragmentLifecycleHelper fragmentLifecycleHelper = (FragmentLifecycleHelper) target;
                    FragmentLifecycleHelper.l(fragmentLifecycleHelper);
                } catch (IllegalStateException illegalState) {
                    // Only the IllegalStateException whose message says the action came after
                    // state was saved is swallowed; the exception is matched on its exact text,
                    // and any other message is rethrown.
                    if (!TextUtils.equals(illegalState.getMessage(), "Can not perform this action after onSaveInstanceState")) {
                        throw illegalState;
                    }
                } catch (NullPointerException nullPointerException) {
                    // Likewise only the null-pointer failure caused by a missing fragment host
                    // handler is ignored, matched on exact message text; if that text differs, the
                    // exception propagates.
                    if (!TextUtils.equals(nullPointerException.getMessage(), "Attempt to invoke virtual method 'android.os.Handler android.app.FragmentHostCallback.getHandler()' on a null object reference")) {
                        throw nullPointerException;
                    }
                }
                break;
            }
            case 1: {
                SpinnerDrawable drawable = (SpinnerDrawable) target;

                // The drawable is marked active before it is invalidated so the redraw it triggers
                // sees the new state.
                drawable.setActive(true);
                drawable.invalidateSelf();
                break;
            }
            case 2: {
                StatefulView view = (StatefulView) target;

                // The pending callback reference is cleared first, so the view can tell that this
                // posted callback has already run before it refreshes its drawable state.
                view.pendingCallback = null;
                view.drawableStateChanged();
                break;
            }
            case 3: {
                Toolbar toolbar = (Toolbar) target;
                toolbar.showOverflowMenu();
                break;
            }
            case 4: {
                CallbackHolder callbackHolder = (CallbackHolder) target;
                // getAndSet(null) claims the callback atomically, so removeCallbacks runs only for
                // the caller that still found it set; a second run sees null and does nothing.
                if (((CallbackRunnable) callbackHolder.runnable).callbackRef.getAndSet(null) != null) {
                    ((Handler) callbackHolder.handler).removeCallbacks((CallbackRunnable) callbackHolder.runnable);
                }
                break;
            }
            case 5: {
                drainSafely();
                break;
            }
            case 6: {
                ((ListenableFuture) target).cancel(true);
                break;
            }
            case 7: {
                FutureCombiner combiner = (FutureCombiner) target;
                // Clearing both references frees the collected values and inputs; DispatchRunnable
                // kind 2 treats a null values list as already finished and ignores later inputs.
                combiner.values = null;
                combiner.futures = null;
                break;
            }
            case 8: {
                ViewScroller viewScroller = (ViewScroller) target;

                // Runs one frame of auto-scroll. It does anything only while animating is set, and
                // each frame that continues posts this same runnable again.
                if (viewScroller.animating) {
                    // On the first frame after a reset, the curve restarts: start and delta times
                    // become the current time, a stopTime of -1 means no stop has been requested,
                    // and stopValue becomes 0.5.
                    if (viewScroller.needsReset) {
                        viewScroller.needsReset = false;
                        ScrollCurve scrollCurve = viewScroller.scroller;
                        scrollCurve.getClass();

                        long currentTime = AnimationUtils.currentAnimationTimeMillis();
                        scrollCurve.startTime = currentTime;
                        scrollCurve.stopTime = -1L;
                        scrollCurve.deltaTime = currentTime;
                        scrollCurve.stopValue = 0.5f;
                    }

                    ScrollCurve scrollCurve = viewScroller.scroller;

                    // Scrolling stops once a stop was requested and the current time is past
                    // stopTime plus the ramp-down time, or once the scroller reports it should not
                    // animate. For example, with stopTime 1000 and rampDownDuration 500, it stops
                    // after time 1500.
                    if ((scrollCurve.stopTime > 0L && AnimationUtils.currentAnimationTimeMillis() > scrollCurve.stopTime + scrollCurve.rampDownDuration) || !viewScroller.shouldAnimate()) {
                        viewScroller.animating = false;
                    } else {
                        // One ACTION_CANCEL touch event (action 3) goes to the target view, so
                        // that view drops any touch it is handling before programmatic scrolling
                        // moves the list.
                        if (viewScroller.needsCancel) {
                            viewScroller.needsCancel = false;
                            long currentTimeMillis = SystemClock.uptimeMillis();
                            MotionEvent obtain    = MotionEvent.obtain(currentTimeMillis, currentTimeMillis, 3, 0.0f, 0.0f, 0);
                            viewScroller.target.onTouchEvent(obtain);
                            obtain.recycle();
                        }

                        // A deltaTime of 0 means the curve was never started; the reset branch
                        // above sets it to the current time.
                        if (scrollCurve.deltaTime == 0L) {
                            throw new RuntimeException("Cannot compute scroll delta before calling start()");
                        }

                        long currentAnimationTimeMillis2 = AnimationUtils.currentAnimationTimeMillis();
                        float a       = scrollCurve.valueAt(currentAnimationTimeMillis2);
                        // This is the number of milliseconds since the last frame. deltaTime then
                        // moves forward so the next frame measures from now.
                        long j2         = currentAnimationTimeMillis2 - scrollCurve.deltaTime;
                        scrollCurve.deltaTime = currentAnimationTimeMillis2;
                        // The factor 4a - 4a² is a parabola that is 0 at a = 0 and a = 1 and peaks
                        // at 1 when a = 0.5. For example, a = 0.5 with 16 ms elapsed and velocityY
                        // 2 gives 16 * 1 * 2 = 32.
                        int i = (int) (j2 * (a * 4.0f + (-4.0f * a * a)) * scrollCurve.velocityY);
                        ListViewCompat.scrollListBy(viewScroller.listView, i);

                        WeakHashMap views = MessageHelper.viewMap;

                        // Posting again on the next animation frame keeps the loop running until
                        // the stop test above clears animating.
                        ViewCompat.postOnAnimation(viewScroller.target, this);
                    }
                }
                break;
            }
            case 9: {
                ((ViewDragHelper) target).abort();
                break;
            }
            case 10: {
                flushPendingValue();
                break;
            }
            case 11: {
                ViewPager viewPager = (ViewPager) target;

                // computeScroll is run before requestLayout so the pager's scroll position is
                // brought up to date before it lays out again.
                viewPager.computeScroll();
                viewPager.requestLayout();
                break;
            }
            case 12: {
                ManagedRequests requests = (ManagedRequests) target;

                // The requests object registers itself as a listener on its own lifecycle; this is
                // done here, in a posted runnable, rather than where the object is built.
                requests.lifecycle.addListener(requests);
                break;
            }
            case 13: {
                EventQueue eventQueue = (EventQueue) target;

                // This loop blocks on the reference queue until an interrupt; then the flag is
                // set again and the loop ends.
                while (true) {
                    try {
                        while (true) {
                            // remove() blocks until a reference is enqueued, and each dequeued
                            // event is handed to cleanup. The loop has no normal exit and ends
                            // only through the interrupt handling below.
                            eventQueue.cleanup((QueuedEvent) eventQueue.referenceQueue.remove());
                        }
                    } catch (InterruptedException ex) {
                        // Preserve interrupt status
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
            }
            case 14: {
                AsyncState asyncState = (AsyncState) target;

                synchronized (asyncState.lock) {
                    // Under the shared lock, a pending completer has its latch counted down, which
                    // releases a thread waiting on it. When nothing is pending, this does nothing.
                    OnCanceledListener completer = (OnCanceledListener) asyncState.pending;
                    if (completer != null) {
                        ((CountDownLatch) ((MultiHandler) completer).target).countDown();
                    }
                }
                break;
            }
            case 15: {
                ServiceTask serviceTask = (ServiceTask) target;

                // exitOnStop is cleared on this task before the sheet is settled.
                serviceTask.exitOnStop = false;

                // The behavior's drag helper is not public, so its public setState settles the
                // sheet; the state is set only if it is still 2.
                BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) serviceTask.owner;
                // In BottomSheetBehavior, state 2 is STATE_SETTLING; the target state is taken
                // from the task's startId field.
                if (bottomSheetBehavior.getState() == 2) {
                    bottomSheetBehavior.setState(serviceTask.startId);
                }
                break;
            }
            case 16: {
                TextInputLayout textInputLayout = (TextInputLayout) target;
                // The end icon is looked up by its material id and clicked in code.
                // jumpDrawablesToCurrentState then skips any pressed-state animation.
                View iconView = textInputLayout.findViewById(com.google.android.material.R.id.text_input_end_icon);

                iconView.performClick();
                iconView.jumpDrawablesToCurrentState();
                break;
            }
            case 17: {
                ServiceTask serviceTask = (ServiceTask) this.target;

                String.format("%s startId = %d", new Object[]{"Stop by ServiceModule", serviceTask.startId});

                // The service is marked not running in the shared static state, and the UI handler
                // is dropped before the running flag is updated.
                DrGPSLocationService mService = (DrGPSLocationService) serviceTask.owner;
                TrackingService state = DrGPSLocationService.state;
                mService.getClass();
                state.uiHandler = null;
                state.setServiceRunning(mService.helper.startId, false, false);

                serviceTask = mService.helper;

                // The flag is read from the service's own helper, which replaces the task this
                // runnable carried. It is cleared before the process exits.
                if (serviceTask.exitOnStop) {
                    serviceTask.exitOnStop = false;
                    System.exit(0);
                }
                break;
            }
            case 18: {
                AppCompatActivity host = (FullImageActivity) target;

                // The action bar is hidden only when the activity has one.
                if (host.getSupportActionBar() != null) {
                    host.getSupportActionBar().hide();
                    break;
                } else {
                    break;
                }
            }
            case 19: {
                MainActivityTask mainActivityTask4 = (MainActivityTask) target;
                mainActivityTask4.activity.busy = false;
                break;
            }
            case 20: {
                try {
                    MainActivityObserver mainActivityObserver = (MainActivityObserver) target;
                    // Opens the developer settings screen with request code 100. Any exception,
                    // such as no activity being able to handle the intent, is caught and dropped.
                    mainActivityObserver.activity.startActivityForResult(new Intent("android.settings.APPLICATION_DEVELOPMENT_SETTINGS"), 100);
                } catch (Exception ex) {

                }
                break;
            }
            case 21: {
                System.exit(0);
                break;
            }
            case 22: {
                // The target is the kind 23 runnable posted below, so the activity sits one level
                // down.
                PrefListActivity prefListActivity0 = (PrefListActivity) ((ActionRunnable) target).target;

                // Every entry is deselected, then the progress bar is hidden and the list shown
                // before the adapter is told to redraw.
                for (int intT = 0; intT < prefListActivity0.entries.size() ; ++intT) {
                    FileEntry fileEntry0 = (FileEntry) prefListActivity0.entries.get(intT);
                    fileEntry0.selected = false;
                }
                prefListActivity0.progressBar.setVisibility(View.GONE);
                prefListActivity0.listLayout.setVisibility(View.VISIBLE);
                prefListActivity0.adapter.notifyDataSetChanged();
                break;
            }
            case 23: {
                Object object = target;
                try {
                    ((PrefListActivity) object).entries.clear();
                    ((PrefListActivity) object).loadFiles();
                    ((PrefListActivity) object).handler.post((Runnable) new ActionRunnable(22, this));
                } catch (Exception e) {
                }
                break;
            }
            case 24: {
                SemiDynaParaListActivity modeListActivity = (SemiDynaParaListActivity) target;
                modeListActivity.adapter.forceRecheck = false;
                break;
            }
            case 25: {
                DownloadTask downloadTask = (DownloadTask) target;
                downloadTask.listener.onComplete();
                break;
            }
            case 26: {
                TaskQueue downloadHelper = (TaskQueue) target;

                // Completion is reported only when no step has set failed.
                if (!downloadHelper.failed) {
                    downloadHelper.listener.onComplete();
                }
                break;
            }
            case 27: {
                ExceptionNotifier exceptionNotifier = (ExceptionNotifier) target;

                ((DrGPSLocationService) exceptionNotifier.argument).getClass();
                // getClass() on the argument throws if the service is null, so the flag is set
                // only when an instance is present.
                DrGPSLocationService.setEventFlag(512, 1);
                break;
            }
            case 28: {
                DiagnosticReceiver diagnosticReceiver3 = (DiagnosticReceiver) target;
                RecieverDiagnosticActivity recieverDiagnosticActivity3 = diagnosticReceiver3.activity;

                // serviceBound is set before binding, so a second run never binds twice. Flag 1 is
                // Context.BIND_AUTO_CREATE.
                if (recieverDiagnosticActivity3.serviceBound) return;
                recieverDiagnosticActivity3.serviceBound = true;
                Intent intent = new Intent(recieverDiagnosticActivity3, DrGPSLocationService.class);
                recieverDiagnosticActivity3.bindService(intent, diagnosticReceiver3.activity.serviceConnection, 1);
                break;
            }
            default: {
                Object object = target;
                try {
                    // Looks up the launch intent for the package named in the settings and starts
                    // it. Any exception on this path is caught, and its message is read but not
                    // used.
                    PackageManager intLaunchApp = ((GnssSessionHandler) object).host.context.getPackageManager();
                    intLaunchApp.toString();
                    // Launch intent of the configured target package
                    Intent intentt = intLaunchApp.getLaunchIntentForPackage(((GnssSessionHandler) object).host.settings.startAfterConnected);
                    ((GnssSessionHandler) object).host.context.startActivity(intentt);
                } catch (Exception exc) {
                    exc.getMessage();
                }
                break;
            }
        }
    }

    /**
     * Runs drainQueue. If an Error escapes, workerState is put back to 1 under the queue lock and
     * the Error is rethrown; 1 is the value drainQueue leaves when the queue is empty, so a later
     * drain can claim the worker again.
     */
    private void drainSafely() {
        try {
            drainQueue();
        } catch (Error e) {
            synchronized (((SerialExecutor) target).queue) {
                ((SerialExecutor) target).workerState = 1;
            }
            throw e;
        }
    }

    /**
     * The pending value is swapped for NOT_SET while the data lock is held, and setValue is then
     * called outside the lock, so the value is delivered without holding the lock.
     */
    private void flushPendingValue() {
        Object object;

        synchronized (((PostedLiveData)target).dataLock) {
            object = ((PostedLiveData)target).pendingData;
            ((PostedLiveData)target).pendingData = PostedLiveData.NOT_SET;
        }
        ((PostedLiveData)target).setValue(object);
    }

    public ActionRunnable(int kind, Object o) {
        this.kind = kind;
        this.target = o;
    }

    /**
     * Drains the executor's queue on the calling thread, one task at a time. On its first pass
     * under the lock it claims the worker by setting workerState to 4 and counting the run; if the
     * state is already 4, it returns at once. Each task is polled under the lock but run outside
     * it, so other threads can enqueue meanwhile. An empty queue sets state 1 and ends the drain.
     */
    public final void drainQueue() {
        boolean markedRunning = false;
        boolean interrupted = false;

        try {
            while (true) {
                Runnable runnable;
                synchronized (((SerialExecutor) target).queue) {
                    if (!markedRunning) {
                        SerialExecutor executor = (SerialExecutor) target;
                        // Another worker is already draining the queue
                        if (executor.workerState == 4) {
                            return;
                        }
                        executor.workerRunCount += 1L;
                        executor.workerState = 4;
                        markedRunning = true;
                    }
                    runnable = (Runnable) ((SerialExecutor) target).queue.poll();
                    if (runnable == null) {
                        ((SerialExecutor) target).workerState = 1;
                        return;
                    }
                }
                // The interrupt flag is cleared before each task so an interrupt does not carry
                // into the next task; it is remembered and restored in the finally block.
                interrupted |= Thread.interrupted();
                try {
                    runnable.run();
                } catch (RuntimeException exception) {
                    // A RuntimeException is logged and the drain moves to the next task. An Error
                    // is not caught here and reaches drainSafely.
                    Log.e(
                            "SequentialExecutor",
                            "Exception while executing runnable " + runnable,
                            exception);
                }
            }
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }
}

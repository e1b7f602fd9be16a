/*
 * Holds static helpers: key dispatch for API levels below 28, per-view tracking of unhandled key
 * events, the bounding box of a rotated rectangle, AES encryption to Base64, and renderer setup
 * through a remote creator. Results of reflection lookups and renderer state live in static
 * fields, so each lookup is tried only once per process and setup completes at most once.
 * Subclasses supply a value, a support check and a type, which none of the static helpers use.
 */
package app.mapview;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Build;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.w_2;

import app.tiles.CameraUpdateHelper;
import app.tiles.TileSource;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.WeakHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jp.garmerix.drgps.myzox.R;

import binder.DescriptorDelegate;
import binder.ParcelWriter;

import checks.Preconditions;

import dynamic.ObjectHolder;

import maps.CameraUpdateDelegate;
import maps.MapsCreator;

import util.StringUtil;

import androidx.core.view.KeyEventDispatcher;
import androidx.core.view.ViewCompat;
import viewcompat.UnhandledKeyManager;

public abstract class KeyDispatchHelper {
	/**
	 * Holds the cached result of a reflective lookup. menuMethodLookedUp records that the lookup
	 * was tried, so a missing method is never searched for again.
	 */
	public static Method onMenuKeyEventMethod;
	public static boolean menuMethodLookedUp;
	/**
	 * Starts at 1 and changes to 2 only when the remote creator reports renderer 2.
	 */
	public static int rendererType = 1;
	/**
	 * Set once the delegates are stored, after which initRenderer returns 0 at once.
	 */
	public static boolean renderInitialized = false;
	/**
	 * Holds the reflectively opened Dialog key-listener field, with dialogListenerLookedUp
	 * guarding the one-time lookup.
	 */
	public static Field dialogListenerField;
	public static boolean dialogListenerLookedUp = false;

	/**
	 * Returns whether the event was consumed. On API 28 and later the component handles
	 * everything. Below that, Activity and Dialog callbacks get the framework dispatch order
	 * replayed by hand, so dispatchBeforeHierarchy runs between the window and the callback.
	 */
	public static boolean dispatchKeyEvent(KeyEventDispatcher.Component helper, View v, Window.Callback callback, KeyEvent event) {
		if (helper == null) {
			return false;
		} else if (Build.VERSION.SDK_INT >= 28) {
			return helper.superDispatchKeyEvent(event);
		} else {
			boolean consumed;
			if (callback instanceof Activity) {
				Activity activity = (Activity)callback;
				activity.onUserInteraction();
				Window window = activity.getWindow();
				// Feature 8 is Window.FEATURE_ACTION_BAR, and key code 82 below is KEYCODE_MENU,
				// so only a menu key press with an action bar present reaches the reflective call.
				if (window.hasFeature(8)) {
					ActionBar actionBar = activity.getActionBar();
					if (event.getKeyCode() == 82 && actionBar != null) {
						if (!menuMethodLookedUp) {
							try {
								Method onMenuKeyEventMethod = actionBar.getClass().getMethod("onMenuKeyEvent", KeyEvent.class);
								KeyDispatchHelper.onMenuKeyEventMethod = onMenuKeyEventMethod;
							} catch (NoSuchMethodException ignored) {}

							// The flag is set even when the lookup failed, so the reflection is
							// attempted only once.
							menuMethodLookedUp = true;
						}
						if (onMenuKeyEventMethod != null) {
							try {
								Object result = onMenuKeyEventMethod.invoke(actionBar, event);
								// A true result consumes the event. A false or null result, or a
								// reflection failure, falls through to normal dispatch.
								if (result != null && (Boolean)result) {
									return true;
								}
							} catch (IllegalAccessException | InvocationTargetException reflectiveOperationException) {
							}
						}
					}
				}

				// The order is: the window first, then dispatchBeforeHierarchy on the decor view,
				// then KeyEvent.dispatch to the activity's own key callbacks. The first step that
				// handles the event stops the chain.
				if (!window.superDispatchKeyEvent(event)) {
					View decor = window.getDecorView();
					if (!KeyEventDispatcher.dispatchBeforeHierarchy(decor, event)) {
						// A null decor view passes a null dispatcher state.
						consumed = event.dispatch(activity, decor != null ? decor.getKeyDispatcherState() : null, activity);
					} else {
						consumed = true;
					}
				} else {
					consumed = true;
				}

				return consumed;
			}

			if (callback instanceof Dialog) {
				Dialog dialog = (Dialog)callback;
				if (!dialogListenerLookedUp) {
					Field field;
					try {
						// mOnKeyListener is a private Dialog field, reached by reflection because
						// Dialog offers no getter for its key listener.
						field = Dialog.class.getDeclaredField("mOnKeyListener");
						field.setAccessible(true);
						dialogListenerField = field;
					} catch (NoSuchFieldException ignored) {
					}

					dialogListenerLookedUp = true;
				}
				Object listener;

				if (dialogListenerField != null) {
					try {
						listener = dialogListenerField.get(dialog);
					} catch (IllegalAccessException reflectiveOperationException) {
						listener = null;
					}
				} else {
					listener = null;
				}

				DialogInterface.OnKeyListener keyListener = (DialogInterface.OnKeyListener)listener;
				// A listener that returns true consumes the event and skips window dispatch. With
				// no listener, dispatch continues as for an Activity.
				if (keyListener == null || !keyListener.onKey(dialog, event.getKeyCode(), event)) {
					Window window = dialog.getWindow();
					if (!window.superDispatchKeyEvent(event)) {
						View decor = window.getDecorView();
						if (!KeyEventDispatcher.dispatchBeforeHierarchy(decor, event)) {
							consumed = event.dispatch(dialog, decor != null ? decor.getKeyDispatcherState() : null, dialog);
						} else {
							consumed = true;
						}
					} else {
						consumed = true;
					}

					return consumed;
				}

				return true;
			}

			// Here && binds tighter than ||, so a null view skips straight to the component's
			// superDispatchKeyEvent.
			if (v != null && KeyEventDispatcher.dispatchBeforeHierarchy(v, event) || helper.superDispatchKeyEvent(event)) {
				return true;
			}

			return false;
		}
	}

	/**
	 * Below API 28, routes the event to the listeners of the view that captured its key code,
	 * using a manager stored in this view's tag. Returns true only when a captured entry exists
	 * for the key, and always returns false on API 28 and later.
	 */
	public static boolean dispatchUnhandledKey(View v, KeyEvent event) {
		boolean consumed = false;

		if (Build.VERSION.SDK_INT < 28) {
			ArrayList roots = UnhandledKeyManager.viewsWithListeners;
			UnhandledKeyManager manager = (UnhandledKeyManager) v.getTag(R.id.tag_unhandled_key_event_manager);
			if (manager == null) {
				manager = new UnhandledKeyManager();
				manager.viewsContainingListeners = null;
				manager.capturedKeys = null;
				manager.lastDispatchedEvent = null;
				v.setTag(R.id.tag_unhandled_key_event_manager, manager);
			}

			Reference lastEventReference = manager.lastDispatchedEvent;
			// The weak reference to the last event means a second call with the same event object
			// returns false without dispatching again.
			if (lastEventReference == null || lastEventReference.get() != event) {
				manager.lastDispatchedEvent = new WeakReference<>(event);
				if (manager.capturedKeys == null) {
					manager.capturedKeys = new SparseArray();
				}

				SparseArray events = manager.capturedKeys;
				int upIndex;
				Reference originalView;
				// An up event removes its key's entry, so the capture ends on release. For
				// example, a down for key 29 finds the entry through get, and the matching up
				// finds it by index and removes it.
				if (event.getAction() == KeyEvent.ACTION_UP && (upIndex = events.indexOfKey(event.getKeyCode())) >= 0) {
					originalView = (WeakReference) events.valueAt(upIndex);
					events.removeAt(upIndex);
				} else {
					originalView = null;
				}

				// Only reached when nothing was removed; a plain lookup then leaves the entry in
				// place.
				if (originalView == null) {
					originalView = (WeakReference) events.get(event.getKeyCode());
				}
				if (originalView != null) {
					View originatingView = (View) originalView.get();
					// If the captured view has been collected or detached, the event still counts
					// as consumed, but no listener runs.
					if (originatingView != null && ViewCompat.isAttachedToWindow(originatingView)) {
						ArrayList listeners = (ArrayList) originatingView.getTag(R.id.tag_unhandled_key_listeners);
						if (listeners != null) {
							// Listeners run from the end of the list toward the start and stop at
							// the first one that handles the event.
							for (int level = listeners.size() - 1; level >= 0; --level) {
								StringUtil.requireListener(listeners.get(level));
								if (((ViewCompat.OnUnhandledKeyEventListenerCompat) listeners.get(level)).onUnhandledKeyEvent(originatingView, event)) {
									break;
								}
							}
						}
					}

					consumed = true;
				}
			}
		}

		return consumed;
	}


	/**
	 * Rotates the four corners of rect about the point (degrees, degreesHorizontal) by
	 * degreesVertical degrees, then writes their bounding box into rotatedRect when one is given.
	 * For example, rect (0,0,10,10) about (0,0) at 90 degrees maps corner (10,0) to (0,10) and
	 * corner (0,10) to (-10,0), giving roughly (-10,0,0,10).
	 */
	public static final void rotateRect(Rect rect, int degrees, int degreesHorizontal, float degreesVertical, Rect rotatedRect) {
		Rect ret;
		if (rotatedRect == null) {
			ret = new Rect();
		} else {
			ret = rotatedRect;
		}

		// degrees to radians
		double radians = degreesVertical * 0.017453292519943295;
		double radiansHorizontal = Math.sin(radians);
		double radiansVertical = Math.cos(radians);
		double leftOffset = degrees - rect.left;
		double topOffset = degreesHorizontal - rect.top;
		double pivotX = degrees;
		// Each corner uses x' = px + (x - px)cos - (y - py)sin and y' = py + (x - px)sin + (y -
		// py)cos, with the terms shared between corners that have the same x or y.
		double leftX = pivotX - leftOffset * radiansVertical;
		double topSin = topOffset * radiansHorizontal;
		double topLeftX = topSin + leftX;
		double pivotY = degreesHorizontal;
		double leftY = pivotY - leftOffset * radiansHorizontal;
		double topCos = topOffset * radiansVertical;
		double topLeftY = leftY - topCos;
		double rightOffset = degrees - rect.right;
		double rightX = pivotX - rightOffset * radiansVertical;
		double topRightX = topSin + rightX;
		double rightY = pivotY - rightOffset * radiansHorizontal;
		double topRightY = rightY - topCos;
		double bottomOffset = degreesHorizontal - rect.bottom;
		double bottomSin = radiansHorizontal * bottomOffset;
		double bottomLeftX = bottomSin + leftX;
		double bottomCos = bottomOffset * radiansVertical;
		double bottomRightX = bottomSin + rightX;
		double bottomRightY = rightY - bottomCos;

		// floor on the minimums and ceil on the maximums round the box outward, so tiny floating
		// errors such as cos(90 degrees) not being exactly zero can widen it by one pixel.
		ret.left = TileSource.floorToInt(Math.floor(Math.min(Math.min(topLeftX, topRightX), Math.min(bottomLeftX, bottomRightX))));
		double minTop = Math.min(topLeftY, topRightY);
		double bottomLeftY = leftY - bottomCos;
		ret.top = TileSource.floorToInt(Math.floor(Math.min(minTop, Math.min(bottomLeftY, bottomRightY))));
		ret.right = TileSource.floorToInt(Math.ceil(Math.max(Math.max(topLeftX, topRightX), Math.max(bottomLeftX, bottomRightX))));
		ret.bottom = TileSource.floorToInt(Math.ceil(Math.max(Math.max(topLeftY, topRightY), Math.max(bottomLeftY, bottomRightY))));

	}

	/**
	 * Encrypts str with a trailing NUL appended, using AES/CBC/PKCS5Padding under the given key
	 * and IV, and returns Base64 without line breaks. Any failure, such as a bad key length or an
	 * IV that is not 16 bytes, prints the stack trace and returns an empty string.
	 */
	public static String encryptAes(String str, byte[] aes_key_, byte[] iv_) {
		try {
			SecretKeySpec keySpec = new SecretKeySpec(aes_key_, "AES");

			String result = "";
			for (int i = 0; i < keySpec.getEncoded().length; ++i) {
				result += String.format("%02X ", keySpec.getEncoded()[i]);
				if (i / 16 != (i + 1) / 16) {
					result += '\n';
				}
			}

			Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
			c.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(iv_));
			// 暗号化
			byte[] encrypted = c.doFinal((str + '\0').getBytes());
			return Base64.encodeToString(encrypted, Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Synchronized, so only one thread at a time runs setup. Returns 0 on success or when setup is
	 * already done, or the Play services error code when the creator can't be obtained. In that
	 * error case nothing is marked, so a later call tries again.
	 */
	public static synchronized int initRenderer(Context context) {
		if (context == null) {
			throw new NullPointerException("Context is null");
		} else {
			Log.d("d", "preferredRenderer: " + "null");
			if (renderInitialized) {
				return 0;
			} else {
				int initializationError = 0;
				MapsCreator amd;
				try {
					amd = com.bumptech.glide.e_2.w(context);
				} catch (GooglePlayServicesNotAvailableException unavailable) {
					initializationError = unavailable.errorCode;
					return initializationError;
				}

				int loadedRenderer;
				try {
					CameraUpdateDelegate icons = amd.newCameraUpdateDelegate();
					if (icons == null) {
						// A null delegate aborts setup before any static state is changed.
						throw new NullPointerException("null reference");
					}

					CameraUpdateHelper.delegate = icons;
					DescriptorDelegate delegate = amd.newDescriptorDelegate();
					// A descriptor delegate that is already set is kept, and the new one is stored
					// only when none exists.
					if (Preconditions.descriptorDelegate == null) {
						Preconditions.checkNotNull(delegate, "delegate must not be null");
						Preconditions.descriptorDelegate = delegate;
					}
				} catch (RemoteException e) {
					// Remote failures during the required setup propagate wrapped in w_2, leaving
					// renderInitialized false.
					throw new w_2(e);
				}

				// The flag is set before the optional calls below, so their failure is only logged
				// and still counts as a completed setup.
				renderInitialized = true;

				try {
					// Transaction 9 returns the renderer id. Only the value 2 changes
					// rendererType, and any other value keeps the default of 1.
					Parcel parcel = amd.transactForResult(amd.newParcel(), 9);
					loadedRenderer = parcel.readInt();
					parcel.recycle();
					if (loadedRenderer == 2) {
						rendererType = 2;
					}

					// Transaction 10 sends the context wrapped in an ObjectHolder, followed by an
					// int 0.
					ObjectHolder wrappedContext = new ObjectHolder(context);
					Parcel parcel_ = amd.newParcel();
					ParcelWriter.writeBinder(parcel_, wrappedContext);
					parcel_.writeInt(0);
					amd.callAndRecycle(parcel_, 10);
				} catch (RemoteException e) {
					Log.e("d", "Failed to retrieve renderer type or log initialization.", e);
				}

				Log.d("d", "loadedRenderer: " + StringUtil.rendererName(rendererType));
				return initializationError;
			}
		}
	}

	/**
	 * Subclass contract; none of the static helpers above call these methods.
	 */
	public abstract Object getValue();

	public abstract boolean isSupported(Object value);

	public abstract int getType();


}

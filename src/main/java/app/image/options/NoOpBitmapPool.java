/*
 * One stateless class implements bitmap supply, cache-key updating, control, card padding and a
 * remote call, and most of its methods do nothing. Bitmap requests always allocate a new bitmap,
 * and releasing a bitmap recycles it, so no pooling happens. Future-returning methods complete at
 * once with fixed results. accept sends a binder transaction to a location service proxy, carrying
 * a callback that wraps the task sink. updateCardPadding copies CardView flags into a CardDrawable
 * and passes the resulting insets to the holder.
 */
package app.image.options;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.cardview.widget.CardView;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.security.MessageDigest;
import java.util.Collections;
import java.util.List;

import bitmap.BitmapProvider;
import card.CardDrawable;
import card.CardPadding;
import control.ControlCache;
import control.ControlCallback;
import control.ControlResult;
import control.Controllable;
import hooks.ServiceHook;
import listeners.ControlListener;
import location.LocationCallbackBinder;
import location.LocationClient;
import location.LocationServiceProxy;
import location.ParcelUtil;

public class NoOpBitmapPool implements KeyUpdater, BitmapProvider, Controllable, RemoteCall<Api.Client, Object>, ServiceHook {

     /**
      * Both shared instances come from the no-arg constructor and hold no fields, so they behave
      * identically.
      */
     public static final NoOpBitmapPool DEFAULT = new NoOpBitmapPool();
     public static final NoOpBitmapPool ALTERNATE = new NoOpBitmapPool();

     /**
      * Both arguments are ignored and nothing is stored.
      */
     public NoOpBitmapPool(int[] values, ValueAnimator animator) {
     }

     @Override
     public Bitmap getBitmap(int width, int height, Bitmap.Config config) {
          // Nothing is reused: each call allocates a fresh bitmap, and Bitmap.createBitmap throws
          // if the width or height is zero or negative.
          return Bitmap.createBitmap(width, height, config);
     }

     @Override
     public void setCallback(ControlCallback callback) {
     }

     @Override
     public void releaseBitmap(Bitmap bitmap) {
          // The bitmap is recycled at once rather than kept for reuse, so callers must not touch
          // it afterwards.
          bitmap.recycle();
     }

     @Override
     public Controllable getTransformation() {
          // Returns this same object, so the transformation shares all of its no-op behavior.
          return this;
     }

     @Override
     public ListenableFuture toResource(float value) {
          // Completes immediately with a null result and ignores the value.
          return Futures.immediateFuture((Object)null);
     }

     @Override
     public void setCache(ControlCache cache) {
     }

     @Override
     public ListenableFuture createBlankResource(int width, int height) {
          // Completes immediately with a new ControlResult, whatever size is requested.
          return Futures.immediateFuture(new ControlResult());
     }

     @Override
     public ControlCache getCache() {
          // No cache is kept: setCache discards its argument, and this method always returns null.
          return null;
     }

     @Override
     public void clearCache() {
     }

     @Override
     public Rect createRect() {
          return new Rect();
     }

     @Override
     public void setTrimLevel(int level) {
     }

     @Override
     public void setKeepAlive(int value) {
     }

     @Override
     public void setListener(ControlListener listener) {
     }

     /**
      * Writes nothing to the digest, so an Option using this updater leaves the disk cache key
      * unchanged.
      */
     @Override
     public void updateDiskCacheKey(byte[] keyBytes, Object value, MessageDigest digest) {
     }

     @Override
     public Bitmap getDirtyBitmap(int width, int height, Bitmap.Config config) {
          // Allocates exactly as getBitmap does.
          return Bitmap.createBitmap(width, height, config);
     }

     @Override
     public void reset() {
     }

     @Override
     public void accept(Api.Client client, Object target) throws RemoteException {
          // The target must be a TaskCompletionSource and the client a LocationClient, or these
          // casts throw ClassCastException.
          TaskCompletionSource sink = (TaskCompletionSource)target;
          LocationServiceProxy service = (LocationServiceProxy)((LocationClient)client).getService();
          // The sink is wrapped in a binder callback, which is then written into the parcel.
          LocationCallbackBinder callback = new LocationCallbackBinder(sink);
          Parcel parcel = Parcel.obtain();
          // The interface token goes first so the receiving side can check the descriptor before
          // it reads the callback binder.
          parcel.writeInterfaceToken("com.google.android.gms.location.internal.IGoogleLocationManagerService");
          int loaded = ParcelUtil.loaded;
          parcel.writeStrongBinder(callback);
          // Sends the parcel as transaction code 67; no reply is read here.
          service.transact(parcel, 67);
     }

     @Override
     public ListenableFuture toResourceList(List list, int width, int height) {
          return Futures.immediateFuture(Collections.emptyList());
     }

     @Override
     public void flush() {
     }

     @Override
     public void onStop() {
     }

     /**
      * holder.i must be a CardDrawable and holder.j a CardView. The drawable changes only when the
      * radius or one of the two flags differs, so a repeat call with the same state skips the
      * bounds update and the redraw.
      */
     public void updateCardPadding(com.google.android.gms.internal.auth.m_2 holder, float radius) {
          CardDrawable cardViewDelegate = (CardDrawable)holder.i;
          boolean useCompatPadding = ((CardView)holder.j).getUseCompatPadding();
          boolean preventCornerOverlap = ((CardView)holder.j).getPreventCornerOverlap();
          if (radius != cardViewDelegate.padding || cardViewDelegate.useCompatPadding != useCompatPadding
                    || cardViewDelegate.preventCornerOverlap != preventCornerOverlap) {
               cardViewDelegate.padding = radius;
               cardViewDelegate.useCompatPadding = useCompatPadding;
               cardViewDelegate.preventCornerOverlap = preventCornerOverlap;
               // Bounds are recomputed before invalidateSelf asks for a redraw, so the redraw uses
               // the new padding.
               cardViewDelegate.updateBounds(null);
               cardViewDelegate.invalidateSelf();
          }
          // Without compat padding, all zeros go to holder.T. With it, the insets come from the
          // drawable's shadow size and corner radius.
          if (!((CardView)holder.j).getUseCompatPadding()) {
               holder.T(0, 0, 0, 0);
          } else {
               CardDrawable background = (CardDrawable)holder.i;
               // holder.i is the same drawable updated above, so this padding is the radius that
               // was just stored.
               float shadowSize = background.padding;
               float cornerRadius = background.radius;
               // Math.ceil rounds fractional insets up, so 2.1 gives 3. Left and right get the
               // horizontal value, and top and bottom the vertical one.
               int horizontal = (int)Math.ceil(CardPadding.horizontalPadding(shadowSize, cornerRadius, ((CardView)holder.j).getPreventCornerOverlap()));
               int vertical = (int)Math.ceil(CardPadding.verticalPadding(shadowSize, cornerRadius, ((CardView)holder.j).getPreventCornerOverlap()));
               holder.T(horizontal, vertical, horizontal, vertical);
          }

     }

     public NoOpBitmapPool() {
     }
     
}

package app.image.options;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import api.ListenerHandle;
import api.RegisterCall;
import api.RemoteCall;
import api.TrackLayerItem;

import app.util.CallbackHolder;
import app.util2.ExceptionNotifier;
import app.verify.ApiAvailability;
import app.verify.AvailabilityChecker;

import auth.AuthException;
import auth.AuthUtil;
import auth.ServiceCall;

import bitmappool.ArrayPool;
import bitmappool.BitmapPool;
import bitmappool.KeyPool;
import bitmappool.LinkedEntry;
import bitmappool.PoolStrategy;
import bitmappool.Poolable;
import bitmappool.SizeConfigKey;

import check.Configuration2;

import collection.SmallMap;

import com.google.android.gms.internal.auth.j2_2;
import com.google.android.gms.internal.auth.k2_2;
import com.google.android.gms.internal.auth.l0_2;
import com.google.android.gms.internal.auth.m2_2;
import com.google.android.gms.internal.auth.t_2;
import com.google.android.gms.internal.auth.v0_2;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import core.Preconditions;

import decode.BitmapResource;
import decode.DecodeCallbacks;
import decode.RtkOptions;

import diskcache.DigestHolder;
import diskcache.WriteLock;
import diskcache.WriteLockPool;

import engine.CacheKey;
import engine.ChunkSource;
import engine.DiskCacheStrategy;
import engine.FetcherCallback;
import engine.LayerLoader;
import engine.PendingTasks;
import engine.StrategyImpl;

import factory.PoolFactory;

import graphics.Insets;

import ipc.ServiceProxy;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicReference;

import model.LoadData;
import model.RtkContext;

import padding.RelativePadding;

import pools.ObjectPool;

import range.Bound;

import settings.SettingPair;

import sheet.InsetsCallback;

import store.BoundedStore;

import tasks.CompletionListener;
import tasks.Task;
import tasks.TaskSource;

import text.StringUtil;

import transcode.ClassPair;

import ui.PrefsReader;

import util.ExceptionCatchingStream;
import util.LruCache;
import util.MultiClassKey;
import util.Util;

import viewcompat.Dispatcher;
import viewcompat.InsetsImpl;
import viewcompat.InsetsListener;
import viewcompat.WindowInsetsWrapper;

/**
 * What primary and secondary hold depends on kind and on which constructor ran. Each method casts
 * the fields to the types it expects without checking, so calling a method on a holder built for
 * another layout throws ClassCastException.
 */
public final class TaggedHolder implements com.bumptech.glide.load.data.d_2, PoolStrategy, ImageTypeParser, DecodeCallbacks, ServiceCall, CompletionListener, RemoteCall, InsetsListener {

    public int kind;
    public Object primary;
    public Object secondary;

    /**
     * Same layout as kind 14 below: min(64, 1000) = 64 and 4000 go to the BoundedStore.
     */
    public TaggedHolder() {
        kind = 14;
        int min = Math.min(64, 1000);
        primary = new BoundedStore(min, 4000);
        secondary = new AtomicReference<>();
    }

    public TaggedHolder(int variant) {
        ApiAvailability availability = ApiAvailability.INSTANCE;
        kind = 22;
        primary = new SparseIntArray();
        secondary = availability;
    }

    /**
     * dummy only sets this signature apart from TaggedHolder(int). Kinds not listed get a key pool
     * plus a kind-4 grouped map, which is the layout get(), put() and removeLast() expect.
     */
    public TaggedHolder(int kind, int dummy) {
        this.kind = kind;
        switch (kind) {
            case 4:
                // The head entry holds no key. Walks over the ring stop when they return to it.
                primary = new LinkedEntry((Poolable) null);
                secondary = new HashMap<>();
                break;
            case 5:
                primary = new HashMap<>();
                secondary = new WriteLockPool(0);
                break;
            case 7:
                primary = new LruCache(1000L);
                secondary = PoolFactory.threadSafe(10, new Dispatcher(14, this));
                break;
            case 12:
                primary = new AtomicReference<>();
                secondary = new SmallMap();
                break;
            case 13:
                primary = new ArrayList<>();
                secondary = new HashMap<>();
                break;
            case 14:
                primary = new BoundedStore(Math.min(64, 1000), 4000);
                secondary = new AtomicReference<>();
                break;
            case 15:
                primary = Boolean.FALSE;
                break;
            case 25:
                primary = new Rect();
                secondary = new Rect();
                break;
            default:
                primary = new KeyPool(0);
                secondary = new TaggedHolder(4, 0);
                break;
        }
    }

    public TaggedHolder(CallbackHolder callbackHolder) {
        this(new RtkContext(callbackHolder));
    }

    public TaggedHolder(StringUtil stringUtil) {
        kind = 29;
    }

    public TaggedHolder(RtkContext rtkContext) {
        kind = 8;
        secondary = new androidx.lifecycle.b0_2(3);
        primary = rtkContext;
    }

    /**
     * getClass() throws NullPointerException on a null pair before its fields are read.
     */
    public TaggedHolder(SettingPair settingPair) {
        kind = 15;
        primary = Boolean.FALSE;
        SettingPair defaults = SettingPair.EMPTY;
        settingPair.getClass();
        primary = settingPair.first;
        secondary = settingPair.second;
    }

    public TaggedHolder(ExceptionNotifier exceptionNotifier, AlertDialog alertDialog) {
        kind = 20;
        secondary = exceptionNotifier;
        primary = alertDialog;
    }

    public TaggedHolder(Object obj) {
        kind = 21;
        Preconditions.checkNotNull(obj);
        secondary = obj;
        primary = new ArrayList<>();
    }

    /**
     * This constructor stores obj in primary and obj2 in secondary. The (Object, Object, int)
     * constructor below does the reverse, so argument order decides which field gets which value.
     */
    public TaggedHolder(Object obj, int kind, Object obj2) {
        this.kind = kind;
        primary = obj;
        secondary = obj2;
    }

    /**
     * Stores in the opposite order from the (Object, int, Object) constructor: obj goes to
     * secondary and obj2 to primary.
     */
    public TaggedHolder(Object obj, Object obj2, int kind) {
        this.kind = kind;
        secondary = obj;
        primary = obj2;
    }

    public TaggedHolder(RegisterCall registerCall, ListenerHandle listenerHandle) {
        kind = 19;
        secondary = registerCall;
        primary = listenerHandle;
    }

    /**
     * getClass() on each bound throws NullPointerException for null arguments before anything is
     * stored.
     */
    public TaggedHolder(Bound first, Bound second) {
        kind = 26;
        first.getClass();
        second.getClass();
        Configuration2.checkArgument(0.0F <= 0.0F);
        primary = first;
        secondary = second;
    }

    public static String describeSize(int width, int height, Bitmap.Config config) {
        return StringUtil.startBuilder("[", width, "x", height, "], ").append(config).toString();
    }

    /**
     * primary supplies the context and secondary the key. The maps and the token object are set up
     * or reset only inside the class lock. The provider query runs after the lock is released.
     */
    public final Object readSettingValue() {
        com.google.android.gms.internal.auth.m_2 source = (com.google.android.gms.internal.auth.m_2) primary;
        String key = (String) secondary;
        ContentResolver contentResolver = ((Context) source.i).getContentResolver();
        Uri uri = com.google.android.gms.internal.auth.h_2.a;
        Object cacheToken;
        String value;
        synchronized (com.google.android.gms.internal.auth.h_2.class) {
            // On first use the maps are created and an observer registered on the URI. On later
            // calls, when d was set since the last call, every map is cleared and a new token
            // object made.
            if (com.google.android.gms.internal.auth.h_2.e == null) {
                com.google.android.gms.internal.auth.h_2.d.set(false);
                com.google.android.gms.internal.auth.h_2.e = new HashMap<>();
                com.google.android.gms.internal.auth.h_2.j = new Object();
                contentResolver.registerContentObserver(com.google.android.gms.internal.auth.h_2.a, true,
                        new com.google.android.gms.internal.auth.g_2(0));
            } else if (com.google.android.gms.internal.auth.h_2.d.getAndSet(false)) {
                com.google.android.gms.internal.auth.h_2.e.clear();
                com.google.android.gms.internal.auth.h_2.f.clear();
                com.google.android.gms.internal.auth.h_2.g.clear();
                com.google.android.gms.internal.auth.h_2.h.clear();
                com.google.android.gms.internal.auth.h_2.i.clear();
                com.google.android.gms.internal.auth.h_2.j = new Object();
            }
            cacheToken = com.google.android.gms.internal.auth.h_2.j;
            boolean containsKey = com.google.android.gms.internal.auth.h_2.e.containsKey(key);
            value = null;
            // A key already in e is answered from it, including a stored null, and the provider is
            // not queried.
            if (containsKey) {
                String cached = (String) com.google.android.gms.internal.auth.h_2.e.get(key);
                if (cached != null) {
                    value = cached;
                }
                return value;
            }
            int length = com.google.android.gms.internal.auth.h_2.k.length;
        }
        Cursor query = contentResolver.query(com.google.android.gms.internal.auth.h_2.a, null, null, new String[]{key}, null);
        // A null cursor returns null and stores nothing. A cursor with no rows stores null for the
        // key.
        if (query != null) {
            try {
                if (!query.moveToFirst()) {
                    com.google.android.gms.internal.auth.h_2.a(cacheToken, key, null);
                } else {
                    String string = query.getString(1);
                    if (string != null && string.equals(null)) {
                        string = null;
                    }
                    com.google.android.gms.internal.auth.h_2.a(cacheToken, key, string);
                    if (string != null) {
                        value = string;
                    }
                }
            } finally {
                query.close();
            }
        }
        return value;
    }

    @Override
    public final int getImageType(Options options) {
        return ((ImageTypeParser) secondary).getImageType(options);
    }

    @Override
    public final void onDecodeComplete(Bitmap bitmap, BitmapPool bitmapPool) {
        // When the stream recorded an IOException, the decoded bitmap goes back to the pool before
        // the exception is thrown, so it is not leaked.
        try {
            IOException iOException = ((ExceptionCatchingStream) secondary).exception;
            if (iOException != null) {
                if (bitmap != null) {
                    bitmapPool.put(bitmap);
                }
                throw iOException;
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    @Override
    public final boolean encode(Object obj, File file, Options options) {
        ChunkSource chunkSource = (ChunkSource) obj;
        return ((ImageTypeParser) secondary).encode(new BitmapResource(((BitmapDrawable) chunkSource.get()).getBitmap(), (BitmapPool) primary), file, options);
    }

    /**
     * The key object is taken from the pool queue when one is waiting, otherwise created. Its
     * fields are always overwritten before use.
     */
    @Override
    public final Bitmap get(int width, int height, Bitmap.Config config) {
        KeyPool keyPool = (KeyPool) primary;
        Poolable pooled = (Poolable) ((Queue) keyPool.queue).poll();
        SizeConfigKey sizeConfigKey = (SizeConfigKey) (pooled == null ? keyPool.create() : pooled);
        sizeConfigKey.width = width;
        sizeConfigKey.height = height;
        sizeConfigKey.config = config;
        return (Bitmap) ((TaggedHolder) secondary).pollFromQueue(sizeConfigKey);
    }

    @Override
    public final void onComplete(Task task) {
        ((PendingTasks) secondary).sources.remove((TaskSource) primary);
    }

    /**
     * The mark limit is raised to the full buffer length under the options' own lock.
     */
    @Override
    public final void resetCount() {
        RtkOptions rtkOptions = (RtkOptions) primary;
        synchronized (rtkOptions) {
            rtkOptions.markLimit = rtkOptions.buffer.length;
        }
    }

    @Override
    public final void put(Bitmap bitmap) {
        KeyPool keyPool = (KeyPool) primary;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap.Config config = bitmap.getConfig();
        Poolable pooled = (Poolable) ((Queue) keyPool.queue).poll();
        SizeConfigKey sizeConfigKey = (SizeConfigKey) (pooled == null ? keyPool.create() : pooled);
        sizeConfigKey.width = width;
        sizeConfigKey.height = height;
        sizeConfigKey.config = config;
        ((TaggedHolder) secondary).putList(sizeConfigKey, bitmap);
    }

    /**
     * A binder in the same process is used directly. Otherwise it is wrapped in a proxy.
     */
    @Override
    public final Object execute(IBinder binder) throws RemoteException, AuthException, IOException {
        int binderFlag = l0_2.b;
        v0_2 service;
        if (binder == null) {
            service = null;
        } else {
            IInterface local = binder.queryLocalInterface("com.google.android.auth.IAuthManagerService");
            service = local instanceof v0_2 ? (v0_2) local : new t_2(binder, "com.google.android.auth.IAuthManagerService", 1);
        }
        String name = (String) primary;
        Bundle extras = (Bundle) secondary;
        ServiceProxy proxy = (t_2) service;
        Parcel data = proxy.obtainData();
        data.writeString(name);
        com.google.android.gms.internal.auth.f_2.b(data, extras);
        Parcel reply = proxy.transact(data, 2);
        // The result is read out before the reply parcel is recycled.
        Bundle bundle = (Bundle) com.google.android.gms.internal.auth.f_2.a(reply, Bundle.CREATOR);
        reply.recycle();
        // A null reply bundle becomes IOException. A false booleanResult becomes AuthException
        // carrying the "Error" string. Success returns null.
        if (bundle == null) {
            AuthUtil.LOG.warn("Service call returned null.");
            throw new IOException("Service unavailable.");
        }
        String[] names = AuthUtil.NAMES;
        String string = bundle.getString("Error");
        if (!bundle.getBoolean("booleanResult")) {
            throw new AuthException(string);
        }
        return null;
    }

    @Override
    public final int getByteSize(Bitmap bitmap) {
        return Util.getBitmapByteSize(bitmap);
    }

    @Override
    public final String getKey(int width, int height, Bitmap.Config config) {
        return describeSize(width, height, config);
    }

    /**
     * Failures from a fetch that is no longer the loader's current load are dropped, as in i().
     */
    @Override
    public final void g(Exception exc) {
        LayerLoader layerLoader = (LayerLoader) secondary;
        LoadData current = (LoadData) primary;
        LoadData active = layerLoader.loadData;
        if (active != null && active == current) {
            LayerLoader layerLoader2 = (LayerLoader) secondary;
            LoadData loadData = (LoadData) primary;
            CacheKey originalKey = layerLoader2.originalKey;
            com.bumptech.glide.load.data.e_2 fetcher = loadData.fetcher;
            AttitudeData source = fetcher.c();
            layerLoader2.callback.onDataFetcherFailed(originalKey, exc, fetcher, source);
        }
    }

    @Override
    public final String getKeyFor(Bitmap bitmap) {
        return describeSize(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
    }

    /**
     * This runs only while the loader's current load is this one, so a stale fetch that finishes
     * later is ignored. Null data is never cached and goes straight to onDataFetcherReady.
     * Strategy mode 1 never caches. Mode 2 caches anything not already from the disk data cache or
     * memory. Other modes cache only REMOTE data. Caching stores the data and reschedules instead
     * of delivering it.
     */
    @Override
    public final void i(Object data) {
        LayerLoader layerLoader = (LayerLoader) secondary;
        LoadData current = (LoadData) primary;
        LoadData active = layerLoader.loadData;
        if (active != null && active == current) {
            LayerLoader layerLoader2 = (LayerLoader) secondary;
            LoadData loadData = (LoadData) primary;
            DiskCacheStrategy strategy = layerLoader2.helper.diskCacheStrategy;
            if (data != null) {
                AttitudeData source = loadData.fetcher.c();
                switch (((StrategyImpl) strategy).mode) {
                    case 1:
                        break;
                    case 2:
                        if (source != AttitudeData.DATA_DISK_CACHE && source != AttitudeData.MEMORY_CACHE) {
                            layerLoader2.dataToCache = data;
                            layerLoader2.callback.reschedule();
                            return;
                        }
                        break;
                    default:
                        if (source == AttitudeData.REMOTE) {
                            layerLoader2.dataToCache = data;
                            layerLoader2.callback.reschedule();
                            return;
                        }
                        break;
                }
            }
            FetcherCallback callback = layerLoader2.callback;
            DataBrowserFragment sourceKey = loadData.sourceKey;
            com.bumptech.glide.load.data.e_2 fetcher = loadData.fetcher;
            callback.onDataFetcherReady(sourceKey, data, fetcher, fetcher.c(), layerLoader2.originalKey);
        }
    }

    /**
     * start, end and bottom come from the saved RelativePadding, not the view's current padding.
     * Each inset pass therefore adds insets to the same base instead of stacking. In RTL layouts,
     * start becomes the right side.
     */
    @Override
    public final WindowInsetsWrapper onApplyWindowInsets(View view, WindowInsetsWrapper insets) {
        InsetsCallback insetsCallback = (InsetsCallback) primary;
        RelativePadding relativePadding = (RelativePadding) secondary;
        int start = relativePadding.start;
        int end = relativePadding.end;
        int bottom = relativePadding.bottom;
        insetsCallback.getClass();
        InsetsImpl impl = insets.impl;
        Insets systemBars = impl.getInsets(7);
        Insets gestures = impl.getInsets(32);
        BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) insetsCallback.behavior;
        bottomSheetBehavior.w = systemBars.top;
        boolean rtl = PrefsReader.isLayoutRtl(view);
        int paddingBottom = view.getPaddingBottom();
        int paddingLeft = view.getPaddingLeft();
        int paddingRight = view.getPaddingRight();
        if (bottomSheetBehavior.o) {
            paddingBottom = (bottomSheetBehavior.v = insets.getBottomInset()) + bottom;
        }
        if (bottomSheetBehavior.p) {
            paddingLeft = (rtl ? end : start) + systemBars.left;
        }
        if (bottomSheetBehavior.q) {
            paddingRight = (rtl ? start : end) + systemBars.right;
        }
        // setLayoutParams is called at most once, and only when a margin actually changed.
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        boolean changed = false;
        if (bottomSheetBehavior.s && marginLayoutParams.leftMargin != systemBars.left) {
            marginLayoutParams.leftMargin = systemBars.left;
            changed = true;
        }
        if (bottomSheetBehavior.t && marginLayoutParams.rightMargin != systemBars.right) {
            marginLayoutParams.rightMargin = systemBars.right;
            changed = true;
        }
        if (bottomSheetBehavior.u && marginLayoutParams.topMargin != systemBars.top) {
            marginLayoutParams.topMargin = systemBars.top;
            view.setLayoutParams(marginLayoutParams);
        } else if (changed) {
            view.setLayoutParams(marginLayoutParams);
        }
        view.setPadding(paddingLeft, view.getPaddingTop(), paddingRight, paddingBottom);
        boolean fitGestures = insetsCallback.fitGestures;
        if (fitGestures) {
            bottomSheetBehavior.m = gestures.bottom;
        }
        if (bottomSheetBehavior.o || fitGestures) {
            bottomSheetBehavior.J();
        }
        return insets;
    }

    public final void addField(Object value, String name) {
        ((List) primary).add(name + "=" + value);
    }

    /**
     * The digest holder goes back to the pool in finally, even if updateDigest throws. The shared
     * char buffer is filled and copied into the String while holding its lock, so concurrent
     * callers cannot interleave writes.
     */
    public final String computeDigest(DataBrowserFragment dataBrowserFragment) {
        Object acquired = ((ObjectPool) secondary).acquire();
        com.bumptech.glide.d_2.c(acquired);
        DigestHolder digestHolder = (DigestHolder) acquired;
        String str;
        try {
            dataBrowserFragment.updateDigest(digestHolder.digest);
            byte[] digest = digestHolder.digest.digest();
            char[] chars = Util.DIGEST_CHARS;
            synchronized (chars) {
                for (int index = 0; index < digest.length; index++) {
                    byte value = digest[index];
                    int position = index * 2;
                    char[] hexChars = Util.HEX_CHARS;
                    // Masking with 0xff before the shift stops sign extension. For a byte of 0xA5
                    // the shift gives 10 and the low mask gives 5, both valid indexes into
                    // HEX_CHARS. Without the mask, the shift on a negative byte would give an
                    // out-of-range index.
                    chars[position] = hexChars[(value & 0xff) >>> 4];
                    chars[position + 1] = hexChars[value & 0xf];
                }
                str = new String(chars);
            }
        } finally {
            ((ObjectPool) secondary).release(digestHolder);
        }
        return str;
    }

    // Moves the entry for the key to the front of the list and takes its last value.
    public final Object pollFromQueue(Poolable key) {
        LinkedEntry entry = (LinkedEntry) ((Map) secondary).get(key);
        if (entry == null) {
            entry = new LinkedEntry(key);
            ((Map) secondary).put(key, entry);
        } else {
            key.offer();
        }
        LinkedEntry prev = entry.prev;
        prev.next = entry.next;
        entry.next.prev = prev;
        LinkedEntry head = (LinkedEntry) primary;
        entry.prev = head;
        entry.next = head.next;
        entry.next.prev = entry;
        entry.prev.next = entry;
        ArrayList values = entry.values;
        int size;
        if (values != null) {
            size = values.size();
        } else {
            size = 0;
        }
        Object result;
        if (size > 0) {
            result = entry.values.remove(size - 1);
        } else {
            result = null;
        }
        return result;
    }

    public final synchronized ArrayList getRegisteredSubclasses(Class cls) {
        return ((RtkContext) primary).forClass(cls);
    }

    /**
     * Names are kept once each, in first-added order. That order is the order in which
     * getResourceClasses scans buckets.
     */
    public final synchronized List getOrCreateBucket(String str) {
        if (!((List) primary).contains(str)) {
            ((List) primary).add(str);
        }
        List list = (List) ((Map) secondary).get(str);
        if (list == null) {
            list = new ArrayList<>();
            ((Map) secondary).put(str, list);
        }
        return list;
    }

    /**
     * The callback binder is written before the request. The call is one-way, so its result
     * arrives only through the callback that wraps taskSource.
     */
    @Override
    public final void accept(com.google.android.gms.common.internal.a_2 client, Object result) {
        com.google.android.gms.internal.auth.d_2 request = (com.google.android.gms.internal.auth.d_2) secondary;
        com.google.android.gms.common.internal.a_2 authClient = (j2_2) client;
        TaskSource taskSource = (TaskSource) result;
        ServiceProxy service = (k2_2) authClient.l();
        m2_2 callback = new m2_2(taskSource);
        Parcel data = service.obtainData();
        int parcelFlag = com.google.android.gms.internal.auth.f_2.a;
        data.writeStrongBinder(callback);
        com.google.android.gms.internal.auth.f_2.b(data, request);
        service.transactOneWay(data, 2);
    }

    /**
     * Matches need from to be a supertype of cls and to to be a subtype of cls2. Each to class
     * appears once, in bucket order. Names without a bucket are skipped.
     */
    public final synchronized ArrayList getResourceClasses(Class cls, Class cls2) {
        ArrayList arrayList = new ArrayList<>();
        for (String name : (List<String>) primary) {
            List entries = (List) ((Map) secondary).get(name);
            if (entries == null) {
                continue;
            }
            for (ClassPair classPair : (List<ClassPair>) entries) {
                if (classPair.from.isAssignableFrom(cls) && cls2.isAssignableFrom(classPair.to) && !arrayList.contains(classPair.to)) {
                    arrayList.add(classPair.to);
                }
            }
        }
        return arrayList;
    }

    @Override
    public final Bitmap removeLast() {
        return (Bitmap) ((TaggedHolder) secondary).evictLast();
    }

    /**
     * The cache is checked and updated in two separate locked sections, with the digest computed
     * outside the lock. Concurrent misses for one key may each compute it, and the later put
     * overwrites the earlier.
     */
    public final String getSafeKey(DataBrowserFragment dataBrowserFragment) {
        String str;
        synchronized ((LruCache) primary) {
            str = (String) ((LruCache) primary).get(dataBrowserFragment);
        }
        if (str == null) {
            str = computeDigest(dataBrowserFragment);
        }
        synchronized ((LruCache) primary) {
            ((LruCache) primary).put(dataBrowserFragment, str);
            return str;
        }
    }

    /**
     * Without an array pool a fresh array is allocated each call.
     */
    public final byte[] getByteArray(int size) {
        Object pool = secondary;
        if (pool == null) {
            return new byte[size];
        }
        return (byte[]) ((ArrayPool) pool).get(byte[].class, size);
    }

    @Override
    public final String toString() {
        switch (kind) {
            case 3:
                return "AttributeStrategy:\n  " + secondary;
            // Prints each entry as {key:count}. The trailing ", " is cut only when at least one
            // entry was printed, e.g. "GroupedLinkedMap( {a:2}, {b:0} )".
            case 4:
                StringBuilder sb = new StringBuilder("GroupedLinkedMap( ");
                boolean any = false;
                for (LinkedEntry entry = ((LinkedEntry) primary).next; !entry.equals((LinkedEntry) primary); entry = entry.next) {
                    sb.append('{');
                    sb.append(entry.key);
                    sb.append(':');
                    ArrayList values = entry.values;
                    sb.append(values != null ? values.size() : 0);
                    sb.append("}, ");
                    any = true;
                }
                if (any) {
                    sb.delete(sb.length() - 2, sb.length());
                }
                return sb.append(" )").toString();
            // Prints the simple class name of secondary followed by the fields from addField, e.g.
            // "Foo{a=1, b=2}".
            case 21:
                StringBuilder sb2 = new StringBuilder(100);
                sb2.append(secondary.getClass().getSimpleName());
                sb2.append('{');
                int size = ((List) primary).size();
                for (int index = 0; index < size; index++) {
                    sb2.append((String) ((List) primary).get(index));
                    if (index < size - 1) {
                        sb2.append(", ");
                    }
                }
                return sb2.append('}').toString();
            default:
                return super.toString();
        }
    }

    /**
     * New entries are linked just before the head, at the tail that evictLast() walks first. A
     * size that was put but never requested is therefore evicted before sizes that get() moved to
     * the front. Values for one key come back last in, first out.
     */
    public final void putList(Poolable key, Object obj) {
        LinkedEntry entry = (LinkedEntry) ((Map) secondary).get(key);
        if (entry == null) {
            entry = new LinkedEntry(key);
            entry.next = entry;
            entry.prev = entry;
            LinkedEntry head = (LinkedEntry) primary;
            entry.prev = head.prev;
            entry.next = head;
            head.prev = entry;
            entry.prev.next = entry;
            ((Map) secondary).put(key, entry);
        } else {
            key.offer();
        }
        if (entry.values == null) {
            entry.values = new ArrayList<>();
        }
        entry.values.add(obj);
    }

    public final void putClassList(Class cls, Class cls2, Class cls3, List list) {
        synchronized ((SmallMap) secondary) {
            ((SmallMap) secondary).put(new MultiClassKey(cls, cls2, cls3), list);
        }
    }

    /**
     * The count changes only under this object's lock. At zero the lock is removed and pooled, and
     * the removed lock must be the one just released. unlock() runs after the monitor is left.
     */
    public final void releaseLock(String safeKey) {
        WriteLock writeLock;
        synchronized (this) {
            Object found = ((Map) primary).get(safeKey);
            com.bumptech.glide.d_2.c(found);
            writeLock = (WriteLock) found;
            int count = writeLock.interestedThreads;
            // Releasing more times than acquired throws here, before any count or map change.
            if (count < 1) {
                throw new IllegalStateException("Cannot release a lock that is not held, safeKey: " + safeKey
                        + ", interestedThreads: " + writeLock.interestedThreads);
            }
            if ((writeLock.interestedThreads = count - 1) == 0) {
                WriteLock removed = (WriteLock) ((Map) primary).remove(safeKey);
                if (!removed.equals(writeLock)) {
                    throw new IllegalStateException("Removed the wrong lock, expected to remove: " + writeLock
                            + ", but actually removed: " + removed + ", safeKey: " + safeKey);
                }
                ((WriteLockPool) secondary).offer(removed);
            }
        }
        writeLock.lock.unlock();
    }

    // Walks from the tail, dropping empty entries until a value is found.
    public final Object evictLast() {
        LinkedEntry entry = ((LinkedEntry) primary).prev;
        while (true) {
            boolean atHead = entry.equals((LinkedEntry) primary);
            Object removed = null;
            if (atHead) {
                return null;
            }
            ArrayList values = entry.values;
            int size;
            if (values != null) {
                size = values.size();
            } else {
                size = 0;
            }
            if (size > 0) {
                removed = entry.values.remove(size - 1);
            }
            if (removed != null) {
                return removed;
            }
            LinkedEntry prev = entry.prev;
            prev.next = entry.next;
            entry.next.prev = prev;
            Map map = (Map) secondary;
            Object key = entry.key;
            map.remove(key);
            ((Poolable) key).offer();
            entry = entry.prev;
        }
    }

    /**
     * The current error is cleared before the message is sent. The dialog is dismissed only if it
     * is still showing.
     */
    public final void cancelDialog() {
        TrackLayerItem trackLayerItem = (TrackLayerItem) ((ExceptionNotifier) secondary).target;
        trackLayerItem.currentError.set(null);
        Handler handler = trackLayerItem.manager.handler;
        handler.sendMessage(handler.obtainMessage(3));
        if (((Dialog) primary).isShowing()) {
            ((Dialog) primary).dismiss();
        }
    }

    public final int getAvailability(Context context, com.google.android.gms.common.internal.a_2 client) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(client);
        int minVersion = client.h();
        // -1 marks a version that has not been checked yet. On a miss, a cached result of 0 for
        // any higher version is reused for this lower one, and the checker is asked only when none
        // exists. Either way the result is cached under minVersion.
        int result = ((SparseIntArray) primary).get(minVersion, -1);
        if (result == -1) {
            result = 0;
            int index = 0;
            while (true) {
                if (index >= ((SparseIntArray) primary).size()) {
                    result = -1;
                    break;
                }
                int keyAt = ((SparseIntArray) primary).keyAt(index);
                if (keyAt > minVersion && ((SparseIntArray) primary).get(keyAt) == 0) {
                    break;
                }
                index++;
            }
            if (result == -1) {
                result = ((AvailabilityChecker) secondary).checkAvailability(context, minVersion);
            }
            ((SparseIntArray) primary).put(minVersion, result);
            return result;
        }
        return result;
    }

    /**
     * The unchecked cast to T is erased at run time, so any Throwable, checked or not, is thrown
     * unchanged. The RuntimeException return type only lets callers write "throw rethrow(th)" so
     * the compiler sees the method end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

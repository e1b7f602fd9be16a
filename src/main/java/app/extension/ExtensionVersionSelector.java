/*
 * Chooses, once per process, where the vendor extension version comes from. It tries to build a
 * VendorExtensionVersion and falls back to DefaultExtensionVersion if a needed class cannot be
 * linked. getVendorVersion and isSupported read the version through that shared instance, and
 * subclasses also supply a client factory. The file also carries two standalone integer helpers:
 * division and base-2 logarithm, each rounded by a RoundingMode.
 */
package app.extension;

import android.content.Context;
import android.os.Looper;

import java.math.RoundingMode;

import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.api.Api;
import support.PrefsReader;

public abstract class ExtensionVersionSelector {
    /**
     * Set once under the class lock in getVendorVersion. volatile lets later readers skip the
     * lock.
     */
    public static volatile ExtensionVersionSelector instance;

    public abstract com.google.android.gms.common.internal.a_2 createClient(Context ctx, Looper looper, ClientSettings logFileFilter, Api.ApiOptions platformLocation, ConnectionCallbacks clientCallbacks, OnConnectionFailedListener dataBrowserFragment);

    public abstract ExtensionVersion detectVersion();

    public static ExtensionVersion getVendorVersion() {
        ExtensionVersionSelector extenderVersionProvider;
        if (instance != null) {
            extenderVersionProvider = instance;
        } else {
            synchronized (ExtensionVersionSelector.class) {
                if (instance == null) {
                    try {
                        // Building VendorExtensionVersion loads the vendor runtime classes. If
                        // they are absent, a NoClassDefFoundError is caught and the default
                        // selector takes its place.
                        instance = new VendorExtensionVersion();
                    } catch (NoClassDefFoundError e) {
                        PrefsReader.debug("ExtenderVersion", "No versioning extender found. Falling back to default.");
                        instance = new DefaultExtensionVersion();
                    }
                }
            }
            extenderVersionProvider = instance;
        }
        // The version is read from the selector on every call; with the default selector it is
        // null.
        return extenderVersionProvider.detectVersion();
    }

    public static boolean isSupported(ExtensionVersion version) {
        // Passes only the requested major and minor, so patch levels are not compared.
        return getVendorVersion().compareTo(version.major, version.minor) >= 0;
    }

    /**
     * Integer division truncates toward zero; the result is then moved one step away from zero
     * when the mode calls for it.
     */
    public static int divideRounded(int numerator, int denominator, RoundingMode mode) {
        // getClass() makes a null mode throw NullPointerException before any arithmetic.
        mode.getClass();
        if (denominator == 0) {
            throw new ArithmeticException("/ by zero");
        }
        // Java division truncates toward zero, so rem takes the numerator's sign. For example,
        // -7/2 gives div -3 and rem -1.
        int div = numerator / denominator;
        int rem = numerator - (denominator * div);
        // An exact quotient needs no rounding in any mode, UNNECESSARY included.
        if (rem == 0) {
            return div;
        }
        // The XOR's sign bit, spread by the arithmetic shift to 0 or -1 and ORed with 1, gives +1
        // when the operands share a sign and -1 otherwise. That is the direction away from zero
        // for the true quotient.
        int signum = 1 | ((numerator ^ denominator) >> 31);
        switch (mode) {
            case UNNECESSARY:
                if (rem != 0) {
                    throw new ArithmeticException("mode was UNNECESSARY, but rounding was necessary");
                }
                return div;
            case DOWN:
                return div;
            case FLOOR:
                // A negative inexact quotient was truncated upward, so floor steps one further
                // down. For example, -7/2 has div -3 and returns -4.
                return signum < 0 ? div + signum : div;
            case UP:
                return div + signum;
            case CEILING:
                // For example, 7/2 has div 3 and returns 4, while -7/2 stays at -3.
                return signum > 0 ? div + signum : div;
            case HALF_DOWN:
            case HALF_UP:
            case HALF_EVEN:
                // The comparison sets |rem| against |denominator| - |rem|: positive means past
                // half, zero means exactly half. For example, 7/2 gives absRem 1 and 1-(2-1)=0, a
                // tie.
                int absRem = Math.abs(rem);
                int cmpRemToHalfDivisor = absRem - (Math.abs(denominator) - absRem);
                if (cmpRemToHalfDivisor != 0) {
                    if (cmpRemToHalfDivisor > 0) {
                        return div + signum;
                    }
                    return div;
                } else if (mode == RoundingMode.HALF_UP || (mode == RoundingMode.HALF_EVEN && (div & 1) != 0)) {
                    return div + signum;
                } else {
                    return div;
                }
            default:
                // Reached by no RoundingMode constant, since every one is handled above.
                throw new AssertionError();
        }
    }

    /**
     * Base-2 logarithm of a positive int, rounded by mode. For example, x=5 gives 2 under FLOOR
     * and 3 under CEILING.
     */
    public static int log2Rounded(int x, RoundingMode mode) {
        if (x <= 0) {
            throw new IllegalArgumentException(new StringBuilder(27).append("x (").append(x).append(") must be > 0").toString());
        }
        switch (mode) {
            case UNNECESSARY:
                // A power of two has exactly one bit set, so x & (x-1) is zero; only then is the
                // logarithm exact.
                if (x > 0 && (x & (x - 1)) == 0) {
                    return 31 - Integer.numberOfLeadingZeros(x);
                }
                throw new ArithmeticException("mode was UNNECESSARY, but rounding was necessary");
            case DOWN:
            case FLOOR:
                // 31 minus the leading zeros is the index of the highest set bit, which is
                // floor(log2 x). For 5 (binary 101) that is 2.
                return 31 - Integer.numberOfLeadingZeros(x);
            case UP:
            case CEILING:
                // Using x-1 keeps exact powers in place and rounds the rest up. For example, x=4
                // gives 32-30=2, x=5 gives 32-29=3, and x=1 gives 32-32=0.
                return 32 - Integer.numberOfLeadingZeros(x - 1);
            case HALF_DOWN:
            case HALF_UP:
            case HALF_EVEN:
                // Adds 1 to the floor when x is above the shifted threshold. The unsigned shift by
                // 31 turns the negative difference in that case into 1, and anything else into 0.
                int leadingZeros = Integer.numberOfLeadingZeros(x);
                // -1257966797 is 0xB504F333, sqrt(2) as a 32-bit fraction; shifted it marks the midpoint between powers of two
                return (31 - leadingZeros) + (~~((-1257966797 >>> leadingZeros) - x) >>> 31);
            default:
                throw new AssertionError();
        }
    }
}

/*
 * Static helpers shared by the peer classes, with no state of their own. appendPath joins path
 * pieces with one separator at the seam. The JSON getters read a key and return a default or null
 * instead of throwing. fromOrdinal maps an index to an enum constant, getTSValue builds a
 * timestamp-plus-random query string, and randomToken draws an alphanumeric token from
 * SecureRandom.
 */
package io.zenlevik.Peer;

import java.io.File;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class Common {
    private static final String TAG = "Common";
    /**
     * Default length for randomToken, giving 16 characters from its 62-symbol table.
     */
    public static final Integer DEFAULT_TOKEN_LENGTH = 16;

    /**
     * ##ja
     * パスをセパレータで区切って追加します。
     *
     * @param source 追加先のパス
     * @param add 追加するパス
     * ##ja
     */
    public static void appendPath(StringBuilder source, String add) {
        // A null source, a null add or an empty add leaves source unchanged, and the length check
        // also keeps add.charAt(0) from failing.
        if (source != null && add != null && add.length() > 0) {
            char last = 0;
            int sourceLen = source.length();
            if (sourceLen > 0) {
                last = source.charAt(sourceLen - 1);
            }
            char head = add.charAt(0);
            char path = File.separatorChar; // = "/"
            // Only the join point is adjusted, with '/' as separator. "a/" + "/b" drops one slash
            // to give "a/b", and "a" + "b" inserts one to give "a/b". "a/" + "b" and "a" + "/b"
            // are joined as they are. An empty source has last 0, so "" + "b" becomes "/b".
            if (path == last) {
                if (path == head) {
                    // /+/
                    source.deleteCharAt(source.length() - 1);
                }
            } else {
                if (path != head) {
                    // Append
                    source.append(File.separator);
                }
            }
            source.append(add);
        }
    }

    /**
     * ##ja
     * ordinalからenumのオブジェクトを取得します。
     *
     * @param enumClass 取得するenumクラス
     * @param ordinal enumのオブジェクトのインデックス
     * ##ja
     */
    public static <E extends Enum<E>> E fromOrdinal(Class<E> enumClass, int ordinal) {
        // Constants come in declaration order; an ordinal outside 0 to count-1 throws
        // ArrayIndexOutOfBoundsException.
        return enumClass.getEnumConstants()[ordinal];
    }

    /**
     * ##ja
     * JSONObjectからbooleanを取得します。
     *
     * @param jsonData JSONObject
     * @param key JSONObjectから値を取得する時に使用するキー
     * @param defaultValue 取得に失敗した時のデフォルト値
     * ##ja
     */
    public static Boolean getBooleanValue(JSONObject jsonData, String key, Boolean defaultValue) {
        // A missing key throws inside the try and yields defaultValue. Strings go through
        // Boolean.parseBoolean, so only "true" in any case gives true; "yes" gives false, not the
        // default. Numbers and other types keep defaultValue.
        Boolean result = defaultValue;
        if (jsonData != null && key != null) {
            try {
                Object value = jsonData.get(key);
                if (value instanceof Boolean) {
                    result = (Boolean)value;
                } else if (value instanceof String) {
                    result = Boolean.parseBoolean((String)value);
                }
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * ##ja
     * JSONObjectからintegerを取得します。
     *
     * @param jsonData JSONObject
     * @param key JSONObjectから値を取得する時に使用するキー
     * @param defaultValue 取得に失敗した時のデフォルト値
     * ##ja
     */
    public static Integer getIntegerValue(JSONObject jsonData, String key, Integer defaultValue) {
        Integer result = defaultValue;
        if (jsonData != null && key != null) {
            try {
                Object value = jsonData.get(key);
                // Integer is tested before String and Number. A string that does not parse, such
                // as "12a", throws and keeps defaultValue. Other Numbers are narrowed by intValue,
                // so 3.9 gives 3 and a Long beyond int range wraps.
                if (value instanceof Integer) {
                    result = (Integer)value;
                } else if (value instanceof String) {
                    result = Integer.parseInt((String)value);
                } else if (value instanceof Number) {
                    result = ((Number)value).intValue();
                }
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * ##ja
     * JSONObjectからJSONObjectの取得を行います。
     *
     * @param jsonData JSONObject
     * @param key JSONObjectから値を取得する時に使用するキー
     * ##ja
     */
    public static JSONObject getJSONObject(JSONObject jsonData, String key) {
        JSONObject result = null;
        if (jsonData != null && key != null) {
            try {
                // A missing key or a value that is not an object returns null instead of throwing;
                // getJSONArray below does the same for arrays.
                result = jsonData.getJSONObject(key);
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * ##ja
     * JSONObjectからJSONArrayを取得します。
     *
     * @param jsonData JSONObject
     * @param key JSONObjectから値を取得する時に使用するキー
     * ##ja
     */
    public static JSONArray getJSONArray(JSONObject jsonData, String key) {
        JSONArray result = null;
        if (jsonData != null && key != null) {
            try {
                result = jsonData.getJSONArray(key);
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * ##ja
     * JSONObjectから文字列を取得します。
     *
     * @param jsonData JSONObject
     * @param key JSONObjectから値を取得する時に使用するキー
     * @param defaultValue 取得に失敗した時のデフォルト値
     * ##ja
     */
    public static String getStringValue(JSONObject jsonData, String key, String defaultValue) {
        String result = defaultValue;
        if (jsonData != null && key != null) {
            try {
                // Any exception, such as a missing key, leaves defaultValue.
                result = jsonData.getString(key);
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * ##ja
     * タイムスタンプの生成・取得をします。
     * 基準は1970/1/1, 単位はsec
     *
     * ##ja
     */
    static public String getTSValue() {

        // The epoch is taken as local midnight on 1970-01-01 in the default zone. diff is
        // therefore the UTC seconds shifted by that zone's offset: nine hours ahead, start is
        // -32400 and diff is 32400 above the UTC count.
        TimeZone tz = TimeZone.getDefault();

        // start time
        Calendar startCalendar = Calendar.getInstance(tz);
        startCalendar.clear();
        startCalendar.set(1970, 0, 1);   // epoch
        long start = startCalendar.getTimeInMillis() / 1000;

        // diff-time
        Calendar diffCalendar = Calendar.getInstance(tz);
        // Math.random() printed with 16 decimals follows the seconds directly, so diff 1000 and
        // random 0.5 give "ts=10000.5000000000000000". %.16f uses the default locale, so the
        // decimal mark can differ.
        long diff = (diffCalendar.getTimeInMillis() / 1000) - start;

        // message
        return String.format("ts=%s%s", String.format("%d", diff), String.format("%.16f", Math.random()));
    }

    /**
     * ##ja
     * ランダムトークンの生成.
     * ##ja
     */
    static public String randomToken(Integer tokenLength) {

        final StringBuilder builder = new StringBuilder();

        // 62 symbols made of upper case letters, lower case letters and digits, each equally
        // likely per character.
        final String table = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        final Random random = new SecureRandom();

        // The loop runs tokenLength times. Zero or a negative length gives an empty string, and
        // null throws NullPointerException on unboxing.
        for (int ii = tokenLength; ii > 0; --ii) {
            final int index = random.nextInt(table.length());
            final char ch = table.charAt(index);
            builder.append(ch);
        }

        return builder.toString();
    }
}

/*
 * Caches an app id taken from manifest meta-data and an app key that is kept encrypted in a
 * private SharedPreferences file. A key being saved is trimmed, then encrypted with a freshly
 * generated salt, using the package name as the secret. The Base64 salt is stored next to the
 * ciphertext so that loading can decrypt the value again. The getters call their loader only while
 * the cached field is null or empty. Every method catches all throwables and returns false, null
 * or the cached value instead.
 */
package net.quavavel.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

class AppConfig {
    private static String appId = "";
    private static String appKey = "";
    private static int cachedIndex = -1;
    private static int cachedStatus = -1;
    private static boolean enabled = true;
    private static String cachedToken = "";

    // Stores the encrypted value together with the encoded salt used to encrypt it.
    private static boolean saveEncryptedPair(Context context, String valueKey, String plainValue, String saltKey, String secret) {
        // Stays false unless the editor commit below reports success.
        boolean committed = false;
        try {
            byte[] salt = CipherHelper.generateSalt();
            String saltString = new String(Base64Codec.encode(salt));
            String encrypted = CipherHelper.encryptString(plainValue, secret, salt);
            // If encryption or salt encoding yields null, nothing is written and false is
            // returned.
            if (encrypted != null && saltString != null) {
                Editor editor = context.getSharedPreferences("CE94557724F842149D690D0E8CBB1CBD", Context.MODE_PRIVATE).edit();
                editor.putString(saltKey, saltString);
                editor.putString(valueKey, encrypted);
                // Salt and ciphertext go through one editor, so a single synchronous commit writes
                // both or reports failure.
                committed = editor.commit();
            }
        } catch (Throwable th) {
        }
        return committed;
    }

    static String getAppId(Context context) {
        try {
            // An empty id counts as not loaded, so the meta-data lookup is repeated on each call
            // until it yields a non-empty value.
            if (appId == null || appId.length() == 0) {
                appId = readAppIdMeta(context);
            }
            return appId;
        } catch (Throwable th) {
            return appId;
        }
    }

    static String getSdkTag(Context context) {
        try {
            String id = getAppId(context);
            // Happens when the meta-data lookup returned null and the cache is still unset.
            if (id == null) {
                return null;
            }
            // With an app id of "123" this gives "QUAVAVEL_SDK_123"; an empty id still gives the
            // bare prefix.
            return "QUAVAVEL_SDK_" + id;
        } catch (Throwable th) {
            return null;
        }
    }

    static void setAppKey(Context context, String key) {
        try {
            if (key != null) {
                String trimmed = key.trim();
                // A whitespace-only key is ignored and the previously cached key is kept.
                if (trimmed.length() > 0) {
                    appKey = trimmed;
                    // The result of persisting is ignored; the in-memory key is updated even if
                    // the commit fails.
                    saveAppKey(context, appKey);
                }
            }
        } catch (Throwable th) {
        }
    }

    static String getAppKey(Context context) {
        try {
            if (appKey == null || appKey.length() == 0) {
                // A null result leaves the cache null, so the next call tries loading again.
                appKey = loadAppKey(context);
            }
            return appKey;
        } catch (Throwable th) {
            return appKey;
        }
    }

    static boolean saveAppKey(Context context, String key) {
        try {
            if (key != null) {
                String trimmed = key.trim();
                if (trimmed.length() > 0) {
                    return saveEncryptedPair(context, "A33E523A1CEF496dB37ABD886CBCB005", trimmed, "C97QM74E3Y6L048g59YKS97I85848663", context.getPackageName().trim());
                }
            }
            return false;
        } catch (Throwable th) {
            return false;
        }
    }

    static String readAppIdMeta(Context context) {
        try {
            return MetaDataReader.read(context, "YOUMI_APPID", null);
        } catch (Throwable th) {
            return null;
        }
    }

    static String loadAppKey(Context context) {
        try {
            // Uses the same value key, salt key and package-name secret that saveAppKey writes
            // with.
            String key = loadEncryptedValue(context, "A33E523A1CEF496dB37ABD886CBCB005", "C97QM74E3Y6L048g59YKS97I85848663", context.getPackageName());
            if (key == null) {
                return null;
            }
            return key.trim();
        } catch (Throwable th) {
            return null;
        }
    }

    private static String loadEncryptedValue(Context context, String valueKey, String saltKey, String secret) {
        try {
            SharedPreferences prefs = context.getSharedPreferences("CE94557724F842149D690D0E8CBB1CBD", Context.MODE_PRIVATE);
            if (prefs == null) {
                return null;
            }
            String encrypted = prefs.getString(valueKey, null);
            if (encrypted == null) {
                return null;
            }
            String saltString = prefs.getString(saltKey, null);
            if (saltString == null) {
                return null;
            }
            // The salt was stored as Base64 text and must be turned back into raw bytes before
            // decryption.
            byte[] salt = Base64Codec.decode(saltString.getBytes());
            if (salt == null) {
                return null;
            }
            return CipherHelper.decryptString(encrypted, secret, salt);
        } catch (Throwable th) {
            return null;
        }
    }
}

package org.welridex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Key-value store whose values are kept encoded with a secret key: each byte is XORed with the
 * key's bytes, and the result is written as Base64. Until init runs, get returns "" and put
 * stores nothing.
 */
public class SecurePrefs {
    private static final SecurePrefs INSTANCE = new SecurePrefs();

    private SharedPreferences prefs;
    private byte[] secret;

    private SecurePrefs() {
    }

    public static SecurePrefs getInstance() {
        return INSTANCE;
    }

    /**
     * @param name the preferences file
     * @param key  the secret the values are encoded with
     */
    public void init(Context context, String name, String key) {
        prefs = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
        secret = key.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * The stored value, or "" when there is none.
     */
    public String get(String key) {
        if (prefs == null) {
            return "";
        }
        String stored = prefs.getString(key, "");
        if (stored.isEmpty()) {
            return "";
        }
        return new String(xor(Base64.decode(stored, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }

    public void put(String key, String value) {
        if (prefs == null) {
            return;
        }
        byte[] encoded = xor(value.getBytes(StandardCharsets.UTF_8));
        prefs.edit().putString(key, Base64.encodeToString(encoded, Base64.NO_WRAP)).apply();
    }

    private byte[] xor(byte[] data) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ secret[i % secret.length]);
        }
        return out;
    }
}

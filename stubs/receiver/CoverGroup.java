/*
 * Part of the stand-in for the player library that was only on JCenter (PlayerBase): the values
 * that the covers of one CoverManager share, with listeners told of each change.
 */
package receiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CoverGroup {
    public interface OnValueUpdateListener {
        /**
         * The keys this listener hears about; null for all.
         */
        String[] observedKeys();

        void onValueUpdate(String key, Object value);
    }

    private final Map<String, Object> values = new HashMap<>();
    private final List<OnValueUpdateListener> listeners = new ArrayList<>();

    public void registerValueUpdateListener(OnValueUpdateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterValueUpdateListener(OnValueUpdateListener listener) {
        listeners.remove(listener);
    }

    public void putObject(String key, Object value) {
        values.put(key, value);
        for (OnValueUpdateListener listener : new ArrayList<>(listeners)) {
            String[] keys = listener.observedKeys();
            if (keys == null) {
                listener.onValueUpdate(key, value);
                continue;
            }
            for (String k : keys) {
                if (k.equals(key)) {
                    listener.onValueUpdate(key, value);
                    break;
                }
            }
        }
    }

    public void putBoolean(String key, boolean value) {
        putObject(key, value);
    }

    public void putInt(String key, int value) {
        putObject(key, value);
    }

    public void putString(String key, String value) {
        putObject(key, value);
    }

    public Object get(String key) {
        return values.get(key);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        Object value = values.get(key);
        return value instanceof Boolean ? (Boolean) value : defValue;
    }

    public int getInt(String key, int defValue) {
        Object value = values.get(key);
        return value instanceof Integer ? (Integer) value : defValue;
    }

    public String getString(String key) {
        Object value = values.get(key);
        return value instanceof String ? (String) value : null;
    }
}

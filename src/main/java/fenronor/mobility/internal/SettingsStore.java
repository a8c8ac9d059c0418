package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

/**
 * Process-wide key-value settings backed by a Properties object and stored in a private app file.
 */
public final class SettingsStore {

    private static SettingsStore instance = null;
    public Properties properties = new Properties();

    private SettingsStore() { }

    /**
     * Lazy creation without synchronization; concurrent first calls can each build their own
     * instance.
     */
    public static SettingsStore getInstance() {
        if (instance == null) {
            instance = new SettingsStore();
        }
        return instance;
    }

    /**
     * A missing key returns the default, and unparsable text also falls back to the default
     * because the exception is swallowed.
     */
    public final int getInt(String key, int defaultValue) {
        int result = defaultValue;
        try {
            result = Integer.parseInt(properties.getProperty(key, Integer.toString(defaultValue)));
        } catch (Exception e) {
        }
        return result;
    }

    public final long getLong(String key, long defaultValue) {
        long result = defaultValue;
        try {
            result = Long.parseLong(properties.getProperty(key, Long.toString(defaultValue)));
        } catch (Exception e) {
        }
        return result;
    }

    public final String getString(String key, String defaultValue) {
        // An empty stored string is returned as is; only a missing key yields the default.
        return (properties.getProperty(key) != null) ? properties.getProperty(key) : defaultValue;
    }

    public final Float getFloat(String key, float defaultValue) {
        float result = defaultValue;
        try {
            result = Float.parseFloat(properties.getProperty(key, Float.toString(defaultValue)));
        } catch (Exception e) {
        }
        return result;
    }

    public final Double getDouble(String key, double defaultValue) {
        double result = defaultValue;
        try {
            result = Double.parseDouble(properties.getProperty(key, Double.toString(defaultValue)));
        } catch (Exception e) {
        }
        return result;
    }

    public final boolean getBoolean(String key, boolean defaultValue) {
        boolean result = defaultValue;
        try {
            result = Boolean.parseBoolean(properties.getProperty(key, Boolean.toString(defaultValue)));
        } catch (Exception e) {
        }
        return result;
    }

    public final boolean getFlag(String key) {
        // A missing key or any text other than "true", in any case, gives false.
        return Boolean.valueOf(properties.getProperty(key));
    }

    /**
     * Values are Base64 text of a serialized object; any decode or read failure is logged with the
     * key and returns null.
     */
    public final Serializable getObject(String key) {
        String value = properties.getProperty(key) == null ? null : properties.getProperty(key);
        if (value == null) {
            return null;
        }
        Serializable result = null;
        try {
            byte[] decoded = Base64.decode(value, 0);
            ByteArrayInputStream bis = null;
            ObjectInputStream ois = null;
            try {
                bis = new ByteArrayInputStream(decoded);
                ois = new ObjectInputStream(bis);
                result = (Serializable) ois.readObject();
            } catch (Exception e) {
                Logger.getInstance().log(EventTypes.EventType.SETTINGS, decodeString((byte) DATA[98], (byte) -DATA[84], (byte) DATA[6]) + key, e.getMessage());
            } finally {
                try {
                    if (bis != null) {
                        bis.close();
                    }
                    if (ois != null) {
                        ois.close();
                    }
                } catch (Exception e) {
                    Logger.getInstance().log(EventTypes.EventType.SETTINGS, decodeString((byte) DATA[98], (byte) -DATA[84], (byte) DATA[6]) + key, e.getMessage());
                }
            }
        } catch (Exception e) {
            Logger.getInstance().log(EventTypes.EventType.SETTINGS, decodeString((byte) DATA[98], (byte) -DATA[84], (byte) DATA[6]) + key, e.getMessage());
        }
        return result;
    }

    /**
     * On an encoding or IO failure this returns an empty string, which saveToFile then writes,
     * truncating the file.
     */
    private String toPropertiesString() {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            properties.store(os, "");
            return os.toString(decodeString((byte) DATA[6], (byte) DATA[10], (byte) DATA[35]));
        } catch (UnsupportedEncodingException ignored) {
        } catch (IOException ignored) {
        }
        return "";
    }

    /**
     * Replaces the whole file with the current properties; every failure is ignored silently.
     */
    public final void saveToFile(final MobilityService service) {
            try {
                FileOutputStream fos = service.openFileOutput(decodeString((byte) -DATA[29], (byte) (DATA[22] - 1), (byte) DATA[56]), Context.MODE_PRIVATE);
                try {
                    fos.write(toPropertiesString().getBytes());
                    Logger.getInstance().log(EventTypes.EventType.SETTINGS, decodeString((byte) (DATA[22] - 1), (byte) DATA[6], (byte) DATA[7]));
                } finally {
                    fos.close();
                }
            }
            catch (UnsupportedEncodingException ignored) {
            } catch (FileNotFoundException ignored) {
            } catch (IOException ignored) {
            }
    }

    /**
     * Loaded entries merge into the current properties and overwrite keys that already exist; a
     * missing or unreadable file leaves them as they were.
     */
    public final void loadFromFile(final MobilityService service) {
            try {
                FileInputStream inStream = service.openFileInput(decodeString((byte) -DATA[29], (byte) (DATA[22] - 1), (byte) DATA[56]));
                try {
                    properties.load(inStream);
                } catch (Exception ignored) {
                } finally {
                    try {
                        inStream.close();
                    } catch (IOException ignored) {

                    }
                }
            } catch (FileNotFoundException ignored) {
            }
    }

    public static boolean fileExists(final MobilityService service) {
        File storage = service.getFileStreamPath(decodeString((byte) -DATA[29], (byte) (DATA[22] - 1), (byte) DATA[56]));
        return storage != null && storage.exists();
    }

public static int sessionMarker = 1;

public static int sessionCounter = 0;
// Rebuilds a string by adding successive table entries to a start value
public static String decodeString(int length, byte start, short base) {
    // Output is length plus 5 bytes; each step adds the next table entry plus 2, starting from
    // base times 2 plus 69.
    byte[] data = new byte[length + 5];
    int lastIndex = length + 4;
    int index = 92 - start;
    int offset = 0;
    int current = base * 2 + 69;
    while(true) {
        data[offset] = ((byte)current);
        if(offset == lastIndex) {
            return new String(data, 0).intern();
        }

        int delta = SettingsStore.DATA[index];
        ++offset;
        int counter = SettingsStore.sessionCounter + 57;
        SettingsStore.sessionMarker = counter % 128;
        current += delta + 2;
        ++index;
    }
}

public static byte[] DATA;

private static void initBytes() {
    DATA = new byte[] {
            47, 57, -22, 100, 49, -23, 0, 9, 2, -13,
            4, -3, -80, 66, 15, -5, -11, 3, -9, -73,
            81, -20, 19, -19, -71, 81, -16, 11, -11, -10,
            9, -5, 15, -27, -1, 8, -9, -45, -28, 49,
            -23, 0, 9, 2, -13, 4, -3, -80, 66, 15,
            -5, -11, 3, -9, -73, 74, 1, -16, 1,
            -70, 81, -16, 11, -11, -10, 9, -5, 15, -27,
            -1, 8, -9, -45, -28, 28, 7, -11, 11, -19,
            9, -42, 27, 17, -21, -53, 68, 2, -6, -3,
            -16, -27, 9, 25, -11, 9, -17, -71, 49, 31,
            -21, 17, -17, -35, 27, 17, -21, -67, 82, -7,
            -81, 68, 1, 1, -9
        };
}
static {
    // DATA has to be filled before any decodeString call, which this static block guarantees by
    // class-load order.
    initBytes();
}
}

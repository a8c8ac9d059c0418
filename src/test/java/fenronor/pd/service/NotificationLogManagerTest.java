package fenronor.pd.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fenronor.pd.service.ServiceLoggingSettings.LogType;

import android.os.Environment;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** Lines logged through the pd layer's NotificationLogManager reach its log file. */
@RunWith(RobolectricTestRunner.class)
public class NotificationLogManagerTest {

    private static byte[] readOnlyFile(File dir) throws Exception {
        File[] files = dir.listFiles();
        assertEquals(1, files.length);
        return Files.readAllBytes(files[0].toPath());
    }

    @Test
    public void enabledTypeIsWrittenDisabledTypeIsNotAndEncryptionXorsTheRecord() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        NotificationLogManager log = NotificationLogManager.getInstance();
        log.init("log1.txt", "/plainlog");
        File dir = new File(Environment.getExternalStorageDirectory(), "plainlog");
        log.setEnabled(true);
        log.setGeneralNotificationsState(true);

        assertTrue(log.log(LogType.GENERAL, "first-line"));
        assertFalse(log.log(LogType.HALF, "half-off"));
        String text = new String(readOnlyFile(dir));
        assertTrue(text.contains("first-line"));
        assertTrue(text.contains("GENERAL"));
        assertFalse(text.contains("half-off"));

        // Encrypted: a 4-byte length, then the record xored with the manager's key.
        log.init("log2.txt", "/cryptlog");
        File cryptDir = new File(Environment.getExternalStorageDirectory(), "cryptlog");
        log.setEncryptionState(true);
        assertTrue(log.log(LogType.GENERAL, "secret-line"));
        byte[] raw = readOnlyFile(cryptDir);
        int size = ByteBuffer.wrap(raw, 0, 4).getInt();
        assertEquals(raw.length - 4, size);
        char[] key = {'K', 'E', 'Y', '_', 'X'};
        StringBuilder plain = new StringBuilder();
        for (int i = 0; i < size; i++) {
            plain.append((char) ((raw[4 + i] & 0xff) ^ key[i % key.length]));
        }
        assertFalse(new String(raw).contains("secret-line"));
        assertTrue(plain.toString().contains("secret-line"));
        log.setEncryptionState(false);
        log.setEnabled(false);
        assertFalse(log.log(LogType.GENERAL, "after-off"));
    }
}

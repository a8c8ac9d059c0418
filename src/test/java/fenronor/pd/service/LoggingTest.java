package fenronor.pd.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fenronor.mobility.internal.EventTypes;
import fenronor.mobility.internal.Logger;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import android.os.Environment;

@RunWith(RobolectricTestRunner.class)
public class LoggingTest {

    @Test
    public void loggerWritesEnabledLinesAndDropsDisabledCategories() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Logger logger = Logger.getInstance();
        File dir = Files.createTempDirectory("log").toFile();
        logger.logDirectory = dir;
        logger.logFile = new File(dir, "log.txt");
        logger.setEnabled(true);
        assertTrue(logger.log(EventTypes.EventType.INFO, "first-line"));
        assertFalse(logger.log(EventTypes.EventType.LOCATION, "not-enabled"));
        String text = new String(Files.readAllBytes(logger.logFile.toPath()));
        assertTrue(text.contains("first-line"));
        assertFalse(text.contains("not-enabled"));
        logger.setEnabled(false);
        assertFalse(logger.log(EventTypes.EventType.INFO, "after-off"));
        assertEquals(false, new String(Files.readAllBytes(logger.logFile.toPath())).contains("after-off"));
    }
}

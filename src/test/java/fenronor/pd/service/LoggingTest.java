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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import android.content.Context;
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

    /** With the debug setting, the service starts both logs: Logger's and the pd parts' NotificationLogManager. */
    @Test
    public void debugSettingStartsBothLogs() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        RuntimeEnvironment.getApplication().getSharedPreferences("MobilityService", Context.MODE_PRIVATE).edit()
                .putInt("debugFlags", 1).commit();
        ServiceController<MobilityService> controller = Robolectric.buildService(MobilityService.class).create();
        MobilityService service = controller.get();
        try {
            assertTrue(Logger.getInstance().logFile.length() > 0);
            File pdLog = new File(Environment.getExternalStorageDirectory(), "MobilityService/MobilityService-pd.log");
            service.runMainAlgorithm(0, 0); // MainAlgorithm logs its run
            assertTrue(pdLog.length() > 0);
        } finally {
            controller.destroy();
            Logger.getInstance().setEnabled(false);
            NotificationLogManager.getInstance().setEnabled(false);
        }
    }
}

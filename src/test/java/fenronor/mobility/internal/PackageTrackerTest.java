package fenronor.mobility.internal;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.LoopbackTestApplication;
import fenronor.stubs.server.StandInServer;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** On the service's tick the installed apps are scanned, kept in a gzip file and uploaded compressed. */
@RunWith(RobolectricTestRunner.class)
public class PackageTrackerTest {

    @Test
    public void tickScansInstalledAppsAndUploadsThem() throws Exception {
        Path out = Files.createTempDirectory("standin");
        StandInServer server = LoopbackTestApplication.startStandIn(out, "server_base_url", "apps");
        try {
            Application app = RuntimeEnvironment.getApplication();
            PackageInfo maps = new PackageInfo();
            maps.packageName = "com.example.maps";
            maps.applicationInfo = new ApplicationInfo();
            maps.applicationInfo.packageName = maps.packageName;
            shadowOf(app.getPackageManager()).installPackage(maps);
            ServiceController<MobilityService> controller = Robolectric.buildService(MobilityService.class).create();

            // The minute tick reaches the service through its timer receiver and launcher.
            app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
            shadowOf(Looper.getMainLooper()).idle();
            Intent tick = shadowOf(app).getNextStartedService();
            assertNotNull(tick);
            controller.withIntent(tick).startCommand(0, 2);
            shadowOf(Looper.getMainLooper()).idle();

            Path posted = out.resolve("apps.jsonl");
            for (int i = 0; i < 100 && !Files.exists(posted); i++) {
                Thread.sleep(50);
            }
            assertTrue(new String(Files.readAllBytes(posted), "UTF-8").contains("com.example.maps"));

            UsageStore saved = null;
            for (File file : controller.get().getFilesDir().listFiles()) {
                try (ObjectInputStream in = new ObjectInputStream(new GZIPInputStream(new FileInputStream(file)))) {
                    saved = (UsageStore) in.readObject();
                } catch (Exception notTheFile) {
                    // other files of the app
                }
            }
            assertNotNull("a gzip file holding the store", saved);
            assertTrue(saved.recentJson.contains("com.example.maps"));
        } finally {
            server.stop();
        }
    }
}

package fenronor.mobility.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import fenronor.pd.service.MobilityService;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** A package scan lists the installed apps to the listeners and keeps them in the compressed upload file. */
@RunWith(RobolectricTestRunner.class)
public class PackageTrackerTest {

    @Test
    public void scanListsInstalledAppsAndWritesTheCompressedFile() throws Exception {
        MobilityService service = Robolectric.buildService(MobilityService.class).create().get();
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.example.maps";
        maps.applicationInfo = new ApplicationInfo();
        maps.applicationInfo.packageName = maps.packageName;
        Shadows.shadowOf(service.getPackageManager()).installPackage(maps);

        PackageTracker tracker = new PackageTracker(service);
        List<Object> events = new ArrayList<>();
        tracker.listeners.add(events::add);
        tracker.scanPackages();

        assertEquals(1, events.size());
        assertTrue(events.get(0).toString().contains("com.example.maps"));

        UsageStore saved = null;
        for (File file : service.getFilesDir().listFiles()) {
            try (ObjectInputStream in = new ObjectInputStream(new GZIPInputStream(new FileInputStream(file)))) {
                saved = (UsageStore) in.readObject();
            } catch (Exception notTheFile) {
                // other files of the app
            }
        }
        assertNotNull("a gzip file holding the store", saved);
        assertTrue(saved.recentJson.contains("com.example.maps"));
    }
}

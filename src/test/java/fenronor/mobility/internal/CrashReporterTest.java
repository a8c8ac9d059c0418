package fenronor.mobility.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.LoopbackTestApplication;
import fenronor.stubs.server.StandInServer;


import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The service installs the crash reporter; a crash's trace is posted to the server in its settings on the next start, once. */
@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {

    /** A new process: the reporter's singleton is gone, the service starts again. */
    private static MobilityService start() throws Exception {
        Field instance = CrashReporter.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return Robolectric.buildService(MobilityService.class).create().startCommand(0, 1).get();
    }

    /** The posts the server kept under the crash address's prefix, after waiting up to the given time. */
    private static List<String> posts(Path file, int expected, int waitMillis) throws Exception {
        for (int waited = 0; waited < waitMillis; waited += 100) {
            ShadowLooper.idleMainLooper();
            if (Files.exists(file) && Files.readAllLines(file, StandardCharsets.UTF_8).size() >= expected) {
                break;
            }
            Thread.sleep(100);
        }
        return Files.exists(file) ? Files.readAllLines(file, StandardCharsets.UTF_8) : List.of();
    }

    @Test
    public void crashTraceIsPostedOnceOnTheNextStart() throws Exception {
        Path out = Files.createTempDirectory("standin");
        StandInServer server = LoopbackTestApplication.startStandIn(out, "server_url", "crash/");
        Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();
        try {
            // The platform's handler, which the reporter's handler hands the crash on to.
            Thread.setDefaultUncaughtExceptionHandler((thread, error) -> { });
            Path kept = out.resolve("crash.jsonl");

            start();
            Thread.getDefaultUncaughtExceptionHandler()
                    .uncaughtException(Thread.currentThread(), new IllegalStateException("crash-marker-42"));
            assertEquals("nothing is posted before the next start", 0, posts(kept, 1, 500).size());

            start();
            List<String> posted = posts(kept, 1, 10000);
            assertEquals("the kept trace is posted on the next start", 1, posted.size());
            assertTrue(posted.get(0).contains("crash-marker-42"));

            start();
            assertEquals("posted only once", 1, posts(kept, 2, 1000).size());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(saved);
            server.stop();
        }
    }
}

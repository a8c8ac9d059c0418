package fenronor.mobility.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fenronor.pd.service.MobilityService;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** An uncaught exception's trace is kept, and posted once on the next start. */
@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {

    private static void restart() throws Exception {
        Field instance = CrashReporter.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void crashTraceIsPostedOnceOnTheNextStart() throws Exception {
        LinkedBlockingQueue<String> posts = new LinkedBlockingQueue<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            posts.add(URLDecoder.decode(body.toString("UTF-8"), "UTF-8"));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();
        try {
            HttpClientHelper.serverUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            MobilityService service = Robolectric.buildService(MobilityService.class).create().get();
            Thread.setDefaultUncaughtExceptionHandler((thread, error) -> { });

            restart();
            CrashReporter.getInstance(service, "endpoint-1");
            Thread.getDefaultUncaughtExceptionHandler()
                    .uncaughtException(Thread.currentThread(), new IllegalStateException("crash-marker-42"));
            assertNull("nothing is posted before the next start", posts.poll(500, TimeUnit.MILLISECONDS));

            restart();
            CrashReporter.getInstance(service, "endpoint-1");
            String post = null;
            for (int i = 0; i < 100 && post == null; i++) {
                ShadowLooper.idleMainLooper();
                post = posts.poll(100, TimeUnit.MILLISECONDS);
            }
            assertNotNull("the kept trace is posted on the next start", post);
            assertTrue(post.contains("crash-marker-42"));
            assertTrue(post.contains("endpoint-1"));

            restart();
            CrashReporter.getInstance(service, "endpoint-1");
            ShadowLooper.idleMainLooper();
            assertNull("posted only once", posts.poll(1, TimeUnit.SECONDS));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(saved);
            server.stop(0);
        }
    }
}

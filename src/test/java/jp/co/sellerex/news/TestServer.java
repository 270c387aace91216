package jp.co.sellerex.news;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import standin.newsserver.NewsServer;

/**
 * The news server stand-in for tests: started once on a free loopback port, with the
 * news.server.url property pointing at it. Call url() before any app class reads Config.
 * (A test class run in another Robolectric sandbox class loader gets its own server, and the
 * property follows the server of the class loader that last called url().)
 */
public final class TestServer {
    private static NewsServer server;

    private TestServer() {
    }

    public static synchronized String url() {
        if (server == null) {
            try {
                server = new NewsServer(new File("stubs/server/data.json"));
                server.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty("news.server.url", server.url());
        return server.url();
    }

    // The running server, to read what it kept (token(uuid), userData(uuid)).
    public static synchronized NewsServer server() {
        url();
        return server;
    }

    // Runs the main looper (PAUSED mode) until done is true; fails after 5 seconds.
    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no reply within 5 seconds");
            }
            Thread.sleep(10);
        }
    }
}

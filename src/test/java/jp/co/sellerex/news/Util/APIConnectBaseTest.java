/*
 * Tests APIConnectBase against TestServer: parameters set on a POST, the request run through
 * LoaderManager with exec_post, and the listener called back. Reply records what a request's
 * listener received and on which thread; post builds and runs one request and waits until either
 * completion or failure is heard, asserting the callback ran on the main thread. The tests cover
 * an encoded search word, two requests on the same loader id, and a refused connection and a
 * non-JSON body both ending in onPostFailed.
 */
package jp.co.sellerex.news.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;

import jp.co.sellerex.news.Config.Config;
import jp.co.sellerex.news.TestServer;

@RunWith(RobolectricTestRunner.class)
public class APIConnectBaseTest {
    /**
     * Taken from TestServer.url(), which also sets the server URL property before Config is read.
     */
    private String serverUrl;
    private FragmentActivity activity;

    // What one request's listener received.
    private static class Reply implements APIConnectBase.APIConnectBaseListener {
        JSONObject json;
        String failure;
        /**
         * Set by both completion and failure, so one non-null field tells that a reply of either
         * kind arrived.
         */
        Thread thread;
        /**
         * -1 stays when onProgress was never called.
         */
        float progress = -1;

        @Override
        public void onPostCompleted(JSONObject jsonObject) {
            json = jsonObject;
            thread = Thread.currentThread();
        }

        @Override
        public void onProgress(float progress) {
            this.progress = progress;
        }

        @Override
        public void onPostFailed(String message) {
            failure = message;
            thread = Thread.currentThread();
        }
    }

    @Before
    public void setUp() {
        serverUrl = TestServer.url();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /**
     * params alternate name and value; an odd count throws ArrayIndexOutOfBoundsException on the
     * missing value.
     */
    private Reply post(String url, int loaderId, String... params) throws Exception {
        APIConnectBase api = new APIConnectBase(activity);
        api.setURL(url);
        api.setType("POST");
        for (int i = 0; i < params.length; i += 2) {
            api.putParam(params[i], params[i + 1]);
        }
        final Reply reply = new Reply();
        api.setListener(reply);
        api.exec_post(LoaderManager.getInstance(activity), loaderId);
        // waitUntil fails after 5 seconds if neither callback runs.
        TestServer.waitUntil(() -> reply.thread != null);
        assertSame(Looper.getMainLooper().getThread(), reply.thread);
        return reply;
    }

    @Test
    public void searchWordReachesServerEncodedAndReplyArrivesOnMainThread() throws Exception {
        // The ampersand and the non-ASCII characters must reach the server encoded; decoded
        // wrongly, the word would not match the one expected article.
        Reply reply = post(Config.GET_ARTICLE, 1,
                "app_id", "YOUR_APP_ID", "search_word", "R&D拠点", "page_num", "1");
        assertNull(reply.failure);
        assertEquals("00", reply.json.getString("errCd"));
        assertEquals("1", reply.json.getString("lastPageFlg"));
        JSONArray articles = reply.json.getJSONArray("articles");
        assertEquals(1, articles.length());
        assertEquals(108, articles.getJSONObject(0).getInt("articleId"));
        // A progress of 1 is reported by the time the request completes.
        assertEquals(1f, reply.progress, 0f);
    }

    @Test
    public void sameLoaderIdServesTheNextRequest() throws Exception {
        String url = serverUrl + "/apl/article";
        assertEquals(101, post(url, 7, "app_id", "YOUR_APP_ID", "article_id", "101")
                .json.getJSONArray("articles").getJSONObject(0).getInt("articleId"));
        // The second request on loader id 7 must return 102, not the result already held for 101.
        assertEquals(102, post(url, 7, "app_id", "YOUR_APP_ID", "article_id", "102")
                .json.getJSONArray("articles").getJSONObject(0).getInt("articleId"));
    }

    @Test
    public void closedPortAndNonJsonBodyReachOnPostFailed() throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        int port;
        // Binding to port 0 picks a free port; the socket is closed before the request, so nothing
        // listens there unless something else takes the port meanwhile.
        try (ServerSocket socket = new ServerSocket(0, 1, loopback)) {
            port = socket.getLocalPort();
        }
        Reply refused = post("http://" + loopback.getHostAddress() + ":" + port + "/apl/tab", 2, "app_id", "YOUR_APP_ID");
        assertNull(refused.json);
        assertNotNull(refused.failure);

        // The image body is not JSON, so parsing fails and onPostFailed is called instead of
        // onPostCompleted.
        Reply image = post(serverUrl + "/img/red.png", 3, "app_id", "YOUR_APP_ID");
        assertNull(image.json);
        assertNotNull(image.failure);
    }
}

package com.elrerel.clean.cleaner.mod;

import static org.junit.Assert.assertEquals;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.elrerel.clean.AppTestCase;
import com.elrerel.clean.ui.act.HMActivity;
import com.elrerel.cleaner.booster.security.memory.free.R;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The feed at the code's address (http://api.service.example/v3/gamecenter/, port 80) is answered
 * on this machine: the JDK's http.proxyHost/http.proxyPort send the request, URL unchanged, to a
 * local server on a free port, so no name is looked up and nothing leaves the machine.
 */
public class GameCenterModelTest extends AppTestCase {

    private HttpServer server;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() {
        // The model is a process singleton: start from no games, as a fresh process does.
        GameCenterModel.getInstance().getGames().clear();
        // Let the started app load its remote config, as it has before any screen asks for games.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        noProxy();
        if (server != null) server.stop(0);
    }

    public static void proxyTo(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    public static void noProxy() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** A local port nothing listens on. */
    public static int closedPort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return socket.getLocalPort();
        }
    }

    private void serve(final String body) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI() + "");
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        proxyTo(server.getAddress().getPort());
    }

    private List<String> loadAndWait(int gamesExpected, int requestsExpected) throws Exception {
        GameCenterModel.getInstance().loadGames(RuntimeEnvironment.getApplication());
        // The config games come from the worker thread and the feed from Volley's threads, both
        // handed to the main looper; run it until both are in, then a little longer.
        for (int i = 0; i < 400 && (requests.size() < requestsExpected
                || GameCenterModel.getInstance().getGames().size() < gamesExpected || i < 40); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        List<String> titles = new ArrayList<>();
        for (GameCenterModel.GameInfo game : GameCenterModel.getInstance().getGames()) {
            titles.add(game.getTitle());
        }
        return titles;
    }

    @Test
    public void aFeedServedLocallyAddsItsGamesToTheConfigOnes() throws Exception {
        serve("[{\"title\":\"Feed Game\",\"packageName\":\"com.example.feed\",\"CTA\":\"Get\","
                + "\"coverUrl\":\"\",\"iconUrl\":\"\",\"description\":\"From the feed\"}]");
        List<String> titles = loadAndWait(3, 1);
        assertEquals("[http://api.service.example/v3/gamecenter/]", requests.toString());
        int feed = titles.indexOf("Feed Game");
        assertEquals("Get", GameCenterModel.getInstance().getGames().get(feed).getCta());
        Collections.sort(titles);
        assertEquals("[Example Game One, Example Game Two, Feed Game]", titles.toString());
    }

    @Test
    public void anUnreachableOrMalformedFeedAddsNoneAndNothingCrashes() throws Exception {
        proxyTo(closedPort());
        assertEquals("[Example Game One, Example Game Two]", loadAndWait(2, 0).toString());

        GameCenterModel.getInstance().getGames().clear();
        serve("{\"not\":\"an array\"}");
        assertEquals("[Example Game One, Example Game Two]", loadAndWait(2, 1).toString());
        assertEquals(1, requests.size());
    }

    @Test
    public void homeShowsOneGameCardForTheConfigAndTheFeedGames() throws Exception {
        serve("[{\"title\":\"Feed Game\",\"packageName\":\"com.example.feed\"}]");
        HMActivity home = Robolectric.buildActivity(HMActivity.class).setup().get();
        await(() -> GameCenterModel.getInstance().getGames().size() == 3);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        RecyclerView cards = home.findViewById(R.id.homeRecyclerView);
        int gameCards = 0;
        for (int i = 0; i < cards.getAdapter().getItemCount(); i++) {
            if (cards.getAdapter().getItemViewType(i) == 106) gameCards++;
        }
        assertEquals(1, gameCards);
    }
}

/*
 * Walks from Home's game card to the game list and checks where each click leads. A game with a
 * launcher activity opens that activity, and a game that is not installed opens its market page.
 * Home's cards arrive asynchronously, so the test polls until the card is present. rowAt and
 * positionOf are also used by the other activity tests to reach a row by its view type. noProxy
 * clears the feed proxy after each test.
 */
package com.elrerel.clean.ui.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.elrerel.clean.AppTestCase;
import com.elrerel.clean.cleaner.mod.GameCenterModel;
import com.elrerel.clean.cleaner.mod.GameCenterModelTest;
import com.elrerel.cleaner.booster.security.memory.free.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

public class GSActivityTest extends AppTestCase {

    /** Scrolls the list to the row and lays it out, then returns the row's holder. */
    static RecyclerView.ViewHolder rowAt(RecyclerView list, int position) {
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Can return null if the row is still not laid out after the idle.
        return list.findViewHolderForAdapterPosition(position);
    }

    /**
     * Returns the first adapter position with the given view type, or -1 if none has it; the list
     * must already have an adapter.
     */
    static int positionOf(RecyclerView list, int viewType) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (list.getAdapter().getItemViewType(i) == viewType) return i;
        }
        return -1;
    }

    @Test
    public void homeGameCardOpensTheConfigGamesAndAClickOpensTheAppOrTheMarket() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName gameOne = new ComponentName("com.example.game.one", "com.example.game.one.Main");
        // Gives the first game's package a main activity with a launcher filter, so a launch
        // intent for that package can resolve to it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(gameOne);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(gameOne, launcher);
        PackageInfo market = new PackageInfo();
        market.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(market);
        // The model is a process singleton: start from no games, as a fresh process does.
        GameCenterModel.getInstance().getGames().clear();
        // Home also asks the feed: keep that request on this machine, where nothing answers.
        GameCenterModelTest.proxyTo(GameCenterModelTest.closedPort());

        HMActivity home = Robolectric.buildActivity(HMActivity.class).setup().get();
        RecyclerView cards = home.findViewById(R.id.homeRecyclerView);
        // Polls up to 300 times, each time with 10 ms of looper time and 5 ms of sleep, until the
        // adapter exists and holds a row of view type 106.
        for (int i = 0; i < 300 && (cards.getAdapter() == null || positionOf(cards, 106) < 0); i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
        assertTrue("no game card on Home", positionOf(cards, 106) >= 0);

        // The network card promotes a VPN app that is not installed: its market page with the referrer.
        rowAt(cards, positionOf(cards, 2)).itemView.performClick();
        // The referrer is URL-encoded, so its '=' appears as %3D.
        assertEquals("market://details?id=com.vpnproxy.vpn.free&referrer=utm_source%3DSpaceClean",
                shadowOf(app).getNextStartedActivity().getDataString());

        rowAt(cards, positionOf(cards, 106)).itemView.performClick();
        Intent toGames = shadowOf(app).getNextStartedActivity();
        assertEquals(GSActivity.class.getName(), toGames.getComponent().getClassName());

        GSActivity games = Robolectric.buildActivity(GSActivity.class, toGames).setup().get();
        RecyclerView list = games.findViewById(R.id.recycler_view);
        List<String> titles = new ArrayList<>();
        // Game rows begin at the first row of view type 12, and every row from there to the end is
        // read as a title.
        int first = positionOf(list, 12);
        for (int i = first; i < list.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) rowAt(list, i).itemView.findViewById(R.id.title)).getText().toString());
        }
        assertEquals("[Example Game One, Example Game Two]", titles.toString());

        // The first game has a launcher activity, so the click opens that component.
        rowAt(list, first).itemView.performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(gameOne, opened.getComponent());

        // The second game is not installed, so its action button opens its market page.
        rowAt(list, first + 1).itemView.findViewById(R.id.action_btn).performClick();
        assertEquals("market://details?id=com.example.game.two&referrer=utm_source%3DSpaceClean",
                shadowOf(app).getNextStartedActivity().getDataString());
        // Drains the tasks the clicks posted, so none are left over when the next test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void noProxy() {
        // Clears the proxy this test set, so later tests do not inherit it.
        GameCenterModelTest.noProxy();
    }
}

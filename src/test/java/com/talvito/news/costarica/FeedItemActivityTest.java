/*
 * Drives FeedItemActivity under Robolectric against a local HTTP server that serves RSS text from
 * the feeds map, so each test decides what a feed returns by editing that map. Tests insert rows
 * into the feeds table directly, start the activity with a chosen intent, then poll with waitFor
 * until asynchronous results arrive. The tests cover the single-feed leaf screen, tabs built from
 * child feeds, the category popup, refresh and failure, menu items, keeping the screen on,
 * animations and the banner ad order.
 */
package com.talvito.news.costarica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.startapp.android.publish.banner.banner3d.Banner3D;
import com.sun.net.httpserver.HttpServer;
import com.talvito.news.costarica.model.FeedDatabase;
import com.talvito.news.costarica.network.RemoteAdType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class FeedItemActivityTest {
    /**
     * A concurrent map, because the server's handler thread reads it while the test thread writes
     * it.
     */
    private final Map<String, String> feeds = new ConcurrentHashMap<>();
    private HttpServer server;
    private String base;

    @Before
    public void serveFeeds() throws Exception {
        // Port 0 lets the system choose a free port; base records which one.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // An unknown path gives a 404 with no body, which makes the app's fetch throw
            // IOException.
            String body = feeds.get(exchange.getRequestURI().getPath());
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer to send no body at all; 0 would mean a chunked body.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * The channel's own title comes first, and each item links to base/news/title; feed("/sports",
     * "Goal") serves one item with the link base + "/news/Goal" and returns base + "/sports".
     */
    private String feed(String path, String... titles) {
        StringBuilder rss = new StringBuilder("<rss><channel><title>Channel</title>");
        for (String title : titles) {
            rss.append("<item><title>").append(title).append("</title><link>")
                    .append(base).append("/news/").append(title).append("</link></item>");
        }
        feeds.put(path, rss.append("</channel></rss>").toString());
        return base + path;
    }

    /**
     * The launcher test treats parentid -1 as the top level, and invisible 1 hides a row from the
     * tabs.
     */
    private static void addFeed(String name, String url, long parentId, int invisible) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("url", url);
        values.put("parentid", parentId);
        values.put("invisible", invisible);
        new FeedDatabase(RuntimeEnvironment.getApplication()).getWritableDatabase()
                .insert(FeedDatabase.FEEDS, null, values);
    }

    /**
     * Polls at most 200 times at 25 ms each, about 5 seconds, then asserts, so a result that never
     * arrives fails the test instead of hanging it.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            // Idling the main looper delivers posted work such as AsyncTask onPostExecute and
            // loader results.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Depth-first search that returns the first ListView found under the given view.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static List<String> titles(Fragment fragment) {
        List<String> titles = new ArrayList<>();
        ListAdapter adapter = findList(fragment.getView()).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add((String) adapter.getItem(i));
        }
        return titles;
    }

    private static List<String> tabs(FeedItemActivity activity) {
        TabLayout tabLayout = (TabLayout) activity.findViewById(R.id.tabs);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            names.add(tabLayout.getTabAt(i).getText().toString());
        }
        return names;
    }

    /**
     * The ViewPager is the first child of the content container.
     */
    private static ViewPager pager(FeedItemActivity activity) {
        return (ViewPager) ((ViewGroup) activity.findViewById(R.id.contentContainer)).getChildAt(0);
    }

    private static Fragment page(FeedItemActivity activity, int position) {
        ViewPager pager = pager(activity);
        return (Fragment) pager.getAdapter().instantiateItem(pager, position);
    }

    private static ActivityController<FeedItemActivity> start(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), FeedItemActivity.class);
        // setup moves the activity through create, start, resume and visible.
        return Robolectric.buildActivity(FeedItemActivity.class, intent).setup();
    }

    private Intent leaf(String url) {
        return new Intent().putExtra(FeedItemActivity.LEAF, true).putExtra(FeedItemActivity.SITE_NAME, "Site")
                .putExtra(FeedItemActivity.FEED_NAME, "Sports").putExtra(FeedItemActivity.URL, url);
    }

    private static Fragment leafFragment(FeedItemActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.contentContainer);
    }

    @Test
    public void leafShowsOneFeedWithoutTabs() throws Exception {
        ActivityController<FeedItemActivity> controller = start(leaf(feed("/sports", "Goal", "Match")));
        FeedItemActivity activity = controller.get();

        assertEquals(View.GONE, activity.findViewById(R.id.tabbarContainer).getVisibility());
        assertEquals("Site", activity.getSupportActionBar().getSubtitle());
        waitFor(() -> titles(leafFragment(activity)).equals(Arrays.asList("Goal", "Match")));

        // Re-created, it keeps the news it shows and does not fetch the feed again.
        feed("/sports", "Later");
        // Recreate passes saved state to the new fragment; the feed now serves "Later", so still
        // seeing Goal and Match shows that nothing was fetched again.
        FeedItemActivity recreated = controller.recreate().get();
        waitFor(() -> titles(leafFragment(recreated)).equals(Arrays.asList("Goal", "Match")));
    }

    @Test
    public void launcherShowsVisibleChildFeedsAsTabsAndLoadsTheFirst() throws Exception {
        // Only the rows with parent -1 and invisible 0 become tabs: Politics and Weather, in the
        // order they were inserted.
        addFeed("Politics", feed("/politics", "Vote"), -1, 0);
        addFeed("Hidden", feed("/hidden", "Secret"), -1, 1);
        addFeed("Elsewhere", feed("/elsewhere", "Far"), 7, 0);
        addFeed("Weather", feed("/weather", "Rain"), -1, 0);

        FeedItemActivity activity = start(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)).get();

        assertTrue(activity.findViewById(R.id.toolbar) instanceof Toolbar);
        waitFor(() -> tabs(activity).equals(Arrays.asList("Politics", "Weather")));
        waitFor(() -> titles(page(activity, 0)).equals(Arrays.asList("Vote")));
    }

    @Test
    public void parentWithoutChildrenHasNoTabs() throws Exception {
        addFeed("Child of another", feed("/other", "Other"), 3, 0);

        // Parent 5 has no children here, because the only row has parent 3.
        FeedItemActivity activity = start(new Intent().putExtra(FeedItemActivity.PARENT_FEED, 5L)).get();

        FeedItemActivity.CursorPagerAdapter adapter = (FeedItemActivity.CursorPagerAdapter) pager(activity).getAdapter();
        // Waits for the loader's cursor first, so the count of 0 comes from a real query rather
        // than from an adapter that has not loaded yet.
        waitFor(() -> adapter.getCursor() != null);
        assertEquals(0, adapter.getCount());
        assertEquals(0, tabs(activity).size());
    }

    @Test
    public void categoryPopupRowShowsAndLoadsThatPage() throws Exception {
        addFeed("Sports", feed("/sports", "Goal"), 5, 0);
        addFeed("Culture", feed("/culture", "Film"), 5, 0);
        addFeed("Travel", feed("/travel", "Beach"), 5, 0);
        FeedItemActivity activity = start(new Intent().putExtra(FeedItemActivity.PARENT_FEED, 5L)).get();
        // The popup is built from the loaded tabs, so all three must exist first.
        waitFor(() -> tabs(activity).size() == 3);

        activity.findViewById(R.id.buttonCategory).performClick();
        ListView rows = findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView());
        assertEquals(3, rows.getAdapter().getCount());
        assertEquals("Travel", rows.getAdapter().getItem(2));
        // Row 2 is Travel, so the pager moves to page 2 and that page loads its feed.
        rows.performItemClick(null, 2, 2);

        assertEquals(2, pager(activity).getCurrentItem());
        waitFor(() -> titles(page(activity, 2)).equals(Arrays.asList("Beach")));
    }

    @Test
    public void newsPageRefreshesKeepsItsListOnFailureAndOpensLinks() throws Exception {
        String url = feed("/sports", "Goal");
        FeedItemActivity activity = start(leaf(url)).get();
        FeedItemFragment fragment = (FeedItemFragment) leafFragment(activity);
        waitFor(() -> titles(fragment).equals(Arrays.asList("Goal")));
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) fragment.getView();

        feed("/sports", "Goal", "Penalty");
        // The spinner is set first so the wait can see onPostExecute stop it.
        swipe.setRefreshing(true);
        fragment.onRefresh();
        waitFor(() -> titles(fragment).size() == 2 && !swipe.isRefreshing());

        // Without its entry the feed answers 404, so this refresh fails and the two titles must
        // remain.
        feeds.remove("/sports");
        swipe.setRefreshing(true);
        fragment.onRefresh();
        waitFor(() -> !swipe.isRefreshing());
        assertEquals(Arrays.asList("Goal", "Penalty"), titles(fragment));

        ListView list = findList(fragment.getView());
        // Position 1 is Penalty, whose link the feed built as base/news/Penalty.
        list.performItemClick(null, 1, 1);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(base + "/news/Penalty", opened.getDataString());
        // The fragment opens links through the activity's startActivity, which applies the
        // slide-in enter animation.
        assertEquals(android.R.anim.slide_in_left, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
    }

    @Test
    public void optionsMenuDropsEditOnLeafAndShareOutsideGooglePlay() throws Exception {
        // An intent without LEAF opens the parent screen, which keeps Edit; Share is absent
        // because the installer is not Google Play.
        Menu parentMenu = ((Toolbar) start(new Intent()).get().findViewById(R.id.toolbar)).getMenu();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(parentMenu.findItem(R.id.menu_edit));
        assertNull(parentMenu.findItem(R.id.menu_share_this_app));

        // This installer name is the one isGoogleAppStore compares against.
        RuntimeEnvironment.getApplication().getPackageManager().setInstallerPackageName(
                RuntimeEnvironment.getApplication().getPackageName(), "com.android.vending");
        Menu leafMenu = ((Toolbar) start(leaf(feed("/a", "A"))).get().findViewById(R.id.toolbar)).getMenu();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(leafMenu.findItem(R.id.menu_edit));
        assertNotNull(leafMenu.findItem(R.id.menu_share_this_app));
    }

    @Test
    public void screenStaysOnWhileShownAndLeavesWithAnimation() {
        ActivityController<FeedItemActivity> controller = start(new Intent());
        FeedItemActivity activity = controller.get();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertFalse(activity.closed);

        // Pausing sets closed and resuming clears it again.
        controller.pause();
        assertTrue(activity.closed);
        controller.resume();
        assertFalse(activity.closed);

        activity.finish();
        assertEquals(android.R.anim.slide_out_right, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
    }

    private static ViewGroup adContainerWith(String adTypes) {
        // commit writes synchronously, so the activity started next reads the new order.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(RemoteAdType.AD_TYPE_HOME_SCREEN, adTypes).commit();
        return (ViewGroup) start(new Intent()).get().findViewById(R.id.adContainer);
    }

    @Test
    public void bannerWaterfallFallsThroughToStartApp() {
        // A null value leaves the preference unset, so the default order applies.
        ViewGroup adContainer = adContainerWith(null);
        assertEquals(1, adContainer.getChildCount());
        assertTrue(adContainer.getChildAt(0) instanceof Banner3D);
    }

    @Test
    public void bannerWaterfallSkipsUnknownCodesAndStopsAfterASingleNetwork() {
        // Unknown code 9 is skipped, and code 1 adds the StartApp banner.
        ViewGroup skipping = adContainerWith("9,1");
        assertTrue(skipping.getChildAt(0) instanceof Banner3D);

        // With AdMob as the only code and its load failing, nothing is left to try and the
        // container stays empty.
        assertEquals(0, adContainerWith("2").getChildCount());
    }
}

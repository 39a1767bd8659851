/*
 * Shows a news feed either as one list fragment or, when it has child feeds, as swipeable tabs
 * with one fragment per child row, and fills a banner slot from an ordered list of ad networks.
 * onCreate reads the parent feed id and leaf flag from the intent, sets up the toolbar, then
 * branches. Leaf feeds get a single fragment in the content container. Other feeds get a ViewPager
 * whose CursorPagerAdapter is fed by the loader callbacks. When the first non-empty cursor
 * arrives, the first tab is asked to fetch news and the category popup is filled with the tab
 * titles. Banners try networks in list order and move to the next one after a failure when more
 * than one is configured.
 */
package com.talvito.news.costarica;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.talvito.news.costarica.model.FeedCursorLoader;
import com.talvito.news.costarica.network.RemoteAdType;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.banner.BannerListener;
import com.startapp.android.publish.banner.banner3d.Banner3D;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class FeedItemActivity extends AppCompatActivity implements
        LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Keys for intent extras and fragment arguments: onCreate reads PARENT_FEED and LEAF,
     * SITE_NAME supplies the subtitle and path, and the adapter writes FEED_NAME, URL, PATH and
     * PARENT_FEED into each tab's arguments.
     */
    public static final String FEED_NAME = "com.talvito.news.costarica.FeedItemActivity.FeedName";
    public static final String URL = "com.talvito.news.costarica.FeedItemActivity.URL";
    public static final String PATH = "com.talvito.news.costarica.FeedItemActivity.FeedPath";
    public static final String SITE_NAME = "com.talvito.news.costarica.FeedItemActivity.SiteName";
    public static final String LEAF = "com.talvito.news.costarica.FeedItemActivity.Leaf";
    public static final String PARENT_FEED = "com.talvito.news.costarica.FeedItemActivity.ParentFeed";
    public static final String WEB_BROWSER_ACTIVITY_RETURN_KEY = "WEB_BROWSER_ACTIVITY_RETURN_KEY";
    public static final boolean WEB_BROWSER_ACTIVITY_RETURN_VALUE = true;
    /**
     * Id under which the pager's cursor loader is registered; onCreateLoader returns null for any
     * other id.
     */
    private static final int PAGER_LOADER_ID = 2000000001;
    private ViewPager pager;
    private CursorPagerAdapter pagerAdapter;
    /**
     * Stays true until a non-empty cursor has been handled, so the first tab's network load and
     * the popup fill happen once even if the loader delivers more cursors later.
     */
    private boolean needToLoadFirstFragment = true;
    /**
     * Holds -1 when the intent has no PARENT_FEED extra, and that value is then bound as the
     * parentid selection argument.
     */
    private long parentFeedId;
    /**
     * Chooses the single-fragment layout over tabs and removes the edit menu item.
     */
    private boolean isLeaf;
    /**
     * Only created in tab mode by createCategoryList; it stays null for leaf feeds.
     */
    private ListPopupWindow categoryPopup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        // Get the feed we have been given to show
        parentFeedId = intent.getLongExtra(PARENT_FEED, -1);
        // Defaults to false, so an intent without LEAF gets the tabbed layout.
        isLeaf = intent.getBooleanExtra(LEAF, false);

        setContentView(R.layout.feed_item_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setIcon(R.drawable.icon);

        Drawable overflowIcon = ContextCompat.getDrawable(this, R.drawable.ic_action_menu_moreoverflow);
        toolbar.setOverflowIcon(overflowIcon);

        // Must follow setContentView and setSupportActionBar, because it looks up views in the
        // inflated layout and sets the action bar subtitle.
        createContent();

        loadBannerAd();
    }

    private void createContent() {
        Intent intent = getIntent();
        String parentPath = intent.getStringExtra(SITE_NAME);

        final ActionBar actionbar = getSupportActionBar();
        actionbar.setSubtitle(parentPath);

        if (isLeaf) {
            initSingleFragment();
        } else {
            initTabBarFragments();
        }

    }

    public boolean isSingleCategorySite() {
        return isLeaf;
    }

    public void showListDialog() {
    }

    /**
     * Hides the tab bar and adds a fragment only when the container is empty, so a fragment that
     * the FragmentManager restored after recreation is kept instead of a second one being stacked
     * on it.
     */
    private void initSingleFragment() {
        findViewById(R.id.tabbarContainer).setVisibility(View.GONE);
        FragmentManager fm = getSupportFragmentManager();

        if (null == fm.findFragmentById(R.id.contentContainer)) {
            FeedItemFragment feedItemFragment = new FeedItemFragment();
            // Only this single-fragment path sets the flag; in tab mode each tab's load is started
            // from onPageSelected or tryToLoadFirstFragment.
            feedItemFragment.needToLoadNewsFromNetworkOnActivityCreated = true;

            // The activity's own extras become the fragment arguments, with PATH set to the site
            // name, so the lone fragment sees the site name as its path.
            Bundle bundle = getIntent().getExtras();
            bundle.putString(PATH, bundle.getString(SITE_NAME));
            feedItemFragment.setArguments(bundle);

            fm.beginTransaction().replace(R.id.contentContainer, feedItemFragment).commit();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;
        if (id == PAGER_LOADER_ID) {
            String selection = "parentid=? AND invisible=?";
            String[] selectionArgs = {"" + this.parentFeedId, "0"};
            String sortOrder = "ASC";
            loader = new FeedCursorLoader(this, selection, selectionArgs, sortOrder);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        pagerAdapter.swapCursor(cursor);
        if ((cursor != null) && (cursor.getCount() > 0) && needToLoadFirstFragment) {
            needToLoadFirstFragment = false;
            tryToLoadFirstFragment();
            setCategoryPopupContent();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        pagerAdapter.swapCursor(null);
    }

    /**
     * The pager is inflated without a parent, linked to the tab strip, then added to the content
     * container. The loader is started last, so the adapter and popup already exist when
     * onLoadFinished runs.
     */
    private void initTabBarFragments() {
        pager = (ViewPager) getLayoutInflater().inflate(R.layout.feed_item_paper, null);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(pager);

        ViewGroup contentContainer = (ViewGroup) findViewById(R.id.contentContainer);
        contentContainer.addView(pager);

        Intent intent = getIntent();
        String parentPath = intent.getStringExtra(SITE_NAME);

        pagerAdapter = new CursorPagerAdapter(
                getSupportFragmentManager(), this, parentFeedId, parentPath);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // instantiateItem returns the fragment the adapter already holds for this
                // position, creating it through getItem if needed, so every tab selection starts a
                // network load for that tab.
                FeedItemFragment fragment = (FeedItemFragment) pagerAdapter.instantiateItem(pager, position);
                if (null != fragment) {
                    fragment.loadNewsFromNetworkWithoutSwipeRefreshLayout();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The popup must exist before the first onLoadFinished calls setCategoryPopupContent.
        createCategoryList();
        getSupportLoaderManager().initLoader(PAGER_LOADER_ID, null, this);
    }

    private void createCategoryList() {
        ImageButton categoryButton = (ImageButton) findViewById(R.id.buttonCategory);
        categoryPopup = new ListPopupWindow(this);
        categoryPopup.setAnchorView(categoryButton);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        // The popup takes two thirds of the screen width, capped at 250dp. Example: 1080 px at
        // density 3 gives 1080/3*2 = 720 against a cap of 750, so 720. 1000 px at density 2 gives
        // 333*2 = 666 against 500, so 500.
        int width = (displaymetrics.widthPixels / 3) * 2;
        int maximum = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, displaymetrics);
        if (width > maximum) {
            width = maximum;
        }

        categoryPopup.setWidth(width);
        categoryPopup.setModal(true);

        categoryPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions match pager positions because both are built from the same cursor
                // order.
                pager.setCurrentItem(position);
                categoryPopup.dismiss();
            }
        });
        categoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                categoryPopup.show();
            }
        });
    }

    private void setCategoryPopupContent() {
        // Titles are read in cursor order from the current adapter, one per page.
        final int count = pagerAdapter.getCount();
        List<String> categories = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            categories.add(pagerAdapter.getPageTitle(i).toString());
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                R.layout.category_item, R.id.categoryText, categories);
        categoryPopup.setAdapter(adapter);
    }

    /**
     * True only when the adapter exists and the fragment at position 0 is attached to an activity.
     * In leaf mode pagerAdapter is null, so the result is false.
     */
    private boolean canLoadFirstFragment() {
        boolean result = false;
        if (pagerAdapter != null) {
            FeedItemFragment fragment = (FeedItemFragment) pagerAdapter.instantiateItem(pager, 0);
            result = ((fragment != null) && (fragment.getActivity() != null));
        }
        return result;
    }

    /**
     * Called off the UI thread: the check touches the adapter and fragment state, so it runs on
     * the UI thread while the caller waits for its answer.
     */
    private boolean canLoadFirstFragmentOnUiThread() {
        FutureTask<Boolean> check = new FutureTask<>(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return canLoadFirstFragment();
            }
        });
        // runOnUiThread runs the task at once when already on the UI thread and otherwise posts
        // it; get() blocks the background loop until the task has run.
        runOnUiThread(check);
        try {
            return check.get();
        } catch (InterruptedException | ExecutionException e) {
            // Interruption or a failure in the check counts as not ready, so the polling loop
            // sleeps and tries again.
            return false;
        }
    }

    /**
     * Called from onLoadFinished on the UI thread. It loads tab 0 at once when its fragment is
     * attached, and otherwise polls in the background until it is.
     */
    private void tryToLoadFirstFragment() {
        if (canLoadFirstFragment()) {
            FeedItemFragment fragment = (FeedItemFragment) pagerAdapter.instantiateItem(pager, 0);
            fragment.loadNewsFromNetworkWithoutSwipeRefreshLayout();
        } else {
            AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    int timeout = 0;
                    final int FREQ = 100;
                    // After three seconds, if the fragment is not ready
                    // it will not load and the user will have to perform a swiperefresh
                    int TIME = 3000;
                    // With FREQ 100 and TIME 3000 there are up to 30 checks, each followed by a
                    // 100 ms sleep. timeout counts only the sleeps, not the time spent waiting for
                    // the UI-thread check, so the real wait can run past three seconds.
                    while (timeout < TIME) {
                        if (canLoadFirstFragmentOnUiThread()) {
                            return true;
                        } else {
                            try {
                                Thread.sleep(FREQ);
                            } catch (Exception e) {
                                // If there is an exception, then it will load from the swiperefreshlayout
                            }
                            timeout += FREQ;
                        }
                    }
                    return false;
                }

                @Override
                protected void onPostExecute(Boolean canLoad) {
                    // onPostExecute runs on the UI thread, where the adapter and pager are used
                    // everywhere else.
                    if (canLoad) {
                        FeedItemFragment fragment = (FeedItemFragment) pagerAdapter.instantiateItem(
                                pager, 0);
                        fragment.loadNewsFromNetworkWithoutSwipeRefreshLayout();
                    }
                }
            };

            // executeParallel runs the task on the thread-pool executor, so the polling is not
            // queued behind other AsyncTasks that use the serial executor.
            AsyncTaskCompat.executeParallel(asyncTask);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.feed, menu);
        // Leaf feeds lose the edit item.
        if (isLeaf) {
            menu.removeItem(R.id.menu_edit);
        }
        // Remove share this app item in stores other than Google
        if (!NewsApplication.getInstance().isGoogleAppStore()) {
            menu.removeItem(R.id.menu_share_this_app);
        }
        return true;
    }

    // ==================================================================
    // Banners
    // ==================================================================

    private AdView bannerAdMob;
    private MoPubView bannerMoPub;
    private Banner3D bannerStartApp;
    private int[] bannerAdNetworks;
    private RelativeLayout adContainer;
    private int currentBannerAdNetworkIndex = 0;

    /**
     * Called once from onCreate. It initializes the ad SDKs, reads the ordered network codes,
     * clears the slot and starts with the network at currentBannerAdNetworkIndex, which begins at
     * 0.
     */
    public void loadBannerAd() {
        // Initialize the AdMob banner
        MobileAds.initialize(getApplicationContext(), "YOUR_ADMOB_APP_ID");

        // Initialize the StartApp banner
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", false);
        StartAppSDK.enableReturnAds(false);

        adContainer = (RelativeLayout) findViewById(R.id.adContainer);
        bannerAdNetworks = RemoteAdType.getAdTypeForHomeScreen(this);
        adContainer.removeAllViews();

        loadCurrentBannerAdNetwork();
    }

    private void loadCurrentBannerAdNetwork() {
        // Once the index passes the end of the list nothing more is loaded and the slot stays
        // empty. Code 2 maps to AdMob, 4 to MoPub and 1 to StartApp, and any other code is
        // skipped. Example: with {3, 2}, code 3 is skipped and index 1 loads AdMob.
        if (currentBannerAdNetworkIndex < bannerAdNetworks.length) {
            int currentAdNetwork = bannerAdNetworks[currentBannerAdNetworkIndex];
            if (currentAdNetwork == 2) {
                loadBannerAdMobAd();
            } else if (currentAdNetwork == 4) {
                loadBannerMoPubAd();
            } else if (currentAdNetwork == 1) {
                loadStartAppBanner();
            } else {
                loadNextBannerAdNetwork();
            }
        }
    }

    /**
     * The AdMob view is only placed in the container by onAdLoaded, after the ad has arrived.
     */
    private void loadBannerAdMobAd() {
        adContainer.removeAllViews();

        bannerAdMob = new AdView(this);
        bannerAdMob.setAdSize(AdSize.SMART_BANNER);
        bannerAdMob.setAdUnitId("YOUR_ADMOB_BANNER_AD_UNIT_ID");
        bannerAdMob.setAdListener(admobListener);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();
        bannerAdMob.loadAd(adRequest);
    }

    /**
     * Like AdMob, the MoPub view is only added once onBannerLoaded fires.
     */
    private void loadBannerMoPubAd() {
        adContainer.removeAllViews();
        bannerMoPub = new MoPubView(this);
        bannerMoPub.setAdUnitId("YOUR_MOPUB_BANNER_AD_UNIT_ID");
        bannerMoPub.setBannerAdListener(bannerMoPubListener);
        bannerMoPub.loadAd();
    }

    /**
     * Unlike the other networks, the StartApp view is added right away; its onReceiveAd does
     * nothing.
     */
    private void loadStartAppBanner() {
        bannerStartApp = new Banner3D(this);
        bannerStartApp.setBannerListener(bannerStartAppListener);
        addAdView(bannerStartApp);
    }

    /**
     * Advances to the next code and, if one remains, destroys the current banners and loads it on
     * the UI thread, since failures arrive through ad listener callbacks. Example: with {2, 4}, an
     * AdMob failure moves the index to 1, destroys the AdMob view and loads MoPub; a MoPub failure
     * then moves the index to 2 and stops.
     */
    private void loadNextBannerAdNetwork() {
        currentBannerAdNetworkIndex++;
        if (currentBannerAdNetworkIndex < bannerAdNetworks.length) {
            Runnable run = new Runnable() {
                public void run() {
                    destroyBannerAd();
                    loadCurrentBannerAdNetwork();
                }
            };
            runOnUiThread(run);
        }
    }

    /**
     * Replaces whatever is in the slot with this view, centered both ways, on the UI thread.
     */
    private void addAdView(final View view) {
        Runnable run = new Runnable() {
            public void run() {
                // Assumes that the ad container only has this Ad
                adContainer.removeAllViews();
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                adContainer.addView(view, params);
            }
        };
        runOnUiThread(run);
    }

    public boolean closed;

    /**
     * Each network is torn down in its own try block, so a failure in one does not skip the
     * others. The StartApp banner only has its reference dropped.
     */
    private void destroyBannerAd() {
        try {
            if (bannerStartApp != null) {
                bannerStartApp = null;
            }
        } catch (Exception e) {
            // do nothing. Just make sure that no exceptions are thrown
        }
        try {
            if (bannerMoPub != null) {
                bannerMoPub.destroy();
                bannerMoPub = null;
            }
        } catch (Exception e) {
            // do nothing. Just make sure that no exceptions are thrown
        }
        try {
            if (bannerAdMob != null) {
                bannerAdMob.destroy();
                bannerAdMob = null;
            }
        } catch (Exception e) {
            // do nothing. Just make sure that no exceptions are thrown
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases whichever banner views are still held when the activity goes away.
        destroyBannerAd();
    }

    @Override
    protected void onPause() {
        // Only the AdMob banner is paused here and resumed in onResume.
        if (bannerAdMob != null) {
            bannerAdMob.pause();
        }
        super.onPause();
        // Flag that tracks the visible state of the activity; it is set after pausing and cleared
        // on resume.
        closed = true;
    }

    @Override
    protected void onResume() {
        if (bannerAdMob != null) {
            bannerAdMob.resume();
        }
        super.onResume();
        closed = false;
        // Applied on every resume, so the screen setting is restored after returning from another
        // activity.
        UIUtils.setKeepScreenOn(this);
    }

    private AdListener admobListener = new AdListener() {
        @Override
        public void onAdFailedToLoad(int error) {
            // Falls back only when more than one network is listed; with a single entry, a failure
            // leaves the slot empty.
            if (bannerAdNetworks.length > 1) {
                loadNextBannerAdNetwork();
            }
        }

        @Override
        public void onAdLoaded() {
            addAdView(bannerAdMob);
        }
    };

    private MoPubView.BannerAdListener bannerMoPubListener = new MoPubView.BannerAdListener() {
        @Override
        public void onBannerLoaded(MoPubView moPubView) {
            // The listener receives the loaded view and places it in the slot.
            addAdView(moPubView);
        }

        @Override
        public void onBannerFailed(MoPubView moPubView, MoPubErrorCode errorCode) {
            if (bannerAdNetworks.length > 1) {
                loadNextBannerAdNetwork();
            }
        }

        @Override
        public void onBannerClicked(MoPubView moPubView) {
        }

        @Override
        public void onBannerExpanded(MoPubView moPubView) {
        }

        @Override
        public void onBannerCollapsed(MoPubView moPubView) {
        }
    };

    private BannerListener bannerStartAppListener = new BannerListener() {
        @Override
        public void onReceiveAd(View view) {
        }

        @Override
        public void onFailedToReceiveAd(View view) {
            // Same fallback rule as the other listeners: more than one network must be listed.
            if (bannerAdNetworks.length > 1) {
                loadNextBannerAdNetwork();
            }
        }

        @Override
        public void onClick(View view) {
        }
    };

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // The shared transition is applied after every activity start made from here.
        NewsApplication.setEnterAnimation(this);
    }

    @Override
    public void finish() {
        super.finish();
        // The matching leave transition is applied on every finish.
        NewsApplication.setLeaveAnimation(this);
    }

    /**
     * Provides one page per cursor row. FragmentStatePagerAdapter keeps saved state for pages that
     * scroll far away and recreates their fragments through getItem.
     */
    class CursorPagerAdapter extends FragmentStatePagerAdapter {

        private Cursor cursor;
        private int idIndex;
        private int nameIndex;
        private int urlIndex;
        private int mobileIndex;
        private long parentFeedId;
        private FeedItemActivity activity;
        private String parentPath;

        public CursorPagerAdapter(FragmentManager fm, FeedItemActivity activity,
                                  long parentFeedId, String parentPath) {
            super(fm);
            this.activity = activity;
            this.parentFeedId = parentFeedId;
            this.parentPath = parentPath;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            // Returns null when there is no cursor or the position is past its rows. Otherwise
            // each tab's arguments carry the row's _id as its own PARENT_FEED, and PATH joins the
            // site name and row name, so "A" and "B" give "A > B".
            if ((cursor != null) && (cursor.moveToPosition(position))) {
                // Prepare arguments to prefill the FeedItemFragment
                Bundle arguments = new Bundle();
                long id = cursor.getLong(idIndex);
                arguments.putLong(FeedItemActivity.PARENT_FEED, id);
                String name = cursor.getString(nameIndex);
                arguments.putString(FeedItemActivity.FEED_NAME, name);
                String url = cursor.getString(urlIndex);
                arguments.putString(FeedItemActivity.URL, url);
                arguments.putString(FeedItemActivity.SITE_NAME, parentPath);
                arguments.putString(FeedItemActivity.PATH, parentPath + " > " + name);
                fragment = Fragment.instantiate(FeedItemActivity.this, FeedItemFragment.class.getName(), arguments);
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            CharSequence result = null;
            // Returns null for a position the cursor cannot reach.
            if ((cursor != null) && (cursor.moveToPosition(position))) {
                result = cursor.getString(nameIndex);
            }
            return result;
        }

        @Override
        public int getCount() {
            // No cursor means zero pages, which is also the state after onLoaderReset.
            return (cursor == null) ? 0 : cursor.getCount();
        }

        public Cursor getCursor() {
            return cursor;
        }

        public void swapCursor(Cursor newCursor) {
            // The same cursor is ignored. Column indexes are looked up once per new cursor so
            // getItem and getPageTitle can read rows directly, and getColumnIndex gives -1 for a
            // missing column. The previous cursor is not closed here.
            if (cursor != newCursor) {
                cursor = newCursor;
                if (cursor != null) {
                    idIndex = cursor.getColumnIndex("_id");
                    nameIndex = cursor.getColumnIndex("name");
                    urlIndex = cursor.getColumnIndex("url");
                    mobileIndex = cursor.getColumnIndex("mobile");
                }
                notifyDataSetChanged();
            }
        }
    }
}

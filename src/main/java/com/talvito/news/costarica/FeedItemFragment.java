/*
 * Shows one RSS feed as a pull-to-refresh list of item titles, and a tap opens that item's link
 * with an ACTION_VIEW intent. Titles and links are two parallel lists that are also kept in the
 * saved-state bundle, so a re-created fragment shows them again without a fetch. A load runs on an
 * AsyncTask: readNews fills fresh lists off the UI thread, then onPostExecute swaps them in and
 * stops the spinner. A load starts from onActivityCreated when the public flag was set beforehand,
 * or from a pull-down.
 */
package com.talvito.news.costarica;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the news titles of the RSS feed at argument FeedItemActivity.URL. Pulling down reloads
 * them; tapping one opens its link.
 */
public class FeedItemFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
        AdapterView.OnItemClickListener {
    /**
     * Set before the fragment is added to load its news once its activity is created.
     */
    public boolean needToLoadNewsFromNetworkOnActivityCreated;
    /**
     * Index i of titles and index i of links always describe the same feed item; onItemClick
     * depends on this.
     */
    private final ArrayList<String> titles = new ArrayList<>();
    private final ArrayList<String> links = new ArrayList<>();
    /**
     * Built over the titles list itself, so changing titles and then calling notifyDataSetChanged
     * is how the view learns of new news.
     */
    private ArrayAdapter<String> adapter;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A re-created screen shows the news it had without fetching them again.
        if (savedInstanceState != null) {
            titles.addAll(savedInstanceState.getStringArrayList("titles"));
            links.addAll(savedInstanceState.getStringArrayList("links"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The fragment saves both lists together so they stay the same length when onCreate
        // restores them.
        outState.putStringArrayList("titles", titles);
        outState.putStringArrayList("links", links);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Re-created on every onCreateView, but it wraps the same titles list, so restored news
        // appears at once.
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, titles);
        ListView listView = new ListView(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        swipeRefreshLayout = new SwipeRefreshLayout(getActivity());
        swipeRefreshLayout.addView(listView);
        swipeRefreshLayout.setOnRefreshListener(this);
        return swipeRefreshLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so adapter and swipeRefreshLayout already exist when
        // onPostExecute touches them.
        if (needToLoadNewsFromNetworkOnActivityCreated) {
            loadNewsFromNetworkWithoutSwipeRefreshLayout();
        }
    }

    @Override
    public void onRefresh() {
        loadNewsFromNetworkWithoutSwipeRefreshLayout();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Through the activity's own startActivity, which plays the enter animation.
        getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(links.get(position))));
    }

    /**
     * Fetches and reads the feed off the UI thread. A feed that can't be fetched or read leaves
     * the list as it was; either way the refresh spinner stops.
     */
    public void loadNewsFromNetworkWithoutSwipeRefreshLayout() {
        // Read on the UI thread before the task starts; the arguments must hold this key.
        final String url = getArguments().getString(FeedItemActivity.URL);
        new AsyncTask<Void, Void, Boolean>() {
            // The background thread fills only these fresh lists, never the lists the adapter is
            // showing.
            private final List<String> newTitles = new ArrayList<>();
            private final List<String> newLinks = new ArrayList<>();

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    readNews(url, newTitles, newLinks);
                    return true;
                } catch (IOException | XmlPullParserException e) {
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean read) {
                // Both lists are replaced together, only on success, so a failed fetch keeps the
                // old news.
                if (read) {
                    titles.clear();
                    titles.addAll(newTitles);
                    links.clear();
                    links.addAll(newLinks);
                    adapter.notifyDataSetChanged();
                }
                swipeRefreshLayout.setRefreshing(false);
            }
        }.execute();
    }

    private static void readNews(String url, List<String> titles, List<String> links)
            throws IOException, XmlPullParserException {
        // An unreachable URL or an HTTP error such as 404 throws IOException here, which
        // doInBackground turns into false.
        InputStream in = new URL(url).openStream();
        try {
            XmlPullParser parser = Xml.newPullParser();
            // A null encoding lets the parser detect it from the XML itself.
            parser.setInput(in, null);
            // These carry over between items: the channel's own title sets title before the first
            // item, and an item without a link keeps the previous item's link.
            String title = null;
            String link = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // nextText leaves the parser on the closing tag, so the loop's next call moves
                // past it.
                if (event == XmlPullParser.START_TAG && "title".equals(parser.getName())) {
                    title = parser.nextText();
                } else if (event == XmlPullParser.START_TAG && "link".equals(parser.getName())) {
                    link = parser.nextText();
                } else if (event == XmlPullParser.END_TAG && "item".equals(parser.getName())) {
                    titles.add(title);
                    links.add(link);
                }
            }
        } finally {
            // Closes the stream even when parsing throws.
            in.close();
        }
    }
}

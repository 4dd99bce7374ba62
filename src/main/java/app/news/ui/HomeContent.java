package app.news.ui;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.news.list.ItemListAdapter;

/**
 * The home module's presenter: its rows from the module data (header, search row, then each
 * group's title and items) and the search over them.
 */
public class HomeContent {
    public static class HomeItem {
        /** "_HEADER", "_GROUP", "_SEARCH", or null for an item. */
        public String type;
        public String title;
        public String subtitle;
        public String badge;
        public boolean selected;
        public List<String> images;
    }

    public final List<HomeItem> allItems = new ArrayList<>();
    public ItemListAdapter adapter;

    public HomeContent(JSONObject module) {
        allItems.add(row("_HEADER", null));
        allItems.add(row("_SEARCH", null));
        JSONArray groups = module.optJSONArray("groups");
        for (int g = 0; groups != null && g < groups.length(); g++) {
            JSONObject group = groups.optJSONObject(g);
            allItems.add(row("_GROUP", group.optString("title")));
            JSONArray items = group.optJSONArray("items");
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject data = items.optJSONObject(i);
                HomeItem item = row(null, data.optString("title"));
                item.subtitle = data.optString("subtitle", null);
                item.badge = data.optString("badge", null);
                item.selected = data.optBoolean("selected");
                item.images = new ArrayList<>();
                JSONArray images = data.optJSONArray("images");
                for (int n = 0; images != null && n < images.length(); n++) {
                    item.images.add(images.optString(n));
                }
                allItems.add(item);
            }
        }
    }

    private static HomeItem row(String type, String title) {
        HomeItem item = new HomeItem();
        item.type = type;
        item.title = title;
        return item;
    }

    /**
     * Shows the items whose title holds the query, ignoring case, under their group titles; a null
     * or empty query shows all again.
     */
    public void search(String query) {
        List<HomeItem> shown = new ArrayList<>();
        HomeItem group = null;
        for (HomeItem item : allItems) {
            if ("_GROUP".equals(item.type)) {
                group = item;
            } else if (item.type != null) {
                shown.add(item);
            } else if (query == null || query.isEmpty() || (item.title != null && item.title.toLowerCase().contains(query.toLowerCase()))) {
                if (group != null && !shown.contains(group)) {
                    shown.add(group);
                }
                shown.add(item);
            }
        }
        adapter.setItems(shown);
    }
}

package app.ui;

import java.util.List;

/**
 * The rows of HomeListAdapter; the app's home screen uses HomeContent with ItemListAdapter.
 */
public class HomeContent2 {
    public static class HomeEntry {
        /** "_HEADER", "_GROUP", "_SEARCH", or null for an item. */
        public String group;
        public String title;
        public String subtitle;
        public boolean selected;
        public List<String> imageUrls;
    }
}

package app.news.list;

import java.util.List;
import java.util.Objects;

import app.news.ui.HomeContent.HomeItem;

/**
 * Diff of two home lists: rows are the same by type and title, and unchanged when subtitle, badge,
 * selection and images are equal too.
 */
public class ListUpdateTask extends ListDiffCallback<HomeItem> {
    public ListUpdateTask(List<HomeItem> newItems, List<HomeItem> oldItems) {
        super(newItems, oldItems);
    }

    @Override
    public boolean areItemsTheSame(int oldPosition, int newPosition) {
        HomeItem a = oldItems.get(oldPosition), b = newItems.get(newPosition);
        return Objects.equals(a.type, b.type) && Objects.equals(a.title, b.title);
    }

    @Override
    public boolean areContentsTheSame(int oldPosition, int newPosition) {
        HomeItem a = oldItems.get(oldPosition), b = newItems.get(newPosition);
        return Objects.equals(a.subtitle, b.subtitle) && Objects.equals(a.badge, b.badge)
                && a.selected == b.selected && Objects.equals(a.images, b.images);
    }
}

package app.news.list;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;
import java.util.Objects;

import app.news.ui.HomeContent.HomeItem;

/**
 * Diff of two home lists: rows are the same by type and title, and unchanged when subtitle, badge,
 * selection and images are equal too.
 */
public class ListUpdateTask extends DiffUtil.Callback {
    private final List<HomeItem> newItems;
    private final List<HomeItem> oldItems;

    public ListUpdateTask(List<HomeItem> newItems, List<HomeItem> oldItems) {
        this.newItems = newItems;
        this.oldItems = oldItems;
    }

    @Override
    public int getOldListSize() {
        return oldItems.size();
    }

    @Override
    public int getNewListSize() {
        return newItems.size();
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

package app.news.list;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;
import java.util.Objects;

import app.ui.HomeContent2.HomeEntry;

public class HomeDiffCallback extends DiffUtil.Callback {
    private final List<HomeEntry> newItems;
    private final List<HomeEntry> oldItems;

    public HomeDiffCallback(List<HomeEntry> newItems, List<HomeEntry> oldItems) {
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
        HomeEntry a = oldItems.get(oldPosition), b = newItems.get(newPosition);
        return Objects.equals(a.group, b.group) && Objects.equals(a.title, b.title);
    }

    @Override
    public boolean areContentsTheSame(int oldPosition, int newPosition) {
        HomeEntry a = oldItems.get(oldPosition), b = newItems.get(newPosition);
        return Objects.equals(a.subtitle, b.subtitle) && a.selected == b.selected && Objects.equals(a.imageUrls, b.imageUrls);
    }
}

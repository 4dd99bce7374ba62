package app.news.list;

import java.util.List;
import java.util.Objects;

import app.ui.HomeContent2.HomeEntry;

public class HomeDiffCallback extends ListDiffCallback<HomeEntry> {
    public HomeDiffCallback(List<HomeEntry> newItems, List<HomeEntry> oldItems) {
        super(newItems, oldItems);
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

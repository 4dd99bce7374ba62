package app.news.list;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;
import java.util.Objects;

import app.ui.ChannelContent.ChannelEntry;

/**
 * Channels are the same by id, and unchanged when title, subtitle and images are equal too.
 */
public class ChannelDiffCallback extends DiffUtil.Callback {
    private final List<ChannelEntry> newItems;
    private final List<ChannelEntry> oldItems;

    public ChannelDiffCallback(List<ChannelEntry> newItems, List<ChannelEntry> oldItems) {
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
        ChannelEntry a = oldItems.get(oldPosition), b = newItems.get(newPosition);
        return a.header == b.header && Objects.equals(a.id, b.id);
    }

    @Override
    public boolean areContentsTheSame(int oldPosition, int newPosition) {
        ChannelEntry a = oldItems.get(oldPosition), b = newItems.get(newPosition);
        return Objects.equals(a.title, b.title) && Objects.equals(a.subtitle, b.subtitle)
                && Objects.equals(a.imageUrls, b.imageUrls);
    }
}

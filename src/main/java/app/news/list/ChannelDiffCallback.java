package app.news.list;

import java.util.List;
import java.util.Objects;

import app.ui.ChannelContent.ChannelEntry;

/**
 * Channels are the same by id, and unchanged when title, subtitle and images are equal too.
 */
public class ChannelDiffCallback extends ListDiffCallback<ChannelEntry> {
    public ChannelDiffCallback(List<ChannelEntry> newItems, List<ChannelEntry> oldItems) {
        super(newItems, oldItems);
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

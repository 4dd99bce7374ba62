package app.news.list;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

/**
 * The list part of the adapters' diff callbacks; subclasses say when rows are the same.
 */
public abstract class ListDiffCallback<T> extends DiffUtil.Callback {
    protected final List<T> newItems;
    protected final List<T> oldItems;

    public ListDiffCallback(List<T> newItems, List<T> oldItems) {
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
}

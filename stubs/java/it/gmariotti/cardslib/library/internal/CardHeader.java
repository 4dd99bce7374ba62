// Stand-in for the card-list view library's card header, written from its callers.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class CardHeader {
    private final int layoutId;
    public String mTitle;

    public CardHeader(Context context, int layoutId) { this.layoutId = layoutId; }

    public int getLayoutId() { return layoutId; }

    public void setTitle(String title) { mTitle = title; }

    /** Fills the inflated header view; subclasses override. */
    public void setupInnerViewElements(ViewGroup parent, View view) { }
}

// Stand-in for the card-list view library's card with a list of rows, written from its callers.
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import java.util.List;

public abstract class CardWithList extends Card {
    /** A row object. */
    public interface ListObject { OnItemClickListener getOnItemClickListener(); }

    /** Row click listener. */
    public interface OnItemClickListener { void onItemClick(LinearListView parent, View view, int position, ListObject item); }

    public static class DefaultListObject implements ListObject {
        private OnItemClickListener listener;

        public DefaultListObject(Card card) { }

        public void setOnItemClickListener(OnItemClickListener listener) { this.listener = listener; }

        @Override public OnItemClickListener getOnItemClickListener() { return listener; }
    }

    private CardHeader cardHeader;
    private List<ListObject> cardRows;

    public CardWithList(Context context) { super(context); }

    public abstract int getChildLayoutId();                 // row layout id
    public abstract CardHeader initCardHeader();            // builds the header
    public abstract List<ListObject> initChildren();        // builds the rows
    public abstract void initCard();                        // called after header and rows are built
    public abstract View setupChildView(int position, ListObject item, View view, ViewGroup parent); // fills a row view

    public void init() {
        cardHeader = initCardHeader();
        cardRows = initChildren();
        initCard();
    }

    public CardHeader getCardHeader() { return cardHeader; }

    public List<ListObject> getCardRows() { return cardRows; }
}

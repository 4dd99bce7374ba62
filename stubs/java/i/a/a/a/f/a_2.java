// Stand-in for the card-list view library's card with a list of rows, written from its callers.
package i.a.a.a.f;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import it.gmariotti.cardslib.library.prototypes.LinearListView;
import java.util.List;

public abstract class a_2 extends i.a.a.a.e.a_2 {
    /** A row object. */
    public interface d_2 { e getRowListener(); }

    /** Row click listener. */
    public interface e { void a(LinearListView parent, View view, int position, d_2 item); }

    public static class b_2 implements d_2 {
        private e listener;

        public b_2(i.a.a.a.e.a_2 card) { }

        public void b(e listener) { this.listener = listener; }

        @Override public e getRowListener() { return listener; }
    }

    private i.a.a.a.e.d_2 cardHeader;
    private List<d_2> cardRows;

    public a_2(Context context) { super(context); }

    public abstract int E();                  // row layout id
    public abstract i.a.a.a.e.d_2 N();        // builds the header
    public abstract List<d_2> O();            // builds the rows
    public abstract void M();                 // called after header and rows are built
    public abstract View V(int position, d_2 item, View view, ViewGroup parent); // fills a row view

    public void L() {
        cardHeader = N();
        cardRows = O();
        M();
    }

    public i.a.a.a.e.d_2 getCardHeader() { return cardHeader; }

    public List<d_2> getCardRows() { return cardRows; }
}

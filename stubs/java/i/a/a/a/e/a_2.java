// Stand-in for the card-list view library's base card, written from its callers.
package i.a.a.a.e;

import android.content.Context;

public class a_2 {
    private final Context context;

    public a_2(Context context) { this.context = context; }

    public Context q() { return context; }
}

// Stand-in for the card-list view library's base card, written from its callers.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;

public class Card {
    private final Context context;

    public Card(Context context) { this.context = context; }

    public Context getContext() { return context; }
}

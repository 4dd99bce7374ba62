// Stand-in for the card-list view library's row container, written from its callers.
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class LinearListView extends LinearLayout {
    public LinearListView(Context context) { this(context, null); }

    public LinearListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
}

// Stand-in for the card-list view library's card view, written from its callers.
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.prototypes.LinearListView;
import java.util.List;

public class CardViewNative extends LinearLayout {
    private Card card;

    public CardViewNative(Context context) { this(context, null); }

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        if (getBackground() == null) {   // plain card look unless the layout sets its own
            float dp = getResources().getDisplayMetrics().density;
            TypedValue tv = new TypedValue();
            boolean themed = context.getTheme().resolveAttribute(android.R.attr.colorBackground, tv, true)
                    && tv.type >= TypedValue.TYPE_FIRST_COLOR_INT && tv.type <= TypedValue.TYPE_LAST_COLOR_INT;
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(themed ? tv.data : Color.WHITE);
            bg.setCornerRadius(4 * dp);
            setBackground(bg);
            setElevation(2 * dp);
            int pad = (int) (8 * dp);
            setPadding(pad, pad, pad, pad);
        }
    }

    public Card getCard() { return card; }

    public void setCard(Card card) {
        this.card = card;
        render();
    }

    /** Replaces the shown card and redraws. */
    public void replaceCard(Card card) { setCard(card); }

    private void render() {
        removeAllViews();
        // Only CardWithList cards get content here; any other card leaves the view empty, whereas
        // the library's card view also lays out plain cards.
        if (!(card instanceof CardWithList)) return;
        CardWithList listCard = (CardWithList) card;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        CardHeader header = listCard.getCardHeader();
        if (header != null) {
            View headerView = inflater.inflate(header.getLayoutId(), this, false);
            addView(headerView);
            header.setupInnerViewElements(this, headerView);
        }
        LinearListView list = new LinearListView(getContext());
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        List<CardWithList.ListObject> rows = listCard.getCardRows();
        if (rows == null) return;
        for (int i = 0; i < rows.size(); i++) {
            final int position = i;
            final CardWithList.ListObject item = rows.get(i);
            View row = listCard.setupChildView(i, item, inflater.inflate(listCard.getChildLayoutId(), list, false), list);
            list.addView(row);
            row.setOnClickListener(v -> {
                CardWithList.OnItemClickListener listener = item.getOnItemClickListener();
                if (listener != null) listener.onItemClick(list, v, position, item);
            });
        }
    }
}

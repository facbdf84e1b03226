// Stand-in for the cards library's card view: shows a card's header and rows, one below another.
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.a.b_2;

public class CardViewNative extends LinearLayout {
    private b_2 card;

    public CardViewNative(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setCard(final b_2 card) {
        this.card = card;
        removeAllViews();
        card.show(this);
    }

    public b_2 getCard() {
        return this.card;
    }

    /** Replaces the shown card. */
    public void a(final b_2 card) {
        setCard(card);
    }
}

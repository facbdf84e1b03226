// Stand-in for the cards library's card, under the name the code calls: a card that keeps its
// context in v.
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.ViewGroup;

public class b_2 {
    public Context v;

    public b_2(final Context context) {
        this.v = context;
    }

    /** Adds the card's views to the view that shows it; a plain card has none. */
    public void show(final ViewGroup parent) {
    }
}

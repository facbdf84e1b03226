// Stand-in for the cards library's card header, under the name the code calls: made from a
// layout, with its title in A; a(View) fills the inflated layout.
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class i {
    public String A;
    private final Context context;
    private final int layoutId;

    public i(final Context context, final int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
    }

    public void a(final View view) {
    }

    /** Inflates the header's layout and fills it through a(View). */
    public View inflate(final ViewGroup parent) {
        final View view = LayoutInflater.from(this.context).inflate(this.layoutId, parent, false);
        a(view);
        return view;
    }
}

// Stand-in for the cards library's card with a list, under the names the code calls: w() builds
// it from a() (the header), b() (its setup) and c() (the rows); each row is inflated from d() and
// filled by a(row, view), and a click on it goes to the row's listener.
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

public abstract class a_2 extends b_2 {
    /** A row of the list. */
    public interface c_2 {
    }

    /** A row's click listener. */
    public interface d_2 {
        void a(c_2 listObject);
    }

    /** A row made from its card, with a click listener. */
    public static class a_3 implements c_2 {
        private d_2 listener;

        public a_3(final b_2 card) {
        }

        public void a(final d_2 listener) {
            this.listener = listener;
        }
    }

    private i header;
    private List<c_2> rows;

    public a_2(final Context context) {
        super(context);
    }

    protected abstract i a();

    protected abstract void b();

    protected abstract List<c_2> c();

    public abstract int d();

    public abstract View a(c_2 row, View view);

    /** A setup option of the card's; nothing in this stand-in depends on it. */
    protected void a(final boolean option) {
    }

    public void w() {
        this.header = a();
        b();
        this.rows = c();
    }

    @Override
    public void show(final ViewGroup parent) {
        if (this.header != null) {
            parent.addView(this.header.inflate(parent));
        }
        final LayoutInflater inflater = LayoutInflater.from(this.v);
        for (final c_2 row : this.rows) {
            final View view = a(row, inflater.inflate(d(), parent, false));
            if (row instanceof a_3 && ((a_3) row).listener != null) {
                view.setOnClickListener(clicked -> ((a_3) row).listener.a(row));
            }
            parent.addView(view);
        }
    }
}

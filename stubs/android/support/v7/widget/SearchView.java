// Stand-in for appcompat's SearchView, which no registry here serves: the framework's SearchView
// under the name the code and the menu use.
package android.support.v7.widget;

import android.content.Context;

public class SearchView extends android.widget.SearchView {
    public SearchView(final Context context) {
        super(context);
    }
}

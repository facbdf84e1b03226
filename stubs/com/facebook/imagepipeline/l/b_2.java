// Stand-in for the image pipeline's request builder, under the name the code calls: a request
// for a URI or for a drawable resource; a() builds it.
package com.facebook.imagepipeline.l;

import android.net.Uri;

public class b_2 {
    /** An image request: a URI, or a resource id (0 for none). */
    public static final class Request {
        public final Uri uri;
        public final int resId;

        Request(final Uri uri, final int resId) {
            this.uri = uri;
            this.resId = resId;
        }
    }

    private final Uri uri;
    private final int resId;

    private b_2(final Uri uri, final int resId) {
        this.uri = uri;
        this.resId = resId;
    }

    public static b_2 a(final Uri uri) {
        return new b_2(uri, 0);
    }

    public static b_2 a(final int resId) {
        return new b_2(null, resId);
    }

    public Request a() {
        return new Request(this.uri, this.resId);
    }
}

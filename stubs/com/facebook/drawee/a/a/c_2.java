// Stand-in for the drawee library's controller builder, under the name the code calls. Loading
// images is a renderer's work: the built controller only keeps its request.
package com.facebook.drawee.a.a;

import com.facebook.imagepipeline.l.b_2;

public class c_2 {
    /** A controller: the request whose image a view shows. */
    public static final class Controller {
        public final b_2.Request request;

        Controller(final b_2.Request request) {
            this.request = request;
        }
    }

    private b_2.Request request;

    public c_2 a(final b_2.Request request) {
        this.request = request;
        return this;
    }

    /** A loading option; this stand-in loads nothing, so it changes nothing. */
    public c_2 a(final boolean option) {
        return this;
    }

    /** The controller the view had, which a real pipeline may reuse; this one builds anew. */
    public c_2 a(final Controller oldController) {
        return this;
    }

    public Controller c() {
        return new Controller(this.request);
    }
}

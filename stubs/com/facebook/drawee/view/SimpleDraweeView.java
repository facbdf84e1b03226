// Stand-in for the drawee library's image view: a controller for a resource shows that
// resource; one for a URL is kept (the URL can be read back) and the placeholder stays shown.
package com.facebook.drawee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.a.a.c_2;

public class SimpleDraweeView extends ImageView {
    private c_2.Controller controller;

    public SimpleDraweeView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void setController(final c_2.Controller controller) {
        this.controller = controller;
        if (controller.request.resId != 0) {
            setImageResource(controller.request.resId);
        }
    }

    public c_2.Controller getController() {
        return this.controller;
    }
}

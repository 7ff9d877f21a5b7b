/*
 * Builds a toast whose whole view is a TextView showing only the given drawable as its background;
 * makeText returns a plain Toast, not a MyToast.
 */
package com.dralatro.famousteachervideo.helper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;
import android.widget.Toast;

public class MyToast extends Toast {

    public MyToast(Context context) {
        super(context);
    }

    public static Toast makeText(Context context, Drawable background, int duration) {
        Toast result = new Toast(context);
        TextView tv = new TextView(context);
        tv.setBackground(background);
        result.setView(tv);
        result.setDuration(duration);
        return result;
    }

}

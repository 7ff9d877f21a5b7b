/*
 * A LinearLayout that builds its own children in code: a spinning indeterminate progress bar
 * followed by a text label, both centred. It works from XML or from code, and setMessage swaps the
 * default loading text for another.
 */
package com.dralatro.famousteachervideo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralatro.famousteachervideo.R;

/**
 * A progress indicator with a message beside or below it (the orientation is set by the users).
 */
public class LoadingLayout extends LinearLayout {

    private TextView mMessage;

    public LoadingLayout(Context context) {
        // Passes null attributes so code-created and XML-inflated instances share the same setup.
        this(context, null);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mMessage = new TextView(context);
        mMessage.setGravity(Gravity.CENTER);
        // This default text stays until setMessage is called.
        mMessage.setText(R.string.loading);
        addView(mMessage, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setMessage(String message) {
        mMessage.setText(message);
    }
}

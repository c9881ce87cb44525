package com.alrario.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import com.alrario.R;

/**
 * A spinner over the screen while a request runs; the back key does not close it.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.MyDialog);
        setContentView(new ProgressBar(context));
        setCancelable(false);
    }
}

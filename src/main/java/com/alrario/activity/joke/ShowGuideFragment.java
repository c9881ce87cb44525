/*
 * Full-screen guide overlay shown as a dialog. Inflating the guide schedules a dismiss message
 * 8000 ms later on the handler, and a tap on the guide dismisses it at once. Both paths go through
 * dismissGuide, which removes the pending message, stores first_content_show as false in app_prefs
 * and closes the dialog if the fragment is still added. show is replaced so that the fragment is
 * committed with state loss allowed.
 */
package com.alrario.activity.joke;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.alrario.R;
import com.alrario.util.SharedPrefsUtil;

import java.lang.reflect.Field;

public class ShowGuideFragment extends DialogFragment {

    private View guideView;
    private GuideListener listener;
    private Context context;
    //8秒钟超时，消息ID = 0
    private int dismissWhat = 0;

    /**
     * Bound to the looper of the thread that creates the fragment; only messages whose what equals
     * dismissWhat close the guide.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == dismissWhat) {
                dismissGuide();
            }
        }
    };

    private void dismissGuide() {
        // Removing the message first means a tap followed by the timeout does not close the guide
        // twice.
        handler.removeMessages(dismissWhat);
        // The flag is written even when the dialog can no longer be closed below.
        SharedPrefsUtil.saveBoolean(context, "app_prefs", "first_content_show", false);
        // isAdded ensures getActivity is non-null here; state loss is allowed because the timeout
        // can fire after the activity saved its state.
        if (isAdded() && !getActivity().isFinishing()) {
            dismissAllowingStateLoss();
        }
    }

    public static ShowGuideFragment newInstance() {
        return new ShowGuideFragment();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            // From API 21 the window draws behind the status and navigation bars with a
            // transparent status bar, so the guide covers the whole screen.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                View decorView = window.getDecorView();
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate, before the dialog is built, so the frameless style applies to it.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.GuideDialogStyle);
    }

    @Nullable
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        return inflateGuide(inflater, container);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismiss(dialog);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // 通过反射设置 mDismissed 和 mShownByMe，再以 commitAllowingStateLoss 提交；失败时退回默认的 show
        try {
            // Reads private flags of DialogFragment, the direct superclass; if either field is
            // missing the lookup throws and the default show runs instead.
            Field dismissedField = getClass().getSuperclass().getDeclaredField("mDismissed");
            Field shownByMe = getClass().getSuperclass().getDeclaredField("mShownByMe");
            dismissedField.setAccessible(true);
            shownByMe.setAccessible(true);
            dismissedField.setBoolean(this, false);
            shownByMe.setBoolean(this, true);
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            // commitAllowingStateLoss lets the guide be added after the activity saved its state,
            // where the default show's plain commit would throw.
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
            super.show(manager, tag);
        }
    }

    private View inflateGuide(LayoutInflater inflater, ViewGroup parent) {
        guideView = inflater.inflate(R.layout.layout_content_guide, parent);
        guideView.findViewById(R.id.guide_text);
        guideView.setOnClickListener(v -> dismissGuide());
        // Each inflation schedules its own 8 s auto-dismiss.
        handler.sendEmptyMessageDelayed(dismissWhat, 8000L);
        if (listener != null) {
            listener.onGuideShown(guideView);
        }
        return guideView;
    }

    /**
     * Callbacks for the guide view being inflated and for the dialog closing; onGuideShown
     * receives the inflated guide view.
     */
    public interface GuideListener {

        void onGuideShown(View guideView);

        void onDismiss(DialogInterface dialog);
    }
}

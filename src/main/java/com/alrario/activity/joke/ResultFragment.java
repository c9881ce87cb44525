package com.alrario.activity.joke;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alrario.R;
import com.alrario.base.BaseFragment;

/**
 * The trailing page after the last content item. Landing on it by a swipe ends the feed.
 */
public class ResultFragment extends BaseFragment {

    public static ResultFragment newInstance() {
        return new ResultFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_result, container, false);
    }
}

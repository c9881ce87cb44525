/*
 * Shows a login screen whose image button starts a login through the shared UserManager, passing
 * the host activity and the code 2.
 */
package com.alrario.activity.joke;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alrario.R;
import com.alrario.base.BaseFragment;
import com.alrario.social.UserManager;

public class LoginFragment extends BaseFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_login_view, null);
        View facebookLoginButton = view.findViewById(R.id.facebook_login_image);
        facebookLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click can arrive after the fragment is detached, when getActivity is null; the
                // login is then skipped.
                if (getActivity() != null) {
                    UserManager.getInstance().login(getActivity(), 2);
                }
            }
        });
        return view;
    }
}

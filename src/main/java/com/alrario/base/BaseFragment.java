/*
 * Empty support-library Fragment subclass, extended by BaseContentFragment.
 */
package com.alrario.base;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
}

/*
 * Gives fragments the activity helpers without a check at each call site. Every helper forwards to
 * the BaseActivity the fragment is attached to and does nothing otherwise.
 */
package com.melnovex;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * A screen shown in a FragmentHost. Without a host the subclasses inflate nothing and return the
 * view of Fragment.onCreateView (none).
 */
public abstract class BaseFragment extends Fragment {

    protected FragmentHost host;

    public abstract String getFragmentTag();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a FragmentHost context sets host, and onDetach clears it, so subclasses must treat
        // host as possibly null.
        host = context instanceof FragmentHost ? (FragmentHost) context : null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }

    /**
     * Looked up on every call, since getActivity is null once the fragment is detached.
     */
    private BaseActivity baseActivity() {
        return getActivity() instanceof BaseActivity ? (BaseActivity) getActivity() : null;
    }

    public void showToast(String message) {
        if (baseActivity() != null) {
            baseActivity().showToast(message);
        }
    }

    public void showLoading(String message) {
        if (baseActivity() != null) {
            baseActivity().showLoading(message);
        }
    }

    public void hideLoading() {
        if (baseActivity() != null) {
            baseActivity().hideLoading();
        }
    }

    public void hideKeyboard() {
        if (baseActivity() != null) {
            baseActivity().hideKeyboard();
        }
    }
}

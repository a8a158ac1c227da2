/*
 * Gives pages a FrameLayout root, made in onCreateView, that setContentView empties and refills;
 * setContentView therefore works only after the view exists. A main-looper handler runs posted
 * work. onDestroy drops anything still queued and hides the loading dialog, which is created on
 * first use against the hosting activity.
 */
package com.branevel.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.branevel.R;
import com.library.ui.LoadingDialog;
import com.library.util.UIScreen;

/**
 * Base of the app's pages: setContentView fills the fragment's own frame, post/postDelayed run on
 * the main thread.
 */
public class BaseFragment extends Fragment {
    private FrameLayout rootView;
    /**
     * Bound to the main looper, so work posted from any thread can touch views on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private LoadingDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = new FrameLayout(getContext());
        return rootView;
    }

    public void setContentView(int layoutResId) {
        // Needs onCreateView to have run first, because rootView is only set there.
        rootView.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, rootView);
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    public void showProgressMum() {
        // Skipped when the fragment has no activity or its activity is finishing, since the dialog
        // needs a live window.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(getActivity(), R.style.CustomProgressDialog);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void hideProgressMum() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showBack(boolean show) {
        // Looks up iv_back in the inflated content. Pages without that view, or calls made before
        // the view exists, do nothing.
        View back = getView() == null ? null : getView().findViewById(R.id.iv_back);
        if (back == null) {
            return;
        }
        back.setVisibility(show ? View.VISIBLE : View.GONE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the whole host activity, not just this fragment.
                getActivity().finish();
            }
        });
    }

    public int getStatusBarHeight(Activity activity) {
        return UIScreen.statusBarHeight;
    }

    @Override
    public void onDestroy() {
        // Passing null removes every pending callback and message, so delayed posts never run
        // after destruction.
        handler.removeCallbacksAndMessages(null);
        hideProgressMum();
        super.onDestroy();
    }
}

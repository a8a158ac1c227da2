/*
 * Fragment for the video screen, which inflates its layout once the host activity has been
 * created.
 */
package com.branevel.video;

import android.os.Bundle;

import com.branevel.R;
import com.branevel.activity.BaseFragment;

/**
 * 视频
 */

public class VideoFragment extends BaseFragment {
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(R.layout.fragment_video);
    }
}

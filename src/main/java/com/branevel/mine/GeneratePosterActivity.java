/*
 * Displays the activity_generate_poster layout in a plain Activity rather than the app's
 * BaseActivity; initViews runs after setContentView and has an empty body.
 */
package com.branevel.mine;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.branevel.R;

public class GeneratePosterActivity extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generate_poster);
        initViews();
    }

    private void initViews() {
    }
}

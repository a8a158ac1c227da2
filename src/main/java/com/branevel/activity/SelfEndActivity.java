/*
 * Loads the ending stored under "key_selfend" into an edit box. Save writes the box text back
 * under the same key and closes the screen; leaving without saving keeps the old value.
 */
package com.branevel.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import base.BaseActivity;

import com.branevel.R;
import com.branevel.util.SharedPreferencesUtil;

/**
 * 自定义结尾: edits the ending ("key_selfend") CreateShareActivity adds to the share text.
 */
public class SelfEndActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_end);
        navigationBar.setTitle("自定义结尾");
        final EditText etSelfend = (EditText) findViewById(R.id.et_selfend);
        etSelfend.setText(SharedPreferencesUtil.getInstance().getString("key_selfend"));
        findViewById(R.id.tv_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty text is saved as well and replaces any earlier ending.
                SharedPreferencesUtil.getInstance().saveString("key_selfend", etSelfend.getText().toString());
                finish();
            }
        });
    }
}

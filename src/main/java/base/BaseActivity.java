/*
 * Gives every screen a shared frame. onCreate inflates the base layout through the superclass's
 * setContentView, wraps its bar in a NavigationBar and keeps the content frame, which the
 * overridden setContentView then empties and fills. Subclasses must call super.onCreate before
 * setContentView, setTitle or hideNavigationBar, because those use fields set there. A loading
 * dialog is made on first use, shown and hidden on demand, and dismissed in onDestroy.
 */
package base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import com.branevel.R;
import com.library.ui.LoadingDialog;
import com.library.util.UIScreen;

/**
 * Base of the app's screens: a navigation bar above a content frame that setContentView fills.
 */
public class BaseActivity extends AppCompatActivity {
    protected NavigationBar navigationBar;
    private FrameLayout contentLayout;
    private LoadingDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls the superclass version on purpose: the override below would inflate into
        // contentLayout, which is still null at this point.
        super.setContentView(R.layout.activity_base);
        navigationBar = new NavigationBar(this, findViewById(R.id.navigation_bar));
        contentLayout = (FrameLayout) findViewById(R.id.base_content);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Clearing first makes a second call replace the content instead of stacking layouts on
        // top of each other.
        contentLayout.removeAllViews();
        getLayoutInflater().inflate(layoutResID, contentLayout);
    }

    public void setTitle(String title) {
        navigationBar.setTitle(title);
    }

    public void hideNavigationBar(boolean hide) {
        navigationBar.setHidden(hide);
    }

    public void showFragment(Fragment fragment) {
        // commitAllowingStateLoss lets this run after state is saved, but the change can be lost
        // if the activity is recreated.
        getSupportFragmentManager().beginTransaction().replace(R.id.base_content, fragment).commitAllowingStateLoss();
    }

    public void showProgressMum() {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this, R.style.CustomProgressDialog);
        }
        // Skips the show on a finishing activity, and the isShowing check keeps repeated calls
        // from showing the dialog twice.
        if (!isFinishing() && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void hideProgressMum() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public int getStatusBarHeight(Context context) {
        // The context is not used; the height comes from UIScreen's static field.
        return UIScreen.statusBarHeight;
    }

    @Override
    protected void onDestroy() {
        // Dismissing before destruction keeps the dialog from outliving its window.
        hideProgressMum();
        super.onDestroy();
    }
}

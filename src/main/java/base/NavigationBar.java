/*
 * Wraps the bar view that BaseActivity finds. The constructor looks up the title, right-hand text
 * and back views once and wires back to finish the owning activity; later calls only change text
 * or visibility.
 */
package base;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.branevel.R;

/**
 * The title bar BaseActivity puts above each screen: back, title and a right-hand text button.
 */
public class NavigationBar {
    public TextView rightTV;
    private View barView;
    private TextView titleTV;

    public NavigationBar(final Activity activity, View barView) {
        this.barView = barView;
        titleTV = (TextView) barView.findViewById(R.id.navigation_title);
        rightTV = (TextView) barView.findViewById(R.id.navigation_right);
        // The listener holds the activity passed in, so back finishes the screen that built this
        // bar.
        barView.findViewById(R.id.navigation_bar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    public void setTitle(String title) {
        titleTV.setText(title);
    }

    public void setHidden(boolean hidden) {
        // GONE rather than INVISIBLE, so the bar takes no space and the content below moves up.
        barView.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }
}

/*
 * Builds a popup, half the screen wide, in which the user types a low and a top price and confirms
 * with a button. The constructor inflates the layout, sets size and touch behaviour, then wires
 * the button. The button passes both texts to the listener set through setOnClickPriceLinstener,
 * which must be set before the button is tapped.
 */
package com.branevel.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.branevel.R;

public class SiftPopupWindow extends PopupWindow{
    Context mContext;
    private View mContentView;
    private LayoutInflater mInflater;
    private onPriceLinstener onPriceLinstener;

    @SuppressLint("ResourceAsColor")
    public SiftPopupWindow(Context context){
        super(context);
        mContext = context;

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContentView = mInflater.inflate(R.layout.popupwindow_sift,null);
        setContentView(mContentView);
        /*设置弹窗窗口尺寸*/
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        // Integer division of the display width in pixels, so a 1080 px wide screen gives a 540 px
        // wide popup.
        setWidth(dm.widthPixels/2);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        /*设置弹窗背景*/
        // A non-null background lets the popup receive outside touches and the back key on older
        // Android versions.
        setBackgroundDrawable(new ColorDrawable());
        // 设置点击窗口外边窗口消失
        setFocusable(true);
        setOutsideTouchable(true);
        // 设置可触摸，否则无法点击
        setTouchable(true);
        setTouchInterceptor(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes touches outside the popup, so PopupWindow's own handling
                // of those touches does not run.
                if(event.getAction()== MotionEvent.ACTION_OUTSIDE)
                {
                    return true;
                }
                return false;
            }
        });

        initView();
        initListener();
    }

    private void initView(){
        EditText lowPriceText = (EditText) mContentView.findViewById(R.id.edit_lowPrice);
        EditText topPriceText = (EditText) mContentView.findViewById(R.id.edit_topPrice);
        Button btn_enter = (Button) mContentView.findViewById(R.id.btn_enter);

        btn_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both values are passed as typed, unparsed, and may be empty strings.
                onPriceLinstener.PriceLinstener(lowPriceText.getText().toString(),topPriceText.getText().toString());
            }
        });
    }

    /**
     * Callback that receives the low and top price texts when the confirm button is clicked.
     */
    public interface onPriceLinstener{
        public void PriceLinstener(String lowPrice,String topPrice);
    }

    /**
     * Replaces any earlier listener.
     */
    public void setOnClickPriceLinstener(com.branevel.search.SiftPopupWindow.onPriceLinstener onPriceLinstener)
    {
        this.onPriceLinstener = onPriceLinstener;
    }

    private void initListener(){
    }

}

/*
 * Builder gathers the content view, size, focus, outside-touch and animation settings, and build
 * hands the Builder itself to the private constructor, which passes them to the PopupWindow
 * constructor and setters. The content view comes only from setContentView, so it must be called
 * before build for the popup to show anything or for getItemView to find a view.
 */
package com.branevel.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

/**
 * PopupWindow made by its Builder from a layout; getItemView finds a view in that layout.
 */
public class CustomPopupWindow extends PopupWindow {

    private CustomPopupWindow(Builder builder) {
        super(builder.contentView, builder.width, builder.height, builder.focusable);
        setOutsideTouchable(builder.outsideTouchable);
        // An animationStyle of 0, the field's initial value, leaves the PopupWindow's animation
        // style as it was.
        if (builder.animationStyle != 0) {
            setAnimationStyle(builder.animationStyle);
        }
    }

    /**
     * Searches only the inflated content tree and returns null when id is not in it.
     */
    public View getItemView(int id) {
        return getContentView().findViewById(id);
    }

    public static class Builder {
        private final Context context;
        private View contentView;
        private int width;
        private int height;
        private boolean focusable;
        private boolean outsideTouchable;
        private int animationStyle;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContentView(int layoutRes) {
            // Inflated with a null parent, so the root's layout attributes are not applied; the
            // popup size comes only from setwidth and setheight, which stay 0 unless called.
            contentView = LayoutInflater.from(context).inflate(layoutRes, null);
            return this;
        }

        public Builder setheight(int height) {
            this.height = height;
            return this;
        }

        public Builder setwidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setSetFocusable(boolean focusable) {
            this.focusable = focusable;
            return this;
        }

        public Builder setSetOutsideTouchable(boolean outsideTouchable) {
            this.outsideTouchable = outsideTouchable;
            return this;
        }

        public Builder setAnimationStyle(int animationStyle) {
            this.animationStyle = animationStyle;
            return this;
        }

        public CustomPopupWindow build() {
            return new CustomPopupWindow(this);
        }
    }
}

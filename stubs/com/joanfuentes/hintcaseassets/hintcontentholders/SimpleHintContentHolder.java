/*
 * Part of the HintCase replacement: a hint block of one text in a given style.
 */
package com.joanfuentes.hintcaseassets.hintcontentholders;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.joanfuentes.hintcase.HintCase;
import com.joanfuentes.hintcase.HintContentHolder;

/**
 * Builds a TextView that shows only the content text, padded 16dp on every side, with the
 * builder's gravity, and with the builder's style applied unless that style is zero.
 */
public class SimpleHintContentHolder extends HintContentHolder {

    private final int textResId;
    private final int styleResId;
    private final int gravity;

    private SimpleHintContentHolder(Builder builder) {
        textResId = builder.textResId;
        styleResId = builder.styleResId;
        gravity = builder.gravity;
    }

    @Override
    public View getView(Context context, HintCase hintCase, ViewGroup parent) {
        TextView text = new TextView(context);
        if (styleResId != 0) {
            text.setTextAppearance(styleResId);
        }
        text.setGravity(gravity);
        text.setText(textResId);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        return text;
    }

    public static class Builder {
        private int textResId;
        private int styleResId;
        private int gravity;

        public Builder(Context context) {
        }

        public Builder setContentText(int resId) {
            textResId = resId;
            return this;
        }

        public Builder setContentStyle(int resId) {
            styleResId = resId;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public SimpleHintContentHolder build() {
            return new SimpleHintContentHolder(this);
        }
    }
}

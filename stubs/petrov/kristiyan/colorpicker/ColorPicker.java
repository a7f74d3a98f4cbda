/*
 * Small working replacement for the colour picker library, which no registry here serves: only
 * the members the app calls. It shows a dialog of swatches from a colour array resource; a tap on
 * one reports its position and colour to the fast-choose listener.
 */
package petrov.kristiyan.colorpicker;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.GridLayout;

import androidx.appcompat.app.AlertDialog;

public class ColorPicker {

    public interface OnFastChooseColorListener {
        void setOnFastChooseColorListener(int position, int color);

        void onCancel();
    }

    private static final int COLUMNS = 5;
    private static final int SWATCH_DP = 48;

    private final Activity activity;
    /**
     * If setColors is never called, this stub's dialog has no swatches, where the library falls
     * back to its own palette.
     */
    private int[] colors = new int[0];
    private String title;
    private int defaultColor;
    private boolean roundButtons;
    private OnFastChooseColorListener listener;
    private AlertDialog dialog;

    public ColorPicker(Activity activity) {
        this.activity = activity;
    }

    public ColorPicker setColors(int resId) {
        TypedArray array = activity.getResources().obtainTypedArray(resId);
        colors = new int[array.length()];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = array.getColor(i, Color.BLACK);
        }
        array.recycle();
        return this;
    }

    public ColorPicker setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * The swatch of this colour is shown as the current one.
     */
    public ColorPicker setDefaultColorButton(int color) {
        this.defaultColor = color;
        return this;
    }

    /**
     * The replacement has no OK and Cancel buttons: a tap on a swatch chooses.
     */
    public ColorPicker disableDefaultButtons(boolean disable) {
        return this;
    }

    public ColorPicker setOnFastChooseColorListener(OnFastChooseColorListener listener) {
        this.listener = listener;
        return this;
    }

    public ColorPicker setRoundColorButton(boolean round) {
        this.roundButtons = round;
        return this;
    }

    public void show() {
        float density = activity.getResources().getDisplayMetrics().density;
        int size = (int) (SWATCH_DP * density);
        int margin = (int) (4 * density);
        GridLayout grid = new GridLayout(activity);
        grid.setColumnCount(COLUMNS);
        grid.setPadding(margin * 4, margin * 4, margin * 4, margin * 4);
        for (int i = 0; i < colors.length; i++) {
            final int position = i;
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(roundButtons ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
            shape.setColor(colors[i]);
            if (colors[i] == defaultColor) {
                shape.setStroke(margin, Color.DKGRAY);
            }
            View swatch = new View(activity);
            swatch.setBackground(shape);
            swatch.setTag(position);
            swatch.setContentDescription(String.format("#%06X", colors[i] & 0xFFFFFF));
            // A tap only reports the colour: unlike the library, which dismisses the dialog after
            // a fast choice, this dialog stays open until dismissDialog or a cancel.
            swatch.setOnClickListener(v -> {
                if (listener != null) {
                    listener.setOnFastChooseColorListener(position, colors[position]);
                }
            });
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            params.setMargins(margin, margin, margin, margin);
            grid.addView(swatch, params);
        }
        dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(grid)
                .setOnCancelListener(d -> {
                    if (listener != null) {
                        listener.onCancel();
                    }
                })
                .show();
    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}

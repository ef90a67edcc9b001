/*
 * Builds a checkbox with the given text, initial state and listener, wrapped in a LinearLayout so
 * callers can add it to any view hierarchy.
 */
package com.fenrevel.agenda.activity;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

public class ActivityUtils {


    public static View getExpertCheckbox(
            Activity activity, CompoundButton.OnCheckedChangeListener listener, boolean defaultValue, String text) {
        LinearLayout linearLayout = new LinearLayout(activity);
        // Fills the parent's width and wraps its height. The right margin of 12 is in pixels, not
        // dp.
        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        layout.rightMargin = 12;

        CheckBox checkbox = new CheckBox(activity);

        // Six pixels of padding between the box drawable and its text.
        checkbox.setCompoundDrawablePadding(6);
        checkbox.setText(text);
        checkbox.setChecked(defaultValue);
        checkbox.setOnCheckedChangeListener(listener);
        linearLayout.addView(checkbox, layout);
        return linearLayout;
    }
}

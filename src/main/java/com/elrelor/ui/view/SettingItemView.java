/*
 * Builds one settings row by inflating view_setting_item into this LinearLayout, then configuring
 * its icon, title, description, feature label, divider and switch from SettingItemView XML
 * attributes. After construction, each public method looks up its child by id on every call, so
 * all of them act on the same inflated children. The switch methods work whether or not
 * setting_showSwitch made the Switch visible.
 */
package com.elrelor.ui.view;

import com.elrelor.R;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

public class SettingItemView extends LinearLayout {


    public SettingItemView(Context context) {
        this(context, null);
    }

    public SettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflating with this as the root must come before every findViewById below, or the
        // lookups would find no children.
        LayoutInflater.from(context).inflate(R.layout.view_setting_item, this);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingItemView);
        Drawable icon = a.getDrawable(R.styleable.SettingItemView_setting_iconSrc);
        ImageView iconView = findViewById(R.id.setting_item_icon);
        // Without an icon attribute the icon view is hidden, although the tint below is still
        // applied to it.
        if (icon != null) {
            iconView.setImageDrawable(icon);
        } else {
            iconView.setVisibility(GONE);
        }
        // Unless setting_isColorful is true, the icon is tinted with one colour: setting_iconColor
        // if given, otherwise text_main.
        boolean isColorful = a.getBoolean(R.styleable.SettingItemView_setting_isColorful, false);
        if (!isColorful) {
            ColorStateList colorStateList = ColorStateList.valueOf(a.getColor(R.styleable.SettingItemView_setting_iconColor,
                    getResources().getColor(R.color.text_main)));
            iconView.setImageTintList(colorStateList);
        }

        String title = a.getString(R.styleable.SettingItemView_setting_text);
        TextView titleView = findViewById(R.id.setting_item_text);
        titleView.setText(title);

        String desc = a.getString(R.styleable.SettingItemView_setting_desc);
        // Description and feature labels keep the layout's own visibility when their attribute is
        // missing or empty. Only non-empty text reveals them.
        if (!TextUtils.isEmpty(desc)) {
            TextView descView = findViewById(R.id.setting_item_desc);
            descView.setText(desc);
            descView.setVisibility(View.VISIBLE);
        }

        String feature = a.getString(R.styleable.SettingItemView_setting_feature);
        if (!TextUtils.isEmpty(feature)) {
            TextView featureView = findViewById(R.id.setting_item_feature);
            featureView.setText(feature);
            featureView.setVisibility(View.VISIBLE);
        }

        // The divider is shown by default, while the switch below stays hidden unless
        // setting_showSwitch is true.
        boolean showDivider = a.getBoolean(R.styleable.SettingItemView_setting_showDivider, true);
        View bottomDividerView = findViewById(R.id.setting_bottom_divider);
        if (!showDivider) {
            bottomDividerView.setVisibility(View.GONE);
        }

        boolean showSwitch = a.getBoolean(R.styleable.SettingItemView_setting_showSwitch, false);
        if (showSwitch) {
            findViewById(R.id.setting_item_switch).setVisibility(View.VISIBLE);
        }

        // Recycling must follow the last attribute read, because the TypedArray cannot be read
        // afterwards.
        a.recycle();
    }

    public void setItemTitle(String title) {
        TextView titleView = findViewById(R.id.setting_item_text);
        titleView.setText(title);
    }

    /**
     * Reads the Switch even when it is hidden, so this returns its stored state, which is
     * unchecked unless it was set.
     */
    public boolean isSwitchChecked() {
        Switch settingSwitch = findViewById(R.id.setting_item_switch);
        return settingSwitch.isChecked();
    }

    public void setSwitchValue(boolean value) {
        Switch settingSwitch = findViewById(R.id.setting_item_switch);
        settingSwitch.setChecked(value);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        Switch settingSwitch = findViewById(R.id.setting_item_switch);
        settingSwitch.setOnCheckedChangeListener(listener);
    }

    public void setCheckTouchListener(final CheckTouchListener listener) {
        Switch settingSwitch = findViewById(R.id.setting_item_switch);
        // Returning false leaves every touch to the Switch's own handling.
        settingSwitch.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return false;
            }
        });
    }

    /**
     * Example: open=true shows on_status, clears selection and hides the divider. open=false shows
     * off_status, marks the label selected so a selector can style it differently, and shows the
     * divider. Either way this overrides setting_showDivider.
     */
    public void setFeatureStatus(boolean open) {
        TextView featureView = findViewById(R.id.setting_item_feature);
        featureView.setText(open ? R.string.on_status : R.string.off_status);
        featureView.setVisibility(VISIBLE);
        featureView.setSelected(!open);
        findViewById(R.id.setting_bottom_divider).setVisibility(open ? View.GONE : View.VISIBLE);
    }

    public interface CheckTouchListener {
    }
}

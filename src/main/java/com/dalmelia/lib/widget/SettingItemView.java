/*
 * A settings row that inflates a fixed layout and sets up its icon, title, description, switch,
 * divider and padding from XML attributes. When a key attribute is given, the row is bound to
 * PreferenceStore. A switch row loads its state from the store and writes every change back before
 * calling an optional listener. Clicking the row toggles the switch unless a CheckTouchListener
 * intercepts the click. A non-switch row shows the stored string as its description when no
 * description attribute was set.
 */
package com.dalmelia.lib.widget;

import com.elrelor.R;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import prefs.PreferenceStore;

public class SettingItemView extends LinearLayout {
    private ImageView mItemIconIV;
    private ImageView mFlagIconIV;
    private ImageView mRightIconIV;
    private TextView mItemTitleTV;
    private Switch mSwitchView;
    private TextView mDescriptionTV;
    private View mLineView;
    private TextView mItemValueTV;

    /**
     * Preference key from the key attribute; when it is null or empty, every get and put helper
     * below skips PreferenceStore.
     */
    private String mKey;

    /**
     * Outside listener, called after the new switch state has been stored.
     */
    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener;
    /**
     * Lets a caller handle switch taps and row clicks instead of toggling the switch.
     */
    private CheckTouchListener mCheckTouchListener;

    public SettingItemView(Context context) {
        this(context, null, false);
    }

    /**
     * Passing true leaves the left icon untinted, the same as the keep_raw_left_icon attribute.
     */
    public SettingItemView(Context context, boolean noTintedIcon) {
        this(context, null, noTintedIcon);
    }

    public SettingItemView(Context context, AttributeSet attrs) {
        this(context, attrs, false);
    }

    public SettingItemView(Context context, AttributeSet attrs, boolean noTintedIcon) {
        super(context, attrs);

        // Must come before bindView, which looks up the inflated child views.
        LayoutInflater.from(context).inflate(LayoutRes.settingItemLayout, this);
        bindView(this);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SettingItemView);

        Drawable iconDrawable = ta.getDrawable(R.styleable.SettingItemView_ic_left);
        if (iconDrawable != null) {
            mItemIconIV.setImageDrawable(iconDrawable);
        } else {
            // The left icon is hidden without ic_left, while the flag icon is shown only when its
            // drawable is set.
            mItemIconIV.setVisibility(GONE);
        }

        Drawable flagIconDrawable = ta.getDrawable(R.styleable.SettingItemView_ic_left_flag);
        if (flagIconDrawable != null) {
            mFlagIconIV.setImageDrawable(flagIconDrawable);
            mFlagIconIV.setVisibility(VISIBLE);
        }

        // Tint is skipped if either flag is set; otherwise left_icon_tint is used, falling back to
        // ColorRes.defaultTintColor.
        if (!noTintedIcon && !ta.getBoolean(R.styleable.SettingItemView_keep_raw_left_icon, false)) {
            int tint = ta.getColor(R.styleable.SettingItemView_left_icon_tint, getResources().getColor(ColorRes.defaultTintColor));
            mItemIconIV.setImageTintList(ColorStateList.valueOf(tint));
        }

        if (ta.getBoolean(R.styleable.SettingItemView_transparent_background, false)) {
            findViewById(R.id.listItemRoot).setBackgroundColor(getResources().getColor(android.R.color.transparent));
        }

        // A value of 0 means "not set" and keeps the layout's title color; des_color below works
        // the same way.
        int titleColor = ta.getColor(R.styleable.SettingItemView_title_color, 0);
        if (titleColor != 0) {
            mItemTitleTV.setTextColor(ColorStateList.valueOf(titleColor));
        }

        int desColor = ta.getColor(R.styleable.SettingItemView_des_color, 0);
        if (desColor != 0) {
            mDescriptionTV.setTextColor(ColorStateList.valueOf(desColor));
        }

        String title = ta.getString(R.styleable.SettingItemView_item_title);
        if (!TextUtils.isEmpty(title)) {
            mItemTitleTV.setText(title);
        }

        String desc = ta.getString(R.styleable.SettingItemView_item_description);
        if (!TextUtils.isEmpty(desc)) {
            setDescription(desc);
        }


        boolean isSwitchType = ta.getBoolean(R.styleable.SettingItemView_is_switch_type, false);
        if (isSwitchType) {
            mSwitchView.setVisibility(VISIBLE);
        }

        if (ta.getBoolean(R.styleable.SettingItemView_hide_line, false)) {
            mLineView.setVisibility(GONE);
        }

        mKey = ta.getString(R.styleable.SettingItemView_key);

        // Preference binding happens only when the key is non-empty.
        if (!TextUtils.isEmpty(mKey)) {
            if (isSwitchType) {
                // This listener is registered before the setChecked call below, so loading a value
                // that differs from the inflated state writes that value back to the store.
                // mOnCheckedChangeListener cannot be set yet at this point.
                mSwitchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        putBooleanValue(isChecked);
                        if (mOnCheckedChangeListener != null) {
                            mOnCheckedChangeListener.onCheckedChanged(buttonView, isChecked);
                        }
                    }
                });

                // default_value is passed as the fallback to PreferenceStore.getBoolean.
                mSwitchView.setChecked(getBooleanValue(ta.getBoolean(R.styleable.SettingItemView_default_value, false)));
                // When switch_no_click is true, the row gets no click listener, so only the switch
                // itself responds.
                if (!ta.getBoolean(R.styleable.SettingItemView_switch_no_click, false)) {
                    setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // An intercepting listener takes the click in place of a toggle. A
                            // normal toggle goes through the checked-change listener above, so the
                            // new state is stored.
                            if (mCheckTouchListener != null && mCheckTouchListener.interceptSwitchClick(mSwitchView)) {
                                mCheckTouchListener.onSwitchClick(mSwitchView);
                            } else {
                                mSwitchView.setChecked(!mSwitchView.isChecked());
                            }
                        }
                    });
                }
            } else {
                // The stored string fills the description only when item_description was empty.
                String valueDesc = getStringValue(ta.getString(R.styleable.SettingItemView_default_string_value));
                if (!TextUtils.isEmpty(valueDesc) && TextUtils.isEmpty(desc)) {
                    setDescription(valueDesc);
                }
            }
        }

        if (ta.getBoolean(R.styleable.SettingItemView_drawable_right, false)) {
            findViewById(R.id.rlRightIcon).setVisibility(VISIBLE);
        }

        // A value above 0 replaces all four paddings of the parent, using
        // DimenRes.horizontalPadding on the left and right.
        int padding = ta.getDimensionPixelOffset(R.styleable.SettingItemView_vertical_padding, 0);

        if (padding > 0) {
            View parent = findViewById(R.id.listItemParent);
            int horizontalPadding = getResources().getDimensionPixelOffset(DimenRes.horizontalPadding);
            parent.setPadding(horizontalPadding, padding, horizontalPadding, padding);
        }

        // Every attribute read must come before this recycle.
        ta.recycle();
        setGravity(Gravity.CENTER_VERTICAL);
    }

    private void bindView(View view) {
        mItemIconIV = view.findViewById(R.id.listItemIcon);
        mFlagIconIV = view.findViewById(R.id.listItemIconFlag);
        mRightIconIV = view.findViewById(R.id.rightIcon);
        mItemTitleTV = view.findViewById(R.id.listItemTitle);
        mSwitchView = view.findViewById(R.id.listItemSwitch);
        mDescriptionTV = view.findViewById(R.id.listItemDescription);
        mLineView = view.findViewById(R.id.listItemLine);
        mItemValueTV = view.findViewById(R.id.listItemValue);
    }

    /**
     * Returns false, not defValue, when there is no key.
     */
    public boolean getBooleanValue(boolean defValue) {
        if (TextUtils.isEmpty(mKey))
            return false;

        return PreferenceStore.getBoolean(mKey, defValue);
    }


    public String getDescription() {
        return mDescriptionTV.getText() + "";
    }

    /**
     * Returns an empty string without a key. If the read throws, the entry is removed and defValue
     * is returned.
     */
    public String getStringValue(String defValue) {
        if (TextUtils.isEmpty(mKey))
            return "";

        try {
            return PreferenceStore.getString(mKey, defValue);
        } catch (Exception e) {
            PreferenceStore.remove(mKey);
            return defValue;
        }
    }

    public boolean isChecked() {
        if (mSwitchView == null)
            return false;

        return mSwitchView.isChecked();
    }


    /**
     * Does nothing without a key, so rows without a key never write.
     */
    public void putBooleanValue(boolean value) {
        if (TextUtils.isEmpty(mKey))
            return;

        PreferenceStore.putBoolean(mKey, value);
    }

    public void putStringValue(String value) {
        if (TextUtils.isEmpty(mKey))
            return;

        PreferenceStore.putString(mKey, value);
    }

    /**
     * Stores the listener for row clicks and also installs a touch listener, so direct taps on the
     * switch can be intercepted too.
     */
    public void setCheckTouchListener(CheckTouchListener checkTouchListener) {
        this.mCheckTouchListener = checkTouchListener;

        if (mSwitchView != null) {
            mSwitchView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // While intercepting, every touch event is consumed so the switch never
                    // toggles; onSwitchClick fires once, on ACTION_DOWN.
                    if (mCheckTouchListener != null && v instanceof Switch && mCheckTouchListener.interceptSwitchClick((Switch) v)) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            mCheckTouchListener.onSwitchClick((Switch) v);
                        }
                        return true;
                    }

                    // Returning false lets the switch handle the touch as usual.
                    return false;
                }
            });
        }
    }

    public void setChecked(boolean checked) {
        if (mSwitchView == null) return;

        mSwitchView.setChecked(checked);
    }

    public void setDescription(CharSequence description) {
        mDescriptionTV.setVisibility(VISIBLE);
        mDescriptionTV.setText(description);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Keeps the switch's enabled state in step with the row's.
        mSwitchView.setEnabled(enabled);
    }

    public void setItemTitle(String title) {
        mItemTitleTV.setText(title);
    }

    public void setItemValue(String value) {
        mItemValueTV.setText(value);
        mItemValueTV.setVisibility(VISIBLE);
    }

    public void setLeftIcon(int resId) {
        mItemIconIV.setImageResource(resId);
        mItemIconIV.setVisibility(VISIBLE);
    }

    /**
     * Only called for switch rows with a key, because only those attach the internal listener that
     * forwards to it.
     */
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        mOnCheckedChangeListener = onCheckedChangeListener;
    }

    public void setRightIcon(int resId, OnClickListener clickListener) {
        mRightIconIV.setVisibility(VISIBLE);
        mRightIconIV.setImageResource(resId);
        mRightIconIV.setOnClickListener(clickListener);
    }

    /**
     * interceptSwitchClick is asked first for both row clicks and switch touches; if it returns
     * true, onSwitchClick handles the tap instead of a toggle.
     */
    public interface CheckTouchListener {
        void onSwitchClick(Switch switchView);

        boolean interceptSwitchClick(Switch switchView);
    }

}

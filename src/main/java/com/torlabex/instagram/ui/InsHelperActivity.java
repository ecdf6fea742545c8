/*
 * Shows a static help screen: it sets the helper layout and the helper title.
 */
package com.torlabex.instagram.ui;

import android.os.Bundle;

import guide.BaseGuideActivity;
import res.Strings;

public class InsHelperActivity extends BaseGuideActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(res.Layouts.activity_ins_helper);
        setTitleRes(Strings.helper_title);
    }
}

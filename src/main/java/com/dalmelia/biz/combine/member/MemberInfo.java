/*
 * Works out a user's membership tier from a purchase record, how many days ago the app was
 * installed, and a remotely configured number of free days. getMemberShip checks in a fixed order:
 * VIP turned off gives FREE, a lifetime purchase gives LIFETIME, any purchase data gives PLUS, an
 * install still within the free days gives FREE, and anything else gives BASIC.
 */
package com.dalmelia.biz.combine.member;

import config.RemoteConfig;

import androidx.annotation.Keep;

import com.torlabex.whatsapp.login.DeviceInfo;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.library.base.update.UpdateConstants;

import device.DeviceManager;

import java.io.Serializable;

import time.TimeUtils;

@Keep
public class MemberInfo implements Serializable {
    public Object purchaseData;

    private static int getDaysOfFree() {
        return RemoteConfig.getInt(Framework.getContext(), 3, UpdateConstants.CONFIG_GROUP, "free_days");
    }

    // Whole days elapsed since the app was installed
    private static long getInstallTimeOfDay() {
        long installTime;
        DeviceInfo info = DeviceManager.getInstance().getDeviceInfo();
        if (info == null) {
            // With no device info available, the install time reported by ThreadUtils is used
            // instead.
            installTime = ThreadUtils.getFirstInstallTime();
        } else {
            installTime = info.installTimeOfUTC;
        }
        // Divides by the number of milliseconds in a day, and integer division drops partial days,
        // so an install 36 hours ago counts as 1.
        return (TimeUtils.now() - installTime) / 86400000;
    }

    public MemberManager.MemberShip getMemberShip() {
        if (!Framework.getConfig().isVipEnabled()) {
            return MemberManager.MemberShip.FREE;
        }
        if (isLifeMembership()) {
            return MemberManager.MemberShip.LIFETIME;
        }
        if (isSubscribed()) {
            return MemberManager.MemberShip.PLUS;
        }
        // The comparison is inclusive: with free_days 3, an install age of 3 days still returns
        // FREE, and 4 days returns BASIC.
        if (getInstallTimeOfDay() <= getDaysOfFree()) {
            return MemberManager.MemberShip.FREE;
        }
        return MemberManager.MemberShip.BASIC;
    }

    public long getValidPeriodTime() {
        return 0L;
    }

    public boolean isLifeMembership() {
        return false;
    }

    public boolean isSubscribed() {
        if (this.purchaseData != null) {
            return true;
        }
        return false;
    }
}

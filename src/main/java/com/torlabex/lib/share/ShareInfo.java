/*
 * Describes one share target (a resolved activity with its label, icon, intent and text) and
 * orders targets by a fixed preference list of package names. Sorting a list of them puts listed
 * packages first, in list order, and the rest after. Equality and hashing use the activity class
 * name, while ordering uses the package name, so two targets can compare as 0 without being equal.
 * Parceling carries only resolveInfo, intent and text, written and read back in that same order.
 */
package com.torlabex.lib.share;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ShareInfo implements Comparable<ShareInfo>, Parcelable {

    public ResolveInfo resolveInfo;
    public String label;
    public Drawable icon;
    public Intent intent;
    public String text;

    /**
     * Position in this list is the sort rank: index 0 sorts first.
     */
    private static List sharePackageNames = new ArrayList();

    static {
        sharePackageNames.add("com.facebook.katana");
        sharePackageNames.add("com.instagram.android");
        sharePackageNames.add("com.twitter.android");
        sharePackageNames.add("com.whatsapp");
        sharePackageNames.add("com.whatsapp.w4b");
        sharePackageNames.add("com.facebook.orca");
        sharePackageNames.add("jp.naver.line.android");
        sharePackageNames.add("com.tencent.mm");
        sharePackageNames.add("com.tencent.mobileqq");
        sharePackageNames.add("com.dropbox.android");
        sharePackageNames.add("com.tumblr");
        sharePackageNames.add("org.telegram.messenger");
    }

    public ShareInfo() {

    }

    /**
     * Reads fields in the order writeToParcel writes them; label and icon are not carried, so an
     * unparceled copy has both null and hasLabel returns false.
     */
    protected ShareInfo(Parcel in) {
        resolveInfo = in.readParcelable(ResolveInfo.class.getClassLoader());
        intent = in.readParcelable(Intent.class.getClassLoader());
        text = in.readString();
    }

    private int indexOfPackage(String packageName) {
        for (int i = 0; i < sharePackageNames.size(); i++) {
            if (((String) sharePackageNames.get(i)).equals(packageName)) {
                return i;
            }
        }
        // Unlisted packages rank after every listed one and tie with each other.
        return Integer.MAX_VALUE;
    }

    @Override
    public int compareTo(ShareInfo that) {
        int thisIndex = indexOfPackage(this.resolveInfo.activityInfo.packageName);
        int thatIndex = indexOfPackage(that.resolveInfo.activityInfo.packageName);
        if (thisIndex < thatIndex) {
            return -1;
        } else if (thisIndex > thatIndex) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean hasLabel() {
        return !TextUtils.isEmpty(label);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ShareInfo shareInfo = (ShareInfo) o;
        return Objects.equals(resolveInfo.activityInfo.name, shareInfo.resolveInfo.activityInfo.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(resolveInfo.activityInfo.name);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(resolveInfo, flags);
        dest.writeParcelable(intent, flags);
        dest.writeString(text);
    }

    public static final Creator<ShareInfo> CREATOR = new Creator<ShareInfo>() {
        @Override
        public ShareInfo createFromParcel(Parcel in) {
            return new ShareInfo(in);
        }

        @Override
        public ShareInfo[] newArray(int size) {
            return new ShareInfo[size];
        }
    };
}

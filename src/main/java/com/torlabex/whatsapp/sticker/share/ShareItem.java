package com.torlabex.whatsapp.sticker.share;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.torlabex.lib.share.ShareInfo;

/**
 * One target of a share sheet: an app that takes ACTION_SEND, the system chooser ("more") or the
 * clipboard ("copy link"). supportImage tells that the target app also takes shared images.
 */
public class ShareItem implements Parcelable {
    public ShareInfo shareInfo;
    public String packageName;
    public boolean isMoreItem;
    public boolean isCopyLinkItem;
    public boolean supportImage;

    public ShareItem() {
    }

    protected ShareItem(Parcel in) {
        shareInfo = in.readParcelable(ShareInfo.class.getClassLoader());
        packageName = in.readString();
        isMoreItem = in.readByte() != 0;
        isCopyLinkItem = in.readByte() != 0;
        supportImage = in.readByte() != 0;
    }

    public static final Creator<ShareItem> CREATOR = new Creator<ShareItem>() {
        @Override
        public ShareItem createFromParcel(Parcel in) {
            return new ShareItem(in);
        }

        @Override
        public ShareItem[] newArray(int size) {
            return new ShareItem[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(shareInfo, flags);
        dest.writeString(packageName);
        dest.writeByte((byte) (isMoreItem ? 1 : 0));
        dest.writeByte((byte) (isCopyLinkItem ? 1 : 0));
        dest.writeByte((byte) (supportImage ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** Sends the bundle's EXTRA_TEXT and EXTRA_STREAM to this target. */
    public void doAction(Context context, Bundle extras) {
        String text = extras.getString(Intent.EXTRA_TEXT);
        if (isCopyLinkItem) {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("link", text));
            return;
        }
        Uri stream = extras.getParcelable(Intent.EXTRA_STREAM);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(stream == null ? "text/plain" : "image/*");
        intent.putExtras(extras);
        if (stream != null) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        if (isMoreItem) {
            intent = Intent.createChooser(intent, null);
        } else if (shareInfo != null && shareInfo.resolveInfo != null) {
            intent.setClassName(shareInfo.resolveInfo.activityInfo.packageName, shareInfo.resolveInfo.activityInfo.name);
        } else {
            intent.setPackage(packageName);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}

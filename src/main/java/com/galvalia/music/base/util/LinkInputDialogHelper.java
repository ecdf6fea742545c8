/*
 * Builds a non-cancelable dialog that asks for a link and passes a trimmed, non-empty entry to
 * LinkHandler together with the caller's linkFrom value. The field is pre-filled from the
 * clipboard when the clipboard text passes LinkHandler's link check. An extra view that launches
 * this app's main action is shown unless the config reports fake status. Once the dialog is
 * created, its window is resized and given a custom background.
 */
package com.galvalia.music.base.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import com.torlabex.whatsapp.sticker.base.BaseConstants;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.ClipboardHelper;
import com.dalmelia.lib.uitls.DialogUtils;
import com.dalmelia.lib.uitls.ThreadUtils;

import link.LinkHandler;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import resources.ViewIds;

import toast.ToastUtils;

public abstract class LinkInputDialogHelper {
    private static void submitLink(Context context, String link, int linkFrom) {
        LinkHandler.handle(context, link, linkFrom);
    }

    private static void openAppIntent(Context context, View view) {
        Intent intent = new Intent();
        // The main action is restricted to this app's own package, so only this app's components
        // can receive the intent.
        intent.setAction(BaseConstants.getMainAction());
        intent.setPackage(context.getPackageName());
        context.startActivity(intent);
    }

    private static void onLinkConfirmed(EditText et, Context context, int linkFrom, DialogInterface dialogInterface, int which) {
        Editable edit = et.getText();
        // Empty or whitespace-only input only shows a toast.
        if (edit == null || TextUtils.isEmpty(edit.toString().trim())) {
            ToastUtils.makeText(Framework.getContext(), StringIds.linkEmpty).show();
            return;
        }
        // The same trimmed text that passed the empty check is what gets submitted, so leading and
        // trailing spaces never reach LinkHandler.
        submitLink(context, edit.toString().trim(), linkFrom);
    }

    public static void showLinkInputDialog(Context context, int linkFrom) {
        View view = LayoutInflater.from(context).inflate(LayoutIds.linkInput, null);
        EditText et = view.findViewById(ViewIds.linkEditText);
        String pasteText = ClipboardHelper.getInstance(context).getText();
        // Clipboard text that is empty or fails the link check leaves the field blank instead of
        // pasting arbitrary text.
        if (!TextUtils.isEmpty(pasteText) && LinkHandler.isValidLink(pasteText)) {
            et.setText(pasteText);
        }

        View tvOpenMusic = view.findViewById(ViewIds.openMusic);
        tvOpenMusic.setVisibility(Framework.getConfig().isFakeStatus() ? View.GONE : View.VISIBLE);
        tvOpenMusic.setOnClickListener(v -> openAppIntent(context, v));

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setView(view);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(StringIds.confirm, (dialog, which) -> onLinkConfirmed(et, context, linkFrom, dialog, which));
        Dialog dialog = DialogUtils.create(builder);
        // If DialogUtils returns no dialog, the method stops before touching any window.
        if (dialog == null) return;

        Window window = dialog.getWindow();
        // The width is 85% of the shorter screen side, so it fits in both orientations. For
        // example, a 1080 by 2340 screen gives 1080 × 0.85 = 918 pixels, truncated to int.
        int dialogWidth = (int) (Math.min(ThreadUtils.getScreenWidth(context), ThreadUtils.getScreenHeight(context)) * 0.85);
        window.setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawableResource(DrawableIds.dialogBackground);
    }
}

/*
 * Cancelable dialog at width ratio 0.7 offering to switch to offline music. Confirming dismisses
 * it, finishes the topmost tracked Activity and starts an activity through an implicit intent;
 * cancelling only dismisses.
 */
package app.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.ActivityTracker;
import com.dalmelia.lib.uitls.DensityUtils;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ViewIds;

public class OfflineMusicDialog extends Dialog {

    private View confirmView;
    private View cancelView;

    public OfflineMusicDialog(Context context) {
        super(context);

        setContentView(LayoutIds.dialog_offline_music);
        // This dialog never calls setCancelable, so Dialog's default applies and a back press can
        // close it.
        initViews();

        DensityUtils.setWidthRatio(this.getWindow(), 0.7f);
        this.getWindow().setBackgroundDrawable(context.getDrawable(DrawableIds.offline_dialog_bg));
    }

    private void initViews() {
        confirmView = findViewById(ViewIds.action_button);
        cancelView = findViewById(ViewIds.cancel_button);

        confirmView.setOnClickListener(this::onConfirmClick);
        cancelView.setOnClickListener(this::onCancelClick);
    }

    private void onConfirmClick(View view) {
        confirm();
    }

    private void onCancelClick(View view) {
        close();
    }

    private void confirm() {
        this.dismiss();
        ActivityTracker.getInstance().getTopActivity().finish();

        // The action is the app's package name followed by ".action.offline.music", and setPackage
        // keeps resolution inside this app. An activity in this package must declare that action
        // with the DEFAULT category, or startActivity throws ActivityNotFoundException.
        Intent intent = new Intent();
        intent.setAction(getContext().getPackageName() + ".action.offline.music");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage(Framework.getContext().getPackageName());
        getContext().startActivity(intent);
    }

    private void close() {
        this.dismiss();
    }
}

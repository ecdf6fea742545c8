/*
 * Non-cancelable notice at width ratio 0.75 whose two buttons, action and close, both just dismiss
 * it. The message is replaced with notice_message only when Framework's config reports
 * isFakeStatus() as false; otherwise the layout's own text stays.
 */
package app.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.DensityUtils;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;

public class NoticeDialog2 extends Dialog {

    private TextView messageView;
    private View confirmView;
    private View closeView;

    public NoticeDialog2(Context context) {
        super(context);
        setContentView(LayoutIds.dialog_notice);
        initViews();
        if (!Framework.getConfig().isFakeStatus()) {
            messageView.setText(StringIds.notice_message);
        }
        setCancelable(false);
        DensityUtils.setWidthRatio(this.getWindow(), 0.75f);
        this.getWindow().setBackgroundDrawable(context.getDrawable(DrawableIds.dialog_bg));
    }

    private void initViews() {
        messageView = findViewById(ViewIds.message_text);
        confirmView = findViewById(ViewIds.action_button);
        closeView = findViewById(ViewIds.close_button);

        confirmView.setOnClickListener(this::onConfirmClick);
        closeView.setOnClickListener(this::onCloseClick);
    }

    private void onConfirmClick(View view) {
        confirm();
    }

    private void onCloseClick(View view) {
        close();
    }

    /**
     * Confirm and close behave identically: each only dismisses, and no callback tells the caller
     * which button was pressed.
     */
    private void confirm() {
        dismiss();
    }

    private void close() {
        dismiss();
    }

}

/*
 * Closable promo dialog whose content view is hidden when the framework config reports fake
 * status. The window takes 86% of the width over a custom background, and its single button
 * dismisses it.
 */
package app.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.DensityUtils;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ViewIds;

public class PromoDialog extends Dialog {
    private View promoView;
    private View closeButton;

    public PromoDialog(Context context) {
        super(context);
        setContentView(LayoutIds.promoDialog);

        bindViews();

        // GONE, not INVISIBLE, so the hidden content takes up no space in the layout.
        promoView.setVisibility(Framework.getConfig().isFakeStatus() ? View.GONE : View.VISIBLE);
        DensityUtils.setWidthRatio(getWindow(), 0.86f);
        getWindow().setBackgroundDrawable(context.getDrawable(DrawableIds.dialogBackground));
    }

    private void bindViews() {
        promoView = findViewById(ViewIds.contentView);
        closeButton = findViewById(ViewIds.confirmButton);

        closeButton.setOnClickListener(v -> onCloseClick(v));
    }

    private void onCloseClick(View view) {
        closeDialog();
    }

    private void closeDialog() {
        dismiss();
    }
}

/*
 * Sends a payment order to the server and reports the result to a listener, with a progress dialog
 * shown while the request runs. The constructor starts the POST itself, so creating the handler
 * places the order. The response is parsed into an order, and its success flag decides whether the
 * order goes straight to the listener or is shown to the player in a dialog.
 */
package com.s.plugin.platform.request;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.s.core.common.SLog;
import com.s.core.common.SProgressDialogHandler;
import com.s.core.common.SUtils;
import com.s.core.entity.SError;
import com.s.core.language.SLanguage;
import com.s.core.network.SHttpUtils;
import com.s.core.network.SRequest;
import com.s.core.network.SRequestListenner;
import com.s.plugin.platform.entity.SPayOrder;

import java.util.Map;

public final class SPayOrderHandler extends SProgressDialogHandler {
    /**
     * Kept as a field because the failure dialog's click handler, outside the constructor, must
     * reach it.
     */
    private SCreatePayOrderListener listener;

    public SPayOrderHandler(Context context, Map<String, String> params, final SCreatePayOrderListener listener) {
        super(context);
        this.listener = listener;
        showProgressDialog(SLanguage.getInstance().getLocalizedString("loading"));
        SHttpUtils.requestWithPath(getContext(), SRequest.POST, "order", params, new SRequestListenner() {
            @Override
            public void onSuccess(String content) {
                // Both callbacks dismiss the spinner first, so it is gone before the result or the
                // toast appears.
                dismissProgressDialog();
                SPayOrder order = new SPayOrder(content);
                if (order.success) {
                    listener.onCreatePayOrderSuccess(order);
                } else {
                    doCreatePayOrderFailure(order);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                dismissProgressDialog();
                // A transport failure only shows the message as a toast; the listener is not
                // called on this path.
                SUtils.showToast(getContext(), msg);
            }
        });
    }

    private void doCreatePayOrderFailure(final SPayOrder order) {
        String confirm = SLanguage.getInstance().getLocalizedString("confirm");
        // 30010: recharge closed
        if (SPayOrder.PAY_CLOSED == order.code) {
            SLog.e("充值关闭");
            // For a closed shop the button label reads as a return to the game instead of a plain
            // confirm.
            confirm = SLanguage.getInstance().getLocalizedString("continue_the_game");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(order.title);
        builder.setMessage(order.message);
        // Not cancelable, so the player has to press the button, which is the only place a
        // closed-shop result reaches the listener.
        builder.setCancelable(false);
        builder.setPositiveButton(confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Only the closed code is passed on; any other rejection ends when the dialog is
                // dismissed. If the server sent no message, a built-in text becomes the error
                // message.
                if (SPayOrder.PAY_CLOSED == order.code) {
                    listener.onCreatePayOrderFailure(new SError(SPayOrder.PAY_CLOSED, null != order.message ? order.message : "充值关闭"));
                }
            }
        });
        builder.show();
    }
}

/*
 * Builds a real-name verification form in code, with a title, two tip lines, a name field, an
 * ID-number field and a submit button, and shows it in a non-cancelable AlertDialog. Construct it
 * with an Activity context and a non-null listener, then call show(). Submitting checks the input
 * locally, posts uid, name and idcard to "idcardadd", and while the request runs shows a progress
 * dialog. Success passes real_name_status to SVerifyListener and closes the dialog. The back key
 * is swallowed, so the form stays open until verification succeeds or dismiss() is called.
 */
package com.s.core.certificate;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.s.core.common.SDataCenter;
import com.s.core.common.SLog;
import com.s.core.common.SProgressDialogHandler;
import com.s.core.entity.SHttpEntityBase;
import com.s.core.language.SLanguage;
import com.s.core.network.SHttpUtils;
import com.s.core.network.SRequest;
import com.s.core.network.SRequestListenner;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 实名认证弹出对话框
 */
public class SCertificationDialog extends FrameLayout {
    /**
     * Used to build the views, toasts and progress dialog, and cast to Activity in show(), so it
     * must be an Activity.
     */
    Context context;
    String userId;
    /**
     * Created on the first show() and reused by later calls.
     */
    Dialog cerDialog;
    SVerifyListener verifyListener;
    EditText nameEt, idNumEt;
    Button submitBtn;

    public SCertificationDialog(Context context, String uid, SVerifyListener verifyListener) {
        super(context);
        this.context = context;
        this.userId = uid;
        this.verifyListener = verifyListener;
        initView();
    }

    public void show() {
        // Only the first call builds and configures the window; later calls reshow the same
        // dialog.
        if (cerDialog == null) {
            ((Activity) context).setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            cerDialog = new AlertDialog.Builder(context).create();
            cerDialog.setCancelable(false);
            cerDialog.getWindow().setGravity(Gravity.CENTER);
            // The content is set after show() so that it replaces the layout AlertDialog installs
            // when first shown. It is sized 340x240 dp to match the card built in initView.
            cerDialog.show();
            cerDialog.setContentView(this, new ViewGroup.LayoutParams(dip2px(340), dip2px(240)));
            WindowManager.LayoutParams params=cerDialog.getWindow().getAttributes();
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            cerDialog.getWindow().setAttributes(params);
            // AlertDialog windows block the soft keyboard by default; clearing this flag lets the
            // EditTexts open it.
            cerDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            cerDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        } else {
            cerDialog.show();
        }
    }

    /**
     * Does nothing if show() was never called or the dialog is already hidden.
     */
    public void dismiss() {
        if (cerDialog!=null && cerDialog.isShowing()) {
            cerDialog.dismiss();
        }
    }

    @SuppressLint("InlinedApi")
    private void initView() {
        // A configured colour of 0 counts as unset, so the default rgb(253,56,112) is used
        // instead.
        int mainColor = 0;
        if (SDataCenter.getInstance().getCertificationColor()!=0) {
            mainColor = SDataCenter.getInstance().getCertificationColor();
        } else {
            mainColor = Color.rgb(253, 56, 112);
        }
        int lightGray = Color.rgb(242, 242, 242);
        int gray = Color.rgb(185, 185, 185);

        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(dip2px(340), dip2px(240));
        params1.gravity = Gravity.CENTER;
        LinearLayout content = new LinearLayout(context);
        content.setLayoutParams(params1);
        content.setOrientation(LinearLayout.VERTICAL);
        setBackgroundShape(content, Color.WHITE, 10);

        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, dip2px(40));
        params2.setMargins(0, 0, 0, dip2px(5));
        params2.gravity = Gravity.CENTER_HORIZONTAL;
        TextView titleTv = new TextView(context);
        titleTv.setLayoutParams(params2);
        titleTv.setGravity(Gravity.BOTTOM);
        titleTv.setTextSize(20);
        titleTv.setTextColor(mainColor);
        titleTv.setText(SLanguage.getInstance().getLocalizedString("real_name_certificate"));
        content.addView(titleTv);

        RelativeLayout.LayoutParams params3=new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        TextView tv1 = new TextView(context);
        tv1.setLayoutParams(params3);
        tv1.setGravity(Gravity.CENTER);
        tv1.setTextSize(12);
        tv1.setTextColor(gray);
        tv1.setText(SLanguage.getInstance().getLocalizedString("certification_tip1"));
        content.addView(tv1);

        TextView tv2 = new TextView(context);
        tv2.setLayoutParams(params3);
        tv2.setGravity(Gravity.CENTER);
        tv2.setTextSize(12);
        tv2.setTextColor(gray);
        tv2.setText(SLanguage.getInstance().getLocalizedString("certification_tip2"));
        content.addView(tv2);

        LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params4.leftMargin = dip2px(35);
        params4.rightMargin = dip2px(35);
        LinearLayout realNameLayout = new LinearLayout(context);
        realNameLayout.setLayoutParams(params4);
        realNameLayout.setOrientation(LinearLayout.VERTICAL);
        content.addView(realNameLayout);

        // The name field, the ID field and the submit button share these params, so each is 38 dp
        // high with a 10 dp top gap.
        LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dip2px(38));
        editParams.topMargin = dip2px(10);
        nameEt = new EditText(context);
        nameEt.setLayoutParams(editParams);
        nameEt.setHint(SLanguage.getInstance().getLocalizedString("real_name"));
        nameEt.setHintTextColor(gray);
        nameEt.setSingleLine();
        nameEt.setTextSize(16);
        nameEt.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
        nameEt.setPadding(20, 10, 10, 10);
        setBackgroundShape(nameEt, lightGray, 5);
        realNameLayout.addView(nameEt);

        idNumEt = new EditText(context);
        idNumEt.setLayoutParams(editParams);
        idNumEt.setHint(SLanguage.getInstance().getLocalizedString("id_number"));
        idNumEt.setHintTextColor(gray);
        idNumEt.setSingleLine();
        idNumEt.setTextSize(16);
        idNumEt.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
        idNumEt.setPadding(20, 10, 10, 10);
        // Input is limited to digits and uppercase X, and the length filter at 209 caps it at 18
        // characters.
        idNumEt.setKeyListener(DigitsKeyListener.getInstance("0123456789X"));
        idNumEt.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(18)
        });
        setBackgroundShape(idNumEt, lightGray, 5);
        realNameLayout.addView(idNumEt);

        submitBtn = new Button(context);
        submitBtn.setLayoutParams(editParams);
        submitBtn.setBackgroundColor(mainColor);
        submitBtn.setText(SLanguage.getInstance().getLocalizedString("certificate_now"));
        submitBtn.setTextSize(16);
        submitBtn.setTextColor(Color.WHITE);
        // This rounded drawable replaces the flat colour set at 217.
        setBackgroundShape(submitBtn, mainColor, 10);
        submitBtn.setOnClickListener(submitClickListener);
        realNameLayout.addView(submitBtn);

        this.addView(content);
    }

    /**
     * The radius goes straight to setCornerRadius, so it is in pixels, not dp.
     */
    private void setBackgroundShape(View view, int color, int radius) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        shape.setCornerRadius(radius);
        view.setBackground(shape);
    }

    /**
     * Only 15 or 18 characters pass. A 15-character value is accepted without further checks. For
     * 18 characters, the first 17 must be digits, which keeps the parseInt calls below from
     * throwing. The month is at index 10–11 and the day at 12–13, and a value starting with 0
     * skips the range test. For example, month "13" fails since 13 > 12, while "09" passes. The
     * last character is never checked.
     */
    private boolean checkIdentityCardNo(String idNum) {
        // 18位或者15位
        if (15 != idNum.length() && 18 != idNum.length()) {
            return false;
        }
        if (18 == idNum.length()) {
            // 前17位全部为数字
            if (!isNumeric(idNum.substring(0, 17))) {
                return false;
            }
            // 月份只能在01-12
            String month = idNum.substring(10, 12);
            if (Integer.parseInt(month.substring(0, 1)) != 0) {
                if (Integer.parseInt(month) > 12) {
                    return false;
                }
            }
            // 日期只能在31天内
            String day = idNum.substring(12, 14);
            if (Integer.parseInt(day.substring(0, 1)) != 0) {
                if (Integer.parseInt(day) > 31) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * matches() requires the whole string to be digits; "*" lets an empty string pass.
     */
    public static boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    /**
     * Uses the system display metrics and truncates toward zero, so 340 dp at density 2.0 gives
     * 680 px.
     */
    public static int dip2px(float dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, Resources.getSystem().getDisplayMetrics());
    }

    /**
     * Back key events that reach this view are consumed, so together with setCancelable(false) the
     * user cannot back out of verification.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Instance initializers run before the constructor body, so this listener is already set when
     * initView attaches it to the button.
     */
    View.OnClickListener submitClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Checks run in order: empty name, then empty ID, then ID format. The first failure
            // shows a localized toast and stops before any request.
            String realName = nameEt.getText().toString();
            String idNum = idNumEt.getText().toString();
            SLog.d("uid=" + userId);
            if (realName.isEmpty()) {
                Toast.makeText(context, SLanguage.getInstance().getLocalizedString("empty_real_name"), Toast.LENGTH_SHORT).show();
                return;
            } else if (idNum.isEmpty()) {
                Toast.makeText(context, SLanguage.getInstance().getLocalizedString("empty_id_number"), Toast.LENGTH_SHORT).show();
                return;
            } else if (!checkIdentityCardNo(idNum)) {
                Toast.makeText(context, SLanguage.getInstance().getLocalizedString("invalid_id_number"), Toast.LENGTH_SHORT).show();
                return;
            }

            // The progress dialog is dismissed in both callbacks, so a finished request never
            // leaves it on screen.
            final SProgressDialogHandler handler = new SProgressDialogHandler(context);
            handler.showProgressDialog(SLanguage.getInstance().getLocalizedString("loading"));
            Map<String, String> params = new HashMap<String, String>();
            params.put("uid", userId);
            params.put("name", realName);
            params.put("idcard", idNum);
            SHttpUtils.requestWithPath(context, SRequest.POST, "idcardadd", params, new SRequestListenner() {

                @Override
                public void onSuccess(String result) {
                    handler.dismissProgressDialog();
                    SHttpEntityBase resultEntity = new SHttpEntityBase(result);
                    if (resultEntity.success) {
                        // If the response data has no real_name_status, "1" is reported.
                        String realNameStatus = resultEntity.jsonData.optString("real_name_status", "1");
                        // Called without a null check, so the listener passed to the constructor
                        // must be non-null.
                        verifyListener.onSuccess(realNameStatus);
                        // The dialog closes only on success; on a server error the toast appears
                        // and the form stays open for another try.
                        dismiss();
                    } else {
                        Toast.makeText(context, resultEntity.message, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(int failureCode, String failureMessage) {
                    handler.dismissProgressDialog();
                    // Transport failures show the failure message but leave the form open for a
                    // retry.
                    Toast.makeText(context, failureMessage, Toast.LENGTH_SHORT).show();
                }
            });

        }
    };

}

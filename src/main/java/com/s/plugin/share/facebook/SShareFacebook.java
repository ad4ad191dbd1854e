/*
 * Shares an image or a link through the Facebook share dialog and turns the dialog's outcome into
 * the base share class's success or failure callbacks. init must run first: it creates the dialog
 * and the callback manager and registers the result handler. onActivityResult has to forward
 * results to that manager for the handler to fire. doShare calls the base class and then picks one
 * of four cases from the image, text and link flags.
 */
package com.s.plugin.share.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.s.plugin.share.base.SBaseShare;
import com.s.plugin.share.entity.SShareError;

import java.util.Map;

import org.json.JSONObject;

public class SShareFacebook extends SBaseShare {
    private Context context;
    private ShareDialog shareDialog;
    private CallbackManager callbackManager;

    @Override
    public boolean init(Activity activity, int orientation, JSONObject config) {
        super.init(activity, orientation, config);

        this.context = activity;
        shareDialog = new ShareDialog(activity);
        callbackManager = CallbackManager.Factory.create();
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                doShareSuccess(null);
            }

            @Override
            public void onError(FacebookException error) {
                // Errors show the library's message as a long toast before the generic failure is
                // reported.
                Toast.makeText(context, error.toString(), Toast.LENGTH_LONG).show();
                doShareFailure(SShareError.getShareFailure());
            }

            @Override
            public void onCancel() {
                doShareFailure(SShareError.getShareCancel());
            }
        });

        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The share dialog returns through the activity result, so without this forwarding none of
        // the three callbacks above would run.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void doShare(Map<String, Object> info, int shareSource) {
        // The base call comes first, and every flag and field checked below is read after it.
        super.doShare(info, shareSource);

        if (!hasImage && !hasLinkURL) {
            Toast.makeText(context, "image or link is empty", Toast.LENGTH_SHORT).show();
        } else if (hasImage && !hasText && !hasLinkURL) {
            // A non-empty local file path replaces any bitmap already held.
            if (null != shareImageLocalPath && !shareImageLocalPath.isEmpty()) {
                shareImageData = BitmapFactory.decodeFile(shareImageLocalPath);
            }
            // If there is no bitmap, for instance because the file could not be decoded, no dialog
            // opens and no callback is made.
            if (null != shareImageData) {
                SharePhoto photo = new SharePhoto.Builder().setBitmap(shareImageData).build();
                SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();
                shareDialog.show(content);
            }
        } else if (hasLinkURL) {
            ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
            builder.setContentUrl(Uri.parse(shareLinkURL));
            if (null != shareDescription && !shareDescription.isEmpty()) {
                builder.setQuote(shareDescription);
            }
            if (null != shareExtend && !shareExtend.isEmpty()) {
                ShareHashtag hashtag = new ShareHashtag.Builder().setHashtag(shareExtend).build();
                builder.setShareHashtag(hashtag);
            }
            ShareLinkContent content = builder.build();
            shareDialog.show(content);
        } else {
            doShareFailure(SShareError.getShareFailure("调用分享数据有误"));
        }
    }
}

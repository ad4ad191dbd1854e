// Stand-in for the Facebook Android SDK's ShareDialog: starts the share page for a result with the content in the Intent, and reads its answer (post id, cancel or error).
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.util.ArrayList;

public class ShareDialog {

    /** The share Intent: this action; a link share carries EXTRA_LINK, EXTRA_QUOTE and
     *  EXTRA_HASHTAG, a photo share the bitmaps in EXTRA_PHOTOS. */
    public static final String ACTION_SHARE = "com.facebook.share.SHARE";
    public static final String EXTRA_LINK = "link";
    public static final String EXTRA_QUOTE = "quote";
    public static final String EXTRA_HASHTAG = "hashtag";
    public static final String EXTRA_PHOTOS = "photos";
    /** Extra of the result Intent: the id of the post made (CallbackManager.EXTRA_ERROR for an error). */
    public static final String EXTRA_POST_ID = "post_id";

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerCallback(CallbackManager.REQUEST_CODE_SHARE,
                (resultCode, data) -> onShareResult(resultCode, data, callback));
    }

    public void show(ShareLinkContent content) {
        Intent intent = new Intent(ACTION_SHARE);
        intent.putExtra(EXTRA_LINK, String.valueOf(content.getContentUrl()));
        intent.putExtra(EXTRA_QUOTE, content.getQuote());
        if (content.getShareHashtag() != null) {
            intent.putExtra(EXTRA_HASHTAG, content.getShareHashtag().getHashtag());
        }
        activity.startActivityForResult(intent, CallbackManager.REQUEST_CODE_SHARE);
    }

    public void show(SharePhotoContent content) {
        ArrayList<Bitmap> bitmaps = new ArrayList<>();
        for (SharePhoto photo : content.getPhotos()) {
            bitmaps.add(photo.getBitmap());
        }
        Intent intent = new Intent(ACTION_SHARE);
        intent.putParcelableArrayListExtra(EXTRA_PHOTOS, bitmaps);
        activity.startActivityForResult(intent, CallbackManager.REQUEST_CODE_SHARE);
    }

    /**
     * An error extra is an error; no Intent or RESULT_CANCELED is a cancel; otherwise the post
     * was made.
     */
    private void onShareResult(int resultCode, Intent data, FacebookCallback<Sharer.Result> callback) {
        if (data != null && data.hasExtra(CallbackManager.EXTRA_ERROR)) {
            callback.onError(new FacebookException(data.getStringExtra(CallbackManager.EXTRA_ERROR)));
        } else if (data == null || resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else {
            callback.onSuccess(new Sharer.Result(data.getStringExtra(EXTRA_POST_ID)));
        }
    }
}

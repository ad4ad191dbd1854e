/*
 * Static helpers for an Android app: they look up resource ids by name in the app's package, turn
 * "key=value&..." strings into maps and back, post toasts and dialogs onto the main looper, make
 * random user names, passwords and MD5-based tokens, gather device details, and save a screenshot
 * of an activity. The UI helpers all go through doRunnableOnMainLooper, so they may be called from
 * any thread, but they show nothing when the context is null. The progress-dialog methods share
 * one static field, so only one dialog is tracked at a time, and showing a new one first cancels
 * the tracked one. Two helpers read the context or secret key from the DALDataCenter singleton,
 * which must be filled in before they are called.
 */
package com.jalmezo.platform.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class DALUtils
{
    public DALUtils()
    {
    }

    /* 根据名字获取string文件中国际化描述*/
    public static String getStringByR(Context context, String paramName)
    {
        try
        {
            // getIdentifier returns 0 when no string has that name, and getString(0) then throws
            // Resources.NotFoundException; that exception, or a null context, is caught, and the
            // method returns the literal "error" instead of null.
            int resId = context.getResources().getIdentifier(paramName, "string", context.getPackageName());
            return context.getResources().getString(resId);
        }
        catch (Exception e)
        {
            DALLog.e("HTPUtil getStringByR(context, paramName) error");
        }
        return "error";
    }

    /* 通过DALDataCenter中的context快捷访问 */
    public static String getStringByR(String paramName)
    {
        try
        {
            // Same lookup as the overload above, but against DALDataCenter's mContext; if that
            // field is null, the NullPointerException is caught and "error" is returned.
            int resId = DALDataCenter.getInstance().mContext.getResources().getIdentifier(paramName, "string", DALDataCenter.getInstance().mContext.getPackageName());
            return DALDataCenter.getInstance().mContext.getResources().getString(resId);
        }
        catch (Exception e)
        {
            DALLog.e("HTPUtil getStringByR(String paramName) error");
        }
        return "error";
    }

    public static int getLayoutByR(Context context, String paramName)
    {
        // Unlike getStringByR, these id lookups do not throw when the name is unknown; they pass
        // the 0 from getIdentifier straight back to the caller.
        return context.getResources().getIdentifier(paramName, "layout", context.getPackageName());
    }

    public static int getViewByR(Context context, String paramName)
    {
        return context.getResources().getIdentifier(paramName, "id", context.getPackageName());
    }

    public static int getDrawByR(Context context, String paramName)
    {
        return context.getResources().getIdentifier(paramName, "drawable", context.getPackageName());
    }

    public static int getColorByR(Context context, String paramName)
    {
        return context.getResources().getIdentifier(paramName, "color", context.getPackageName());
    }

    public static int getAnimByR(Context context, String paramName)
    {
        return context.getResources().getIdentifier(paramName, "anim", context.getPackageName());
    }

    public static int getStyleByR(Context context, String paramName)
    {
        return context.getResources().getIdentifier(paramName, "style", context.getPackageName());
    }

    /* 检测是否是手机号 */
    public static boolean isPhoneNumber(String s)
    {
        if(isNullOrEmpty(s))
        {
            return false;
        }
        // matches() must cover the whole string, so this accepts exactly 11 digits with a leading
        // 1: "12345678901" passes, while " 12345678901" or a 12-digit number fails.
        return s.matches("[1][0-9]\\d{9}");
    }

    //解析字符串,eg:"name=abc&age=18",转成哈希表
    public static HashMap<String, String> parsStringToMap(String s, boolean isUrlDecode)
    {
        if(s != null && s.length() > 0)
        {
            HashMap<String, String> mapArr = new HashMap<String,String>();
            try
            {
                // For example, "name=abc&age=18" splits into "name=abc" and "age=18"; a duplicate
                // key keeps the value of its last occurrence.
                String keyValueArr[] = s.split("&");
                for(String param : keyValueArr)
                {
                    // A limit of 2 keeps any further '=' in the value, so "a=b=c" maps "a" to
                    // "b=c"; a piece with no '=', such as "flag", gives one element and maps to
                    // "".
                    String keyValue[] = param.split("=", 2);
                    if(keyValue.length == 1)
                    {
                        mapArr.put(keyValue[0], "");
                    }
                    else if(keyValue.length == 2)
                    {
                        // "a=" splits into "a" and "", so decoding is skipped and the value is
                        // stored as "".
                        mapArr.put(keyValue[0], isNullOrEmpty(keyValue[1]) ? "" : (isUrlDecode ? Uri.decode(keyValue[1]) : keyValue[1]));
                    }
                    else
                    {
                        mapArr.put(param, "");
                    }
                }
            }
            catch (Exception e)
            {
                DALLog.e("parsStringToMap异常，error=" + e.getMessage());
                // On any exception the map built so far is emptied, so callers get an empty map
                // for a parse failure but null for null or empty input.
                mapArr.clear();
            }
            return mapArr;
        }
        return null;
    }

    //将哈希表转成字符串,eg:"name=abc&age=18"
    public static String mapToParsString(Map<String, String> mapArr, boolean isUrlEncode)
    {
        if(mapArr != null && !mapArr.isEmpty())
        {
            // Pairs come out in the map's own iteration order, and only values are encoded; keys
            // are written as given.
            String parseStr = "";
            int i = 0;
            for(String key : mapArr.keySet())
            {
                // With isUrlEncode false, a null value is concatenated as the text "null".
                parseStr += key + "=" + (isUrlEncode ? Uri.encode(mapArr.get(key)) : mapArr.get(key));
                // The counter puts '&' between pairs but not after the last one: two entries give
                // "k1=v1&k2=v2".
                if(i != mapArr.size() - 1)
                {
                    parseStr += "&";
                }
                i++;
            }
            return parseStr;
        }
        return null;
    }


    /* 判断空字符串 */
    public static boolean isNullOrEmpty(String s)
    {
        // length() <= 0 already covers the empty string, so null and "" both return true and
        // anything else false.
        return s == null || s.length() <= 0 || s.equals("");
    }

    public static void doRunnableOnMainLooper(Context context, Runnable runnable) {
        if (context == null)
        {
            return;
        }
        // The runnable is always posted, even from the main thread, so it runs on a later pass of
        // the looper, not inline.
        new Handler(context.getMainLooper()).post(runnable);
    }

    public static final String getMD5(String s) {
        // getBytes() uses the platform default charset, so non-ASCII input hashes according to
        // that charset.
        byte[] src = s.getBytes();
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            // If MD5 is unavailable, the input comes back unchanged rather than as a hash.
            return s;
        }
        md.reset();
        md.update(src);
        byte[] encryptedBytes = md.digest();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < encryptedBytes.length; i++) {
            // Each byte becomes two lowercase hex digits; 0x0A would give "a" without this
            // padding, so it gives "0a", and the 16-byte digest yields 32 characters.
            if ((encryptedBytes[i] & 0xFF) < 0x10) {
                sb.append("0");
            }
            sb.append(Long.toString(encryptedBytes[i] & 0xFF, 16));
        }
        return sb.toString();
    }

    /* Toast显示 */
    public static void doShowToast(final Context context, final String message)
    {
        doRunnableOnMainLooper(context, new Runnable() {
            @Override
            public void run() {
                try
                {
                    // The exception is caught inside the posted runnable, on the main thread, so a
                    // failure is only logged and never reaches the caller.
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                } catch (Exception e)
                {
                    DALLog.e("Toast.makeText error");
                }
            }
        });

    }

    /* Dialog显示
     */
    public static void doShowDialog(final Context context, final String message)
    {
        doRunnableOnMainLooper(context, new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builer = new AlertDialog.Builder(context);
                // Title and button text come from the string resources "tip" and "OK"; if either
                // is missing, the dialog shows "error".
                builer.setTitle(getStringByR(context, "tip"));
                builer.setMessage(message);
                builer.setPositiveButton(getStringByR(context, "OK"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builer.show();
            }
        });
    }

    public static void doShowDialog(final Context context, final String message, final DialogInterface.OnClickListener listener)
    {
        doRunnableOnMainLooper(context, new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builer = new AlertDialog.Builder(context);
                builer.setTitle(getStringByR(context, "tip"));
                builer.setMessage(message);
                builer.setPositiveButton(getStringByR(context, "OK"), listener);
                builer.show();
            }
        });
    }

    public static void doShowDialog(final Context context, final String message, final String title, final DialogInterface.OnClickListener listener)
    {
        doRunnableOnMainLooper(context, new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builer = new AlertDialog.Builder(context);
                // This overload uses the caller's title instead of the "tip" resource.
                builer.setTitle(title);
                builer.setMessage(message);
                builer.setPositiveButton(getStringByR(context, "OK"), listener);
                builer.show();
            }
        });
    }

    /**
     * Written only inside runnables on the main looper; doCancelProgressDialog also reads it from
     * the calling thread for its early return.
     */
    private static ProgressDialog mProgressDialog = null;
    public static void doShowProgressDialog(final Context context, final String title, final String message)
    {
        // The cancel and the show are posted to the same main looper in this order, so the old
        // dialog is dismissed before the new one is built.
        DALUtils.doCancelProgressDialog(context);
        DALUtils.doRunnableOnMainLooper(context, new Runnable() {
            @Override
            public void run() {
                // This guard also catches a dialog from an earlier show that was still queued when
                // the cancel above found the field null.
                if(mProgressDialog != null)
                {
                    mProgressDialog.dismiss();
                }
                mProgressDialog = new ProgressDialog(context);
                mProgressDialog.setTitle(title);
                mProgressDialog.setMessage(message);
                mProgressDialog.setCanceledOnTouchOutside(false);
                // The dialog can be closed neither by touching outside it nor by the back key, so
                // it stays until doCancelProgressDialog runs.
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
            }
        });
    }

    public static void doShowProgressDialog(final Context context, final String message)
    {
        DALUtils.doShowProgressDialog(context, null, message);
    }
    public static void doCancelProgressDialog(final Context context)
    {
        // A cancel issued while a show is still queued finds the field null and returns, so it
        // does not remove that dialog.
        if(mProgressDialog == null)
        {	//没有dialog时直接返回
            return;
        }
        DALUtils.doRunnableOnMainLooper(context, new Runnable() {
            @Override
            public void run() {
                if(mProgressDialog != null)
                {
                    // The field is cleared on both paths, so the next show starts from null.
                    try {
                        mProgressDialog.dismiss();
                        mProgressDialog.hide();
                        mProgressDialog = null;
                    }
                    catch (Exception e)
                    {
                        DALLog.e("dismiss error");
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }
                }
            }
        });
    }

    public static String getAutoCreateUserName()
    {
        /* 取得毫秒 */
        String timestamp = String.valueOf(System.currentTimeMillis());
        /* 取得2个随机字母 */
        String userName = "";
        // Each pass casts 97 plus a value in [0, 26) to a char, giving 'a' to 'z'; the
        // replacements then rule out i, l, o and z. Characters 2 to 9 of the millisecond time
        // follow: letters "lo" with time "1234567890123" give "ta34567890".
        for(int i = 0; i < 2; i++)
        {
            userName += (char)(97 + Math.random() * 26);
        }
        /* 替换部分字母，并加上时间戳*/
        return userName.replace( "i", "h" ).replace( "l", "t" ).replace( "o", "a" ).replace( "z", "s" ) + timestamp.substring(2, 10);
    }

    /* 6位随机密码 */
    public static String getRandomPassword()
    {
        // 26 letters plus 10 digits make 36 symbols, so range is 36.
        char data[] = new char[] {'a', 'b', 'c','d','e','f', 'g', 'h', 'i', 'j','k','l', 'm', 'n', 'o', 'p','q','r', 's', 't', 'u', 'v','w','x', 'y', 'z',
                '0', '1', '2', '3','4','5','6', '7', '8', '9'};
        StringBuffer sb = new StringBuffer("");
        SecureRandom random = new SecureRandom();
        int range = data.length;
        for (int i = 0; i < 6; i++)
        {
            // nextInt(36) gives 0 to 35, exactly the index range of data, so every pass appends,
            // and the six picks are each uniform over the 36 symbols.
            int r = random.nextInt(36);
            r = Math.abs(r);
            if(r >= 0 && r < range)
            {
                sb.append(data[r]);
            }
            else
            {
                i--;
            }
        }
        return sb.toString();
    }

    //根据时间戳生成token
    public static String genTokenFromTimestamp(String timestamp)
    {
        // A null mSecretKey is concatenated as the text "null". The 32-character hex digest is cut
        // to its characters 5 through 20, 16 in all, and that slice is hashed again; if getMD5
        // fell back to returning its input and that input is shorter than 21 characters, substring
        // throws.
        String tokenStr = timestamp + DALDataCenter.getInstance().mSecretKey;
        String md5Str = getMD5(tokenStr);
        String subStr = md5Str.substring(5, 21);
        return getMD5(subStr);
    }

    //获取设备相关信息
    public static Map<String, String> getDevicesInfo2(Context context)
    {
        Map<String, String> returnInfo = new HashMap<String, String>();
        // IMEI
        String imeiStr = "";
        // 分辨率: 宽*高
        String resolutionStr = "";
        // 网络类型
        String nettypeStr = "";
        // 应用名称
        String displayNameStr = "";
        // 版本名
        String versionNameStr = "";
        // 应用包名
        String packageNameStr = "";
        // 任一步失败后，其余信息保持为空
        try
        {
            // All lookups share one try, so the first failure leaves every later field empty; a
            // missing phone-state permission, for example, stops the method before resolution or
            // package name are read.
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imeiStr = telephonyManager.getDeviceId();
            nettypeStr = telephonyManager.getNetworkType() + "";
            // The cast needs an Activity; with any other Context it throws after IMEI and network
            // type are already set.
            Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
            resolutionStr = display.getWidth() + "*" + display.getHeight();
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            // The label is a CharSequence; one that is not a String fails this cast and is caught
            // like the other failures.
            displayNameStr = (String) packageManager.getApplicationLabel(applicationInfo);
            versionNameStr = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            packageNameStr = context.getPackageName();
        }
        catch (Exception e)
        {

        }

        returnInfo.put("imei", imeiStr);
        returnInfo.put("device", android.os.Build.MODEL);// 设备型号。
        returnInfo.put("osversion", android.os.Build.VERSION.RELEASE);// 系统版本号。
        // These keys always carry fixed values: "ispirated" is "0", while "carrier" and
        // "devicetoken" are empty.
        returnInfo.put("ispirated", "0");
        returnInfo.put("resolution", resolutionStr);
        returnInfo.put("nettype", nettypeStr );
        returnInfo.put("carrier", "");
        returnInfo.put("displayname",  displayNameStr);
        returnInfo.put("version", versionNameStr);
        returnInfo.put("identifier", packageNameStr);
        returnInfo.put("devicetoken", "");
        return returnInfo;
    }



    public static boolean snapshoot(Activity a, String fileName)
    {
        // The decor view's drawing cache holds the whole window, status bar included.
        View view=a.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap b1=view.getDrawingCache();

        //获取状态栏高度

        Rect frame = new Rect();
        view.getWindowVisibleDisplayFrame(frame);
        // The top of the visible display frame is taken as the status bar height.
        int statusBarHeight = frame.top;

        //获取屏幕长和高
        int width = a.getWindowManager().getDefaultDisplay().getWidth();
        int height = a.getWindowManager().getDefaultDisplay().getHeight();
        //高度减去状态栏高度

        Bitmap bitmap = null;
        try
        {
            // Crops off the status bar: with a display height of 1920 and a frame top of 72, this
            // keeps 1848 rows starting at row 72. If the region exceeds the cached bitmap,
            // createBitmap throws and the method returns false.
            bitmap = Bitmap.createBitmap(b1, 0, statusBarHeight, width, height-statusBarHeight);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }

        // The folder name comes from the "game_register_photo" string resource; mkdir creates only
        // that one level under external storage.
        File file = new File(Environment.getExternalStorageDirectory(), DALUtils.getStringByR(a, "game_register_photo"));
        if (!file.exists())
        {
            file.mkdir();
        }
        File imageFile = new File(file, fileName);
        try (FileOutputStream outStream = new FileOutputStream(imageFile)) {
            // PNG is lossless, so the quality value of 90 has no effect; try-with-resources closes
            // the stream on both the success and failure paths.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, outStream);
            outStream.flush();
        }
        catch (FileNotFoundException e1)
        {
            e1.printStackTrace();
            return false;
        }
        catch (IOException e2)
        {
            e2.printStackTrace();
            return false;
        }

        try {
            // The saved file is also copied into the MediaStore gallery; a failure here returns
            // false even though the file on disk has already been written.
            MediaStore.Images.Media.insertImage(a.getContentResolver(), imageFile.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        //发送广播
        a.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(imageFile)));
        // Recycled only after the file write, the gallery insert and the scan broadcast, since
        // compress and insertImage both still read the pixels.
        bitmap.recycle();
        return true;
    }

    /**
     * Nothing in this class assigns ADID, so it stays null unless set from outside.
     */
    public static String ADID;
    /* 获取UDID */
    public static String getUDID()
    {
        // Returns a fixed empty string; no device identifier is read.
        return "";
    }
}

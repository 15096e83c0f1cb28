/*
 * Gathers static Android helpers used across the app: typed key-value storage in one private
 * preferences file, a single app-wide modal dialog built in code, background HTTP GET and POST
 * calls that report through OnResponseListener, package and asset lookups, an image download
 * cache, a one-time agreement prompt, and density conversions. The dialog helpers share the static
 * _infoAlert, so only one such dialog is open at a time. showUserAgreement ties two groups
 * together: it reads and writes its acceptance flag through the string storage helpers and builds
 * its prompt with the full showDialog overload. Each network method does its work on a new thread
 * and calls the listener from that thread, never from the caller's thread.
 */
package com.dorrimex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class MOMUtil {

    /**
     * Message.what codes sent by downloadImage to the caller's Handler; only the success message
     * carries the Bitmap in obj.
     */
    public final static int HANDLE_DOWNLOAD_IMAGE_SUCCESS = 10003;
    public final static int HANDLE_DOWNLOAD_IMAGE_FAILED = 10004;
    /**
     * Name of the preferences file shared by every save and load helper below, so a key written by
     * one typed setter is visible to all the getters.
     */
    private final static String NATIVE_DATA = "Native_Data";
    /**
     * Stored as the string "true" through saveDataforKey and read back with loadDataforKey, so it
     * must not be read with getBool, which would hit a stored String where a boolean is expected.
     */
    private final static String HAS_AGREE_USERAGREEMENT = "Has_Agree_UserAgreement";
    /**
     * Holds the one dialog currently shown; showDialog replaces it and hideDialog dismisses and
     * clears it, so every helper that closes a dialog acts on whichever one was shown last.
     */
    private static Dialog _infoAlert;

    /*
       Save & load data
     */
    public static void saveDataforKey(Context context, String key, String data) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a loadDataforKey right after this call already sees the new value.
        SharedPreferences myPrefs = context.getSharedPreferences(NATIVE_DATA,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        prefsEditor.putString(key, data);
        prefsEditor.apply();
    }

    /**
     * A missing key yields an empty string rather than null, so callers cannot tell an absent key
     * from one saved as "".
     */
    public static String loadDataforKey(Context context, String key) {
        SharedPreferences myPrefs1 = context.getSharedPreferences(NATIVE_DATA,
                Context.MODE_PRIVATE);
        return myPrefs1.getString(key, "");
    }

    /**
     * Takes an Activity but uses the same preferences file as the Context-based helpers, so it
     * removes keys of any type written by them.
     */
    public static void deleteDataforKey(Activity activity, String key) {
        SharedPreferences myPrefs = activity.getSharedPreferences(NATIVE_DATA,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = myPrefs.edit();
        prefsEditor.remove(key);
        prefsEditor.apply();
    }

    /*
        save & get Int
     */
    public static void saveInt(Context context, String key, int value) {
        SharedPreferences preferences = context.getSharedPreferences(NATIVE_DATA,
                Context.MODE_PRIVATE);
        preferences.edit().putInt(key, value).apply();
    }

    /**
     * Each typed getter returns defValue only when the key is absent; a key stored under another
     * type makes SharedPreferences throw ClassCastException rather than fall back.
     */
    public static int getInt(Context context, String key, int defValue) {
        SharedPreferences preferences = context.getSharedPreferences(NATIVE_DATA,
                Context.MODE_PRIVATE);
        return preferences.getInt(key, defValue);
    }

    /*
     save & get Long
     */
    public static void saveLong(Context context, String key, long value) {
        SharedPreferences preferences = context.getSharedPreferences(NATIVE_DATA,
                Context.MODE_PRIVATE);
        preferences.edit().putLong(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        SharedPreferences preferences = context.getSharedPreferences(NATIVE_DATA,
                Context.MODE_PRIVATE);
        return preferences.getLong(key, defValue);
    }

    /*
        save & get Float
     */
    public static void saveFloat(Context context, String key, float value) {
        SharedPreferences preferences = context.getSharedPreferences(NATIVE_DATA,
                Context.MODE_PRIVATE);
        preferences.edit().putFloat(key, value).apply();
    }

    public static float getFloat(Context context, String key, float defValue) {
        SharedPreferences preferences = context.getSharedPreferences(NATIVE_DATA,
                Context.MODE_PRIVATE);
        return preferences.getFloat(key, defValue);
    }

    /*
        save & get Boolean
     */
    public static void saveBool(Context context, String key, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences(NATIVE_DATA,
                Context.MODE_PRIVATE);
        preferences.edit().putBoolean(key, value).apply();
    }

    public static boolean getBool(Context context, String key, boolean defValue) {
        SharedPreferences preferences = context.getSharedPreferences(NATIVE_DATA,
                Context.MODE_PRIVATE);
        return preferences.getBoolean(key, defValue);
    }

    /*
     * 显示提示框
     */
    public static void showDialog(final Activity context, String title, String message, String negativeBtn, final View.OnClickListener negativeClick) {
        // Single-button form: the empty link text skips the link row and the null positive
        // listener makes the full overload build only one button.
        showDialog(context, title, message, "", Gravity.CENTER, negativeBtn, negativeClick, "", null);
    }

    public static void showDialog(final Activity context, String title, String message, String negativeBtn, final View.OnClickListener negativeClick, String positiveBtn, final View.OnClickListener positiveClick) {
        showDialog(context, title, message, "", Gravity.CENTER, negativeBtn, negativeClick, positiveBtn, positiveClick);
    }

    public static void showDialog(final Activity context, String title, String message, String linkMessage, String negativeBtn, final View.OnClickListener negativeClick, String positiveBtn, final View.OnClickListener positiveClick) {
        showDialog(context, title, message, linkMessage, Gravity.CENTER, negativeBtn, negativeClick, positiveBtn, positiveClick);
    }

    /**
     * Builds the dialog view tree in code and hands it to the two-argument showDialog: a
     * FrameLayout holds a vertical column of title plus scrollable message, with the button row
     * overlaid at the bottom. Whether one or two buttons appear depends only on positiveClick
     * being non-null, not on the button texts. None of the buttons closes the dialog by itself, so
     * each listener must call hideDialog.
     */
    public static void showDialog(final Activity context, String title, String message, String linkMessage, int messageGravity, String negativeBtn, final View.OnClickListener negativeClick, String positiveBtn, final View.OnClickListener positiveClick) {
        final int negColor = Color.parseColor("#0894ec");
        final int txtColor = Color.parseColor("#3d4145");
        boolean wantTwo = (positiveClick != null);

        FrameLayout fly = new FrameLayout(context);
        final LinearLayout layout = new LinearLayout(context);
        fly.addView(layout);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);

        // 标题
        TextView titleText = new TextView(context);
        titleText.setText(title);
        titleText.setTextSize(16f);
        titleText.setTextColor(txtColor);
        titleText.getPaint().setFakeBoldText(true);
        titleText.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams titleParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        titleParam.gravity = Gravity.CENTER;
        titleParam.topMargin = dp2px(context, 10);
        layout.addView(titleText, titleParam);

        // 消息
        ScrollView scrollView = new ScrollView(context);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayoutParams.gravity = Gravity.CENTER;
        scrollView.addView(linearLayout, linearLayoutParams);

        // 消息内容
        TextView messageText = new TextView(context);
        messageText.setText(message);
        messageText.setTextColor(txtColor);
        messageText.setTextSize(14);
        // A 700 dp minimum width is wider than most screens, so the text view stretches to the
        // full width the dialog window gives it.
        messageText.setMinWidth(dp2px(context,700));
        messageText.setGravity(messageGravity);
        LinearLayout.LayoutParams textParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        textParam.gravity = Gravity.CENTER;
        textParam.leftMargin = dp2px(context,20);
        textParam.rightMargin = dp2px(context,20);
        linearLayout.addView(messageText, textParam);

        // The link row is optional; null or empty linkMessage leaves only the plain message.
        if (linkMessage != null && !linkMessage.isEmpty()) {
            TextView linkText = new TextView(context);
            // Html.fromHtml turns each anchor into a URLSpan; the block below swaps those spans so
            // a tap opens the address through MOMWebView.show rather than the default link
            // handling.
            linkText.setText(Html.fromHtml(linkMessage));
            linkText.setMovementMethod(LinkMovementMethod.getInstance());
            CharSequence text = linkText.getText();
            if (text instanceof Spannable) {
                int end = text.length();
                Spannable sp = (Spannable) linkText.getText();
                URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
                // The copy keeps the text but, once spans are cleared, only the link ranges get
                // spans again, so any other HTML styling such as bold is dropped from the
                // displayed text.
                SpannableStringBuilder style = new SpannableStringBuilder(text);
                style.clearSpans();// should clear old spans
                for (final URLSpan url : urls) {
                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View view) {
                            MOMWebView.show(context, url.getURL());
                        }
                    };
                    // Start and end are read from the original Spannable, which still has the
                    // URLSpans; the copy has the same text, so the offsets line up.
                    style.setSpan(clickableSpan, sp.getSpanStart(url),
                            sp.getSpanEnd(url),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                linkText.setText(style);
            }

            linkText.setTextColor(txtColor);
            linkText.setTextSize(14);
            linkText.setMinWidth(dp2px(context,700));
            linkText.setGravity(messageGravity);
            LinearLayout.LayoutParams linkTextParam = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            linkTextParam.gravity = Gravity.CENTER;
            linkTextParam.topMargin = dp2px(context,12);
            linkTextParam.leftMargin = dp2px(context,20);
            linkTextParam.rightMargin = dp2px(context,20);
            linearLayout.addView(linkText, linkTextParam);
        }

        LinearLayout.LayoutParams scrollViewParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        scrollViewParams.gravity = Gravity.CENTER;
        scrollViewParams.topMargin = dp2px(context,12);
        // The 55 dp bottom margin leaves room under the message for the 48 dp button row that is
        // laid over the bottom of the FrameLayout, so the last lines are not hidden behind it.
        scrollViewParams.bottomMargin = dp2px(context,55);
        layout.addView(scrollView,scrollViewParams);

        // 按钮
        LinearLayout linearBtn = new LinearLayout(context);
        linearBtn.setOrientation(LinearLayout.HORIZONTAL);
        linearBtn.setGravity(Gravity.CENTER);

        // The variable named btnCancel holds the positive text and listener; being added first, it
        // sits on the left of the negative button, and both share the width equally through weight
        // 1.
        if (wantTwo) {
            Button btnCancel = new Button(context);
            btnCancel.setText(positiveBtn);
            btnCancel.setGravity(Gravity.CENTER);
            btnCancel.setTextColor(negColor);
            btnCancel.setTextSize(16f);
            btnCancel.setOnClickListener(positiveClick);
            LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(0, dp2px(context,48));
            par.weight = 1;
            linearBtn.addView(btnCancel, par);
        }

        Button btnOK = new Button(context);
        btnOK.setText(negativeBtn);
        btnOK.setGravity(Gravity.CENTER);
        btnOK.setTextColor(negColor);
        btnOK.setTextSize(16f);
        btnOK.setOnClickListener(negativeClick);
        LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(0, dp2px(context,48));
        par.weight = 1;
        linearBtn.addView(btnOK, par);

        FrameLayout.LayoutParams frameParam = new FrameLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The button row is a FrameLayout child with bottom gravity, so it overlaps the column
        // rather than following it; the scroll view margin above keeps them apart.
        frameParam.gravity = Gravity.BOTTOM;
        fly.addView(linearBtn, frameParam);

        // 自定义UI弹窗
        showDialog(context, fly);
    }


    /**
     * 自定义UI弹窗
     *
     * @param context
     * @param customView
     */
    public static void showDialog(Activity context, View customView) {

        // Dismissing the earlier dialog first keeps _infoAlert pointing at only the one now shown.
        if (_infoAlert != null) {
            hideDialog();
        }

        _infoAlert = new Dialog(context);
        _infoAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside taps cannot close the dialog, so it stays until hideDialog is
        // called, usually from a button listener.
        _infoAlert.setCancelable(false);

        int backgroundColor = Color.parseColor("#d4d4d4");

        Window dialogWindow = _infoAlert.getWindow();
        // Window attributes must be set on the dialog's own window before show(); alpha 0.9 makes
        // the whole window, content included, slightly see-through.
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.alpha = 0.9f;
        dialogWindow.setAttributes(layoutParams);
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(backgroundColor);
        shape.setCornerRadius(10f);
        shape.setStroke(5, backgroundColor);
        dialogWindow.setBackgroundDrawable(shape);

        _infoAlert.setContentView(customView);
        _infoAlert.show();
    }

    public static void hideDialog() {
        if (_infoAlert != null) {
            _infoAlert.dismiss();
            _infoAlert = null;
        }
    }

    /*
     * Network connection
     */
    private static void onSuccessResopond(String charSet, OnResponseListener responseListener, HttpURLConnection connection) throws IOException {
        // Reads the whole body into memory in 1 KB chunks, then decodes it once with charSet, so a
        // multi-byte character split across two reads is still decoded correctly.
        InputStream inputStream;
        inputStream = connection.getInputStream();
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        int bytesReadBuf = 0;
        byte[] bufferBuf = new byte[1024]; // 缓存大小
        if (inputStream != null) {
            while ((bytesReadBuf = inputStream.read(bufferBuf)) != -1) {
                byteArrayOutputStream.write(bufferBuf, 0, bytesReadBuf); // 写缓存
            }
            inputStream.close();
            // onSuccess runs on the worker thread; if it throws, the caller's catch block then
            // also reports onError.
            responseListener.onSuccess(new String(byteArrayOutputStream.toByteArray(), charSet));
        }
    }

    /**
     * Builds the query by plain concatenation, with no URL encoding of keys or values; for params
     * {a=1, b=2} the loop gives "url?a=1&b=2&" and the trailing ampersand is removed. Entry order
     * follows the map's iteration order.
     */
    public static void getRequest(final String url, final Map<String, String> params, final String charSet, final OnResponseListener responseListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuffer sb = new StringBuffer(url);
                sb.append("?");
                if (params == null || params.isEmpty()) {
                    // With null or empty params the thread ends here, so no request is made and
                    // the listener receives neither callback.
                    return;
                } else {
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        sb.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
                    }
                    sb.deleteCharAt(sb.length() - 1);
                }
                // A null listener skips the request entirely, since nobody would receive the
                // result.
                if (responseListener != null) {
                    HttpURLConnection connection;
                    try {

                        URL muUrl = new URL(sb.toString());
                        connection = (HttpURLConnection) muUrl.openConnection();
                        // Only the connect timeout of 3 seconds is set; reading the response uses
                        // the connection's default read timeout.
                        connection.setConnectTimeout(3000);
                        connection.setDoInput(true);// 允许输入流
                        connection.setUseCaches(false);// 不允许使用缓存
                        connection.setRequestMethod("GET");
                        connection.setRequestProperty("Connection", "Keep-Alive");
                        connection.setRequestProperty("Charset", charSet);

                        // Any status other than 200, including other 2xx codes, is routed to
                        // onError with the server's reason phrase.
                        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            onSuccessResopond(charSet, responseListener, connection);
                        } else {
                            onError(responseListener, connection.getResponseMessage());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        onError(responseListener, e.toString());
                    }
                }
            }
        }).start();
    }

    /**
     * Sends the parameters without URL encoding and without a Content-Type header, because a null
     * mineType selects the raw branch below.
     */
    public static void postRequest(final String url, final Map<String, String> params, final String charSet,
                                   final OnResponseListener responseListener) {
        postRequest(url, params, charSet, null, responseListener);
    }

    /**
     * The body is form-style key=value pairs joined by ampersands. When mineType is empty, values
     * go in as given; otherwise each value is URL-encoded with charSet, so "a b&c" under UTF-8
     * becomes "a+b%26c", and mineType is also sent as the Content-Type header. Keys are never
     * encoded. Null or empty params send an empty body.
     */
    public static void postRequest(final String url, final Map<String, String> params, final String charSet,
                                   final String mineType, final OnResponseListener responseListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection;
                StringBuffer sb = new StringBuffer();
                if (params != null && !params.isEmpty()) {
                    if (TextUtils.isEmpty(mineType)) {
                        // 为null时，不执行转换编码
                        for (Map.Entry<String, String> entry : params.entrySet()) {
                            sb.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
                        }
                    } else {
                        try {
                            for (Map.Entry<String, String> entry : params.entrySet()) {
                                sb.append(entry.getKey()).append("=")
                                        .append(URLEncoder.encode(entry.getValue(), charSet)).append("&");
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    // Runs only when at least one entry was appended, so an empty builder is never
                    // trimmed; it removes the final ampersand.
                    sb.deleteCharAt(sb.length() - 1);
                }
                if (responseListener != null) {
                    try {
                        URL u = new URL(url);
                        connection = (HttpURLConnection) u.openConnection();
                        connection.setConnectTimeout(3000);// 超时3秒
                        connection.setDoOutput(true);// 允许输出流
                        connection.setDoInput(true);// 允许输入流
                        connection.setUseCaches(false);// 不允许使用缓存
                        connection.setRequestMethod("POST");// 请求方式
                        connection.setRequestProperty("Connection", "Keep-Alive"); // 设置维持长连接
                        connection.setRequestProperty("Charset", charSet);
                        if (!TextUtils.isEmpty(mineType)) {
                            connection.setRequestProperty("Content-Type", mineType);
                        }
                        // The body bytes use the platform default charset, not charSet; charSet
                        // only affects value encoding and the decoding of the reply.
                        byte[] mydata = sb.toString().getBytes();
                        OutputStream outputStream = connection.getOutputStream();
                        outputStream.write(mydata);
                        outputStream.flush();
                        outputStream.close();
                        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            onSuccessResopond(charSet, responseListener, connection);
                        } else {
                            onError(responseListener, connection.getResponseMessage());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        onError(responseListener, e.toString());
                    }
                }
            }
        }).start();
    }

    /**
     * Turns each JSON key into a query pair using the value's toString(), so nested objects or
     * arrays appear as their JSON text, unencoded. If params has no keys, the deleteCharAt below
     * removes the question mark instead, so the request goes to the bare url.
     */
    public static void getRequest(final String url, final JSONObject params, final String charSet, final OnResponseListener responseListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuffer sb = new StringBuffer(url);
                sb.append("?");
                // Unlike the Map form, an empty JSON object still sends a request; only a null
                // object or null listener stops it.
                if (params != null && responseListener != null) {
                    try {
                        Iterator<String> keys = params.keys();

                        while (keys.hasNext()) {
                            mapToString(sb, keys);
                        }

                        sb.deleteCharAt(sb.length() - 1);
                        URL muUrl = new URL(sb.toString());
                        HttpURLConnection connection = (HttpURLConnection) muUrl.openConnection();
                        connection.setConnectTimeout(3000);
                        connection.setDoInput(true);// 允许输入流
                        connection.setUseCaches(false);// 不允许使用缓存
                        connection.setRequestMethod("GET");
                        connection.setRequestProperty("Connection", "Keep-Alive");
                        connection.setRequestProperty("Charset", charSet);

                        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            onSuccessResopond(charSet, responseListener, connection);
                        } else {
                            onError(responseListener, connection.getResponseMessage());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        onError(responseListener, e.toString());
                    }
                }
            }

            // Consumes exactly one key per call, so the while loop above advances the iterator
            // through this helper.
            private void mapToString(StringBuffer sb, Iterator<String> keys) throws Exception {
                // 每个循环条目
                String key = keys.next();
                sb.append(key).append("=").append(params.get(key).toString()).append("&");
            }
        }).start();
    }

    /**
     * Sends params serialized as JSON text in the body with an explicit Content-Length. Null
     * params, url or listener end the thread before any connection is opened, so no callback
     * fires.
     */
    public static void postRequest(final String url, final JSONObject params, final String charSet, final OnResponseListener responseListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (params == null || url == null || responseListener == null) {
                    return;
                }
                HttpURLConnection connection;
                try {

                    URL muUrl = new URL(url);
                    connection = (HttpURLConnection) muUrl.openConnection();
                    connection.setConnectTimeout(3000);
                    connection.setDoOutput(true);// 允许输出流
                    connection.setDoInput(true);// 允许输入流
                    connection.setUseCaches(false);// 不允许使用缓存
                    connection.setRequestMethod("POST");// 请求方式
                    connection.setRequestProperty("Connection", "Keep-Alive"); // 设置维持长连接
                    connection.setRequestProperty("Charset", charSet); // 设置文件字符集:
                    // Encoded before the headers so Content-Length can carry the exact byte count,
                    // which differs from the character count once non-ASCII text is present.
                    byte[] data = params.toString().getBytes();
                    connection.setRequestProperty("Content-Length", String.valueOf(data.length)); // 设置文件长度
                    connection.setRequestProperty("Content-Type", "application/json"); // 设置文件类型:
                    // Opening the connection explicitly fixes the headers set above;
                    // getOutputStream would otherwise open it implicitly.
                    connection.connect();

                    OutputStream outputStream = connection.getOutputStream();
                    outputStream.write(data);
                    outputStream.flush();
                    outputStream.close();

                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        onSuccessResopond(charSet, responseListener, connection);
                    } else {
                        onError(responseListener, connection.getResponseMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onError(responseListener, e.toString());
                }
            }
        }).start();
    }

    /**
     * Shared by all request paths; it does not check the listener, which is safe only because each
     * caller has already required a non-null one.
     */
    private static void onError(OnResponseListener responseListener, String message) {
        responseListener.onError(message);
    }

    /**
     * Resolves the label through its resource id; if that lookup fails, for example when the label
     * is not a string resource, the exception is printed and null is returned.
     */
    public static synchronized String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(),
                    0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The application context supplies the PackageManager; a NameNotFoundException leaves info
     * null and ends in the null return below.
     */
    public static synchronized Bitmap getAppIcon(Context context) {

        PackageManager pm = null;
        ApplicationInfo info = null;
        try {
            Context appContext = context.getApplicationContext();
            pm = appContext.getPackageManager();
            String packageName = context.getPackageName();
            info = pm.getApplicationInfo(packageName, 0);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (info == null) {
            return null;
        }
        // Returns null only when the package lookup fails. An icon that is not a bitmap, such as
        // an adaptive icon, is drawn into one at its own size.
        Drawable icon = pm.getApplicationIcon(info);
        if (icon instanceof BitmapDrawable) {
            return ((BitmapDrawable) icon).getBitmap();
        }
        // The bitmap takes the drawable's intrinsic size and the bounds are set to match, so the
        // icon fills it without scaling.
        Bitmap bitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        icon.draw(canvas);
        return bitmap;
    }

    /*
     * assets
     */
    public static Bitmap getImageFromAssets(Context context, String fileName) {
        AssetManager am = context.getResources().getAssets();

        Bitmap bitmap = null;
        try {
            InputStream is = am.open(fileName);
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Lines are joined with no separator, so an asset holding "a" and "b" on two lines yields
     * "ab". An empty asset returns "", while any failure returns null, letting callers tell the
     * two apart.
     */
    public static String getStringFromAssets(Context context, String fileName) {
        String result = "";
        try {
            InputStream inputStream;
            AssetManager am = context.getResources().getAssets();
            inputStream = am.open(fileName);
            InputStreamReader reader = new InputStreamReader(inputStream);
            BufferedReader br = new BufferedReader(reader);
            String line;

            while ((line = br.readLine()) != null) {
                result += line;
            }
            br.close();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // view
    public static void removeSelfFromParent(View view) {
        // The cast assumes the parent is a ViewGroup, which holds for any view inside a layout; a
        // detached view has no parent and is left as it is.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
    }

    /**
     * The result is in dp, not pixels: 1080 px wide at density 3.0 gives 360.
     */
    public static int getScreenWidth(final Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getMetrics(dm);
        }
        return (int) (dm.widthPixels / dm.density);
    }

    public static int getScreenHeight(final Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getMetrics(dm);
        }
        return (int) (dm.heightPixels / dm.density);
    }

    /**
     * Looks for a cached copy in the app's files directory, named after the last path segment, so
     * an address ending in "/icons/star.png" maps to "star.png" there. A cached hit or a
     * null/empty address posts its message right away on the calling thread; otherwise a worker
     * thread fetches, saves and posts. Two addresses with the same final segment share one cache
     * file.
     */
    public static void downloadImage(Context context, final String imageUrl, final Handler handler) {
        Bitmap image = null;
        if (imageUrl != null && !imageUrl.isEmpty()) {
            String fileName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
            final String imagePath = context.getFilesDir() + File.separator + fileName;
            final File file = new File(imagePath);
            if (file.exists()) {
                // A file that exists but cannot be decoded leaves image null, so the code
                // downloads again and overwrites it.
                image = BitmapFactory.decodeFile(file.getPath());
            }
            if (image == null) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            URL url = new URL(imageUrl);
                            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                            //设置超时间为6秒
                            connection.setConnectTimeout(6000);
                            //设置由于是图片资源，那么我们需要得到图片，当然则需要设置为true
                            connection.setDoInput(true);
                            connection.setUseCaches(false);
                            InputStream inputStream = connection.getInputStream();
                            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);

                            inputStream.close();
                            FileOutputStream fos = new FileOutputStream(imagePath);
                            // The image is always re-encoded as PNG at full quality, whatever the
                            // file name or the format downloaded.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                            fos.close();

                            Message message = new Message();
                            message.what = HANDLE_DOWNLOAD_IMAGE_SUCCESS;
                            message.obj = bitmap;
                            // The message is sent from the worker thread, so the handler decides
                            // which thread handles the result; a failed download is reported as
                            // a failure.
                            handler.sendMessage(message);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Message message = new Message();
                            message.what = HANDLE_DOWNLOAD_IMAGE_FAILED;
                            handler.sendMessage(message);
                        }
                    }
                }).start();
            } else {
                Message message = new Message();
                message.what = HANDLE_DOWNLOAD_IMAGE_SUCCESS;
                message.obj = image;
                handler.sendMessage(message);
            }
        } else {
            Message message = new Message();
            message.what = HANDLE_DOWNLOAD_IMAGE_FAILED;
            message.obj = null;
            handler.sendMessage(message);
        }
    }

    // 显示用户协议
    public static void showUserAgreement(final Activity context, final View.OnClickListener okClick, final View.OnClickListener cancelClick) {
        // Once the flag string is "true", the prompt is skipped and okClick runs at once with a
        // null view, so that listener must accept a null View.
        if (Boolean.parseBoolean(loadDataforKey(context, HAS_AGREE_USERAGREEMENT))) {
            if (okClick != null)
                okClick.onClick(null);
            return;
        }

        String privacyUrl = "http://";
        String termsUrl = "http://";
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String privacy = ai.metaData.get("PRIVACY_URL").toString();
            termsUrl = ai.metaData.get("TERMS_URL").toString();
            privacyUrl = privacy;
        } catch (Exception e) {
            e.printStackTrace();
        }

        String country = Locale.getDefault().getCountry();
        // Chooses the prompt by the default locale's country only: "CN" gets a Chinese,
        // start-aligned, two-button dialog and every other country an English, centered,
        // single-button one.
        if (country.equals("CN")) {
            MOMUtil.showDialog(context, "隐私政策和用户协议",
                    "欢迎使用我们的游戏产品！我们非常重视您的个人信息和隐私保护，我们将通过《隐私政策》和《用户协议》帮助您了解我们收集、使用、存储和共享个人信息的情况，以及您所享有的相关权利。",
                    "点击\"同意\"，即表示您同意并仔细阅读了完整版<a href=\"" + privacyUrl + "\">《隐私政策》</a>和<a href=\"" + termsUrl + "\">《用户协议》</a>中的所有条款",
                    Gravity.START,
                    "同意", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MOMUtil.hideDialog();
                            if (okClick != null)
                                okClick.onClick(view);
                            // Acceptance is recorded only after okClick returns, so an exception
                            // thrown there leaves the flag unset and the prompt returns on the
                            // next call.
                            MOMUtil.saveDataforKey(context, HAS_AGREE_USERAGREEMENT, "true");
                        }
                    }, "拒绝", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Refusal records nothing, so the prompt is shown again on every later
                            // call until it is accepted.
                            MOMUtil.hideDialog();
                            if (cancelClick != null)
                                cancelClick.onClick(view);
                        }
                    });
        } else {
            // Passing a null positive listener makes showDialog build only the Accept button, so
            // this version has no way to refuse.
            MOMUtil.showDialog(context, "Notice", "To continue playing, you need to confirm that you agree to our Terms of Service and have read our Privacy Policy\n",
                    "<a href=\"" + termsUrl + "\">Terms of Service</a><br><br><a href=\"" + privacyUrl + "\">Privacy Policy</a>", Gravity.CENTER,
                    "Accept", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MOMUtil.hideDialog();
                            if (okClick != null)
                                okClick.onClick(view);
                            MOMUtil.saveDataforKey(context, HAS_AGREE_USERAGREEMENT, "true");
                        }
                    }, "", null);
        }
    }

    public static boolean isNetWorkAvailable(Context context) {

        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the current default network is checked; getActiveNetworkInfo returns null when
        // there is none, which reads as unavailable.
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        return info != null && info.isAvailable();
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 is 27.5,
     * plus 0.5 gives 28.
     */
    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Rounds the same way in reverse: 100 px at density 3.0 is 33.33, plus 0.5 truncates to 33.
     */
    public static int px2dp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Looks up a platform class and method by name through reflection; on devices without them the
     * lookup throws, the exception is printed, and the method returns false.
     */
    public static boolean checkPreinstallApp(String pkgName) {
        try {
            Class<?> miuiInitClass = Class.forName("miui.os.MiuiInit");
            Method isPreinstalledPackagesMethod = miuiInitClass.getMethod("isPreinstalledPackage", String.class);
            return (Boolean) isPreinstalledPackagesMethod.invoke(null, pkgName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package the system cannot see, which lands
     * in the catch and yields false; a null or empty name returns false without any lookup.
     */
    public static boolean checkAppInstalled(Context context, String pkgName) {
        if (pkgName == null || pkgName.isEmpty()) {
            return false;
        }
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
        } catch (Exception e) {
            e.printStackTrace();
            packageInfo = null;
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Both callbacks are called on the request's worker thread, so a listener that updates views
     * must post that work to the main thread.
     */
    public interface OnResponseListener {
        public void onSuccess(String response);

        public void onError(String errMlg);
    }
}

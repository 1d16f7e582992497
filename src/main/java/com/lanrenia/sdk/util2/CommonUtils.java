package com.lanrenia.sdk.util2;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.text.format.Time;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * common utils
 */
public class CommonUtils {

    /**
     * time of the last allowed click
     */
    private static long lastClickTime;

    /**
     * Is click allowed
     *
     * @return true: allowed, false: less than 500 ms since the last allowed click
     */
    public static boolean isClickAllowed() {
        long time = System.currentTimeMillis();
        // A zero or negative gap, such as a same-millisecond call or the clock moving back, counts
        // as allowed.
        long elapsed = time - lastClickTime;
        if (0 < elapsed && elapsed < 500) {
            // A rejected click does not move lastClickTime, so the 500 ms window counts from the
            // last allowed click. For example: allowed at 1000, rejected at 1400, allowed at 1600.
            return false;
        }
        lastClickTime = time;
        return true;
    }

    /**
     * formatDateTime
     *
     * @param time time
     * @return formatted date
     */
    public static String formatDateTime(String time) {
        String result = "";
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // time must be epoch milliseconds as a decimal string. Null or non-numeric input
            // returns "". Output uses the device's default time zone.
            result = format.format(new Date(Long.valueOf(time)));
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * get App Name
     *
     * @param context context
     * @return appLabel
     */
    public static String getAppLabel(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            // If the label is a plain string rather than a resource, labelRes is 0. getString then
            // throws, and null is returned.
            int labelRes = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * url encode
     *
     * @param encode encode
     * @return urlEncode
     */
    public static String urlEncode(String encode) {
        String result = "urlencode fail";
        if (TextUtils.isEmpty(encode)) {
            // null and "" both give "". The placeholder text is returned only if UTF-8 encoding
            // throws.
            return "";
        }
        try {
            // Spaces become "+" and reserved characters are percent-encoded, e.g. "a b&c" becomes
            // "a+b%26c".
            result = URLEncoder.encode(encode, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * is phoneNumber
     * @param phoneNumber
     * @return true: is phoneNumber
     */
    public static boolean isPhoneNumber(String phoneNumber){
        if (TextUtils.isEmpty(phoneNumber)){
            return false;
        }
        // This requires exactly 11 ASCII digits. "12345678901" passes; a leading "+", spaces or
        // dashes fail.
        return Pattern.matches("^[0-9]{11}$", phoneNumber);
    }

    /**
     * formatDate
     *
     * @param time time
     * @return formatted date
     */
    public static String formatDate(String time) {
        String result = "";
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            result = format.format(new Date(Long.valueOf(time)));
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * get the launcher icon
     *
     * @param context context
     * @return icon bitmap
     */
    public static Bitmap getAppIcon(Context context) {
        try {
            PackageManager pm = context.getApplicationContext().getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), 0);
            // From API 26 the icon may be adaptive rather than a BitmapDrawable, so it is rendered
            // separately. Below that, a non-bitmap icon throws on the cast, and null is returned.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return getIconBitmap(pm, appInfo.packageName);
            } else {
                Drawable drawable = pm.getApplicationIcon(appInfo);
                return ((BitmapDrawable) drawable).getBitmap();
            }

        } catch (Exception e) {

        }
        return null;
    }

    /**
     * if SDK26, get the icon bitmap
     *
     * @param pm          packageManager
     * @param packageName packageName
     * @return Bitmap
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private static Bitmap getIconBitmap(PackageManager pm, String packageName) {
        try {
            Drawable iconDrawable = pm.getApplicationIcon(packageName);
            if (iconDrawable instanceof BitmapDrawable) {
                return ((BitmapDrawable) iconDrawable).getBitmap();
            } else if (iconDrawable instanceof AdaptiveIconDrawable) {
                Drawable backgroundDr = ((AdaptiveIconDrawable) iconDrawable).getBackground();
                Drawable foregroundDr = ((AdaptiveIconDrawable) iconDrawable).getForeground();

                Drawable[] layers = new Drawable[2];
                // Array order is draw order: background first, foreground on top.
                layers[0] = backgroundDr;
                layers[1] = foregroundDr;

                LayerDrawable layerDrawable = new LayerDrawable(layers);

                int width = layerDrawable.getIntrinsicWidth();
                int height = layerDrawable.getIntrinsicHeight();

                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(bitmap);

                layerDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                layerDrawable.draw(canvas);

                return bitmap;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Drawable types other than bitmap or adaptive give null.
        return null;

    }

    /**
     * check if the current time is in the hours range, for example, hour=[18,7], minute=[41,20]
     * means current time is in 18:41-7:20
     *
     * @param startHour   hour
     * @param startMinute minute
     * @param endHour     hour
     * @param endMinute   minute
     * @return true: in the time range, false: not in the time range
     */
    public static boolean isInTimeRange(int startHour, int startMinute, int endHour, int endMinute) {
        boolean result = false;
        long currentTimeMillis = System.currentTimeMillis();
        Time time = new Time();
        time.set(currentTimeMillis);
        Time start = new Time();
        start.set(currentTimeMillis);
        // start and end keep today's date and the current seconds. Only hour and minute are
        // replaced.
        start.hour = startHour;
        start.minute = startMinute;
        Time end = new Time();
        end.set(currentTimeMillis);
        end.hour = endHour;
        end.minute = endMinute;
        // When start is not before end, including equal times, the range is taken to cross
        // midnight, e.g. 18:41 to 7:20.
        if (start.before(end)) {
            //所有在同一天的时间
            if (time.before(start) || time.after(end)) {
                //不在时间段内
            } else {
                result = true;
            }
        } else {
            //在2天内的时间
            start.set(start.toMillis(true) - 24 * 60 * 60 * 1000);
            if (!time.before(start) && !time.after(end)) {
                result = true;
            }
            // start moved back by one day, so this is today's start again
            Time todayStart = new Time();
            todayStart.set(start.toMillis(true) + 24 * 60 * 60 * 1000);
            // This catches evening times. At 20:00 the first window misses, but 20:00 is not
            // before today's 18:41, so the result is true. At 12:00 both checks fail.
            if (!time.before(todayStart)) {
                result = true;
            }
        }
        return result;
    }
}

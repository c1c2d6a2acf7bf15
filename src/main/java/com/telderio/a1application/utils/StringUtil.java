/*
 * Stateless string helpers for phone-number checks and formatting, a name-pattern check, URL host
 * extraction, readable byte sizes, current-date strings, and a URL rule that decides which
 * requests need login data. Each call builds its own pattern or formatter. Several methods assume
 * non-null input of enough length and throw instead of returning a flag.
 */
package com.telderio.a1application.utils;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

public class StringUtil {

    private static final String TAG = "StringUtil";

    public static String toURL(String string) {
        String result = null;
        try {
            // Reads the string's ISO-8859-1 bytes as UTF-8, which recovers UTF-8 text that was
            // decoded as Latin-1; both charsets are standard, so the result is non-null for
            // non-null input.
            result = new String(string.getBytes("ISO-8859-1"), "utf8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 判断手机内容格式是否正确
     *
     * @return
     */
    public static boolean phoneNumberContentCheck(String names) {
        // A '1' followed by exactly ten digits; matches() needs the whole string to fit, so
        // "+8613812345678" fails.
        String telRegex = "[1]\\d{10}";
        boolean result = names.matches(telRegex);
        return result;
    }

    /**
     * 判断手机长度是否正确
     *
     * @return
     */
    public static boolean phoneNumberLengthCheck(String names) {
        // Throws for strings shorter than 3 characters. && binds tighter than ||, so this is true
        // for 14 characters starting "+86" or for any 11-character string.
        String nums = names.substring(0, 3);

        return (names.length() == 14 && ("+86".equals(nums)) || names.length() == 11);
    }


    /**
     * 手机号码变成11位，如果既不是11位也不是14位，返回“-1”
     *
     * @param num
     * @return
     */
    public static String phoneNumberEleven(String num) {
        // An 11-character input is returned unchanged. A 14-character input loses its first three
        // characters without checking that they are "+86". Any other length gives "-1".
        int i = num.length();
        if (11 == i) {
        } else {
            if (num.length() == 14) {
                num = num.substring(3, num.length());
            } else {
                num = "-1";
            }
        }
        return num;
    }

    /**
     * 判断名字内容格式是否正确
     *
     * @return
     */
    public static boolean nameContentCheck(String names, String min, String larger) {
        // min and larger are pasted into a {min,larger} quantifier over CJK ideographs, CJK
        // compatibility ideographs and \w. E.g. "2" and "8" allow 2 to 8 characters, while
        // non-numeric bounds make the pattern invalid and it throws.
        String telRegex = "^[\\u4E00-\\u9FA5\\uF900-\\uFA2D\\w]{" + min + "," + larger + "}$";
        boolean result = Pattern.matches(telRegex, names);
        return result;
    }


    /**
     * 获得域名，比如http://www.example.com/path, 那么就返回http://www.example.com/
     *
     * @param url
     * @return
     */
    public static String getHostName(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String head = "";
        int index = url.indexOf("://");
        if (index != -1) {
            head = url.substring(0, index + 3);
            url = url.substring(index + 3);
        }
        int index1 = url.indexOf("/");
        if (index1 != -1) {
            url = url.substring(0, index1 + 1);
        }
        return head + url;
    }

    public static String getDataSize(long size) {
        //1048576 = 1024*1024 ,以MB为单位
        //1073741824 = 1024 * 1024 * 1024，以G为单位
        DecimalFormat format = new DecimalFormat("###.00");
        String string;
        // "###.00" always prints two decimals: 512 gives "512bytes", 1536 gives 1536/1024f = 1.5
        // and then "1.50KB". Negative sizes also take this first branch.
        if (size < 1024) {
            string = size + "bytes";
        } else if (size < 1048576) {
            string = (format.format(size / 1024f)) + "KB";
        } else if (size < 1073741824) {
            string = (format.format(size / 1024f / 1024f)) + "MB";
        } else if (size < 1099511627776L) {
            string = format.format(size / 1024f / 1024f / 1024f) + "GB";
        } else {
            // Reached for 1 TiB (1099511627776 bytes) and above.
            string = "error";
        }
        return string;
    }

    /**
     * 获得YYYYMMDD格式日期
     */
    public static String getDateString() {
        Date dt = new Date();
        // A new formatter per call means no SimpleDateFormat is shared between threads; the
        // device's default time zone applies.
        DateFormat matter1 = new SimpleDateFormat("yyyyMMdd");
        String time = matter1.format(dt);
        return time;
    }

    /**
     * 获得YYYY－MM－DD格式日期
     */
    public static String getFileName() {
        String temp_str = "";
        Date dt = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        temp_str = sdf.format(dt);
        return temp_str;
    }

    /**
     * 获得YYYY－MM－DD HH:MM:SS格式日期
     */
    public static String getDateEN() {
        String temp_str = "";
        // HH is the 24-hour clock, so 3 pm prints as 15.
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        temp_str = sdf1.format(new Date(System.currentTimeMillis()));
        return temp_str;
    }

    /**
     * 将字符串中设置空格
     *
     * @param phonenum
     * @return
     */
    public static String chagePhoneNumSpa(String phonenum) {
        String finalnum = null;
        if (phonenum != null) {
            // Needs at least 11 characters and drops any beyond them: "13812345678" gives "138
            // 1234 5678", and shorter input throws.
            String phone1 = phonenum.substring(0, 3);
            String phone2 = phonenum.substring(3, 7);
            String phone3 = phonenum.substring(7, 11);
            finalnum = phone1 + " " + phone2 + " " + phone3;
        }
        return finalnum;
    }

    /**
     * 通过URL的格式来判断是否需要携带Time和Token来返回true || false
     *
     * @param url
     * @return
     */
    public static Boolean isLoginWithUrl(String url) {
        String regular = "^http.*/api/(appversion|region|appversion|user/verificationCode/\\d{11}$|user/login|intropage).*";
        boolean res = Pattern.matches(regular, url);
        return !res;
    }
}

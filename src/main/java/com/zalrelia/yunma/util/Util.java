/*
 * Helpers for request signing, digit-only checks and human-readable file sizes.
 */
package com.zalrelia.yunma.util;

import java.text.DecimalFormat;
import java.util.List;

import org.apache.http.NameValuePair;

public class Util {

    /**
     * The request signature, added last to every request: the MD5 of the pairs as name=value,
     * joined with & in the order given.
     */
    public static String getSign(List<NameValuePair> params) {
        StringBuilder text = new StringBuilder();
        // The pairs are joined in list order, so reordering params changes the signature: a=1 then
        // b=2 hashes "a=1&b=2".
        for (NameValuePair pair : params) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(pair.getName()).append('=').append(pair.getValue());
        }
        return Md5.getMD5(text.toString());
    }

    public static boolean isNumeric(String text) {
        // Null and empty text are not numeric; a sign or a decimal point also fails.
        return text != null && text.matches("[0-9]+");
    }

    public static String formatFileSize(long size) {
        // Two decimals are always printed above 1024 bytes: 512 gives 512B, 1536 gives 1.50KB and
        // 1048576 gives 1.00MB.
        DecimalFormat format = new DecimalFormat("#.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return format.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return format.format(size / (1024.0 * 1024)) + "MB";
        }
        return format.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }
}

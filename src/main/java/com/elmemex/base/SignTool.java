/*
 * Computes an MD5 hex fingerprint of the running app's own signing certificate and compares it
 * with a fixed value. On a mismatch it shows a long toast and exits the process. CheckSign drives
 * the chain getSignature, getPackageName, getSign, then MD5 over the certificate bytes.
 */
package com.elmemex.base;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import java.security.MessageDigest;

public class SignTool {
    public static boolean CheckSign(Context context) {
        String sig = getSignature(context);
        // getSign returns an empty string when the package lookup throws, so a failed lookup also
        // counts as a mismatch and ends the process.
        if (!sig.equals("caae455783afb444ff33e4e8e796d304")) {
            Toast.makeText(context,"该应用遭到篡改，请下载官方应用",Toast.LENGTH_LONG).show();
            System.exit(0);
            return false;
        }
        return true;
    }
    public static String getSignature(Context context) {
        String mySignString = getSign(context, getPackageName(context));
        return mySignString;
    }

    public static String getPackageName(Context context) {
        return context.getApplicationInfo().packageName;
    }
    public static String getSign(Context context, String pkgName) {
        String mySignString = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
            int sigSize = packageInfo.signatures.length;
            byte[] sigByte = null;
            // Stops at the first certificate whose byte array is non-null, so only one signer
            // feeds the hash.
            for (int i = 0; i < sigSize; i++) {
                sigByte = packageInfo.signatures[i].toByteArray();
                if (sigByte != null) {
                    break;
                }
            }
            return MD5(sigByte);
        } catch (Exception e) {
            return mySignString;
        }
    }
    public static String MD5(String s) {
        try {
            // getBytes uses the platform default charset, so the digest of non-ASCII text depends
            // on the device's encoding.
            byte[] btInput = s.getBytes();
            return MD5(btInput);
        } catch (Exception e) {
            return null;
        }
    }

    public static String MD5(byte[] btInput) {
        try {
            // 获得MD5摘要算法的 MessageDigest 对象
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            // 使用指定的字节更新摘要
            mdInst.update(btInput);
            // 获得摘要
            byte[] md = mdInst.digest();
            // 把摘要转换成十六进制的字符串形式
            StringBuffer strBuf = new StringBuffer();
            for (int i = 0; i < md.length; i++) {
                // Masking turns the signed byte into 0..255, e.g. byte -1 becomes 255, giving hex
                // "ff" rather than "ffffffff".
                int tmp = md[i] & 0xFF;
                String hexStr = Integer.toHexString(tmp);
                // Pads single-digit values, e.g. 10 gives "a", which becomes "0a", so sixteen
                // digest bytes always yield 32 characters.
                if(hexStr.length()<2){
                    strBuf.append(0);
                }
                strBuf.append(hexStr);

            }
            return strBuf.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}

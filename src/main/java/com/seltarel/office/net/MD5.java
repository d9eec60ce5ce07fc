/*
 * Produces lowercase hex digests: encode hashes a string's default-charset bytes with whichever
 * MessageDigest algorithm the caller names, and getMessageDigest hashes raw bytes with MD5, two
 * hex digits per byte.
 */
package com.seltarel.office.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    public static String encode(String origin,String ecodeName){
        byte[] result = null;
        try {
            result = MessageDigest.getInstance(ecodeName).digest(origin.getBytes());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        StringBuilder sb=new StringBuilder(result.length*2);
        for (byte b : result){
           // Pads values below 0x10 with a leading zero, so byte 0x0a gives "0a", not "a", and
           // every byte takes two characters.
           if ((b&0xFF)<0x10){
               sb.append("0");
           }
            sb.append(Integer.toHexString(b&0xFF));
        }
        return sb.toString();
    }


    public final static String getMessageDigest(byte[] buffer) {
        char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'a', 'b', 'c', 'd', 'e', 'f' };
        try {
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(buffer);
            byte[] md = mdTemp.digest();
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // >>> 4 takes the high nibble, and & 0xf drops the sign bits the byte gained when
                // widened to int; e.g. byte 0xAB gives 'a' then 'b'.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Builds key=value, URL-encoding the value as UTF-8 when asked; e.g. key a with value x y
     * gives a=x+y.
     */
    private static String buildKeyValue(String key, String value, boolean isEncode) {
        StringBuilder sb = new StringBuilder();
        sb.append(key).append("=");
        if (isEncode) {
            try {
                sb.append(URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                sb.append(value);
            }
        } else {
            sb.append(value);
        }

        return sb.toString();
    }
}

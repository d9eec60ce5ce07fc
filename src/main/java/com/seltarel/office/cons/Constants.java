/*
 * Shared static values: the public Downloads and DCIM directory paths, resolved once when the
 * class loads, plus two app ids and a size constant.
 */
package com.seltarel.office.cons;

import android.os.Environment;

public class Constants {

    public static final String outPutPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();

    public static final String cameraPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString();


    public static final String APPID = "YOUR_APP_ID";
    public static final String APP_ID = "YOUR_SECOND_APP_ID";

    public static final int STICKER_BTN_HALF_SIZE = 1 ;

}

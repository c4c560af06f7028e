package com.prilalio.snowleopard.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 图片
 */
public class ImageUtils {

    /** 按屏幕宽度缩小读取 */
    public static Bitmap getResizeBitMap(Context context, String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int width = context.getResources().getDisplayMetrics().widthPixels;
        opts.inSampleSize = 1;
        while (opts.outWidth / (opts.inSampleSize * 2) >= width) {
            opts.inSampleSize *= 2;
        }
        opts.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, opts);
    }

    /** 相册返回的 Uri 转文件路径 */
    public static String getRealPathFromURI(Uri uri, Context context) {
        Cursor c = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (c == null) {
            return uri.getPath();
        }
        try {
            return c.moveToFirst() ? c.getString(0) : uri.getPath();
        } finally {
            c.close();
        }
    }
}

/*
 * Static helpers for bitmaps and image files: encoding bitmaps as Base64 JPEG text and back,
 * choosing sample sizes for downscaled decoding, deleting a file, announcing a file to the media
 * scanner, and locating a "Cynefen" folder under the public Pictures directory. getSmallBitmap and
 * getBitmap decode twice. The first pass uses inJustDecodeBounds to read only the dimensions, and
 * the second uses the chosen inSampleSize to load a smaller bitmap.
 */
package com.cynefen.jingji;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class PictureUtil {
    /**
     * 返回String类型的图片
     */
    public static String convertIconToString(Bitmap bit) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG quality 40 of 100. The bytes are encoded twice, once for the log line and once for
        // the return value.
        bit.compress(Bitmap.CompressFormat.JPEG,40,baos);
        byte[] b = baos.toByteArray();
        // Base64.DEFAULT inserts line breaks every 76 characters.
        Log.e("bitmap","bitmap = " + Base64.encodeToString(b, Base64.DEFAULT));
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    /**
     * 返回String类型的图片
     */
    public static String bitmapToString(Bitmap bitmap) {
        // 将Bitmap转换成字符串
        String string = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Quality 60, and the input bitmap is recycled afterwards, so callers must not draw or
        // reuse it.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, bos);
        byte[] bytes = bos.toByteArray();
        string = Base64.encodeToString(bytes, Base64.DEFAULT);
        if(!bitmap.isRecycled())
            bitmap.recycle();
        return string;
    }

    /**
     * 提供Bitmap类型的图片
     */
    public static Bitmap base64ToBitmap(String string) {
        // 将字符串转换成Bitmap类型
        byte[] bitmapArray;
        // Base64.decode throws IllegalArgumentException on malformed input. decodeByteArray
        // returns null if the bytes are not an image.
        bitmapArray = Base64.decode(string, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
    }


    /**
     * Expects options already filled by a bounds-only decode. Example: 4000x3000 to 150x150 gives
     * heightRatio 20 and widthRatio 27. The smaller ratio, 20, is returned, so the tighter side
     * ends near the requested size.
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // 计算出实际宽高和目标宽高的比率
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // 选择宽和高中最小的比率作为inSampleSize的值
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }
    /**
     * 根据路径删除图片
     */
    public static void deleteTempFile(String path) {
        // A path that does not exist is a no-op.
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * 添加到图库
     */
    public static void galleryAddPic(Context context,String mCurrentPhotoPath) {
        // The broadcast asks the media scanner to index the file so it appears in gallery apps.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(mCurrentPhotoPath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }

    /**
     * 获取保存图片的目录
     */
    public static File getAlbumDir() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), getAlbumName());
        if (!dir.exists()) {
            // mkdirs also creates any missing parent folders.
            dir.mkdirs();
        }
        return dir;
    }

    public static String getAlbumName() {
        return "Cynefen";
    }

    public static Bitmap getSmallBitmap(String filePath,int dstWidth,int dstHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        // Full size whenever either ratio is 1 or less. Otherwise the larger ceiling ratio is
        // used: 4000x3000 to 150x150 gives 27 and 20, so 27. The decoder rounds this down to a
        // power of two.
        options.inSampleSize =1;
        int widthSample = (int) Math.ceil(options.outWidth / (float)dstWidth);
        int heightSample = (int) Math.ceil(options.outHeight / (float)dstHeight);
        if (widthSample > 1 && heightSample > 1) {
            if (widthSample > heightSample){
                options.inSampleSize = widthSample;
            }else{
                options.inSampleSize = heightSample;
            }
        }
        // 这里一定要将其设置回false，因为之前我们将其设置成了true
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }
    /**
     * Only width decides the sample. Example: 4000 wide to 150 gives ceil(26.67) = 27, while an
     * image 100 wide gives ceil(0.67) = 1 and loads at full size.
     */
    public static Bitmap getBitmap(String filePath,int dstWidth,int dstHeight) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        Log.e("options.outWidth ",""+options.outWidth );
        options.inSampleSize = 1;
        int widthSample = (int)Math.ceil( options.outWidth / (float)dstWidth);
        int heightSample = (int)Math.ceil(options.outHeight / (float)dstHeight);

        if (widthSample > 1 ) {
            options.inSampleSize = widthSample;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }


    /**
     * 将Bitmap转化为ByteArrayOutputStream对象
     */
    public static ByteArrayOutputStream bitmapToStream(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 100, so this output is larger than the 40 and 60 used by the string encoders.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return baos;
    }
}

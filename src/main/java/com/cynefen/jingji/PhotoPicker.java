/*
 * Launches the photo picker library's pick and preview screens from an Activity and keeps the
 * current selection in the static imagePaths list, which PhotoViewActivity also rewrites.
 * refreshAdpater receives a new selection. If it equals imagePaths it sends 4042. Otherwise it
 * copies the selection into imagePaths, builds Base64 JPEG thumbnails on a background thread,
 * stores them in SmallbitmapResult and sends 4041 through the given handler. getUri maps a file
 * path to a media-store content URI by looking up its row id. Picker and preview results return to
 * the Activity under REQUEST_CAMERA_CODE and REQUEST_PREVIEW_CODE.
 */
package com.cynefen.jingji;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.WebView;

import com.foamtrace.photopicker.ImageCaptureManager;
import com.foamtrace.photopicker.SelectModel;
import com.foamtrace.photopicker.intent.PhotoPickerIntent;
import com.foamtrace.photopicker.intent.PhotoPreviewIntent;

import java.util.ArrayList;

public class PhotoPicker {
    public static final int REQUEST_CAMERA_CODE = 11;
    public static final int REQUEST_PREVIEW_CODE = 22;
    private Activity context;
    private WebView webView;
    public static ImageCaptureManager captureManager;
    /**
     * Static, so the selection outlives any PhotoPicker instance. It is null until refreshAdpater
     * or PhotoViewActivity creates it.
     */
    public static ArrayList<String> imagePaths;
    /**
     * One entry per path, in the same order as the paths it was built from, with "-1" for remote
     * paths.
     */
    public static ArrayList<String> SmallbitmapResult;
    /**
     * Leaves context null, so only the static members are usable on an instance built this way.
     */
    public PhotoPicker(){}
    public PhotoPicker(Activity context, WebView webView){
        this.context = context;
        this.webView = webView;
    }
    //多选
    public void SelectPicture(int maxTotal){
        PhotoPickerIntent intent = new PhotoPickerIntent(context);
        intent.setSelectModel(SelectModel.MULTI);
        intent.setShowCarema(true); // 是否显示拍照
        intent.setMaxTotal(maxTotal); // 最多选择照片数量
        // Passing the current selection lets the picker show those photos as already checked.
        intent.setSelectedPaths(imagePaths); // 已选中的照片地址， 用于回显选中状态
        context.startActivityForResult(intent, REQUEST_CAMERA_CODE);
    }
//    单选
    public void SingleBrowsePictures(){
        PhotoPickerIntent intent = new PhotoPickerIntent(context);
        intent.setSelectModel(SelectModel.SINGLE);
        intent.setShowCarema(true); // 是否显示拍照
        // Single selection reuses REQUEST_CAMERA_CODE, so the result handler cannot tell it from
        // multi-selection by code alone.
        context.startActivityForResult(intent, REQUEST_CAMERA_CODE);
    }

    /**
     * 预览照片
     */
    public void PhotoPreview(int index){
        PhotoPreviewIntent intent = new PhotoPreviewIntent(context);
        // index is a position in imagePaths, which is passed as the list to page through.
        intent.setCurrentItem(index);
        intent.setPhotoPaths(imagePaths);
        context.startActivityForResult(intent, REQUEST_PREVIEW_CODE);
    }

    /**
     * 刷新图片列表
     */
    public static void refreshAdpater(final ArrayList<String> selectedpicturelist, final Handler myHandler){
        // Created lazily so the equals check below always has a list to compare.
        if (imagePaths == null)
            imagePaths = new ArrayList<>();

        // List.equals compares element by element in order, so the same photos in a new order
        // count as a change and are rebuilt.
        if(imagePaths.equals(selectedpicturelist)){
            //判断pathList是否有跟换，如果木有，就不刷新图片路劲
            //发送JS消息，更新图片路径
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Message msg = new Message();
                    msg.what = 4042;
                    // Sent from a separate thread, so the message reaches myHandler's own looper.
                    myHandler.sendMessage(msg);
                }
            }).start();
        }else{
            imagePaths.clear();
            imagePaths.addAll(selectedpicturelist);
            // The thread reads its own copy and fills its own list: the main thread may change
            // imagePaths, and read SmallbitmapResult, meanwhile.
            final ArrayList<String> paths = new ArrayList<String>(imagePaths);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Message msg = new Message();
                    msg.what = 4041;
                    final ArrayList<String> thumbnails = new ArrayList<String>();
                    for (String imagePath : paths) {
                        if(!imagePath.startsWith("http://")){
                            // bitmapToString recycles the loaded bitmap once it is encoded.
                            thumbnails.add(PictureUtil.bitmapToString(IOHelper.loadBitmap(imagePath,150,150,true)));
                        }else{
                            thumbnails.add("-1");
                        }
                        Log.e("imagePaths",imagePath);
                    }
                    // Handed over on the main thread, unless a newer choice has replaced this one.
                    myHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (paths.equals(imagePaths)) {
                                SmallbitmapResult = thumbnails;
                                myHandler.sendMessage(msg);
                            }
                        }
                    });
                }
            }).start();
        }
    }

//    根据图片真实路径获取URI
    public static Uri getUri(String path ,Activity context){
        Uri uri_temp = null;
        if (path != null) {
            String path2 = Uri.decode(path);// 防止中文目录，记得要解码这样才能获取到Uri
            Log.d("tupian", "path2 is " + path2);
            ContentResolver cr = context.getContentResolver();
            // Builds the selection "(_data=?)". The path goes in as a bound argument, so quotes in
            // it need no escaping.
            StringBuffer buff = new StringBuffer();
            buff.append("(")
                    .append(MediaStore.Images.ImageColumns.DATA)
                    .append("=")
                    .append("?")
                    .append(")");
            // 根据路径找到对应的图片id
            Cursor cur = cr.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID},
                    buff.toString(), new String[]{path2}, null
            );
            // 0 means no row was found. If several rows match the path, the last row's id wins.
            int index = 0;
            for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
                index = cur.getInt(cur.getColumnIndex(MediaStore.Images.Media._ID));
            }
            cur.close();
            if (index != 0) {
                //得到URI
                uri_temp = Uri.parse("content://media/external/images/media/"+ index);
                Log.d("tupian", "uri_temp is " + uri_temp);
            }
            if (uri_temp != null) {
                return uri_temp;
            }
        }
        // Reached for a null path or when no media row matches.
        return null;
    }

    public static int getRequestCameraCode() {
        return REQUEST_CAMERA_CODE;
    }

    public static int getRequestPreviewCode() {
        return REQUEST_PREVIEW_CODE;
    }


}

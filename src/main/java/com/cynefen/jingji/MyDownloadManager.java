/*
 * Downloads a file from a URL into a "download" folder on external storage while a horizontal
 * progress dialog shows the percentage, then opens a share chooser for the saved file.
 * startDownload builds and shows the dialog, then starts a worker thread. The worker reads the
 * stream in 1024-byte chunks, stores a percentage in the shared progress field and posts DOWNLOAD
 * to mHandler, which copies that value into the dialog. At end of stream the worker posts
 * DOWNLOAD_FINISH, and the handler calls shareFile, which reads the mSavePath set by the worker.
 * Without write-storage permission the worker requests it and downloads nothing, so startDownload
 * has to be called again once the permission is granted.
 */
package com.cynefen.jingji;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

//文件下载类
public class MyDownloadManager {
    /* 下载中 */
    private static final int DOWNLOAD = 1;
    /* 下载结束 */
    private static final int DOWNLOAD_FINISH = 2;
    /* 取消下载*/
    private boolean cancelDownload = false;
    private Context mContext;
    /* 进度条 */
    private ProgressDialog mDownloadDialog;
    /* 记录进度条数量 */
    private int progress;
    /**
     * A value of 0 adds a Cancel button. With any other value the dialog has no way to be
     * dismissed, because it is not cancelable, until the worker ends.
     */
    private int force;
    private String fileUrl;
    private String name;
    /**
     * Only stores the arguments, and nothing starts until startDownload. name is later resolved
     * inside the download folder and checked there.
     */
    public MyDownloadManager(Context context, String fileUrl, String name, int force) {
        this.mContext = context;
        this.fileUrl = fileUrl;
        this.force = force;
        this.name = name;
    }

    public void startDownload(){
        showDownloadDialog();
    }

    /**
     * 显示软件下载对话框
     * */
    private void showDownloadDialog() {
        // 创建软件下载对话框进度条
        mDownloadDialog = new ProgressDialog(mContext);
        mDownloadDialog.setTitle("正在保存");

        // An empty number format hides the "current/max" text so only the percentage shows. The
        // method exists only from API 11, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            mDownloadDialog.setProgressNumberFormat("");
        }
        mDownloadDialog.setIndeterminate(false);
        mDownloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mDownloadDialog.setCanceledOnTouchOutside(false);
        mDownloadDialog.setCancelable(false);
        // Max is 100 because the worker reports progress as a percentage, not as bytes.
        mDownloadDialog.setMax(100);
        if(force==0){
            // The worker checks cancelDownload only at the end of each loop pass, so one more
            // 1024-byte chunk may be written after a tap. The partial file stays on disk, and
            // DOWNLOAD_FINISH is not sent.
            mDownloadDialog.setButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 设置取消状态
                    mDownloadDialog.dismiss();
                    cancelDownload = true;
                }
            });
        }


        mDownloadDialog.onStart();
        // The dialog is shown before the worker starts, so DOWNLOAD messages have a visible dialog
        // to update.
        mDownloadDialog.show();
        // 下载文件
        downloadFile();
    }

    /**
     * 下载文件
     */
    public void downloadFile(){
        // Runs the transfer off the calling thread, since Android rejects network I/O on the main
        // thread.
        new DownloadFileThread().start();
    }

    /**
     * 下载文件线程
     *
     */
    private class DownloadFileThread extends Thread {
        @Override
        public void run() {
            try {
                // If the permission is missing, the request uses code 300 and the result arrives
                // in the Activity's onRequestPermissionsResult. mContext must be an Activity for
                // the cast. The thread then falls through to dismiss the dialog.
                boolean permission = (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                        PackageManager.PERMISSION_GRANTED);
                if(!permission){
                    ActivityCompat.requestPermissions((Activity)mContext,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},300);
                }else{
                    // 判断SD卡是否存在，并且是否具有读写权限
                    if (Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                        String sdpath = Environment.getExternalStorageDirectory() + "/";
                        // mSavePath is first assigned here on the worker, and shareFile depends on
                        // it.
                        mSavePath = sdpath + "download";
                        // Rejects names such as "../x" that resolve outside the download folder.
                        // The IOException is caught below and only logged, so the dialog closes
                        // and nothing is saved.
                        if (!isInsideDir(new File(mSavePath), new File(mSavePath, name))) {
                            throw new IOException("Invalid file name: " + name);
                        }
                        URL url = new URL(fileUrl);
                        // 创建连接
                        HttpURLConnection conn = (HttpURLConnection) url
                                .openConnection();
                        conn.connect();
                        // 获取文件大小
                        int length = conn.getContentLength();
                        // 创建输入流
                        InputStream is = conn.getInputStream();

                        File file = new File(mSavePath);
                        // 判断文件目录是否存在
                        if (!file.exists()) {
                            // mkdir creates only the last level, so the external-storage root must
                            // already exist.
                            file.mkdir();
                        }
                        File savedFile = new File(mSavePath, name);
                        // Opening the stream truncates any earlier file with the same name.
                        FileOutputStream fos = new FileOutputStream(savedFile);
                        int count = 0;
                        // 缓存
                        byte buf[] = new byte[1024];
                        // 写入到文件中
                        do {
                            int numread = is.read(buf);
                            // Example: with length 20480, after three full reads count is 3072, so
                            // progress = 3072 / 20480 * 100 = 15.
                            count += numread;
                            // 计算进度条位置
                            progress = (int) (((float) count / length) * 100);
                            // 更新进度
                            mHandler.sendEmptyMessage(DOWNLOAD);
                            // read returns -1 at end of stream. The DOWNLOAD message for that pass
                            // is sent before DOWNLOAD_FINISH.
                            if (numread <= 0) {
                                // 下载完成
                                mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
                                break;
                            }
                            // 写入文件
                            fos.write(buf, 0, numread);
                        } while (!cancelDownload);// 点击取消就停止下载.

                        fos.close();
                        is.close();
                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // 取消下载对话框显示
            mDownloadDialog.dismiss();
        }
    }

    /**
     * Canonical paths resolve ".." and symlinks. The trailing separator in base keeps
     * "/sd/download2/x" from matching the prefix "/sd/download".
     */
    private static boolean isInsideDir(File dir, File child) throws IOException {
        String base = dir.getCanonicalPath() + File.separator;
        return child.getCanonicalPath().startsWith(base);
    }

    /**
     * 分享下载的文件
     */
    private void shareFile(){
        // Rebuilt from mSavePath and name, and nothing is shared if the file is gone by the time
        // the finish message is handled.
        final File savedFile = new File(mSavePath, name);
        if (!savedFile.exists()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run(){
                Intent intent = new Intent(Intent.ACTION_SEND);
                // NEW_TASK lets startActivity work even when mContext is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.setType("image/*");
                    Uri contentUri = FileProvider.getUriForFile(mContext.getApplicationContext(), "com.cynefen.jingji", savedFile);//需要和AndroidManifest.xml里的provider--->authorities一致
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(Intent.EXTRA_STREAM, contentUri);
                } else {
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + savedFile.toString()));
                }
                mContext.startActivity(Intent.createChooser(intent, "分享"));
            }
        }).start();



    }

    /**
     * Created during construction with no Looper argument, so setProgress and shareFile run on the
     * looper of the thread that built this object, not on the worker.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 正在下载
                case DOWNLOAD:
                    // 设置进度条位置
                    mDownloadDialog.setProgress(progress);
                    break;
                case DOWNLOAD_FINISH:
                    // 分享文件
                    Log.e("成","下载");
                    shareFile();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Null until the worker passes the storage checks. DOWNLOAD_FINISH is only posted after that,
     * so shareFile sees it set.
     */
    private String mSavePath;
}

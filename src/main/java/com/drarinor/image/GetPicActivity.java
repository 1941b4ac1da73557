/*
 * Runs a picture-choosing screen whose state passes through member fields across several activity
 * results. A camera shot, an album pick copied into the cache, or a certificate shot from
 * CameraForCertificateActivity goes to handlePicture, which may start a system crop; the crop
 * result, or else the picture itself, goes to compressAndDeliver, and deliver ends the screen. The
 * caller's options and callback arrive in a ResultHolder handed over through a static field before
 * start and kept across configuration changes as the retained instance, while file paths survive
 * recreation through the saved state.
 */
package com.drarinor.image;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.drarinor.applib.utils.BitmapUtils;
import com.drarinor.applib.utils.ImageCacheUtil;
import com.drarinor.applib.utils.IntentUtils;
import com.drarinor.applib.utils.IoUtils;
import com.drarinor.applib.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Gets a picture from the camera or the album, crops it when asked and a crop screen exists,
 * compresses it when asked, and hands the file path to the caller's callback (and back as the
 * "path" extra of the result). Certificate photos are taken with CameraForCertificateActivity.
 */
public class GetPicActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "GetPicActivity";
    public static final String EXTRA_PATH = "path";
    static final int REQUEST_CAMERA = 1;
    static final int REQUEST_ALBUM = 2;
    static final int REQUEST_CROP = 3;

    /**
     * Hand-over slot: set by startWithHolder just before the start, then read and cleared once in
     * onCreate.
     */
    private static ResultHolder pendingHolder;

    private ResultHolder holder;
    private Builder builder;
    /**
     * The picture being worked on: the camera's target file, the album copy, or the crop source
     * kept so that a cancelled crop can go on with it.
     */
    private File photoFile;
    private File cropFile;

    public enum PhotoType {
        NORMAL,
        CERTIFICATE
    }

    public interface ResultCallback {
        void onCall(String path);
    }

    public static class ResultHolder {
        public Builder builder;
        private ResultCallback callback;

        public void setCallback(ResultCallback callback) {
            this.callback = callback;
        }
    }

    /**
     * Zero values stand for defaults: sizes and the KB limit fall back at compression, and an
     * aspect is sent to the crop only when both sides are positive.
     */
    public static class Builder {
        private boolean needCompress;
        private boolean needCrop;
        private boolean fromGalleryNeedCrop;
        private int reqWidth;
        private int reqHeight;
        private int reqSize;
        private int aspectX;
        private int aspectY;
        private PhotoType photoType = PhotoType.NORMAL;

        public Builder setNeedCompress(boolean needCompress) {
            this.needCompress = needCompress;
            return this;
        }

        /** Crop the camera's photo. */
        public Builder setNeedCrop(boolean needCrop) {
            this.needCrop = needCrop;
            return this;
        }

        public Builder setFromGalleryNeedCrop(boolean fromGalleryNeedCrop) {
            this.fromGalleryNeedCrop = fromGalleryNeedCrop;
            return this;
        }

        public Builder setReqWidth(int reqWidth) {
            this.reqWidth = reqWidth;
            return this;
        }

        public Builder setReqHeight(int reqHeight) {
            this.reqHeight = reqHeight;
            return this;
        }

        /** Largest file size in KB after compression. */
        public Builder setReqSize(int reqSize) {
            this.reqSize = reqSize;
            return this;
        }

        public Builder setAspectX(int aspectX) {
            this.aspectX = aspectX;
            return this;
        }

        public Builder setAspectY(int aspectY) {
            this.aspectY = aspectY;
            return this;
        }

        public Builder setPhotoType(PhotoType photoType) {
            this.photoType = photoType;
            return this;
        }
    }

    public static void startWithHolder(Activity activity, ResultHolder holder) {
        pendingHolder = holder;
        activity.startActivity(new Intent(activity, GetPicActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh start takes the handed-over holder and a recreation takes the retained one; that
        // is null after the process was killed, and a default Builder is used then.
        holder = savedInstanceState == null ? pendingHolder
                : (ResultHolder) getLastNonConfigurationInstance();
        // Cleared so a later start without a holder does not pick this one up again.
        pendingHolder = null;
        builder = holder != null && holder.builder != null ? holder.builder : new Builder();
        setContentView(ResourceIds.LayoutIds.cxyimage_activity_get_pic);
        findViewById(ResourceIds.WidgetIds.bt_take_photo).setOnClickListener(this);
        findViewById(ResourceIds.WidgetIds.bt_pick_album).setOnClickListener(this);
        findViewById(ResourceIds.WidgetIds.bt_cancel).setOnClickListener(this);
        // Restores the paths needed by an activity result that arrives after recreation.
        if (savedInstanceState != null) {
            String photoPath = savedInstanceState.getString("photoFile");
            String cropPath = savedInstanceState.getString("cropFile");
            photoFile = photoPath != null ? new File(photoPath) : null;
            cropFile = cropPath != null ? new File(cropPath) : null;
        }
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        return holder;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photoFile != null) {
            outState.putString("photoFile", photoFile.getAbsolutePath());
        }
        if (cropFile != null) {
            outState.putString("cropFile", cropFile.getAbsolutePath());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds.WidgetIds.bt_take_photo) {
            takePhoto();
        } else if (id == ResourceIds.WidgetIds.bt_pick_album) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, REQUEST_ALBUM);
        } else if (id == ResourceIds.WidgetIds.bt_cancel) {
            finish();
        }
    }

    private File newImageFile(String prefix) {
        // Uses the external cache when it is available and the internal cache otherwise; names are
        // prefix, current millis and .jpg, so each call gives a new file.
        File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
        return new File(dir, prefix + System.currentTimeMillis() + ".jpg");
    }

    private Uri shareUri(File file) {
        // Content URI through FileProvider, with the package name plus .fileprovider as the
        // authority, used to share a cache file with another app.
        return FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
    }

    private void takePhoto() {
        photoFile = newImageFile("photo_");
        // Certificate shots skip the system camera: the target path goes into the request, and the
        // result comes back through the callback, not through onActivityResult.
        if (builder.photoType == PhotoType.CERTIFICATE) {
            CameraForCertificateActivity.Request request = new CameraForCertificateActivity.Request();
            request.result = new CameraForCertificateActivity.PathHolder();
            request.result.setPath(photoFile.getAbsolutePath());
            request.callback = new CameraForCertificateActivity.PhotoCallback() {
                @Override
                public void onResult(String path) {
                    // A null or empty path means no shot was kept, so the screen closes without
                    // delivering anything.
                    if (path == null || path.length() == 0) {
                        finish();
                    } else {
                        handlePicture(path, false);
                    }
                }
            };
            CameraForCertificateActivity.start(this, request);
            return;
        }
        // The camera writes the full picture into photoFile via EXTRA_OUTPUT and returns no data,
        // so the result is read from that file.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, shareUri(photoFile));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or album pick just returns, leaving the chooser open for another try.
        if (resultCode != RESULT_OK) {
            if (requestCode == REQUEST_CROP) {
                // No crop: go on with the uncropped picture.
                compressAndDeliver(photoFile.getAbsolutePath());
            }
            return;
        }
        if (requestCode == REQUEST_CAMERA) {
            handlePicture(photoFile.getAbsolutePath(), builder.needCrop);
        } else if (requestCode == REQUEST_ALBUM && data != null && data.getData() != null) {
            // The picked picture is copied into a cache file first, so crop and compression work
            // on a plain file path that can be shared through FileProvider.
            photoFile = newImageFile("album_");
            if (!copyUriToFile(data.getData(), photoFile)) {
                finish();
                return;
            }
            handlePicture(photoFile.getAbsolutePath(), builder.fromGalleryNeedCrop);
        } else if (requestCode == REQUEST_CROP) {
            compressAndDeliver(cropFile.getAbsolutePath());
        }
    }

    private boolean copyUriToFile(Uri uri, File file) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = getContentResolver().openInputStream(uri);
            if (in == null) {
                return false;
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read reports the end of the stream; the finally block
            // closes both streams whatever happens.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (Exception e) {
            LogUtils.logError(TAG, e);
            return false;
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
        }
    }

    private void handlePicture(String path, boolean crop) {
        if (crop) {
            File source = new File(path);
            cropFile = newImageFile("crop_");
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(shareUri(source), "image/*");
            intent.putExtra("crop", "true");
            // With aspects 3 and 4 the crop is held to 3:4; with either at 0 the crop is free.
            if (builder.aspectX > 0 && builder.aspectY > 0) {
                intent.putExtra("aspectX", builder.aspectX);
                intent.putExtra("aspectY", builder.aspectY);
            }
            // The crop writes into cropFile through EXTRA_OUTPUT instead of returning bitmap data.
            intent.putExtra("return-data", false);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, shareUri(cropFile));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // The crop starts only when some app handles the crop action; otherwise, as when no
            // crop is asked for, the picture goes straight on.
            if (IntentUtils.canResolveIntent(this, intent)) {
                photoFile = source;
                startActivityForResult(intent, REQUEST_CROP);
                return;
            }
        }
        compressAndDeliver(path);
    }

    private void compressAndDeliver(final String path) {
        if (!builder.needCompress) {
            deliver(path);
            return;
        }
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // Unset bounds default to 1280 by 1280 for decoding and the size limit to 300 KB;
                // setReqWidth(800) alone decodes within 800 by 1280.
                int width = builder.reqWidth > 0 ? builder.reqWidth : 1280;
                int height = builder.reqHeight > 0 ? builder.reqHeight : 1280;
                Bitmap bitmap = BitmapUtils.decodeSampledFile(path, width, height);
                // A failed decode, compression or save delivers the original path instead.
                if (bitmap == null) {
                    return path;
                }
                // The EXIF rotation is applied before compressing, so the saved picture is turned
                // to match its EXIF orientation.
                int rotation = BitmapUtils.getExifRotation(path);
                if (rotation != 0) {
                    bitmap = BitmapUtils.rotateBitmap(bitmap, rotation);
                }
                byte[] bytes = BitmapUtils.compressToMaxKb(bitmap, builder.reqSize > 0 ? builder.reqSize : 300);
                if (bytes == null) {
                    return path;
                }
                File out = ImageCacheUtil.saveBytesToPath(bytes, newImageFile("pic_").getAbsolutePath());
                return out != null ? out.getAbsolutePath() : path;
            }

            @Override
            protected void onPostExecute(String result) {
                deliver(result);
            }
        }.execute();
    }

    private void deliver(String path) {
        // The callback runs first, then the path is also set as the EXTRA_PATH result before the
        // screen finishes.
        if (holder != null && holder.callback != null) {
            holder.callback.onCall(path);
        }
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_PATH, path));
        finish();
    }
}

/*
 * Uploads one draft image synchronously and reports the outcome as an ImagePostResult. An image
 * that is not local already has its path set to a server id and is returned at once as success
 * with size 0. A local file is decoded, downsampled, written to a temporary file in imageDir and
 * uploaded, and the temporary file is deleted in finally. A successful upload switches the draft
 * to non-local with the returned id as its path, so a later call skips the upload. Each failing
 * step gets its own negative code: -1 to -7.
 */
package com.dormevio.zhiyue.android.service.draft;

import android.graphics.Bitmap;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.draft.ImagePostResult;
import com.dormevio.zhiyue.android.utils.FileUtils;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageResizer;
import com.dormevio.zhiyue.android.utils.image.ImageUploader;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpException;

public class SyncImageUploader {

    /**
     * Directory that receives the temporary compressed copies.
     */
    final String imageDir;
    final ImageUploader imageUploader;

    /**
     * Decode bounds in pixels, passed to ImageResizer.decodeSampledBitmapFromFile.
     */
    private static final int CAMERA_IMAGE_MAX_WIDTH = 720;
    private static final int CAMERA_IMAGE_MAX_HEIGHT = 720;
    /**
     * Quality value passed to FileUtils.writeBitmapToFile.
     */
    private static final int CAMERA_IMAGE_COMPRESS_QUALITY = 85;

    public SyncImageUploader(String tmpImageDir, ImageUploader imageUploader) {
        this.imageDir = tmpImageDir;
        this.imageUploader = imageUploader;
    }

    /**
     * Returns null when the bitmap cannot be decoded. The output name is the source file name
     * followed by the current milliseconds and ".compress.jpg", for example "a.png" plus the
     * milliseconds. The bitmap is recycled after writing to release its pixel memory.
     */
    public static File compressImage(String imgDir, File file) throws IOException {

        File compressedFile = null;

        Bitmap bitmap = ImageResizer.decodeSampledBitmapFromFile(file.getAbsolutePath(), CAMERA_IMAGE_MAX_WIDTH, CAMERA_IMAGE_MAX_HEIGHT);
        if (bitmap != null) {

            String compressedFilePath = imgDir + File.separator + file.getName() + System.currentTimeMillis() + ".compress" + ".jpg";
            compressedFile = new File(compressedFilePath);
            FileUtils.writeBitmapToFile(bitmap, compressedFile, CAMERA_IMAGE_COMPRESS_QUALITY);
            bitmap.recycle();
        }

        return compressedFile;
    }


    public Result execute(ImageDraftImpl uploadDraft) {

        Result result = new Result();
        String file = uploadDraft.getPath();
        if (!uploadDraft.isLocal()) {
            // Code 0 marks success for callers, and the message carries the existing id.
            ActionMessage message = new ActionMessage(0, uploadDraft.getPath());
            result.postResult = new ImagePostResult(message, 0L);

            return result;
        }

        ActionMessage actionMessage = null;
        long fileSize = -1;
        File targetFile = null;
        try {
            File src = new File(file);

            if (src.exists()) {
                targetFile = compressImage(imageDir, src);

                if (targetFile != null) {

                    // The reported size is that of the compressed copy, not of the original file.
                    fileSize = targetFile.length();

                    // The uploader may return null, an ActionMessage, or some other object. Only
                    // an ActionMessage counts as an answer; any other object is kept in
                    // Result.returned and reported as code -6.
                    Object returned = imageUploader.upload(targetFile.getAbsolutePath(), uploadDraft.getRotate());

                    if( returned == null ) {
                        actionMessage = new ActionMessage(-6, "图片上传失败");
                    } else if( returned instanceof  ActionMessage ) {
                        ActionMessage message = (ActionMessage) returned;

                        result.postResult = new ImagePostResult(message, fileSize);

                        String uploadImageId = message.getMessage();
                        // A blank id leaves the draft local, so the next call uploads it again.
                        if( uploadDraft != null && StringUtils.isNotBlank(uploadImageId) ) {
                            uploadDraft.setLocal(false);
                            uploadDraft.setPath(uploadImageId);
                        }

                        // Returning from inside try still runs finally, so the temporary file is
                        // deleted on success too.
                        return result;
                    } else {
                        result.returned = returned;
                        actionMessage = new ActionMessage(-6, "图片上传失败");
                    }
                } else {
                    actionMessage = new ActionMessage(-3, "解码图片失败");
                }
            } else {
                actionMessage = new ActionMessage(-4, "图片不存在");
            }
        } catch (IOException e) {
            e.printStackTrace();
            ZhiyueEventTrace.foundCommonWriteIOException("write/delete " + file);
            actionMessage = new ActionMessage(-7, "图片保存失败");
        } catch (HttpException e) {
            e.printStackTrace();
            actionMessage = new ActionMessage(-1, "网络错误");
        } catch (DataParserException e) {
            e.printStackTrace();
            actionMessage = new ActionMessage(-2, "数据错误");
        } catch (NetworkUnusableException e) {
            e.printStackTrace();
            actionMessage = new ActionMessage(-5, "网络不可用");
        } finally {
            // targetFile is still null if the steps failed before compression; deleteFile ignores
            // null.
            deleteFile(targetFile);
        }

        // fileSize stays -1 when the process failed before a compressed file existed.
        result.postResult = new ImagePostResult(actionMessage, fileSize);

        return result;
    }

    /**
     * Non-static inner class, so instances are tied to this uploader. Every path through execute
     * sets postResult.
     */
    public class Result {
        public ImagePostResult postResult;
        public Object returned;
    }

    /**
     * Deletion errors are swallowed, so cleanup can never replace the upload result.
     */
    void deleteFile(File file) {
        try {
            if (file != null && file.exists())
                FileUtils.deleteFile(file);
        } catch (Exception e) {
        }
    }

}

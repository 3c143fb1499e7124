/*
 * Scans the device's MediaStore images, the external volume first and then the internal one, and
 * groups them into albums keyed by parent folder path. Both queries sort by date taken, newest
 * first, so the first image in each album becomes its cover and is its most recent. Results build
 * up in one list, which is handed to the callback from the background thread once both volumes are
 * done.
 */
package com.dormevio.zhiyue.android.view.activity.sub.img.album;

import android.app.Activity;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

class LoadLocalImgsTask extends AsyncTask<Object, String, Object> {

    /**
     * Shared by both scans; external albums are appended before internal ones.
     */
    private final List<AlbumItem> albumItems = new LinkedList<AlbumItem>();
    private final Activity activity;

    private Callback callback;

    public LoadLocalImgsTask(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(Object... arg0) {

        initExternal();
        initInternal();

        // Called on the worker thread, not the UI thread, so the receiver must post any view work
        // itself.
        callback.handle(albumItems);

        return null;
    }

    private void initExternal() {
        // A failure is logged and swallowed, so the internal scan still runs.
        try {
            Cursor cur = activity.managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION }, "", null,
                    MediaStore.Images.Media.DATE_TAKEN + " DESC");
            initByCur(cur);
        } catch (Exception e) {
            Log.e("LoadLocalImgsTask", e);
        }
    }

    private void initInternal() {
        try {
            Cursor cur = activity.managedQuery(MediaStore.Images.Media.INTERNAL_CONTENT_URI,
                    new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION }, "", null,
                    MediaStore.Images.Media.DATE_TAKEN + " DESC");
            initByCur(cur);
        } catch (Exception e) {
            Log.e("LoadLocalImgsTask", e);
        }
    }

    private void initByCur(Cursor cur) {

        if (cur != null) {

            int count = cur.getCount();
            // Grouping is done per cursor, so a folder present on both volumes becomes two albums.
            Map<String, ArrayList<ImageDraftImpl>> imgMap = new HashMap<String, ArrayList<ImageDraftImpl>>(16);

            for (int i = 0; i < count; ++i) {

                cur.moveToPosition(i);

                // For example, "/sdcard/DCIM/Camera/a.jpg" yields the folder path
                // "/sdcard/DCIM/Camera", which is later named "Camera".
                String imgSrc = cur.getString(cur.getColumnIndex(MediaStore.Images.Media.DATA));
                int ori = cur.getInt(cur.getColumnIndexOrThrow(MediaStore.Images.Media.ORIENTATION));
                String folderSrc = getFolderSrc(imgSrc);

                // Images are appended in cursor order, which keeps the newest first within a
                // folder.
                if (imgMap.containsKey(folderSrc)) {
                    List<ImageDraftImpl> imgs = imgMap.get(folderSrc);
                    imgs.add(new ImageDraftImpl(imgSrc, ori, true, 0, 0));
                } else {
                    ArrayList<ImageDraftImpl> imgs = new ArrayList<ImageDraftImpl>();
                    imgs.add(new ImageDraftImpl(imgSrc, ori, true, 0, 0));
                    imgMap.put(folderSrc, imgs);
                }
            }

            // HashMap iteration order is unspecified, so albums from one volume come out in no
            // fixed order.
            for (String s : imgMap.keySet()) {
                AlbumItem albumItem = new AlbumItem();
                albumItem.setCoverImgSrc(imgMap.get(s).get(0).getPath());
                albumItem.setName(getFolderName(s));
                albumItem.setImgList(imgMap.get(s));
                albumItems.add(albumItem);
            }

        }
    }

    private static String getFolderName(String folderSrc) {
        // Returns the text after the last slash; blank or slash-free input is returned unchanged.
        return !StringUtils.isBlank(folderSrc) && folderSrc.indexOf("/") >= 0 ? folderSrc.substring(folderSrc
                .lastIndexOf("/") + 1) : folderSrc;
    }

    private static String getFolderSrc(String imgSrc) {
        // Returns everything before the last slash; a blank path or one with no slash is used as
        // its own folder.
        return !StringUtils.isBlank(imgSrc) && imgSrc.indexOf("/") >= 0 ? imgSrc.substring(0, imgSrc.lastIndexOf("/"))
                : imgSrc;
    }

    /**
     * Receives the full album list after both scans.
     */
    public static interface Callback {
        void handle(List<AlbumItem> albumItems);
    }

}

/*
 * Starts a background scan of local images when constructed. When the scan reports back, it moves
 * the result onto the thread that built the controller and reorders it so camera albums come
 * first. It then hands the list to an AlbumAdapter bound to the list view. The same adapter
 * carries the selection list, pick limit and request code that are used when a row is tapped.
 */
package com.dormevio.zhiyue.android.view.activity.sub.img.album;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.view.activity.utils.ImgSize;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

class AlbumDataController {

    /**
     * Edge length passed to ImgSize for album cover thumbnails.
     */
    private static final int IMG_SIZE = 150;

    /**
     * Folder names treated as the camera album; the match is case-sensitive, hence both spellings.
     */
    private static final List<String> CAMERA = new ArrayList<String>(3);
    // 手机相册的相机相册的文件名
    static {
        CAMERA.add("Camera");
        CAMERA.add("camera");
    }

    private final Activity activity;

    private final AlbumAdapter adapter;

    private List<ImageDraftImpl> selectImgs;
    private final int REQUEST_CODE;
    private final int NEED_MAX;
    private final Handler handler;
    private LoadLocalImgsTask loadLocalImgsTask;

    public AlbumDataController(Activity activity, List<ImageDraftImpl> selectImgs, int requestCode, int max) {
        this.activity = activity;
        this.selectImgs = selectImgs;
        this.REQUEST_CODE = requestCode;
        this.NEED_MAX = max;
        this.adapter = new AlbumAdapter(activity, new ImgSize(IMG_SIZE), this.selectImgs, REQUEST_CODE, NEED_MAX);

        initImageGrid();

        // Created on the constructing thread, so posted runnables run on that thread's looper.
        handler = new Handler();

        ListView listView = (ListView) activity.findViewById(R.id.list);
        listView.setAdapter(adapter);
    }

    private void initImageGrid() {

        loadLocalImgsTask = new LoadLocalImgsTask(activity, new LoadLocalImgsTask.Callback() {

            @Override
            public void handle(final List<AlbumItem> albumItems) {

                // The callback is invoked from the task's background thread, so UI updates are
                // posted through the handler.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        adapter.resetData(sort(albumItems));
                        // Hides the loading indicator whether or not any albums were found.
                        activity.findViewById(R.id.loading_field).setVisibility(View.INVISIBLE);

                        if (albumItems == null || albumItems.size() == 0) {
                            Notice.notice(activity, "您的手机没有相册");
                        }
                    }
                });
            }

        });

        loadLocalImgsTask.execute();

    }

    private List<AlbumItem> sort(List<AlbumItem> albumItems) {

        List<AlbumItem> sorted = new LinkedList<AlbumItem>();

        // The first pass moves camera folders to the front and relabels them; for example,
        // [Download, Camera, Screenshots] becomes [相机, Download, Screenshots].
        for (AlbumItem albumItem : albumItems) {

            if (CAMERA.contains(albumItem.getName())) {
                albumItem.setName("相机");
                sorted.add(albumItem);
            }
        }

        // The second pass appends the rest in their original order and skips those already moved.
        for (AlbumItem albumItem : albumItems)
            if (!sorted.contains(albumItem))
                sorted.add(albumItem);

        return sorted;
    }

    public void cancelTask() {
        // Passing true lets a running background thread be interrupted.
        loadLocalImgsTask.cancel(true);
    }
}

/*
 * Hosts the album picker: it receives the already-chosen images through a ZhiyueBundle id, lets
 * the user browse local albums, and returns the selection as another ZhiyueBundle id. onCreate
 * reads the incoming list, then wires a header controller for cancel and confirm, a data
 * controller that fills the album list, and an ImgListComponent footer showing the current picks.
 * The header and data controllers get the selectedImages list at creation. onActivityResult
 * replaces that field with the list the photo screen sends back, then either rebuilds the footer
 * or finishes.
 */
package com.dormevio.zhiyue.android.view.activity.sub.img.album;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueBundle;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.activity.sub.img.ImgClicker;
import com.dormevio.zhiyue.android.view.activity.sub.img.com.ImgListComponent;
import com.dormevio.zhiyue.android.view.activity.sub.img.model.holder.BaseImgHolder;
import com.dormevio.zhiyue.android.view.widget.PagerImagesDialog;

import java.util.ArrayList;
import java.util.List;

public class AlbumActivity extends FrameActivityBase {

    /**
     * Intent extra key for the maximum number of images the user may pick; read back by getMax.
     */
    private static final String NEEDMAX = "needMax";
    /**
     * Passed to the data controller, which uses it when opening the photo screen for an album;
     * onActivityResult handles that result without checking the code.
     */
    private static final int REQUEST_CODE = 2;
    /**
     * Initial capacity of the selection list when no list arrives with the intent.
     */
    private static final int NEED_SIZE = 9;
    public static final String IMAGES = "image";
    /**
     * Current selection, shown in the footer and the preview dialog and returned on confirm.
     */
    private List<ImageDraftImpl> selectedImages;

    private ImgListComponent imgListComponent;
    private AlbumDataController dataController;
    private AlbumHeaderController headerController;

    private final ImgClicker clicker = new ImgClicker() {

        @Override
        public void click(View view) {
            // Each footer thumbnail carries its BaseImgHolder as the view tag, and its source
            // image chooses the page the preview opens on.
            BaseImgHolder holder = (BaseImgHolder) view.getTag();
            PagerImagesDialog.createDialog(AlbumActivity.this.getActivity(), AlbumActivity.this.getLayoutInflater(),
                    AlbumActivity.this.selectedImages, findPos(holder.getSrc()), null);
        }

        private int findPos(final ImageDraftImpl cur) {
            int pos = AlbumActivity.this.selectedImages.indexOf(cur);
            // indexOf returns -1 for an image not in the selection, so the preview falls back to
            // the first page.
            if (pos <= 0)
                pos = 0;
            return pos;
        }
    };

    private final AlbumHeaderController.Jumper jumper = new AlbumHeaderController.Jumper() {

        @Override
        public void to() {
            Intent intent = new Intent();
            // The list is parked in the ZhiyueBundle, and only its long id travels in the result
            // intent under IMAGES.
            long id = ZhiyueBundle.getInstance().put(AlbumActivity.this.selectedImages);
            intent.putExtra(IMAGES, id);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    };

    /**
     * @param max 图片数量
     * @param image 已选中的ImageDraftImpl对象集合
     */
    public static void startForResult(Activity activity, int max, List<ImageDraftImpl> image, int requestCode) {
        Intent intent = new Intent(activity, AlbumActivity.class);
        // Copies the caller's list, so edits made on this screen land on the copy and not on the
        // caller's list.
        List<ImageDraftImpl> newImages = new ArrayList<ImageDraftImpl>(image);
        long id = ZhiyueBundle.getInstance().put(newImages);
        intent.putExtra(IMAGES, id);
        intent.putExtra(NEEDMAX, max);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 相册图片的最大选择数量
     */
    public static int getMax(Intent intent) {
        // Defaults to 1 when the extra is absent.
        return intent.getIntExtra(NEEDMAX, 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.album);

        // Must run before the controllers are built, because they capture the selectedImages
        // reference.
        initData();

        headerController = new AlbumHeaderController(this, selectedImages, jumper);
        // 总共可以选择的数量
        int max = getMax(getIntent());
        // Starts loading local albums in the background and fills the list view when they arrive.
        dataController = new AlbumDataController(this, selectedImages, REQUEST_CODE, max);

        imgListComponent = new ImgListComponent(this, ((ZhiyueApplication) getApplication()).createScopedImageFetcher(),
                max);
        imgListComponent.addClicker(clicker);

        // Runs after imgListComponent exists; it shows any images that were already selected on
        // entry.
        buildFooter();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            // The photo screen returns its selection as a ZhiyueBundle id under "selectedImage"; a
            // missing extra yields id 0.
            long id = data.getLongExtra("selectedImage", 0);
            selectedImages = (List<ImageDraftImpl>) ZhiyueBundle.getInstance().peek(id);
            // Result code 100 confirms at once and returns the new selection to this screen's
            // caller; any other code only refreshes the footer.
            if (resultCode == 100) {
                jumper.to();
            } else {
                buildFooter();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Frees footer bitmaps and cancels the album loading task.
        imgListComponent.recycle();
        dataController.cancelTask();
        super.onDestroy();
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            long id = intent.getLongExtra(IMAGES, 0);
            selectedImages = (List<ImageDraftImpl>) ZhiyueBundle.getInstance().peek(id);
        }
        // Falls back to an empty list so the controllers always receive a non-null list.
        if (selectedImages == null)
            selectedImages = new ArrayList<ImageDraftImpl>(NEED_SIZE);
    }

    private void buildFooter() {

        // An empty selection hides the footer entirely.
        if (selectedImages == null || selectedImages.size() == 0) {
            imgListComponent.hide();
            return;
        }

        imgListComponent.show();
        // Clears the old thumbnails first, so a rebuild after a photo-screen result does not
        // duplicate them.
        imgListComponent.deleteAll();
        for (ImageDraftImpl selectImage : selectedImages)
            imgListComponent.addView(selectImage);
    }

}

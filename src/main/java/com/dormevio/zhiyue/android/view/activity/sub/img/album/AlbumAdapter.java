/*
 * Adapts the list of local albums to rows that show a cover thumbnail and a folder name. Tapping a
 * row opens PhotoActivity for that album and passes along the shared selection, the pick limit and
 * the request code, so the result returns to the hosting activity. Rows are recycled: each bind
 * first clears the old bitmap and text, then decodes the cover from its file.
 */
package com.dormevio.zhiyue.android.view.activity.sub.img.album;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.utils.bitmap.ImageResizer;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.view.activity.sub.img.photo.PhotoActivity;
import com.dormevio.zhiyue.android.view.activity.utils.ImgSize;

import java.util.List;

class AlbumAdapter extends BaseAdapter {

    private static final int VIEW_ID = R.layout.album_item;

    private final Activity activity;

    private final ImgSize imgSize;

    /**
     * Null until resetData is first called, and getCount reports 0 until then.
     */
    private List<AlbumItem> albumItems;

    /**
     * The same list object as the caller's selection, passed unchanged to PhotoActivity.
     */
    private List<ImageDraftImpl> selectImgs;

    private final int REQUEST_CODE;

    private final int NEED_MAX;

    public AlbumAdapter(Activity activity, ImgSize imgSize, List<ImageDraftImpl> selectImgs, int requestCode, int max) {
        this.activity = activity;
        this.imgSize = imgSize;
        this.selectImgs = selectImgs;
        this.REQUEST_CODE = requestCode;
        this.NEED_MAX = max;
    }

    /**
     * Replaces the list by reference and asks the list view to redraw.
     */
    public void resetData(List<AlbumItem> albumItems) {
        this.albumItems = albumItems;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return albumItems == null ? 0 : albumItems.size();
    }

    @Override
    public Object getItem(int i) {
        return albumItems == null ? null : albumItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        AlbumItem albumItem = (AlbumItem) getItem(i);

        if (view == null)
            view = createView();

        // A recycled row still holds the previous album's bitmap and text, so they are released
        // before rebinding.
        clearView(view);

        AlbumHolder viewHolder = (AlbumHolder) view.getTag();
        // Decodes the cover synchronously, downsampled to the ImgSize width and height.
        viewHolder.getImage().setImageBitmap(
                ImageResizer.decodeSampledBitmapFromFile(albumItem.getCoverImgSrc(), imgSize.getWidth(),
                        imgSize.getHeight()));
        viewHolder.getText().setText(albumItem.getName());
        // The holder keeps the item, so the click listener reads the album bound at click time
        // rather than the one bound when the listener was created.
        viewHolder.setAlbumItem(albumItem);
        bindClick(view);
        return view;
    }

    private View createView() {

        // Inflated without a parent. The holder is stored as the tag so getView and clicks can
        // reach the child views.
        View view = activity.getLayoutInflater().inflate(VIEW_ID, null);

        AlbumHolder viewHolder = new AlbumHolder();
        viewHolder.setImage((ImageView) view.findViewById(R.id.img));
        viewHolder.setText((TextView) view.findViewById(R.id.text));

        view.setTag(viewHolder);

        return view;
    }

    private void clearView(View view) {
        // Recycles bitmaps held by ImageView children before the view is reused.
        ImageWorker.recycleImageViewChilds(view);
        ImageWorker.hasRecycledImageViewChilds(view);

        AlbumHolder viewHolder = (AlbumHolder) view.getTag();
        viewHolder.getText().setText("");
        // Resource id 0 clears the image.
        viewHolder.getImage().setImageResource(0);
    }

    private void bindClick(View view) {
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                AlbumHolder viewHolder = (AlbumHolder) view.getTag();
                AlbumItem albumItem = viewHolder.getAlbumItem();
                // Passes the album's image list and its shown name, which may be the renamed
                // camera label, to the photo screen.
                PhotoActivity.startForResult(activity, NEED_MAX, selectImgs, REQUEST_CODE, albumItem.getImgList(),
                        viewHolder.getText().getText().toString());
            }
        });
    }

}

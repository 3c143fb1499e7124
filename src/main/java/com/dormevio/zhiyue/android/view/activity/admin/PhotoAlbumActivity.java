/*
 * Lets the user pick images from the device's media store, up to a maximum given by the caller,
 * and returns their file paths as the activity result. A background task queries image paths
 * newest first and passes each existing, non-hidden file to the UI thread, where it is appended to
 * the photo list behind the grid. When the query ends, caller-supplied paths are matched to grid
 * positions (or appended) and preselected. The selection is a list of grid positions stored as
 * strings. Its order sets the number badge on each grid cell and the order of thumbnails in the
 * strip below the grid. The header's right button turns the selection back into paths.
 */
package com.dormevio.zhiyue.android.view.activity.admin;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.utils.NumberUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.ZhiyueActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoAlbumActivity extends ZhiyueActivity implements
		AdapterView.OnItemClickListener, FrameActivity.FrameHeader2btn {
	/**
	 * One key serves both the incoming list of preselected paths and the outgoing list of chosen
	 * paths.
	 */
	public static final String IMAGES = "image";

	private GridView sdcardImages;

	private ImageAdapter imageAdapter;

	private ArrayList<String> photos;

	/**
	 * Loaded thumbnails, keyed by grid position string. Grid cells and strip thumbnails for the
	 * same position share each entry, and all entries are recycled in onDestroy.
	 */
	HashMap<String, Bitmap> bitmaps;

	int padding;
	int imageWidth;

	/**
	 * Upper bound on the number of selected positions; it is 1 when the caller passes no extra.
	 */
	int needMax;

	ArrayList<String> inputImages;

	private static final String NEEDMAX = "needMax";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		needMax = intent.getIntExtra(NEEDMAX, 1);
		inputImages = intent.getStringArrayListExtra(IMAGES);
		// These collections are created before setupViews, so the adapter's getCount can read
		// photos as soon as the grid attaches it.
		selected = new ArrayList<String>(0);
		bitmaps = new HashMap<String, Bitmap>(0);
		photos = new ArrayList<String>(0);

		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.photo);
		ZhiyueApplication application = (ZhiyueApplication) getApplication();
		int widthPixels = application.getZhiyueModel().getMaxWidthPixels();

		padding = getResources().getDimensionPixelSize(R.dimen.photo_padding);

		// Cells are square and four per row, e.g. a max width of 720 with padding 10 gives (720 -
		// 20) / 4 = 175 px.
		widthPixels = widthPixels - padding * 2;
		imageWidth = widthPixels / 4;
		imageFetcher = application.createScopedImageFetcher();
		setupViews();
		setProgressBarIndeterminateVisibility(true);
		loadImages();

		// The strip is first used in onPostExecute and in click handlers, which run on the UI
		// thread after onCreate returns, so assigning it after loadImages starts is in time.
		imageList = (LinearLayout) findViewById(R.id.post_img_holder);

	}

	ZhiyueScopedImageFetcher imageFetcher;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Grid image views are recycled first, then every cached bitmap not already recycled.
		ImageWorker.recycleImageViewChilds(sdcardImages);
		for (Map.Entry<String, Bitmap> entry : bitmaps.entrySet()) {
			Bitmap bitmap = entry.getValue();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}

	private void setupViews() {
		sdcardImages = (GridView) findViewById(R.id.photo_grid);
		sdcardImages.setOnItemClickListener(this);
		imageAdapter = new ImageAdapter();
		sdcardImages.setAdapter(imageAdapter);

	}

	private void loadImages() {
		new LoadImagesFromSDCard().execute();
	}

	private void addImage(String... value) {
		for (String image : value) {
			addPhoto(image);
			imageAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void btnActionHeaderRight0(View v) {
		setResult();
		finish();
	}

	/**
	 * Each selected position string is parsed back into an index into photos, in selection order.
	 * With no resulting paths, the result is RESULT_CANCELED.
	 */
	private void setResult() {
		ArrayList<String> imagePaths = new ArrayList<String>(0);
		for (String photoIndex : selected) {
			int index = NumberUtils.parseInt(photoIndex);
			if (index <= photos.size()) {
				String image = photos.get(index);
				if (image != null) {
					imagePaths.add(image);
				}
			}
		}
		if (!imagePaths.isEmpty()) {
			Intent intent = new Intent();
			intent.putStringArrayListExtra(IMAGES, imagePaths);
			setResult(RESULT_OK, intent);
		}else{
			setResult(RESULT_CANCELED);
		}
	}

	class LoadImagesFromSDCard extends AsyncTask<Object, String, Object> {

		@Override
		protected Object doInBackground(Object... params) {

			String[] projection = { MediaStore.Images.Media.DATA };
			// Sorting by DATE_TAKEN descending puts the newest images at the lowest grid
			// positions.
			Cursor cursor = managedQuery(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
					null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
			int column_index_data = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			int size = cursor.getCount();
			if (size == 0) {
				// doInBackground runs off the UI thread, so the notice is posted to it.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						notice("没有找到图片");
					}
				});
			} else {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					String imgPath = cursor.getString(column_index_data);
					File file = new File(imgPath);
					// Missing, non-regular and hidden files are skipped. publishProgress delivers
					// each path to onProgressUpdate on the UI thread, so photos is only changed
					// there.
					if (file.exists() && file.isFile() && !file.isHidden()) {
						publishProgress(imgPath);
					}
					cursor.moveToNext();
				}
			}
			try {
				// The cursor is closed here only below SDK level 14. At higher levels it is left
				// to the activity that manages it, and any parse or close error is ignored.
				boolean needCloseCursor = Integer.parseInt(Build.VERSION.SDK) < 14;
				if (needCloseCursor) {
					cursor.close();
				}
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		public void onProgressUpdate(String... value) {
			addImage(value);
		}

		@Override
		protected void onPostExecute(Object result) {

			// A preselected path already in the grid reuses its position; otherwise it is appended
			// and takes the last index, e.g. 30 photos make it index 30. These are added without
			// checking needMax.
			for (String image : inputImages) {
				int index = photos.indexOf(image);
				if (index == -1) {
					addImage(image);
					index = photos.size() - 1;
				}
				selected.add("" + index);
				
				View view = createView();
				view.setPadding(8, 0, 8, 0);
				loadData(view, index, true);
				// Inserting at selected.size() - 1 places the thumbnail at the end of the strip,
				// matching its selection order.
				imageList.addView(view, selected.size() - 1);
			}

			setProgressBarIndeterminateVisibility(false);
		}

	}

	public void addPhoto(String photo) {
		photos.add(photo);
	}

	/**
	 * Fills a cell for a grid position. The badge shows the 1-based place of the position in
	 * selected, e.g. with selected ["5", "2"], position 2 shows 2. When footer is true, the cell
	 * is a strip thumbnail with a delete button, and tapping it deselects the position.
	 */
	private void loadData(View convertView, int position, boolean footer) {
		Object tag = convertView.getTag();
		ImageHolder imageHolder = (ImageHolder) tag;
		final String positionStr = position + "";
		int selected_index = selected.indexOf(positionStr);
		if (selected_index != -1) {
			imageHolder.showOffset(selected_index + 1);
		} else {
			imageHolder.hideOffset();
		}

		ImageView imageView = imageHolder.grid_item_img;
		imageHolder.photo_grid_item.setLayoutParams(new RelativeLayout.LayoutParams(
				imageWidth, imageWidth));
		// A cached bitmap is used directly. Otherwise the fetcher loads the file at cell size, and
		// the callback caches the result for later cells at this position.
		Bitmap bitmap = bitmaps.get(positionStr);
		if (bitmap != null && !bitmap.isRecycled()) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageFetcher.loadLocalImage(photos.get(position),
					imageWidth,imageWidth, imageView,
					new ImageWorker.ImageQuery.Callback() {

						@Override
						public void handle(ImageWorker.ImageQuery query, Bitmap bitmap) {
							if (bitmap != null && !bitmap.isRecycled()) {
								bitmaps.put(positionStr, bitmap);
							}
						}
					});
		}
		if (footer) {
			imageHolder.showDelete();
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					removeImage((ImageHolder) view.getTag(), positionStr);
				}
			});
		} else {
			imageHolder.hideDelete();
		}

	}

	private View createView() {
		View view = getLayoutInflater().inflate(R.layout.photo_item, null);
		ImageHolder imageHolder = new ImageHolder(view);
		view.setTag(imageHolder);
		return view;
	}

	class ImageAdapter extends BaseAdapter {

		public int getCount() {
			return photos.size();
		}

		public Object getItem(int position) {
			return photos.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view without an ImageHolder tag cannot be refilled, so a fresh one is
			// inflated.
			if (convertView == null || convertView.getTag()==null) {
				ImageWorker.recycleImageViewChilds(convertView);
				convertView = createView();
			}
			loadData(convertView, position, false);
			return convertView;
		}

	}

	/**
	 * Grid positions as decimal strings, in the order they were chosen. Removal is by string
	 * value.
	 */
	List<String> selected;
	LinearLayout imageList;

	class ImageHolder {
		ImageView grid_item_img;
		View photo_grid_item;
		TextView grid_offset;
		ImageView btn_delete;

		public ImageHolder(View view) {
			photo_grid_item = view.findViewById(R.id.photo_grid_item);
			btn_delete = (ImageView) view
					.findViewById(R.id.btn_delete);
			grid_item_img= (ImageView) view.findViewById(R.id.grid_item_img);
			grid_offset = (TextView) view.findViewById(R.id.grid_offset);

		}

		public void showOffset(int offset) {
			grid_offset.setVisibility(View.VISIBLE);
			grid_offset.setText("" + offset);
		}

		public void hideOffset() {
			grid_offset.setVisibility(View.GONE);
		}

		public void hideDelete() {
			btn_delete.setVisibility(View.GONE);
		}

		public void showDelete() {
			btn_delete.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A tap toggles the position. Selecting appends it, shows its badge and adds a strip
	 * thumbnail; tapping an already selected cell deselects it.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, final int position,
			long id) {
		ImageHolder imageHolder = (ImageHolder) v.getTag();
		final String postionStr = position + "";
		if (selected.indexOf(postionStr) == -1) {
			// Once the count reaches needMax, new selections are refused with a notice.
			if (selected.size() >= needMax) {
				notice("图片不能大于" + needMax + "张");
				return;
			}
			selected.add(postionStr);
			imageHolder.showOffset(selected.size());
			View view = createView();
			view.setPadding(8, 0, 8, 0);
			loadData(view, position, true);
			imageList.addView(view, selected.size() - 1);
		} else {
			removeImage(imageHolder, postionStr);
		}

	}

	/**
	 * Hides the badge on the given holder, then refreshes the grid so the remaining badges
	 * renumber. The strip is then rebuilt, since its order and numbering follow selected.
	 */
	private void removeImage(ImageHolder imageHolder, final String postionStr) {
		imageHolder.hideOffset();
		selected.remove(postionStr);
		imageAdapter.notifyDataSetChanged();
		rebuildSelected();

	}

	/**
	 * Recreates every strip thumbnail from scratch, in selection order.
	 */
	private void rebuildSelected() {
		imageList.removeAllViews();
		for (int i = 0; i < selected.size(); i++) {
			String postionStr = selected.get(i);
			View view = createView();
			view.setPadding(8, 0, 8, 0);
			loadData(view, NumberUtils.parseInt(postionStr), true);
			imageList.addView(view, i);
		}
	}

}

/*
 * Shows a grid of columns whose metadata travels through the intent as a JSON string. start()
 * serializes the list, and onCreate parses it back and builds the grid. GalleryAdapter binds each
 * cell's name, image and badge, using the image fetcher created in onCreate. Tapping a cell
 * reloads the main view with that column's clip feed through Reloader, and onDestroy recycles the
 * grid's images.
 */
package com.dormevio.zhiyue.android.view.activity.order.street;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity;
import com.dormevio.zhiyue.android.view.badge.BadgeRegister;
import com.dormevio.zhiyue.android.view.navigation.model.Reloader;

import java.util.List;

/**
 * 栏目选择页面
 * 
 */
public class ColumnSelectActivity extends Activity {

	/**
	 * Intent extra key for the JSON array of ClipMeta.
	 */
	public static String ClipMetas = "ClipMetas";

	List<ClipMeta> clipMetaList;
	ZhiyueScopedImageFetcher imageFetcher;

	/**
	 * If serialization throws, the stack trace is printed and the extra keeps its initial value
	 * rather than a JSON array.
	 */
	public static void start(Context c, List<ClipMeta> subscribeMetaList) {
		Intent intent = new Intent(c, ColumnSelectActivity.class);

		String clips = "";

		try {
			clips = JsonWriter.writeValue(subscribeMetaList);
		} catch (JsonFormaterException e) {
			e.printStackTrace();
		}

		intent.putExtra(ClipMetas, clips);

		c.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.column_select);

		String clipMetas = getIntent().getStringExtra(ClipMetas);
		try {
			// Any parse failure is swallowed and leaves clipMetaList null, which the adapter
			// counts as zero items, so the grid shows empty instead of crashing.
			clipMetaList = JsonParser.getArrayEx(clipMetas, ClipMeta.class);
		} catch (Exception e) {

		}

		final ZhiyueApplication app = (ZhiyueApplication) getApplication();
		// This has to be created before initGrid, because getView loads every cell image through
		// this fetcher.
		imageFetcher = app.createScopedImageFetcher();
		initGrid();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the images held by the grid's child views once the activity is torn down.
		ImageWorker.recycleImageViewChilds(findViewById(R.id.grid));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	private void initGrid() {
		final GridView grid = (GridView) this.findViewById(R.id.grid);

		final GalleryAdapter adapter = new GalleryAdapter(clipMetaList, this);
		grid.setAdapter(adapter);
	}

	/**
	 * Closes the screen. The public (View) signature is the form Android needs for a layout
	 * onClick handler.
	 */
	public void btnActionHeaderLeft(View v) {
		finish();
	}

	/**
	 * Grid view adapter for columns
	 * 
	 * 
	 */
	class GalleryAdapter extends BaseAdapter {

		/**
		 * Holds the same list reference the activity parsed, not a copy.
		 */
		private final List<ClipMeta> clipMetaList;
		private Activity activity;

		public GalleryAdapter(List<ClipMeta> clipMetaList, Activity activity) {
			this.clipMetaList = clipMetaList;
			this.activity = activity;
		}

		@Override
		public int getCount() {
			// A null list gives a count of 0, so getView is never asked for a position.
			return null == clipMetaList ? 0 : clipMetaList.size();
		}

		@Override
		public Object getItem(int position) {
			return null == clipMetaList ? null : clipMetaList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ClipMeta clipMeta = (ClipMeta) getItem(position);
			if (null == clipMeta) {
				return null;
			}

			View convView;
			ViewHolder holder;
			// A new cell stores its holder in the view tag. A reused cell first has its old images
			// recycled and then reads its holder back from that tag.
			if (convertView == null) {
				convView = createView();
				holder = new ViewHolder(convView);
				convView.setTag(holder);
			} else {
				convView = convertView;
				ImageWorker.recycleImageViewChilds(convView);
				holder = (ViewHolder) convView.getTag();
			}

			// clip name
			holder.getClipName().setText(clipMeta.getName());

			// An image is requested at 90x90 only when the URL is non-blank, so a cell without one
			// keeps its recycled image view empty.
			if (StringUtils.isNotBlank(clipMeta.getImage())) {
				imageFetcher.loadImage(clipMeta.getImage(), 90, 90, holder.getClipImage());
			}

			// The badge is registered on every bind, including reused cells.
			BadgeRegister.registerMenuItemBadge(this.activity, (ViewGroup) convView, clipMeta);

			convView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String appClipId = clipMeta.getId();
					String appTitle = clipMeta.getName();
					ClipMeta.ColumnType type = clipMeta.getColumnType();
					// The show type comes from the column's template and falls back to the app's
					// default show type.
					CardLink.ShowType showType = CardLink.ShowType.getType(clipMeta.getTemplate(), ((ZhiyueApplication) getApplication()).getDefaultShowType());

					Reloader reloader = new Reloader(activity);
					// A column is treated as private when its ColumnType is privated. Its tags and
					// params are passed through unchanged.
					reloader.reload(showType, appTitle, IReLoadableMainActivity.DataType.CLIP_FEED, appClipId, clipMeta.getFirstTag(), clipMeta.getSub(),
							clipMeta.isLbs(), type == ClipMeta.ColumnType.privated, true, clipMeta.getTags(), false, clipMeta.getParams());
				}
			});

			return convView;
		}

		private View createView() {
			// Inflated without a parent, so the grid supplies the layout params when it adds the
			// cell.
			View v = getLayoutInflater().inflate(R.layout.column_grid_item, null);
			return v;
		}
	}

	/**
	 * View holder for column grid view item
	 * 
	 * 
	 */
	class ViewHolder {

		/**
		 * Caches the child view lookups once per cell, so later binds of a reused view skip
		 * findViewById.
		 */
		ImageView clipImage;
		ImageView clipCueRound;
		TextView clipName;

		ViewHolder(View view) {
			this.clipImage = (ImageView) view.findViewById(R.id.column_img);
			this.clipCueRound = (ImageView) view.findViewById(R.id.cue_round);
			this.clipName = (TextView) view.findViewById(R.id.column_name);
		}

		public ImageView getClipImage() {
			return clipImage;
		}

		public void setClipImage(ImageView clipImage) {
			this.clipImage = clipImage;
		}

		public ImageView getClipCueRound() {
			return clipCueRound;
		}

		public void setClipCueRound(ImageView clipCueRound) {
			this.clipCueRound = clipCueRound;
		}

		public TextView getClipName() {
			return clipName;
		}

		public void setClipName(TextView clipName) {
			this.clipName = clipName;
		}
	}

}

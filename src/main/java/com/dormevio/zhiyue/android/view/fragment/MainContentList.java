/*
 * Shows the inherited data collection as a ListView of article rows through a BaseAdapter.
 * Subclasses supply the row layout and title image size through the three abstract hooks. initView
 * reads those hooks, works out pixel sizes for three side-by-side image frames from the screen
 * width, then attaches the adapter to the list held by the activity's LoadMoreListView. initView
 * must run before any row is drawn, because getView inflates listItemLayoutRes, which stays 0
 * until then.
 */
package com.dormevio.zhiyue.android.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;

public abstract class MainContentList extends MainContent {

	private static final String TAG = "MainContentListFragment";

	private static final int HOLDER_LAYOUT_RES = R.layout.main_list;

	/**
	 * 首页列表每页显示条数，默认20条
	 */
	private static final int DEFAULT_PAGE_SIZE = 20;

	/**
	 *  配图区域的高／宽比 
	 */

	private static final float FRAME_IMG_HEIGH_WIDTH_RATIO = 0.75f;

    /**
     * Row layout resource taken from getListItemLayoutResourceId in initView; 0 before that.
     */
    int listItemLayoutRes = 0;
	ListView list;
	ListAdapter adapter;

	/**
	 * Pixel sizes of each image frame and of the image inside it, all filled in by initView.
	 */
	private int frameImgFrameWidth;
	private int frameImgFrameHeight;
	private int frameImgFramePaddingOnX;
	private int frameImgFramePaddingOnY;
	private int frameImgWidth;
	private int frameImgHeight;
    private float titleWidthWithPic = 0f; // 带图的文章标题宽度
    private float titleWidthWithoutPic = 0f; // 不带图的文章标题宽度
    private int titleImgWidth = 0; //标题图宽
    private int titleImgHeight = 0; //标题图高

	public MainContentList(Activity act) {
		super(act);
	}

    protected abstract int getListItemLayoutResourceId();
    protected abstract int initTitleImageHeight();
    protected abstract int initTitleImageWidth();

    /**
     * Looks up each row child by id once from a row view; findViewById returns null for any id the
     * row layout lacks, so a subclass layout may leave some parts out.
     */
    private class ViewHolder {
        TextView articleId;
        TextView articleTitle;
        TextView articleHotCount;
        ImageView articleHotIcon;
        TextView articleTime;
        View articleTitleImageFrame;
        ImageView articleTitleImage;

        View ownerField;
        TextView ownerMsg;

        // 配图
        View articleImagesHolder;

        FrameLayout articleImageFrame1;
        FrameLayout articleImageFrame2;
        FrameLayout articleImageFrame3;

        ImageView articleImage1;
        ImageView articleImage2;
        ImageView articleImage3;


        ViewHolder(View view) {
            articleId = (TextView) view.findViewById(R.id.article_item_id);
            articleTitle = (TextView) view.findViewById(R.id.article_item_title);
            articleHotCount = (TextView) view.findViewById(R.id.hit_count_num);
            articleHotIcon = (ImageView) view.findViewById(R.id.hit_count_ico);
            articleTime = (TextView) view.findViewById(R.id.article_item_time);
            articleTitleImageFrame =  view.findViewById(R.id.img_frame);
            articleTitleImage = (ImageView) view.findViewById(R.id.article_item_img);

            ownerField = view.findViewById(R.id.owner_field);
            ownerMsg = (TextView) view.findViewById(R.id.owner_msg);

            articleImagesHolder = view.findViewById(R.id.article_images_holder);

            articleImageFrame1 = (FrameLayout) view.findViewById(R.id.img_frame1);
            articleImageFrame2 = (FrameLayout) view.findViewById(R.id.img_frame2);
            articleImageFrame3 = (FrameLayout) view.findViewById(R.id.img_frame3);

            articleImage1 = (ImageView) view.findViewById(R.id.article_item_img1);
            articleImage2 = (ImageView) view.findViewById(R.id.article_item_img2);
            articleImage3 = (ImageView) view.findViewById(R.id.article_item_img3);

        }
    }

	private class ListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Reads the inherited data on every call, so the count follows the collection's
			// current size.
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions double as ids, so an id only marks a row until the data shifts.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// A null convertView means no recycled row is available, so a new one is inflated;
			// otherwise the recycled row is reused as is.
			if (v == null) {
				LayoutInflater inflator = (LayoutInflater) parent.getContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				// The cast needs the row layout's root to be a LinearLayout, or it throws
				// ClassCastException.
				v = (LinearLayout) inflator.inflate(listItemLayoutRes, null);
			} else {
				v = (LinearLayout) v;
			}
            ViewHolder holder = new ViewHolder(v);

			return v;
		}

	}

	@Override
	protected void initView() {
		listItemLayoutRes = getListItemLayoutResourceId();
		titleImgWidth = initTitleImageWidth();
		titleImgHeight = initTitleImageHeight();
		// The screen width less both edge margins and the split width, divided by three with
		// integer division: for 1080 px, 30 px edges and a 20 px split, (1080 - 60 - 20) / 3 =
		// 333.
		frameImgFrameWidth = (displayMetrics.widthPixels - getResources().getDimensionPixelSize(
				R.dimen.article_item_edge_size_x) * 2 - getResources().getDimensionPixelSize(
				R.dimen.article_item_img_split_width_g40)) / 3;

		// The frame height is three quarters of its width, truncated: 333 * 0.75 = 249.75 becomes
		// 249.
		frameImgFrameHeight = (int) (frameImgFrameWidth * FRAME_IMG_HEIGH_WIDTH_RATIO);

		// The padding dimension is doubled because it applies on both sides of the frame.
		frameImgFramePaddingOnX = getResources().getDimensionPixelSize(R.dimen.article_item_img_frame_padding) * 2;
		frameImgFramePaddingOnY = getResources().getDimensionPixelSize(R.dimen.article_item_img_frame_padding) * 2;

		// With 5 px padding, each side loses 10 px, so a 333 x 249 frame holds a 323 x 239 image.
		frameImgWidth = frameImgFrameWidth - frameImgFramePaddingOnX;
		frameImgHeight = frameImgFrameHeight - frameImgFramePaddingOnY;

		adapter = new ListAdapter();
		// Needs the activity's content view to hold main_list already, or findViewById returns
		// null and this line throws.
		list = ((LoadMoreListView) activity.findViewById(R.id.main_list)).getRefreshableView();
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

			}
		});

	}

}

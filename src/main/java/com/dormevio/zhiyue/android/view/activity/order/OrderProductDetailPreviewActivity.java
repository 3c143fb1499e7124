/*
 * Shows a preview of a product's detail page built from values passed in by the caller. start
 * packs the product, seller and group-buy fields into intent extras and stores the image draft
 * list in ZhiyueBundle under a numeric id. onCreate reads every extra back into fields, fetches
 * the list with peek, and passes everything to a ProductDetailView. That view is created in
 * initViewData and told to clean up in onDestroy.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueBundle;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品详情Preview Activity
 * 
 */
public class OrderProductDetailPreviewActivity extends FrameActivity{

	/**
	 * Intent extra keys; each key that start writes is read back in onCreate, so renaming a key on
	 * only one side loses that value.
	 */
	static final String Type = "type";
	static final String GroupPrice = "GroupPrice";
	static final String GroupStart = "GroupStart";
	static final String GroupClose = "GroupClose";
	static final String GroupMinAmount = "GroupMinAmount";
	static final String GroupNotice = "GroupNotice";
	static final String GroupStatus = "GroupStatus";
	static final String GroupWantAmount = "GroupWantAmount";
	static final String GroupSellAmount = "GroupSellAmount";
	static final String ClientStartTime = "ClientStartTime";
	static final String ClientEndTime = "ClientEndTime";

	static final String ProductId = "productId";
	static final String ProductName = "productName";
	static final String ProductDesc = "productDesc";
	static final String ProductPrice = "productPrice";
	static final String ProductOriginalPrice = "productOriginalPrice";
	static final String SellerImageId = "SellerImageId";
	static final String SellerName = "SellerName";
	static final String ShopSalesVolume = "shopSalesVolume";
	static final String ShopScore = "shopScore";
	static final String ImageDraft = "imageDraft";
	public static final String OrderProductMeta = "orderProductMeta";
	String itemId;
	String productId;
	String productName;
	String productDesc;
	/**
	 * Read as double extras with 0 as the default and passed on as text through toString, e.g.
	 * 12.5 gives "12.5" and a missing extra gives "0.0".
	 */
	Double productPrice;
	Double productOriginalPrice;
	String salesVolume;
	String payedVolume;
	String score;
	String sellerImageId;
	String sellerName;
	String shopSalesVolume;
	String shopScore;

	//Group
	int type;
	Double groupPrice;
	String groupStart;
	String groupClose;
	int groupMinAmount;
	String groupNotice;
	int groupStatus;
	int groupWantAmount;
	int groupSellAmount;
	long clientStartTime;
	long clientEndTime;
	
	/**
	 * The image list fetched from ZhiyueBundle by id; it is null when no draft id was sent.
	 */
	List<ImageDraftImpl> imageDrafts;
	ProductDetailView productDetailView;
	ZhiyueScopedImageFetcher imageFetcher;
	DisplayMetrics displayMetrics;
	Button btnConfirm;
	OrderAsyncTask orderAsyncTask;
	
	/**
	 * Starts the preview for a result under requestCode, with a slide-in from the right.
	 * imageDrafts must be non-null, because it is copied into a new list.
	 */
	public static void start(Activity context, String productId,
							String productName, String productDesc, double productPrice,
							double productOriginalPrice, String sellerImageId,
							String sellerName, String productSalesVolume,
							String productScore, List<ImageDraftImpl> imageDrafts,
							int type, double groupPrice, String groupStart, String groupClose, int groupMinAmount, String groupNotice, int groupStatus,int groupWantAmount ,int groupSellAmount, long clientStartTime, long clientEndTime,int requestCode) {
		Intent intent = new Intent(context,
				OrderProductDetailPreviewActivity.class);
		intent.putExtra(ProductId, productId);
		intent.putExtra(ProductName, productName);
		intent.putExtra(ProductDesc, productDesc);
		intent.putExtra(ProductPrice, productPrice);
		intent.putExtra(ProductOriginalPrice, productOriginalPrice);
		intent.putExtra(SellerImageId, sellerImageId);
		intent.putExtra(SellerName, sellerName);
		intent.putExtra(ShopSalesVolume, productSalesVolume);
		intent.putExtra(ShopScore, productScore);

		// A copy is stored so later changes to the caller's list do not reach the preview; only
		// the returned long id travels in the intent.
		List<ImageDraftImpl> newImageDrafts = new ArrayList<ImageDraftImpl>(
				imageDrafts);
		long id = ZhiyueBundle.getInstance().put(newImageDrafts);
		intent.putExtra(ImageDraft, id);

		intent.putExtra(Type, type);
		intent.putExtra(GroupPrice, groupPrice);
		intent.putExtra(GroupStart, groupStart);
		intent.putExtra(GroupClose, groupClose);
		intent.putExtra(GroupMinAmount, groupMinAmount);
		intent.putExtra(GroupNotice, groupNotice);
		intent.putExtra(GroupStatus, groupStatus);
		intent.putExtra(GroupWantAmount, groupWantAmount);
		intent.putExtra(GroupSellAmount, groupSellAmount);
		intent.putExtra(ClientStartTime,clientStartTime);
		intent.putExtra(ClientEndTime,clientEndTime);

		context.startActivityForResult(intent,requestCode);
		context.overridePendingTransition(R.anim.push_right_in,
				R.anim.fade_out);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_detail_preview);

		super.initSlidingMenu();
		menu.setTouchModeAbove(0);

		Intent intent = this.getIntent();
		productId = intent.getStringExtra(ProductId);
		productName = intent.getStringExtra(ProductName);
		productDesc = intent.getStringExtra(ProductDesc);

		// Missing numeric extras default to 0, and missing string extras come back null.
		productPrice = intent.getDoubleExtra(ProductPrice, 0);
		productOriginalPrice = intent.getDoubleExtra(ProductOriginalPrice, 0);

		// Sales, paid and score counts are fixed at "0" for the preview instead of being read from
		// extras.
		salesVolume = "0";
		payedVolume = "0";
		score = "0";

		sellerImageId = intent.getStringExtra(SellerImageId);
		sellerName = intent.getStringExtra(SellerName);
		shopSalesVolume = intent.getStringExtra(ShopSalesVolume);
		shopScore = intent.getStringExtra(ShopScore);
		type = intent.getIntExtra(Type,0);
		groupPrice = intent.getDoubleExtra(GroupPrice,0);
		groupStart = intent.getStringExtra(GroupStart);
		groupClose = intent.getStringExtra(GroupClose);
		groupMinAmount = intent.getIntExtra(GroupMinAmount,0);
		groupNotice = intent.getStringExtra(GroupNotice);
		groupStatus = intent.getIntExtra(GroupStatus,0);
		groupWantAmount = intent.getIntExtra(GroupWantAmount,0);
		groupSellAmount = intent.getIntExtra(GroupSellAmount,0);
		clientStartTime = intent.getLongExtra(ClientStartTime,0);
		clientEndTime = intent.getLongExtra(ClientEndTime,0);
		
		 imageFetcher = ((ZhiyueApplication) getApplication()).createScopedImageFetcher();
		displayMetrics = ((ZhiyueApplication) getApplication()).getDisplayMetrics();

		orderAsyncTask = new OrderAsyncTask(((ZhiyueApplication)this.getApplicationContext()).getZhiyueModel());

		if (intent.hasExtra(ImageDraft)) {
			long id = intent.getLongExtra(ImageDraft, 0);
 			// peek reads by id, and the cast assumes the stored object is the list that start put
 			// there.
 			imageDrafts = (List<ImageDraftImpl>) ZhiyueBundle.getInstance()
					.peek(id);
		} else {
			imageDrafts = null;
		}
		initActivityView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Lets the detail view release its resources; productDetailView is assigned during
		// onCreate.
		productDetailView.onDetroy();
	}
	
	/**
	 * 退出按钮
	 * 
	 * @param v
	 */
	public void onFinishClick(View v) {
		this.finish();
	}

	private void initActivityView() {
		initViewData();
	}

	private void initViewData() {

		productDetailView = new ProductDetailView(productId, getActivity(),
				imageFetcher);
		
		// A positional call: the literal nulls, zeros and boolean flags are the same for every
		// preview, while product, seller and group fields come from the intent.
		productDetailView.initView(productName, productDesc,
				productPrice.toString(), productOriginalPrice.toString(),
				salesVolume, payedVolume, score, sellerImageId, sellerName,
				shopSalesVolume, shopScore, null, 0, 0, null, null, null,
				imageDrafts, false, true, true,type,groupPrice.toString(),groupStart,groupClose,groupMinAmount,groupNotice,groupStatus,groupWantAmount,groupSellAmount,clientStartTime,clientEndTime,null,false,false);
	}

}

/*
 * A share composer screen that posts an article, coupon or app share to the targets carried in the
 * launch intent. The static start methods pack the share data into intent extras. onCreate reads
 * them back through BundleReader, or from saved state when the activity is re-created, and
 * setShareInfo then shows the fixed text and a preview image. The user types a comment that goes
 * in front of the fixed text. The right header button runs onShare, which checks the combined
 * length and starts one of two AsyncTasks. Each task calls the model off the UI thread and reports
 * back through onShareSuccess or onShareFailed.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.api.model.parser.MetaParser;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.model.meta.user.Vendors;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageResizer;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.vip.FirstOperationScoreDialog;
import com.dormevio.zhiyue.android.view.activity.vip.ScoreDialog;
import com.dormevio.zhiyue.android.view.widget.AutoHideSoftInputEditView;

import java.io.File;
import java.util.List;

import org.apache.http.HttpException;

public class ShareActivity extends FrameActivity implements FrameActivity.FrameHeader2btn {

    /**
     * The limit covers the typed comment plus shareText, including the leading space BundleReader
     * adds. For example, a shareText of " Title" (6 chars) plus 20 typed chars counts as 26,
     * leaving 114.
     */
    public static final int MAX_SHARE_TEXT_LENGTH = 140;

    static final String TAG = "ShareActivity";

    /**
     * These keys are used only for the saved-instance Bundle and differ from the intent extra
     * names that BundleReader reads.
     */
    private static final String BUNDLE_SHARE_ARTICLE_ID = "bundle_share_article_id";

    private static final String BUNDLE_SHARE_COUPON_ID = "bundle_share_coupon_id";

    private static final String BUNDLE_SHARE_TYPE = "bundle_share_type";

    private static final String BUNDLE_SHARE_IMAGE_JSON = "bundle_share_image_json";

    private static final String BUNDLE_SHARE_IMAGE_OFFSET = "bundle_share_image_offset";

    private static final String BUNDLE_SHARE_TEXT = "bundle_share_text";

    private static final String BUNDLE_SHARE_APP = "bundle_share_app";

    private static final String BUNDLE_SHARE_QR = "bundle_share_qr";

    private static final String BUNDLE_SHARE_IMAGE_URL = "bundle_share_image_url";

    ZhiyueModel zhiyueModel;

    String articleId;

    /**
     * On a fresh start this comes from candidateImages at the caller's offset, or else falls back
     * to the app icon. It is replaced when the user picks another thumbnail, and
     * ArticleShareCommiter sends it with the share.
     */
    String shareImageId;

    /**
     * Parsed from the images JSON; the picker only opens when this holds two or more entries.
     */
    List<ImageInfo> candidateImages;

    /**
     * Inflated from the ViewStub on the first picker tap and reused afterwards.
     */
    View select_view;

    String couponId;

    Vendors vendors;

    DisplayMetrics displayMetrics;

    /**
     * onShareSuccess maps 0 and 1 to an article share, 2 to a shop share and 3 to a coupon share.
     * BundleReader defaults it to 1 when the extra is missing.
     */
    int shareType;

    boolean shareApp = false;

    /**
     * The vendor id followed by a comma. It is read from the launching intent even after
     * re-creation, because onSaveInstanceState does not store it.
     */
    String target;

    /**
     * Appended after the typed comment in both the counter and the posted text.
     */
    String shareText;

    /**
     * Loaded into the same preview ImageView as the share image when it is non-blank and no
     * imageUrl is set.
     */
    String shareQr;

    ZhiyueApplication zhiyueApplication;

    ZhiyueScopedImageFetcher imageFetcher;

    /**
     * When non-blank, this URL takes priority for the preview, and the image picker and the QR
     * load are skipped.
     */
    String imageUrl;

    /**
     * shareImageIndex selects which entry of imageInfos becomes the initial share image.
     */
    public static void start(Context context, String venderId,
            String articleId, int shareType, String shareText,
            int shareImageIndex, List<ImageInfo> imageInfos, String imageUrl) {
        context.startActivity(buildIntent(context, venderId, articleId,
                shareType, shareText, shareImageIndex, imageInfos, imageUrl));
    }

    /**
     * Coupon shares always use shareType 3 and no preview URL.
     */
    public static void startForCoupon(Context context, String venderId,
            String couponId, String shareText, int shareImageIndex,
            List<ImageInfo> imageInfos) {
        context.startActivity(buildIntentForCoupon(context, venderId, couponId,
                shareText, shareImageIndex, imageInfos));
    }

    /**
     * No article or coupon id is passed, so the shareApp flag is what stops onCreate from
     * finishing.
     */
    public static void startForAppShareResult(Context context, String venderId,
                                              String shareText, String shareQr, List<ImageInfo> imageInfos) {
        context.startActivity(buildShareAppIntent(context, venderId, shareText, shareQr, imageInfos));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share);
        // The right header button posts the share through btnActionHeaderRight0.
        super.initHeader2BtnSP(R.string.title_activity_share,
                R.drawable.ico_arrowleft, R.string.btn_post);
        super.initSlidingMenu();
        menu.setTouchModeAbove(0);

        zhiyueApplication = (ZhiyueApplication) getApplication();
        displayMetrics = zhiyueApplication.getSystemManager()
                .getDisplayMetrics();
        zhiyueModel = zhiyueApplication.getZhiyueModel();
        // The fetcher is paused and flushed in onPause and resumed in onResume.
        imageFetcher = zhiyueApplication.createScopedImageFetcher();

        // Saved state takes precedence over the intent, so a user's image choice survives
        // re-creation.
        if (savedInstanceState != null) {
            shareApp = savedInstanceState.getBoolean(BUNDLE_SHARE_APP);
            articleId = savedInstanceState.getString(BUNDLE_SHARE_ARTICLE_ID);
            shareType = savedInstanceState.getInt(BUNDLE_SHARE_TYPE);
            couponId = savedInstanceState.getString(BUNDLE_SHARE_COUPON_ID);
            // With no article id, no coupon id and no app share there is nothing to post. finish()
            // only schedules closing, so the rest of onCreate still runs.
            if (StringUtils.isBlank(articleId) && StringUtils.isBlank(couponId) && !shareApp) {
                finish();
            }
            shareText = savedInstanceState.getString(BUNDLE_SHARE_TEXT);

            // 可选的分享图片
            String imagesJson = savedInstanceState
                    .getString(BUNDLE_SHARE_IMAGE_JSON);
            // If parsing fails, candidateImages stays null and no image id is taken from the list.
            if (StringUtils.isNotBlank(imagesJson)) {
                MetaParser metaParser = new MetaParser(new JsonParser());
                try {
                    candidateImages = metaParser.toImageList(imagesJson);
                } catch (DataParserException e) {
                    e.printStackTrace();
                }
            }
            if (candidateImages != null && !candidateImages.isEmpty()) {
                // The restored offset is the position where shareImageId matched at save time, or
                // 0 if it did not match.
                shareImageId = candidateImages.get(savedInstanceState
                        .getInt(BUNDLE_SHARE_IMAGE_OFFSET)).getImageId();
                Log.d(TAG, "shareImageId = " + shareImageId);
            }

            shareQr = savedInstanceState.getString(BUNDLE_SHARE_QR);
            imageUrl = savedInstanceState.getString(BUNDLE_SHARE_IMAGE_URL);
        } else {
            BundleReader bundleReader = new BundleReader(getIntent());
            shareApp = bundleReader.getShareApp();
            articleId = bundleReader.getArticleId();
            shareType = bundleReader.getShareType();
            couponId = bundleReader.getCouponId();
            if (StringUtils.isBlank(articleId) && StringUtils.isBlank(couponId) && !shareApp) {
                finish();
            }
            shareText = bundleReader.getShareText();

            // 可选的分享图片
            String imagesJson = bundleReader.getImagesJson();
            if (StringUtils.isNotBlank(imagesJson)) {
                MetaParser metaParser = new MetaParser(new JsonParser());
                try {
                    candidateImages = metaParser.toImageList(imagesJson);
                } catch (DataParserException e) {
                    e.printStackTrace();
                }
            }
            if (candidateImages != null && !candidateImages.isEmpty()) {
                // When the list is non-empty, the caller's shareImageIndex must be a valid index,
                // since get is called without a range check.
                shareImageId = candidateImages.get(bundleReader.getImageOffset()).getImageId();
                Log.d(TAG, "shareImageId = " + shareImageId);
            }
            // The fallback to the app icon applies only on a fresh start. On restore, shareImageId
            // stays unset if no candidate images were saved.
            if(StringUtils.isBlank(shareImageId)){
                shareImageId = zhiyueApplication.getAppParams().getIcon();
            }

            shareQr = bundleReader.getShareQr();
            imageUrl = bundleReader.getImageUrl();
        }

        // This must run after every field above is set, because it reads shareText, imageUrl,
        // shareImageId and shareQr.
        setShareInfo();

        vendors = zhiyueModel.getVendors();
        if (vendors == null) {
            finish();
        }
        // The activity's original intent is still available after re-creation, so the target is
        // reread from it here.
        target = new BundleReader(getIntent()).getTarget();
        AutoHideSoftInputEditView input = (AutoHideSoftInputEditView) findViewById(R.id.edit_share_comment);
        // The counter adds shareText to the typed length so it matches the check in onShare. Both
        // callbacks refresh it with the same value.
        input.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    resetRestInputChar(s.length() + shareText.length());
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                        int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start,
                        int before, int count) {
                    resetRestInputChar(s.length() + shareText.length());
                }
            });

        // Pressing on the body hides the soft keyboard. Returning false lets the touch continue to
        // other handlers.
        findViewById(R.id.body).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        ViewUtils.hideSoftInputMode(v,
                                getApplicationContext(), true);
                    }
                    return false;
                }
            });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables image loading that onPause stopped.
        imageFetcher.setExitTasksEarly(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops pending image work while the screen is hidden and writes the cache out.
        imageFetcher.setExitTasksEarly(true);
        imageFetcher.flushCache();
    }

    @Override
    protected void onDestroy() {
        // The current target is stored as the user's post targets before the activity goes away.
        ZhiyueModel zhiyueModel = ((ZhiyueApplication) getApplication())
                .getZhiyueModel();

        String userId = zhiyueModel.getUserId();
        if (!StringUtils.isBlank(target)) {
            zhiyueApplication.getUserSettings().setPostTargets(userId, target);
        }
        super.onDestroy();
    }

    /**
     * Shows how many characters remain in black while within the limit, otherwise the overflow in
     * red. For example, an inputNum of 150 gives num -10, so "10" is shown in red with the
     * overflow description.
     */
    private void resetRestInputChar(int inputNum) {
        TextView countView = (TextView) findViewById(R.id.count_num);
        TextView descView = (TextView) findViewById(R.id.count_desc);
        int num = MAX_SHARE_TEXT_LENGTH - inputNum;
        if (num >= 0) {
            descView.setText(R.string.char_sheng);
            countView.setText("" + num);
            countView.setTextColor(getResources().getColor(R.color.font_black));
        } else if (num < 0) {
            descView.setText(R.string.char_chaochu);
            countView.setText("" + (-num));
            countView.setTextColor(getResources().getColor(R.color.font_red));
        }
    }

    /**
     * The preview is chosen in this order: imageUrl if set; otherwise shareImageId, with a
     * tap-to-pick selector; and shareQr, which also targets the same ImageView.
     */
    private void setShareInfo() {
        if (shareText != null) {
            TextView contentView = (TextView) findViewById(R.id.static_content);
            contentView.setText(shareText);
            resetRestInputChar(shareText.length());
        }

        final ImageView shareImageView = (ImageView) findViewById(R.id.share_img);
        final View share_holderView = findViewById(R.id.share_holder);
        if (StringUtils.isNotBlank(imageUrl)) {
            loadImageViewByUrl(shareImageView,imageUrl);
        } else {
            if (StringUtils.isNotBlank(shareImageId)) {
                loadImageView(shareImageView, shareImageId);
                shareImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With fewer than two candidates there is nothing to choose, so the tap is
                        // ignored.
                        if (candidateImages != null
                                && candidateImages.size() >= 2) {
                            // A ViewStub can be inflated only once, so the inflated view is kept
                            // in select_view and reused.
                            if (select_view == null) {
                                ViewStub selector_holder = (ViewStub) findViewById(R.id.selector_holder);
                                selector_holder
                                        .setLayoutResource(R.layout.share_img_selector);
                                select_view = selector_holder.inflate();
                                select_view.setMinimumHeight(135);
                            }
                            select_view.setVisibility(View.VISIBLE);
                            // The selector takes the place of the preview holder until a thumbnail
                            // is chosen.
                            share_holderView.setVisibility(View.INVISIBLE);
                            LinearLayout share_image_list = (LinearLayout) select_view
                                    .findViewById(R.id.share_image_list);
                            // Clearing first stops repeated taps from adding duplicate thumbnails.
                            share_image_list.removeAllViews();
                            // Each thumbnail is 135 by 135 pixels with a 2-pixel margin on each
                            // side.
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(135, 135);
                            params.setMargins(2, 0, 2, 0);
                            for (ImageInfo imageInfo : candidateImages) {
                                ImageView currentImageView = new ImageView(
                                        getApplicationContext());
                                currentImageView.setLayoutParams(params);
                                currentImageView
                                        .setScaleType(ImageView.ScaleType.CENTER_CROP);
                                final String imageId = imageInfo.getImageId();
                                loadImageView(currentImageView, imageId);
                                currentImageView
                                        .setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                select_view
                                                        .setVisibility(View.INVISIBLE);
                                                share_holderView
                                                        .setVisibility(View.VISIBLE);

                                                loadImageView(shareImageView,
                                                        imageId);
                                                // Updating the field changes the image the article
                                                // share sends and the offset onSaveInstanceState
                                                // records.
                                                shareImageId = imageId;
                                            }
                                        });
                                share_image_list.addView(currentImageView);
                            }
                        }
                    }
                });
            }
            // The QR is loaded after any share-image preview into the same view, so the two loads
            // target one ImageView.
            if(StringUtils.isNotBlank(shareQr)) {
                imageFetcher.loadImage(shareQr,shareImageView);
            }
        }
    }

    /**
     * Builds the remote URL from the image id and the screen size, then maps it to a local file
     * name. If that file exists and decodes with sampling for a 100 by 100 target, the bitmap is
     * shown directly. If the file is missing or decoding returns null, the fetcher loads the image
     * by id at 100 by 100.
     */
    private void loadImageView(ImageView imageView, String imageId) {
        String remoteUrl = ZhiyueUrl.genImageUrl0(imageId,
                displayMetrics.widthPixels, displayMetrics.heightPixels);
        String imageLocalImageFileName = zhiyueApplication
                .getArticleContentTransform().getLocalImageFileName(remoteUrl);
        File file = new File(imageLocalImageFileName);
        if (file.exists()) {
            Bitmap bitmap = ImageResizer.decodeSampledBitmapFromFile(
                    file.getAbsolutePath(), 100, 100);
            if (bitmap != null)
                imageView.setImageBitmap(bitmap);
            else
                imageFetcher.loadImage(imageId, 100, 100, imageView);
        } else
            imageFetcher.loadImage(imageId, 100, 100, imageView);
    }

    /**
     * Same cache-then-fetch logic as loadImageView, but keyed directly by the URL and fetched with
     * loadImageByUrl.
     */
    private void loadImageViewByUrl(ImageView imageView, String imageUrl) {
        String imageLocalImageFileName = zhiyueApplication
                .getArticleContentTransform().getLocalImageFileName(imageUrl);
        File file = new File(imageLocalImageFileName);
        if (file.exists()) {
            Bitmap bitmap = ImageResizer.decodeSampledBitmapFromFile(
                    file.getAbsolutePath(), 100, 100);
            if (bitmap != null)
                imageView.setImageBitmap(bitmap);
            else
                imageFetcher.loadImageByUrl(imageUrl, 100, 100, imageView, null);
        } else
            imageFetcher.loadImageByUrl(imageUrl, 100, 100, imageView, null);

    }

    @Override
    public void btnActionHeaderRight0(View btn) {
        onShare();
    }

    /**
     * A missing target only shows a prompt. Otherwise the typed comment and shareText are joined;
     * for example, "nice" plus " Title" becomes "nice Title" (10 chars), which is within 140 and
     * gets posted. Text that is too long reports a failure without any network call.
     */
    private void onShare() {
        if (StringUtils.isBlank(target)) {
            notice(R.string.select_share_target);
        } else {
            AutoHideSoftInputEditView input = (AutoHideSoftInputEditView) findViewById(R.id.edit_share_comment);
            String text = input.getText().toString() + shareText;
            if (text.length() <= MAX_SHARE_TEXT_LENGTH){
                if (!shareApp) {
                    // shareApp decides which task runs; the article task itself chooses between
                    // the article and coupon share.
                    new ArticleShareCommiter(text).execute(new Void[0]);
                } else {
                    new AppShareCommiter(text).execute(new Void[0]);
                }
                // The post button stays hidden while the task runs so it cannot be pressed twice.
                // onPostExecute shows it again.
                findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_header_right_0)
                        .setVisibility(View.GONE);
            }
            else
                onShareFailed(getText(R.string.text_too_many_words).toString());
        }
    }

    /**
     * Signed-in, non-anonymous users may get a score dialog for the first share of this kind. show
     * returns whether the dialog appeared; if it did, its callback finishes the activity,
     * otherwise the activity finishes here. Unmatched shareType values keep the article type.
     */
    private void onShareSuccess() {
        notice(R.string.text_share_succeed);
        boolean isShowed = false;
        User user = zhiyueModel.getUser();
        if (user != null && !user.isAnonymous()) {
            FirstOperationScoreDialog.OperationType type = FirstOperationScoreDialog.OperationType.SHARE_ARTICLE;
            if (shareApp){
                type = FirstOperationScoreDialog.OperationType.SHARE_APP;
            }else if(shareType == 1 || shareType == 0){
                type = FirstOperationScoreDialog.OperationType.SHARE_ARTICLE;
            }else if(shareType == 3){
                type = FirstOperationScoreDialog.OperationType.SHARE_COUPON;
            }else if(shareType == 2){
                type = FirstOperationScoreDialog.OperationType.SHARE_SHOP;
            }
            FirstOperationScoreDialog firstOperationScoreDialog = new FirstOperationScoreDialog(getActivity(), type, new ScoreDialog.Callback() {
                @Override
                public void handle() {
                    finish();
                }
            });
            isShowed = firstOperationScoreDialog.show(null,null);
        }
        if (!isShowed)
            finish();
    }

    /**
     * The message argument is not used; every failure shows the same notice.
     */
    private void onShareFailed(String msg) {
        notice(R.string.text_share_fail);
    }

    private static Intent buildIntent(Context context, String venderId,
            String articleId, int shareType, String shareText,
            int shareImageIndex, List<ImageInfo> imageInfos, String imageUrl) {
        // Article shares pass a null coupon id.
        return buildIntent(context, venderId, articleId, shareType, null,
                shareText, shareImageIndex, imageInfos, imageUrl);
    }

    private static Intent buildIntentForCoupon(Context context,
            String venderId, String couponId, String shareText,
            int shareImageIndex, List<ImageInfo> imageInfos) {
        // The empty imageUrl is blank, so buildIntent adds no imageUrl extra.
        return buildIntent(context, venderId, null,
                3, couponId,
                shareText, shareImageIndex, imageInfos,"");
    }

    /**
     * Ids, shareText and imageUrl are added only when non-blank, so BundleReader falls back to its
     * defaults for any that are left out.
     */
    private static Intent buildIntent(Context context, String venderId,
                                      String articleId, int shareType, String couponId,
                                      String shareText, int shareImageIndex, List<ImageInfo> imageInfos, String imageUrl) {
        Intent intent = new Intent(context, ShareActivity.class);

        // The trailing comma turns a single vendor id into the target string; for example, "12"
        // becomes "12,".
        intent.putExtra("target", venderId + ",");

        if (StringUtils.isNotBlank(articleId)) {
            intent.putExtra("articleId", articleId);
        }
        intent.putExtra("shareType", shareType);
        intent.putExtra("shareImageIndex", shareImageIndex);

        if (StringUtils.isNotBlank(shareText)) {
            intent.putExtra("shareText", shareText);
        }

        if (imageInfos != null) {
            // If serialization fails, the extra is left empty and onCreate skips parsing it.
            String imagesJson = "";
            try {
                imagesJson = JsonWriter.writeValue(imageInfos);
            } catch (JsonFormaterException e) {
                e.printStackTrace();
            }
            intent.putExtra("imagesJson", imagesJson);
        }

        intent.putExtra("shareApp", false);
        if (StringUtils.isNotBlank(couponId)) {
            intent.putExtra("couponId", couponId);
        }
        if(StringUtils.isNotBlank(imageUrl)){
            intent.putExtra("imageUrl",imageUrl);
        }
        return intent;
    }

    /**
     * Neither shareType nor any id is added, so BundleReader reads shareType as 1 and both ids as
     * empty. shareQr is added even when it is null.
     */
    private static Intent buildShareAppIntent(Context context, String venderId,
            String shareText, String shareQr, List<ImageInfo> imageInfos) {
        Intent intent = new Intent(context, ShareActivity.class);
        if (StringUtils.isNotBlank(shareText)) {
            intent.putExtra("shareText", shareText);
        }
        intent.putExtra("target", venderId + ",");
        intent.putExtra("shareApp", true);
        intent.putExtra("shareQr", shareQr);
        intent.putExtra("shareImageIndex", 0);
        if (imageInfos != null) {
            String imagesJson = "";
            try {
                imagesJson = JsonWriter.writeValue(imageInfos);
            } catch (JsonFormaterException e) {
                e.printStackTrace();
            }
            intent.putExtra("imagesJson", imagesJson);
        }
        return intent;
    }

    /**
     * The target is not saved here because onCreate rereads it from the intent.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(BUNDLE_SHARE_ARTICLE_ID, articleId);
        outState.putInt(BUNDLE_SHARE_TYPE, shareType);
        outState.putString(BUNDLE_SHARE_COUPON_ID, couponId);
        outState.putString(BUNDLE_SHARE_TEXT, shareText);
        outState.putBoolean(BUNDLE_SHARE_APP, shareApp);
        outState.putString(BUNDLE_SHARE_QR, shareQr);
        outState.putString(BUNDLE_SHARE_IMAGE_URL, imageUrl);
        // The image choice is saved as a position in the list. It is 0 when there is no list or no
        // id matches.
        int imageOffset = 0;
        String imagesJson = "";
        if (candidateImages != null) {
            for (int i = 0; i < candidateImages.size(); i++) {
                // An id that is not in the list, such as the app-icon fallback, leaves the offset
                // at 0, so restoring selects the first candidate instead.
                if (candidateImages.get(i).getImageId().equals(shareImageId)) {
                    imageOffset = i;
                    break;
                }
            }
            try {
                imagesJson = JsonWriter.writeValue(candidateImages);
            } catch (JsonFormaterException e) {
                e.printStackTrace();
            }
        }
        outState.putString(BUNDLE_SHARE_IMAGE_JSON, imagesJson);
        outState.putInt(BUNDLE_SHARE_IMAGE_OFFSET, imageOffset);

        super.onSaveInstanceState(outState);
    }

    /**
     * Runs the article or coupon share off the UI thread. Network and parse exceptions become
     * ActionMessage results with code -1 and a readable message.
     */
    private class ArticleShareCommiter extends
            AsyncTask<Void, Void, ActionMessage> {
        /**
         * The full comment plus shareText, captured when onShare creates the task.
         */
        final String text;

        private ArticleShareCommiter(String text) {
            this.text = text;
        }

        @Override
        protected ActionMessage doInBackground(Void... params) {
            ActionMessage am = null;
            try {
                // An article id wins over a coupon id. If both are blank, the task returns an
                // unknown-error result without calling the model.
                if (StringUtils.isNotBlank(articleId)) {
                    am = zhiyueModel.shareArticle(articleId, target, text,
                            shareImageId, shareType);
                } else if (StringUtils.isNotBlank(couponId)) {
                    am = zhiyueModel.shareCoupon(couponId, target, text,
                            shareImageId, shareType);
                } else {
                    am = new ActionMessage(-1,
                            getText(R.string.error_unknown).toString());
                }
            } catch (HttpException e) {
                e.printStackTrace();
                am = new ActionMessage(-1,
                        getText(R.string.error_network_connection_fail)
                                .toString());
            } catch (DataParserException e) {
                e.printStackTrace();
                am = new ActionMessage(-1,
                        getText(R.string.error_server_return_data_fail)
                                .toString());
            }
            return am;
        }

        /**
         * Runs on the UI thread. It restores the post button, then treats code 0 as success and
         * any other code or a null result as failure.
         */
        @Override
        protected void onPostExecute(ActionMessage actionMessage) {
            super.onPostExecute(actionMessage);
            findViewById(R.id.header_progress).setVisibility(View.GONE);
            findViewById(R.id.btn_header_right_0).setVisibility(View.VISIBLE);

            if (actionMessage != null) {
                if (actionMessage.getCode() == 0) {
                    onShareSuccess();
                } else {
                    onShareFailed(actionMessage.getMessage());
                }
            } else {
                onShareFailed(getText(R.string.error_unknown).toString());
            }
        }
    }

    /**
     * Posts an app share through the model with only the text and target; no image id is sent.
     */
    private class AppShareCommiter extends
            AsyncTask<Void, Void, ActionMessage> {
        final String text;
        private AppShareCommiter(String text) {
            this.text = text;
        }
        @Override
        protected ActionMessage doInBackground(Void... params) {
            ActionMessage am = null;
            try {
                // If shareApp throws neither exception, its return value is passed through
                // unchanged, and a null result is handled in onPostExecute.
                am = zhiyueModel.shareApp(text, target);
            } catch (HttpException e) {
                e.printStackTrace();
                am = new ActionMessage(-1,
                        getText(R.string.error_network_connection_fail)
                                .toString());
            } catch (DataParserException e) {
                e.printStackTrace();
                am = new ActionMessage(-1,
                        getText(R.string.error_server_return_data_fail)
                                .toString());
            }
            return am;
        }

        /**
         * Same UI restore and result handling as the article task.
         */
        @Override
        protected void onPostExecute(ActionMessage actionMessage) {
            super.onPostExecute(actionMessage);
            findViewById(R.id.header_progress).setVisibility(View.GONE);
            findViewById(R.id.btn_header_right_0).setVisibility(View.VISIBLE);

            if (actionMessage != null) {
                if (actionMessage.getCode() == 0) {
                    onShareSuccess();
                } else {
                    onShareFailed(actionMessage.getMessage());
                }
            } else {
                onShareFailed(getText(R.string.error_unknown).toString());
            }
        }
    }

    /**
     * Reads the launching intent's extras and supplies defaults where values are missing.
     */
    private class BundleReader {
        final Intent intent;

        public BundleReader(Intent intent) {
            this.intent = intent;
        }

        public String getArticleId() {
            String articleId = this.intent.getStringExtra("articleId");
            // Blank ids come back as empty strings, which onCreate treats as absent.
            if (StringUtils.isBlank(articleId))
                articleId = "";
            return articleId;
        }

        public int getShareType() {
            // A missing shareType defaults to 1, the article share.
            return intent.getIntExtra("shareType", 1);
        }

        public String getCouponId() {
            String couponId = this.intent.getStringExtra("couponId");
            if (StringUtils.isBlank(couponId))
                couponId = "";
            return couponId;
        }

        public String getImageUrl() {
            String imageUrl = intent.getStringExtra("imageUrl");
            if (StringUtils.isBlank(imageUrl))
                imageUrl = "";
            return imageUrl;
        }

        public int getImageOffset() {
            // A missing index defaults to the first candidate image.
            return this.intent.getIntExtra("shareImageIndex", 0);
        }

        /**
         * A leading space separates the fixed text from the typed comment. A blank value becomes a
         * single space, so shareText is never empty on a fresh start and the counter starts at
         * 139.
         */
        public String getShareText() {
            String shareText = this.intent.getStringExtra("shareText");
            if (StringUtils.isBlank(shareText))
                return " ";
            return " " + shareText;
        }

        public boolean getShareApp() {
            return this.intent.getBooleanExtra("shareApp", false);
        }

        public String getImagesJson() {
            return this.intent.getStringExtra("imagesJson");
        }

        public String getShareQr() {
            return this.intent.getStringExtra("shareQr");
        }

        public String getTarget() {
            // This can be null when the extra is missing; onShare then asks the user to pick a
            // target.
            return this.intent.getStringExtra("target");
        }
    }

}

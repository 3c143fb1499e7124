/*
 * Runs a form for creating a shop listing or, when an item id is passed, editing an existing one.
 * The form covers the channel and tag, name, description, contact details, opening hours, map
 * location, one square icon and up to eight extra pictures. `onCreate` builds every view and image
 * controller through `initActivityView`, which then fills the fields through `initViewData`. Those
 * controllers, together with `newImage`, `cropedFileName` and `cropedImages`, carry the
 * pick-then-crop round trip through `onActivityResult` and survive recreation through the
 * saved-state bundle. `doNext` validates the form and hands every value to a preview screen. A
 * successful result from that screen returns OK to the caller, deletes the crop files and
 * finishes.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.service.draft.DraftImageController;
import com.dormevio.zhiyue.android.utils.ClipSpinner;
import com.dormevio.zhiyue.android.utils.ClipTagSpinner;
import com.dormevio.zhiyue.android.utils.FileUtils;
import com.dormevio.zhiyue.android.utils.ImageCrop;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageResizer;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.ImageUploadControllerBase;
import com.dormevio.zhiyue.android.view.activity.admin.ClipSpinAdapter;
import com.dormevio.zhiyue.android.view.activity.factory.OrderPreviewActivityFactory;
import com.dormevio.zhiyue.android.view.activity.vip.VipBindPhoneActivity;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.widget.AutoHideSoftInputEditView;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OrderDetailEditActivity extends FrameActivity {

    /**
     * Request codes that `onActivityResult` dispatches on. Codes 1 and 2 route to the single-icon
     * controller and codes 9 and 10 to the extra-pictures controller, so every value here must
     * stay distinct from the others.
     */
    final static int REQUEST_NEXT = 0;
    final static int TAKE_PICTURE_FLAG = 1;
    final static int PEEK_PICTURE_FLAG = 2;
    final static int TAKE_PICTURE_FLAG2 = 9;
    final static int PEEK_PICTURE_FLAG2 = 10;
    final static int REQUESTCODE_BIND_PHONE = 12;
    final static int SHOP_LOCATION = 11;

    /**
     * Request code for the crop step started when a picked icon is not square; its result installs
     * the cropped file as the icon.
     */
    final static int REQUEST_CODE_CHANGE_AVATAR = 4;

    /**
     * Intent extra keys. The `start` overloads write them, and `onCreate` and the clip selection
     * listener read them back.
     */
    static final String OrderItemId = "orderItemId";
    static final String OrderClipId = "orderClipId";
    static final String OrderTagId = "OrderTagId";
    static final String ShowListAfterCreate = "ShowListAfterCreate";
    static final String CreateForGroup = "CreateForGroup";

    /**
     * Item being edited, either found in the local order list manager or fetched by
     * `initViewData`; it stays null in create mode.
     */
    OrderItemMeta meta;

    Spinner postClip;
    Spinner postClipTag;

    TextView textClipName;
    TextView textTagName;

    AutoHideSoftInputEditView textOrderName;
    AutoHideSoftInputEditView textOrderMemo;
    AutoHideSoftInputEditView textOwnerName;
    CheckBox checkShopCanMessage;
    AutoHideSoftInputEditView textOwnerAddress;
    AutoHideSoftInputEditView textOwnerPhone;
    AutoHideSoftInputEditView textOwnerMemo;

    CheckBox checkShopAllDay;
    TextView textShopHoursBegin;
    TextView textShopHoursEnd;

    DraftImageController imageController;

    RelativeLayout layLocationInfo;
    TextView textShopLat;
    TextView textShopLng;
    TextView textShopLocation;

    String orderItemId;
    ClipSpinner clipSpinner;
    ClipTagSpinner clipTagSpinner;
    String orderClipId;
    String orderTagId;

    OrderAsyncTask orderAsyncTask;
    /**
     * Set to -1 in create mode, otherwise to the edited item's create time; it is passed unchanged
     * to the preview screen.
     */
    long createTime;

    /**
     * Controller for the extra pictures, capped at 8 images; it is created in `initActivityView`,
     * so it is null only before that runs.
     */
    DraftImageController extraImageController = null;

    /**
     * Target path of the pending crop. It is kept in saved state so that a recreated activity can
     * still use the cropped output when the crop result arrives.
     */
    String cropedFileName = "";

    /**
     * Picked icon waiting for its crop result; it is non-null only between launching the crop and
     * handling `REQUEST_CODE_CHANGE_AVATAR`.
     */
    ImageDraftImpl newImage = null;

    /**
     * Scroll offset of the form body, captured in `onPause` and written to the saved state.
     */
    private int scrollY = 0;

    /**
     * Every crop output path produced so far, kept across recreation so that `clearCropedImage`
     * can delete them all after a successful submit.
     */
    private ArrayList<String> cropedImages;
    /**
     * Saved-state bundle keys used by `onSaveInstanceState` and `onCreate`.
     */
    private final static String NewImage = "NewImage";
    private final static String CropedFileName = "CropedFileName";
    private final static String CropList = "CropList";
    private final static String ImageList = "ImageList";
    private final static String ExtraImageList = "ExtraImageList";
    private final static String SpinnerPos = "SpinnerPos";
    private final static String SpinnerTagPos = "SpinnerTagPos";
    private final static String ShopLat = "ShopLat";
    private final static String ShopLng = "ShopLng";

    /**
     * Starts in create mode when `orderItemId` is blank and in edit mode otherwise, with no list
     * shown afterwards and no group flag.
     */
    public static void start(Activity activity, String orderItemId, int requestCode) {
        start(activity, orderItemId, false, false, requestCode);
    }

    public static void start(Activity activity, String orderItemId, boolean showListAfterCreate,
            int requestCode) {
        start(activity, orderItemId, showListAfterCreate, false, requestCode);
    }

    /**
     * `showListAfterCreate` opens the order list after the preview succeeds. `create` marks a
     * group listing, which triggers the phone-binding dialogs in `onCreate` and `onResume`.
     */
    public static void start(Activity activity, String orderItemId, boolean showListAfterCreate,
            boolean create, int requestCode) {
        Intent intent = new Intent(activity, OrderDetailEditActivity.class);
        intent.putExtra(OrderItemId, orderItemId);
        intent.putExtra(ShowListAfterCreate, showListAfterCreate);
        intent.putExtra(CreateForGroup, create);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Preselects a fixed channel and tag, which `initActivityView` then locks. A null tag is
     * stored as an empty string, so the extra read back later is never null.
     */
    public static void start(Activity activity, String orderItemId, String orderClipId,
            String orderTagId, int requestCode) {
        Intent intent = new Intent(activity, OrderDetailEditActivity.class);
        intent.putExtra(OrderItemId, orderItemId);
        intent.putExtra(OrderClipId, orderClipId);
        if (orderTagId == null) {
            orderTagId = "";
        }
        intent.putExtra(OrderTagId, orderTagId);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Dispatches results by request code: icon pick, extra pictures pick, preview completion, crop
     * completion and map location.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only one icon is allowed, so a successful gallery pick first empties the controller; the
        // new image then replaces the old one instead of being added beside it.
        if (requestCode == PEEK_PICTURE_FLAG || requestCode == TAKE_PICTURE_FLAG) {
            if (requestCode == PEEK_PICTURE_FLAG && resultCode == Activity.RESULT_OK) {
                imageController.clearImages(false);
            }
            imageController.onActivityResult(requestCode, resultCode, data);
            // Only the first image matters here. Just the bounds are decoded, to read the
            // dimensions without loading pixels.
            List<ImageDraftImpl> imageDraftList = imageController.getImageInfos();
            if (imageDraftList != null && imageDraftList.size() > 0) {
                newImage = imageDraftList.get(0);
                BitmapFactory.Options options = ImageResizer.decodeBitmapSizeFromFile(newImage
                        .getPath());
                int width = options.outWidth;
                int height = options.outHeight;
                // The crop side is the shorter edge capped at 1080. For example, 3000x2000 gives a
                // 1080x1080 crop and 800x600 gives a 600x600 crop, while a square image skips
                // cropping.
                if (width != height) {
                    int size = Math.min(Math.min(height, width), 1080);
                    ZhiyueApplication application = (ZhiyueApplication) getApplication();
                    File dir = application.getSystemManager().getAppImageDir();
                    // The timestamp makes each crop file name unique in the app image directory,
                    // and the "crop-" prefix is what `clearCropedImage` matches before deleting.
                    cropedFileName = dir.getAbsolutePath() + File.separator + "crop-"
                            + System.currentTimeMillis();
                    ImageCrop.cropImageUri(this, Uri.fromFile(new File(newImage.getPath())),
                            Uri.fromFile(new File(cropedFileName)), size, size,
                            REQUEST_CODE_CHANGE_AVATAR);
                } else {
                    // A square image is used directly, so there is nothing pending and `newImage`
                    // is cleared.
                    List<ImageDraftImpl> newImageInfos = new ArrayList<ImageDraftImpl>();
                    newImageInfos.add(newImage);
                    imageController.resetImageInfos(newImageInfos);
                    newImage = null;
                }
            }
        } else if (requestCode == PEEK_PICTURE_FLAG2 || requestCode == TAKE_PICTURE_FLAG2) {
            // Extra pictures get the same clear-then-add handling for gallery picks but no
            // cropping.
            if (extraImageController != null) {
                if (requestCode == PEEK_PICTURE_FLAG2 && resultCode == Activity.RESULT_OK) {
                    extraImageController.clearImages(false);
                }
                extraImageController.onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == REQUEST_NEXT && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            clearCropedImage();
            if (getIntent().getBooleanExtra(ShowListAfterCreate, false)) {
                OrderListActivity.start(getActivity());
            }
            finish();
        } else if (requestCode == REQUEST_CODE_CHANGE_AVATAR) {
            if (data != null || newImage == null) {
                newImage = new ImageDraftImpl(cropedFileName, true);
                // The crop path is recorded so it can be deleted after a successful submit.
                cropedImages.add(new String(cropedFileName));
            }
            // The icon controller is reset to exactly this one image, and the pending state is
            // cleared.
            List<ImageDraftImpl> newImageInfos = new ArrayList<ImageDraftImpl>();
            newImageInfos.add(newImage);
            imageController.resetImageInfos(newImageInfos);
            newImage = null;
            ((EditText) findViewById(R.id.et_none)).requestFocus();
        } else if (requestCode == SHOP_LOCATION) {
            if (data != null) {
                String lng = ShopMapLocationActivity.getShopLng(data);
                String lat = ShopMapLocationActivity.getShopLat(data);
                if (StringUtils.isNotBlank(lng) && StringUtils.isNotBlank(lat)) {
                    textShopLng.setText(lng);
                    textShopLat.setText(lat);
                    layLocationInfo.setVisibility(View.VISIBLE);
                    textShopLocation.setVisibility(View.GONE);
                } else {
                    textShopLng.setText("");
                    textShopLat.setText("");
                    layLocationInfo.setVisibility(View.GONE);
                    textShopLocation.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Empties the icon controller, then deletes each recorded path containing "crop-". A failure
     * on one file is swallowed so the remaining files are still tried.
     */
    private void clearCropedImage() {
        imageController.clearImages(false);

        for (String path : cropedImages) {
            if (path != null && path.contains("crop-")) {
                try {
                    FileUtils.deleteFile(new File(path));
                } catch (Exception e) {
                }
            }
        }
    }

    // ----------------------------------------------------------
    // Overriding methods

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any `findViewById` call below.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.order_detail_edit);

        super.initSlidingMenu();
        menu.setTouchModeAbove(0);

        // A blank item id means create mode throughout this class.
        orderItemId = getIntent().getStringExtra(OrderItemId);

        findViewById(R.id.lay_owner_can_message).setVisibility(View.VISIBLE);

        // The channel and tag ids must be read before `initActivityView`, which uses them to
        // preselect and lock the spinners.
        orderClipId = getIntent().getStringExtra(OrderClipId);
        orderTagId = getIntent().getStringExtra(OrderTagId);

        // Builds every view and controller; the state restore below depends on them existing.
        initActivityView();

        // Starts with an empty list; on recreation it is replaced by the saved list.
        cropedImages = new ArrayList<String>();
        if (savedInstanceState != null) {
            scrollY = savedInstanceState.getInt(ScrollPos, 0);

            cropedImages = savedInstanceState.getStringArrayList(CropList);

            // Saved image lists replace whatever `initViewData` just loaded. Any parse failure is
            // ignored, which leaves the loaded images in place.
            String json = savedInstanceState.getString(ImageList);
            try {
                List<ImageDraftImpl> imageInfoList = JsonParser.getArrayEx(json,
                        ImageDraftImpl.class);

                if (imageInfoList != null) {
                    imageController.resetImageInfos(imageInfoList);
                }
            } catch (Exception e) {

            }

            String extraJson = savedInstanceState.getString(ExtraImageList);
            try {
                List<ImageDraftImpl> extraImageInfos = JsonParser.getArrayEx(extraJson,
                        ImageDraftImpl.class);
                if (extraImageInfos != null && extraImageController != null) {
                    extraImageController.resetImageInfos(extraImageInfos);
                }
            } catch (Exception e) {

            }

            // A pending crop is restored and shown as the icon, so that the crop result arriving
            // after recreation replaces it.
            cropedFileName = savedInstanceState.getString(CropedFileName);

            newImage = (ImageDraftImpl) savedInstanceState.getSerializable(NewImage);
            if (newImage != null && newImage.getPath() != null) {
                List<ImageDraftImpl> newImageInfos = new ArrayList<ImageDraftImpl>();
                newImageInfos.add(newImage);
                imageController.resetImageInfos(newImageInfos);
            }

            // The channel is restored by id. The tag list for that channel is rebuilt before the
            // tag is selected; the second argument is true only in create mode.
            String savedClipId = savedInstanceState.getString(SpinnerPos);
            if (StringUtils.isNotBlank(savedClipId)) {
                clipSpinner.setClipPos(savedClipId);
            }
            String clipTagId = savedInstanceState.getString(SpinnerTagPos);
            if (StringUtils.isNotBlank(clipTagId)) {
                clipTagSpinner.setClipId(clipSpinner.getClipId(),
                        StringUtils.isBlank(orderItemId), clipSpinner.getClipIsNoneAll());
                clipTagSpinner.setClipTagPos(clipTagId);
            }

            // Coordinates are always restored as text, but the location panel is shown only when
            // both are non-blank.
            String lng = savedInstanceState.getString(ShopLng);
            String lat = savedInstanceState.getString(ShopLat);
            textShopLng.setText(lng);
            textShopLat.setText(lat);
            if (StringUtils.isNotBlank(lng) && StringUtils.isNotBlank(lat)) {
                layLocationInfo.setVisibility(View.VISIBLE);
                textShopLocation.setVisibility(View.GONE);
            }
        } else {

            User user = ((ZhiyueApplication) getApplication()).getZhiyueModel().getUser();
            boolean create = getIntent().getBooleanExtra(CreateForGroup, false);
            if (StringUtils.isNotBlank(user.getPhone()) && create) {
                CuttDialog.createAlertDialog(getActivity(), getLayoutInflater(),
                        getString(R.string.street_add_group_alert_title),
                        getString(R.string.street_add_group_alert_text),
                        getString(R.string.street_add_group_alert_btn), false, false, null);
            }
        }
    }

    @Override
    protected void onPause() {
        // The offset is taken before `super.onPause` so that it is available to
        // `onSaveInstanceState`.
        ScrollView scrollView = (ScrollView) findViewById(R.id.body);
        scrollY = scrollView.getScrollY();

        super.onPause();
    }

    @Override
    protected void onResume() {

        // Runs on every resume, so the binding prompt comes back until the user has a phone. After
        // returning from the binding screen, the check runs again with the current user.
        User user = ((ZhiyueApplication) getApplication()).getZhiyueModel().getUser();
        boolean create = getIntent().getBooleanExtra(CreateForGroup, false);
        // For a group listing the prompt is not cancelable, and declining it finishes the screen.
        if (StringUtils.isBlank(user.getPhone()) && create) {
            CuttDialog.createConfirmDialog(getActivity(), getLayoutInflater(),
                    getString(R.string.street_add_group_bind_phone_alert_title),
                    getString(R.string.street_add_group_bind_phone_alert_text),
                    getString(R.string.msg_clear_confirm),
                    getString(R.string.msg_clear_cancel), false,
                    new CuttDialog.ConfirmCallback() {

                        @Override
                        public void onClick(View which) {
                            VipBindPhoneActivity.startForResult(getActivity(),
                                    REQUESTCODE_BIND_PHONE, "", "bind");
                        }
                    }, new CuttDialog.ConfirmCallback() {

                        @Override
                        public void onClick(View which) {
                            finish();

                        }
                    });
        } else if (StringUtils.isBlank(user.getPhone())) {
            CuttDialog.createConfirmDialog(getActivity(), getLayoutInflater(),
                    getString(R.string.shop_create_bind_phone), "",
                    getString(R.string.msg_clear_confirm),
                    getString(R.string.msg_clear_cancel), true,
                    new CuttDialog.ConfirmCallback() {

                        @Override
                        public void onClick(View which) {
                            VipBindPhoneActivity.startForResult(getActivity(),
                                    REQUESTCODE_BIND_PHONE, "", "bind");
                        }
                    }, new CuttDialog.ConfirmCallback() {

                        @Override
                        public void onClick(View which) {
                            finish();

                        }
                    });
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Both controllers are emptied when the screen is destroyed.
        imageController.clearImages(false);
        if (extraImageController != null) {
            extraImageController.clearImages(false);
        }
    }

    /**
     * Key for `scrollY`, used by both `onCreate` and `onSaveInstanceState`.
     */
    private final static String ScrollPos = "ScrollPos";

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // Spinner selections are saved as ids rather than positions, and image lists as JSON. A
        // serialization failure simply leaves that key out of the bundle.
        outState.putString(CropedFileName, cropedFileName);
        outState.putSerializable(NewImage, newImage);
        outState.putString(SpinnerPos, clipSpinner.getClipId());
        outState.putString(SpinnerTagPos, clipTagSpinner.getClipTagId());
        try {
            String jsonString = JsonWriter.writeValue(imageController.getImageInfos());
            outState.putString(ImageList, jsonString);
        } catch (Exception e) {

        }
        try {
            if (extraImageController != null && extraImageController.getImageInfos() != null) {
                String jsonString = JsonWriter.writeValue(extraImageController.getImageInfos());
                outState.putString(ExtraImageList, jsonString);
            }
        } catch (Exception e) {

        }
        outState.putStringArrayList(CropList, cropedImages);
        outState.putInt(ScrollPos, scrollY);
        outState.putString(ShopLng, textShopLng.getText().toString());
        outState.putString(ShopLat, textShopLat.getText().toString());
        super.onSaveInstanceState(outState);
    }

    // ----------------------------------------------------------
    // Implementing methods

    private void initActivityView() {

        // Builds the channel and tag spinners, with their behaviour depending on create or edit
        // mode, then the form fields, hour pickers, image controllers and location picker. It
        // finishes with `initViewData`, which relies on every view and controller created before
        // it.
        postClip = (Spinner) findViewById(R.id.post_clip);
        textClipName = (TextView) findViewById(R.id.text_clip_name);
        textTagName = (TextView) findViewById(R.id.text_tag_name);

        ZhiyueApplication app = (ZhiyueApplication) getApplication();
        ZhiyueModel zhiyueModel = app.getZhiyueModel();

        // The spinner is fed all app channels, passed through a filter callback based on `isShop`.
        clipSpinner = new ClipSpinner(postClip, zhiyueModel.getAppClips(),
                new ClipSpinner.ClipCallback() {

                    @Override
                    public boolean filter(ClipMeta clip) {
                        return !clip.isShop();
                    }
                });
        clipSpinner.setAdapter(new ClipSpinAdapter(this, android.R.layout.simple_spinner_item,
                clipSpinner.getClipArray(), getLayoutInflater(), getResources(), postClip, true));

        postClipTag = (Spinner) findViewById(R.id.post_clip_tag);
        clipTagSpinner = new ClipTagSpinner(this, postClipTag, zhiyueModel.getAppClips());

        // Create mode: the header uses the create title, and the spinners may be chosen by the
        // user.
        if (StringUtils.isBlank(orderItemId)) {
            // 新建订单
            ((TextView) findViewById(R.id.text_header_title)).setText(String.format(
                    getString(R.string.order_create_order), getString(R.string.shop)));
            // With a channel supplied by the intent, the tag list is loaded for that channel
            // before the tag is selected. Both spinners are then locked, and the read-only info
            // row replaces the selectors.
            if (StringUtils.isNotBlank(orderClipId)) {
                // 参数指定频道/分类
                clipSpinner.setClipPos(orderClipId);
                clipSpinner.setClickable(false);

                clipTagSpinner.setClipId(clipSpinner.getClipId(), true,
                        clipSpinner.getClipIsNoneAll());
                clipTagSpinner.setClipTagPos(orderTagId);
                clipTagSpinner.setClickable(false);

                findViewById(R.id.lay_clip_tag_info).setVisibility(View.VISIBLE);
                findViewById(R.id.lay_clip_tag_selector)
                        .setVisibility(View.GONE);

            } else {
                // 默认被使用的最后一个频道/分类
                String clipId = ((ZhiyueApplication) getApplication()).getUserSettings()
                        .getLastPublishClip(zhiyueModel.getUserId());
                clipSpinner.setClipPos(clipId);

                String tagId = ((ZhiyueApplication) getApplication()).getUserSettings()
                        .getLastPublishClipTag(zhiyueModel.getUserId());
                clipTagSpinner.setClipTagPos(tagId);
            }

            // Reacts only while the channel spinner is clickable, so selection events on a locked
            // spinner change nothing.
            postClip.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (postClip.isClickable()) {
                        // Whenever the channel changes, the tag list is reloaded for the new
                        // channel.
                        if (StringUtils.isNotBlank(clipSpinner.getClipId())) {
                            clipTagSpinner.setClipId(clipSpinner.getClipId(), true,
                                    clipSpinner.getClipIsNoneAll());
                            if (StringUtils.isBlank(orderItemId)) {
                                clipTagSpinner.setClickable(true);

                                // The intent tag takes priority; when it is blank, the user's
                                // last-used tag is tried, and nothing is selected if both are
                                // blank.
                                String tagId = getIntent().getStringExtra(OrderTagId);
                                if (!StringUtils.isNotBlank(tagId)) {
                                    tagId = ((ZhiyueApplication) getApplication()).getUserSettings()
                                            .getLastPublishClipTag(zhiyueModel.getUserId());
                                }
                                if (StringUtils.isNotBlank(tagId)) {
                                    clipTagSpinner.setClipTagPos(tagId);
                                }
                            } else {
                                clipTagSpinner.setClickable(false);
                            }
                        } else {
                            clipTagSpinner.setClickable(false);
                            clipTagSpinner.clear();
                        }
                        reloadClipText();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    clipTagSpinner.setClickable(false);
                    clipTagSpinner.clear();
                    textClipName.setText("");
                    textTagName.setText("");
                    findViewById(R.id.lay_tag_info).setVisibility(View.GONE);
                }
            });

            // Keeps the tag label and the visibility of its row in step with the tag selection.
            postClipTag.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    reloadTagText();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    textTagName.setText("");
                    findViewById(R.id.lay_tag_info).setVisibility(View.GONE);
                }
            });

            // Labels are filled only after the preselection above has run.
            initClipAndTagText();

        } else {
            // 修改订单
            ((TextView) findViewById(R.id.text_header_title)).setText(String.format(
                    getString(R.string.order_modify_order), getString(R.string.shop)));
            clipSpinner.setClickable(false);
            clipTagSpinner.setClickable(false);

            findViewById(R.id.lay_clip_tag_info).setVisibility(View.VISIBLE);
            findViewById(R.id.lay_clip_tag_selector).setVisibility(View.GONE);
        }

        textOrderName = (AutoHideSoftInputEditView) findViewById(R.id.text_order_item_name);
        // Ties the name field to a character-count hint with a limit of 20.
        ViewUtils.addTextCountUpdater(textOrderName,
                (TextView) findViewById(R.id.text_count_hint), 20, getActivity());
        textOrderMemo = (AutoHideSoftInputEditView) findViewById(R.id.text_order_item_memo);
        textOwnerName = (AutoHideSoftInputEditView) findViewById(R.id.text_owner_name);
        checkShopCanMessage = (CheckBox) findViewById(R.id.checkBox_shop_can_message);
        textOwnerAddress = (AutoHideSoftInputEditView) findViewById(R.id.text_owner_address);
        textOwnerPhone = (AutoHideSoftInputEditView) findViewById(R.id.text_owner_phone);
        textOwnerMemo = (AutoHideSoftInputEditView) findViewById(R.id.text_owner_memo);

        checkShopAllDay = (CheckBox) findViewById(R.id.checkBox_shop_hours_all_day);
        textShopHoursBegin = (TextView) findViewById(R.id.text_shop_hours_begin);
        textShopHoursEnd = (TextView) findViewById(R.id.text_shop_hours_end);

        // Each hour row opens a time picker seeded with the current text and writes the chosen
        // value back into it.
        RelativeLayout layShopHourBegin = (RelativeLayout) findViewById(R.id.lay_shop_hour_begin);
        layShopHourBegin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ShopTimePickerDialog.createDialog(getActivity(), getLayoutInflater(), textShopHoursBegin.getText()
                        .toString(), new ShopTimePickerDialog.ConfirmCallback() {

                    @Override
                    public void handle(final String msg) {
                        textShopHoursBegin.setText(msg);
                    }
                });
            }
        });

        RelativeLayout layShopHourEnd = (RelativeLayout) findViewById(R.id.lay_shop_hour_end);
        layShopHourEnd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ShopTimePickerDialog.createDialog(getActivity(), getLayoutInflater(), textShopHoursEnd.getText()
                        .toString(), new ShopTimePickerDialog.ConfirmCallback() {

                    @Override
                    public void handle(final String msg) {
                        textShopHoursEnd.setText(msg);
                    }
                });
            }
        });

        // Checking all-day writes the fixed all-day times and disables both pickers; unchecking
        // restores the default times and enables them again. `setTextData` compares against the
        // same all-day strings.
        checkShopAllDay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (checkShopAllDay.isChecked()) {
                    textShopHoursBegin.setText(getString(R.string.shop_hours_all_day_begin));
                    textShopHoursEnd.setText(getString(R.string.shop_hours_all_day_end));
                    ((RelativeLayout) findViewById(R.id.lay_shop_hour_begin)).setClickable(false);
                    ((RelativeLayout) findViewById(R.id.lay_shop_hour_end)).setClickable(false);
                } else {
                    textShopHoursBegin.setText(getString(R.string.shop_hours_default_begin));
                    textShopHoursEnd.setText(getString(R.string.shop_hours_default_end));
                    ((RelativeLayout) findViewById(R.id.lay_shop_hour_begin)).setClickable(true);
                    ((RelativeLayout) findViewById(R.id.lay_shop_hour_end)).setClickable(true);
                }
            }
        });

        // Used only to fetch the item when it is not found locally.
        orderAsyncTask = new OrderAsyncTask(
                ((ZhiyueApplication) getApplication()).getZhiyueModel());

        // A touch-down anywhere on the form hides the keyboard. Returning false lets the scroll
        // view still handle the event.
        findViewById(R.id.body).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ViewUtils.hideSoftInputMode(v, getApplicationContext(), true);
                }
                return false;
            }
        });
        // Icon controller, limited to 1 image; codes 1 and 2 route camera and gallery results back
        // through `onActivityResult`.
        imageController = new DraftImageController(this, ((ZhiyueApplication) getApplication())
                .getSystemManager(), ((ZhiyueApplication) getApplication())
                .createScopedImageFetcher(), (LinearLayout) findViewById(R.id.post_img_holder),
                findViewById(R.id.btn_add_img), TAKE_PICTURE_FLAG, PEEK_PICTURE_FLAG, true, 1, null);

        findViewById(R.id.lay_shop_pics).setVisibility(View.VISIBLE);
        // Extra-pictures controller, limited to 8 images. Its callback rewrites the count hint,
        // for example "3" of "8", each time the count changes.
        extraImageController = new DraftImageController(this,
                ((ZhiyueApplication) getApplication()).getSystemManager(),
                ((ZhiyueApplication) getApplication()).createScopedImageFetcher(),
                (LinearLayout) findViewById(R.id.shop_img_holder),
                findViewById(R.id.btn_shop_add_img), TAKE_PICTURE_FLAG2, PEEK_PICTURE_FLAG2, false,
                8, new ImageUploadControllerBase.ImageChangeCallback() {
                    @Override
                    public void onNewCount(int maxImageLimit, int newCount) {
                        ((TextView) findViewById(R.id.text_image_hint))
                                .setText(String.format(getString(R.string.image_count_hint),
                                        newCount, maxImageLimit));
                    }
                });

        textShopLng = (TextView) findViewById(R.id.text_shop_lng);
        textShopLat = (TextView) findViewById(R.id.text_shop_lat);
        layLocationInfo = (RelativeLayout) findViewById(R.id.lay_location_info);
        textShopLocation = (TextView) findViewById(R.id.text_shop_location);
        // Opens the map picker at the current coordinates when both are set. Otherwise it falls
        // back to the user's region centre, or to empty strings when there is no region or no
        // centre.
        findViewById(R.id.lay_shop_location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String initLng = textShopLng.getText().toString();
                String initLat = textShopLat.getText().toString();
                if (StringUtils.isBlank(initLng) || StringUtils.isBlank(initLat)) {
                    if (zhiyueModel.getUser().getRegion() != null
                            && zhiyueModel.getUser().getRegion().getCenter() != null) {
                        initLng = zhiyueModel.getUser().getRegion().getCenter().getLongitude();
                        initLat = zhiyueModel.getUser().getRegion().getCenter().getLatitude();
                    } else {
                        initLng = "";
                        initLat = "";
                    }
                }
                ShopMapLocationActivity.startForResult(getActivity(), initLng, initLat,
                        SHOP_LOCATION);
            }
        });

        initViewData();
    }

    private void reloadClipText() {
        textClipName.setText(clipSpinner.getClipName());
    }

    /**
     * The tag row is shown only when the channel spinner's current channel has tags.
     */
    private void reloadTagText() {
        textTagName.setText(clipTagSpinner.getClipTagName());
        if (clipTagSpinner.haveClipTag()) {
            findViewById(R.id.lay_tag_info).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.lay_tag_info).setVisibility(View.GONE);
        }
    }

    /**
     * A spinner with nothing selected gets a blank label instead of a lookup.
     */
    private void initClipAndTagText() {
        if (postClip.getSelectedItem() != null) {
            reloadClipText();
        } else {
            textClipName.setText("");
        }

        if (postClipTag.getSelectedItem() != null) {
            reloadTagText();
        } else {

            textTagName.setText("");
            findViewById(R.id.lay_tag_info).setVisibility(View.GONE);
        }
    }

    /**
     * In edit mode, the item comes from the local order list if present; otherwise it is fetched
     * asynchronously while the header progress bar is shown. Both paths fill the images, text,
     * spinners and `createTime`. The submit button is wired on every path right away, even while a
     * fetch is still running.
     */
    private void initViewData() {
        if (StringUtils.isNotBlank(orderItemId)) {

            meta = ((ZhiyueApplication) getApplication()).getZhiyueModel().getOrderManagers()
                    .getOrderDefinedListManager().findOrderItem(orderItemId);
            if (meta == null) {
                orderAsyncTask.getOrderInfo(orderItemId, true, new OrderAsyncTask.OrderItemCallback() {
                    @Override
                    public void onBegin() {
                        findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void handle(Exception e, OrderItemMeta orderItemMeta) {
                        findViewById(R.id.header_progress).setVisibility(View.GONE);
                        if (e == null && orderItemMeta != null) {
                            meta = orderItemMeta;

                            // The icon is replaced by the item's remote image, and the extra
                            // pictures are reloaded only when the item has any.
                            imageController.clearImages(false);
                            imageController.addRemoteImage(orderItemMeta.getImageId());

                            if (extraImageController != null && orderItemMeta.getPics() != null) {
                                extraImageController.clearImages(false);
                                for (ImageInfo imageInfo : orderItemMeta.getPics()) {
                                    extraImageController.addRemoteImage(imageInfo.getImageId());
                                }
                            }

                            setTextData(orderItemMeta);

                            clipSpinner.setClipPos(orderItemMeta.getClip().getId());
                            // Only the first tag is used. The tag list is loaded with `false` for
                            // edit mode before that tag is selected.
                            if (orderItemMeta.getTags() != null && orderItemMeta.getTags().size() > 0) {
                                String tagId = orderItemMeta.getTags().get(0).getId();
                                clipTagSpinner.setClipId(clipSpinner.getClipId(), false, clipSpinner.getClipIsNoneAll());
                                clipTagSpinner.setClipTagPos(tagId);
                            }
                            initClipAndTagText();

                            createTime = orderItemMeta.getCreateTime();
                        } else {
                            // On an error or an empty response, only a notice is shown and the
                            // form stays empty.
                            longNotice(R.string.error_unknown);
                        }
                    }
                });
            } else {
                // Cached item: the same filling steps as the fetch callback, run synchronously.
                imageController.clearImages(false);
                imageController.addRemoteImage(meta.getImageId());

                if (extraImageController != null && meta.getPics() != null) {
                    extraImageController.clearImages(false);
                    for (ImageInfo imageInfo : meta.getPics()) {
                        extraImageController.addRemoteImage(imageInfo.getImageId());
                    }
                }

                setTextData(meta);

                clipSpinner.setClipPos(meta.getClipId());
                if (meta.getTags() != null && meta.getTags().size() > 0) {
                    String tagId = meta.getTags().get(0).getId();
                    clipTagSpinner.setClipId(clipSpinner.getClipId(), false, clipSpinner.getClipIsNoneAll());
                    clipTagSpinner.setClipTagPos(tagId);
                }
                initClipAndTagText();

                createTime = meta.getCreateTime();
            }
        } else {
            createTime = -1;
        }
        initActivityBtn();
    }

    /**
     * Copies the item into the form. The all-day box is checked only when both times equal the
     * all-day strings, and is never unchecked here. Coordinates are shown only when both are
     * non-blank.
     */
    private void setTextData(OrderItemMeta orderItemMeta) {
        textOrderName.setText(orderItemMeta.getTitle());
        textOrderMemo.setText(orderItemMeta.getMemo());
        textOwnerName.setText(orderItemMeta.getOwnerName());
        if (orderItemMeta.canMessage()) {
            checkShopCanMessage.setChecked(true);
        } else {
            checkShopCanMessage.setChecked(false);
        }
        textOwnerAddress.setText(orderItemMeta.getOwnerAddress());
        textOwnerPhone.setText(orderItemMeta.getOwnerTel());
        textOwnerMemo.setText(orderItemMeta.getOwnerMemo());
        textShopHoursBegin.setText(orderItemMeta.getOpenTime());
        textShopHoursEnd.setText(orderItemMeta.getCloseTime());
        if (StringUtils.equals(orderItemMeta.getOpenTime(),
                getString(R.string.shop_hours_all_day_begin))
                && StringUtils.equals(orderItemMeta.getCloseTime(),
                        getString(R.string.shop_hours_all_day_end))) {
            checkShopAllDay.setChecked(true);
        }
        if (StringUtils.isNotBlank(orderItemMeta.getLng())
                && StringUtils.isNotBlank(orderItemMeta.getLat())) {
            textShopLng.setText(orderItemMeta.getLng());
            textShopLat.setText(orderItemMeta.getLat());
            layLocationInfo.setVisibility(View.VISIBLE);
            textShopLocation.setVisibility(View.GONE);
        } else {
            textShopLng.setText("");
            textShopLat.setText("");
            layLocationInfo.setVisibility(View.GONE);
            textShopLocation.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Makes the submit bar visible and routes its button to `doNext`.
     */
    private void initActivityBtn() {
        // 设置提交按钮状态
        findViewById(R.id.lay_btn_next).setVisibility(View.VISIBLE);

        Button btnNext = (Button) findViewById(R.id.btn_next);
        btnNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                doNext();
            }
        });
    }

    /**
     * Checks run in order, and the first failure shows a notice, focuses the offending field and
     * returns. Channel checks apply only in create mode, and a tag is required only when
     * `getClipIsNoneAll` is true. The phone format is checked only after the field is confirmed
     * non-blank.
     */
    private void doNext() {
        if (StringUtils.isBlank(orderItemId) && StringUtils.isBlank(clipSpinner.getClipId())) {
            longNotice(R.string.shop_clip_empty_fail);
            return;
        } else if (StringUtils.isBlank(orderItemId) && clipSpinner.getClipIsNoneAll()
                && StringUtils.isBlank(clipTagSpinner.getClipTagId())) {
            longNotice(R.string.shop_clip_tag_empty_fail);
            return;
        }
        if (StringUtils.isBlank(textOrderName.getText().toString())) {
            longNotice(R.string.shop_name_empty_fail);
            textOrderName.setFocusable(true);
            textOrderName.requestFocus();
            return;
        }
        List<ImageDraftImpl> imageDraftList = imageController.getImageInfos();
        if (imageDraftList.size() == 0) {
            longNotice(R.string.shop_icon_empty_fail);
            ((ImageView) findViewById(R.id.btn_add_img)).requestFocus();
            return;
        }
        if (StringUtils.isBlank(textOrderMemo.getText().toString())) {
            longNotice(R.string.shop_desc_empty_fail);
            textOrderMemo.setFocusable(true);
            textOrderMemo.requestFocus();
            return;
        }
        if (StringUtils.isBlank(textOwnerPhone.getText().toString())) {
            longNotice(R.string.shop_phone_empty_fail);
            textOwnerPhone.setFocusable(true);
            textOwnerPhone.requestFocus();
            return;
        }
        if (!StringUtils.isPhoneNumber(textOwnerPhone.getText().toString())) {
            longNotice(R.string.shop_phone_invalid_fail);
            textOwnerPhone.setFocusable(true);
            textOwnerPhone.requestFocus();
            return;
        }
        if (StringUtils.isBlank(textOwnerName.getText().toString())) {
            longNotice(R.string.shop_linkman_empty_fail);
            textOwnerName.setFocusable(true);
            textOwnerName.requestFocus();
            return;
        }
        if (StringUtils.isBlank(textOwnerAddress.getText().toString())) {
            longNotice(R.string.shop_address_empty_fail);
            textOwnerAddress.setFocusable(true);
            textOwnerAddress.requestFocus();
            return;
        }

        // The signed-in user must also have a bound phone, separate from the shop phone typed into
        // the form.
        User user = ((ZhiyueApplication) getApplication()).getZhiyueModel().getUser();
        if (StringUtils.isBlank(user.getPhone())) {
            longNotice(R.string.hint_not_bind);
            return;
        }

        // Hands every value to the preview screen, with the icon as the first image or null. The
        // final argument, 0, equals `REQUEST_NEXT`, which `onActivityResult` treats as completion.
        OrderPreviewActivityFactory.start(getActivity(), orderItemId, textOrderName.getText()
                .toString(), textOrderMemo.getText().toString(), textOwnerName.getText()
                .toString(), textOwnerPhone.getText().toString(), textOwnerAddress.getText()
                .toString(), textOwnerMemo.getText().toString(), null,
                imageController.isEmpty() ? null : imageController.getImageInfos().get(0),
                extraImageController.getImageInfos(), clipSpinner.getClipId(),
                clipTagSpinner.getClipTagId(), createTime, textShopHoursBegin.getText().toString(),
                textShopHoursEnd.getText().toString(), checkShopCanMessage.isChecked(),
                textShopLat.getText().toString(), textShopLng.getText().toString(),  0);


        // After launching the preview, the channel is remembered as this user's last used. The tag
        // is remembered only when non-blank, so a channel without tags keeps the previous tag.
        ZhiyueApplication app = (ZhiyueApplication) getApplication();
        ZhiyueModel zhiyueModel = app.getZhiyueModel();

        ((ZhiyueApplication) getApplication()).getUserSettings().setLastPublishClip(
                zhiyueModel.getUser().getId(), clipSpinner.getClipId());

        String clipTagId = clipTagSpinner.getClipTagId();
        if (StringUtils.isNotBlank(clipTagId)) {
            ((ZhiyueApplication) getApplication()).getUserSettings().setLastPublishClipTag(
                    zhiyueModel.getUser().getId(), clipTagId);
        }
    }

    /**
     * Failure dialog whose retry button runs the whole validation and preview launch again.
     */
    void onPostFail() {
        CuttDialog.createConfirmDialog(getActivity(), getLayoutInflater(),
                getString(R.string.action_fail), getString(R.string.action_fail_retry),
                getString(R.string.action_retry), false, new CuttDialog.ConfirmCallback() {

                    @Override
                    public void onClick(final View v) {
                        doNext();
                    }

                });
    }

    @Override
    public void btnActionHeaderLeft(View v) {
        // The header's back button goes through the same unsaved-changes check as the hardware
        // back key.
        checkAndConfirmFinish();
        return;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on key-down is consumed, so the default finish never runs without the check.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            checkAndConfirmFinish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Finishes at once when nothing was entered; otherwise it asks for confirmation first.
     */
    private void checkAndConfirmFinish() {
        if (checkOrderModified()) {
            CuttDialog.createConfirmDialog(getActivity(), getLayoutInflater(),
                    getString(R.string.order_confirm_cancel), "", getString(R.string.btn_ok),
                    getString(R.string.btn_cancel), false, new CuttDialog.ConfirmCallback() {

                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    }, null);
        } else {
            finish();
        }
    }

    /**
     * Counts any image or any non-blank name, description, phone, contact, address or coordinate
     * as a change. It compares against empty rather than the loaded values, so an edited item with
     * data always prompts; owner memo, hours and checkboxes are not considered.
     */
    private boolean checkOrderModified() {
        return !imageController.isEmpty()
                || !extraImageController.isEmpty()
                || StringUtils.isNotBlank(textOrderName.getText().toString())
                || StringUtils.isNotBlank(textOrderMemo.getText().toString())
                || StringUtils.isNotBlank(textOwnerPhone.getText().toString())
                || StringUtils.isNotBlank(textOwnerName.getText().toString())
                || StringUtils.isNotBlank(textOwnerAddress.getText().toString())
                || StringUtils.isNotBlank(textShopLat.getText().toString())
                || StringUtils.isNotBlank(textShopLng.getText().toString());
    }
}

/*
 * Provides a form for creating a new shop coupon or editing an existing one, with a name, a memo,
 * an optional validity date range, an optional quantity limit, an optional rush start time and
 * images. The start methods pass the shop item id and, for editing, the coupon as a JSON string;
 * onCreate parses it, and a null coupon means create mode. initActivityView finds the views, wires
 * the listeners, builds the image controller and then fills the fields and buttons. Preview and
 * save both run checkCouponInfoValid first. Save goes through CouponAsyncTask, whose callbacks
 * lock the buttons, offer a retry on failure and finish with RESULT_OK on success.
 */
package com.dormevio.zhiyue.android.view.activity.coupon;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponItemMeta;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.service.draft.DraftImageController;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.ImageUploadControllerBase;
import com.dormevio.zhiyue.android.view.activity.order.ShopTimePickerDialog;
import com.dormevio.zhiyue.android.view.ayncio.ActionTask;
import com.dormevio.zhiyue.android.view.ayncio.CouponAsyncTask;
import com.dormevio.zhiyue.android.view.widget.AutoHideSoftInputEditView;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;

import java.sql.Date;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class CouponDetailEditActivity extends FrameActivity {

    /**
     * Intent extra key for the shop item id. It is package-visible, so other classes in this
     * package can read or build the same extras.
     */
    static final String ShopItemId = "shopItemId";
    /**
     * Intent extra key for the coupon being edited, stored as a JSON string and not as a
     * Parcelable. Its absence puts the screen in create mode.
     */
    static final String CouponItemMeta = "couponItemMeta";

    private static final int MaxCouponCount = 999999;	// 优惠券数量最大值
    /**
     * Keys for the values that onSaveInstanceState writes and onCreate reads back after the
     * activity is recreated.
     */
    private static final String ScrollPos = "ScrollPos";
    private static final String ImageList = "ImageList";
    private static final String From = "From";
    private static final String To = "To";
    private static final String RushDate = "RushDate";
    private static final String RushTime = "RushTime";
    /**
     * Request codes. The two picture codes are handed to the image controller and its results are
     * routed back to it, while REQUEST_PREVIEW marks the preview screen started by doPreview.
     */
    static final int PEEK_PICTURE_FLAG = 2;
    static final int TAKE_PICTURE_FLAG = 1;
    static final int REQUEST_PREVIEW = 0;

    String shopItemId;
    CouponItemMeta couponItemMeta;
    AutoHideSoftInputEditView text_coupon_name;
    AutoHideSoftInputEditView text_coupon_memo;
    AutoHideSoftInputEditView text_coupon_limit_count;
    CheckBox checkBox_coupon_valid_time_ever;
    CheckBox checkBox_coupon_limitless;
    TextView text_coupon_image_hint;
    TextView text_coupon_valid_time_begin;
    TextView text_coupon_valid_time_end;
    LinearLayout lay_coupon_limit;
    LinearLayout lay_coupon_valid_time_edit;
    DraftImageController imageController;

    CheckBox checkBox_coupon_rush;
    RelativeLayout lay_coupon_rush_time;
    TextView text_coupon_rush_date;
    TextView text_coupon_rush_time;

    /**
     * Vertical scroll offset of the body ScrollView. onPause records it and it survives recreation
     * through the ScrollPos key.
     */
    private int scrollY = 0;

    /**
     * Opens the screen in create mode, because no coupon extra is set. The caller receives this
     * activity's result under requestCode.
     */
    public static void start(Activity context, String shopItemId, int requestCode) {
        Intent i = new Intent(context, CouponDetailEditActivity.class);
        i.putExtra(ShopItemId, shopItemId);
        context.startActivityForResult(i, requestCode);
    }

    /**
     * Opens the screen in edit mode. If JSON serialization throws, the exception is swallowed and
     * the activity still starts, but without the coupon extra, so it comes up in create mode.
     */
    public static void start(Activity context, String shopItemId, CouponItemMeta couponItemMeta, int requestCode) {
        Intent i = new Intent(context, CouponDetailEditActivity.class);
        i.putExtra(ShopItemId, shopItemId);
        try {
            String strCoupon = JsonWriter.writeValue(couponItemMeta);
            i.putExtra(CouponItemMeta, strCoupon);
        } catch (Exception e) {

        }


        context.startActivityForResult(i, requestCode);
    }

    /**
     * Picture results go to the image controller, and a successful preview result ends this screen
     * too.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == PEEK_PICTURE_FLAG || requestCode == TAKE_PICTURE_FLAG)) {
            // When an image is picked successfully, the current images are cleared before the
            // controller adds the new one, so the pick replaces what was there.
            if (requestCode == PEEK_PICTURE_FLAG && resultCode == RESULT_OK) {
                imageController.clearImages(false);
            }

            imageController.onActivityResult(requestCode, resultCode, data);
            // 切换焦点
            ((EditText) findViewById(R.id.et_none)).requestFocus();
        } else if (requestCode == REQUEST_PREVIEW && resultCode == RESULT_OK) {
            // A preview that returned RESULT_OK ends this screen with RESULT_OK as well, so the
            // caller can react as it does to a direct save.
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initActivityView, because every findViewById call depends
        // on it.
        setContentView(R.layout.coupon_detail_edit);

        super.initSlidingMenu(false);

        shopItemId = getIntent().getStringExtra(ShopItemId);

        String strCoupon = getIntent().getStringExtra(CouponItemMeta);

        try
        {
            // A missing extra or a parse failure leaves couponItemMeta null. The rest of the class
            // treats that as create mode: no delete button, rush time editable, and createCoupon
            // instead of updateCoupon.
            couponItemMeta = JsonParser.getValueEx(strCoupon, CouponItemMeta.class);
        }
        catch (Exception e)
        {

        }

        // Fills the fields with defaults or coupon values first, so that the saved state restored
        // below can overwrite them after recreation.
        initActivityView();

        if (savedInstanceState != null) {
            scrollY = savedInstanceState.getInt(ScrollPos, 0);
            text_coupon_valid_time_begin.setText(savedInstanceState.getString(From));
            text_coupon_valid_time_end.setText(savedInstanceState.getString(To));
            text_coupon_rush_date.setText(savedInstanceState.getString(RushDate));
            text_coupon_rush_time.setText(savedInstanceState.getString(RushTime));
            // Restored images replace whatever initViewData loaded from the coupon. If parsing
            // fails or yields null, the loaded images stay.
            String imageInfo = savedInstanceState.getString(ImageList);

            try {
                List<ImageDraftImpl> savedImages = JsonParser.getArrayEx(imageInfo, ImageDraftImpl.class);
                if (savedImages != null)
                    imageController.resetImageInfos(savedImages);
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onPause() {
        // Captures the scroll offset while the view still exists, so onSaveInstanceState can store
        // it.
        scrollY = ((ScrollView) findViewById(R.id.body)).getScrollY();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the controller's images when the screen is destroyed. Passing false matches the
        // other clearImages calls in this class.
        imageController.clearImages(false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Image drafts are saved as JSON. If serialization fails the key is simply missing, and
        // onCreate then keeps the images from initViewData.
        try {
            String imgInfo = JsonWriter.writeValue(imageController.getImageInfos());
            outState.putString(ImageList, imgInfo);
        } catch (Exception e) {
        }
        outState.putInt(ScrollPos, scrollY);
        outState.putString(From, text_coupon_valid_time_begin.getText().toString());
        outState.putString(To, text_coupon_valid_time_end.getText().toString());
        outState.putString(RushDate, text_coupon_rush_date.getText().toString());
        outState.putString(RushTime, text_coupon_rush_time.getText().toString());

        super.onSaveInstanceState(outState);
    }

    /**
     * Finds the views, installs the listeners and creates the image controller. It ends with
     * initViewData and then initActivityBtn, since initViewData uses the controller and
     * initActivityBtn looks at couponItemMeta.
     */
    private void initActivityView()
    {
        ((ZhiyueApplication) getApplication()).getZhiyueModel();

        text_coupon_name = ((AutoHideSoftInputEditView) findViewById(R.id.text_coupon_name));
        // Attaches a live counter to the name field that reports against a limit of 50 in
        // text_count_hint.
        ViewUtils.addTextCountUpdater(text_coupon_name, (TextView) findViewById(R.id.text_count_hint), 50, getActivity());

        text_coupon_memo = ((AutoHideSoftInputEditView) findViewById(R.id.text_coupon_memo));

        text_coupon_limit_count = ((AutoHideSoftInputEditView) findViewById(R.id.text_coupon_limit_count));

        checkBox_coupon_valid_time_ever = ((CheckBox) findViewById(R.id.checkBox_coupon_valid_time_ever));
        checkBox_coupon_limitless = ((CheckBox) findViewById(R.id.checkBox_coupon_limitless));
        text_coupon_valid_time_begin = ((TextView) findViewById(R.id.text_coupon_valid_time_begin));
        text_coupon_valid_time_end = ((TextView) findViewById(R.id.text_coupon_valid_time_end));
        text_coupon_image_hint = (TextView) findViewById(R.id.text_image_hint);

        lay_coupon_limit = ((LinearLayout) findViewById(R.id.lay_coupon_limit));
        lay_coupon_valid_time_edit = ((LinearLayout) findViewById(R.id.lay_coupon_valid_time_edit));
        checkBox_coupon_rush = ((CheckBox) findViewById(R.id.checkBox_coupon_rush));
        lay_coupon_rush_time = ((RelativeLayout) findViewById(R.id.lay_coupon_rush_time));
        text_coupon_rush_date = ((TextView) findViewById(R.id.text_coupon_runsh_date));
        text_coupon_rush_time = ((TextView) findViewById(R.id.text_coupon_runsh_time));

        // While "valid forever" is checked, the date range editor is hidden. doPreview and submit
        // then send empty from and to strings.
        checkBox_coupon_valid_time_ever.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (checkBox_coupon_valid_time_ever.isChecked()) {
                    lay_coupon_valid_time_edit.setVisibility(View.GONE);
                } else {
                    lay_coupon_valid_time_edit.setVisibility(View.VISIBLE);
                }
            }
        });

        // Shared by the begin and end date fields. It reads the field's "yyyy-MM-dd" text as the
        // picker's start date, and the picked date is written back to the same view.
        final View.OnClickListener dateTextClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Integer year;
                Integer mouth;
                Integer day;
                String text = ((TextView) v).getText().toString();
                String[] strings = text.split("-");
                try {
                    // The text's month is 1-based, and the dialog receives mouth - 1 because
                    // DatePickerDialog uses 0-based months. A text with fewer than three parts or
                    // non-numeric parts throws and goes to the catch block.
                    year = Integer.parseInt(strings[0]);
                    mouth = Integer.parseInt(strings[1]);
                    day = Integer.parseInt(strings[2]);
                } catch (Exception e) {
                    Date curDate = new Date(System.currentTimeMillis());
                    year = curDate.getYear();
                    mouth = curDate.getMonth();
                    day = curDate.getDay();
                }
                new DatePickerDialog(
                        getActivity(),
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                                // Zero-pads to the "yyyy-MM-dd" form that Date.valueOf in
                                // checkCouponInfoValid expects. For example, monthOfYear 2 becomes
                                // "03" and dayOfMonth 5 becomes "05".
                                String strMonth = Integer.toString(monthOfYear + 1);
                                if (monthOfYear + 1 < 10) strMonth = "0" + strMonth;
                                String strDay = Integer.toString(dayOfMonth);
                                if (dayOfMonth < 10) strDay = "0" + strDay;
                                ((TextView) v).setText(year + "-" + strMonth + "-" + strDay);
                            }
                        }, year, mouth - 1, day).show();
            }
        };

        text_coupon_valid_time_begin.setOnClickListener(dateTextClickListener);
        text_coupon_valid_time_end.setOnClickListener(dateTextClickListener);

        // While "limitless" is checked, the count row is hidden, and the coupon total becomes -1
        // in doPreview and submit.
        checkBox_coupon_limitless.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (checkBox_coupon_limitless.isChecked()) {
                    lay_coupon_limit.setVisibility(View.GONE);
                } else {
                    lay_coupon_limit.setVisibility(View.VISIBLE);
                }
            }
        });

        // Checking rush reveals the rush row and resets its date and time to the current moment.
        // In edit mode, initViewData triggers this through setChecked(true) and then overwrites
        // both fields with the stored start time.
        checkBox_coupon_rush.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (checkBox_coupon_rush.isChecked()) {
                    lay_coupon_rush_time.setVisibility(View.VISIBLE);
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                    Date curDate = new Date(System.currentTimeMillis());
                    text_coupon_rush_date.setText(formatter.format(curDate));
                    SimpleDateFormat formatter1 = new SimpleDateFormat("HH:mm");
                    text_coupon_rush_time.setText(formatter1.format(curDate));
                } else {
                    lay_coupon_rush_time.setVisibility(View.GONE);
                }
            }
        });

        // Like the validity date listener, but it accepts only dates that pass checkRushDateValid.
        // The anonymous class holds its own isDateSet flag.
        final View.OnClickListener rushDateTextClickListener = new View.OnClickListener() {
            boolean isDateSet = false;
            @Override
            public void onClick(final View v) {
                Integer year;
                Integer mouth;
                Integer day;
                String text = ((TextView) v).getText().toString();
                String[] strings = text.split("-");
                try {
                    year = Integer.parseInt(strings[0]);
                    mouth = Integer.parseInt(strings[1]);
                    day = Integer.parseInt(strings[2]);
                } catch (Exception e) {
                    Date curDate = new Date(System.currentTimeMillis());
                    year = curDate.getYear();
                    mouth = curDate.getMonth();
                    day = curDate.getDay();
                }

                // Reset on every click, so that each dialog applies at most one onDateSet call.
                // Any later call for the same dialog is ignored.
                isDateSet = false;

                new DatePickerDialog(
                        getActivity(),
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                if (!isDateSet) {
                                    isDateSet = true;
                                    String strMonth = Integer.toString(monthOfYear + 1);
                                    if (monthOfYear + 1 < 10) strMonth = "0" + strMonth;
                                    String strDay = Integer.toString(dayOfMonth);
                                    if (dayOfMonth < 10) strDay = "0" + strDay;
                                    String rushDate = year + "-" + strMonth + "-" + strDay;
                                    // A date outside today through today plus 30 days leaves the
                                    // field unchanged. checkRushDateValid has already shown the
                                    // reason.
                                    if (checkRushDateValid(rushDate)) {
                                        ((TextView) v).setText(rushDate);
                                    }
                                }
                            }
                        }, year, mouth - 1, day).show();
            }
        };

        text_coupon_rush_date.setOnClickListener(rushDateTextClickListener);
        text_coupon_rush_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the time picker preset with the current "HH:mm" text and writes the chosen
                // time back to the field.
                ShopTimePickerDialog.createDialog(getActivity(), getLayoutInflater(),
                        text_coupon_rush_time.getText().toString(),
                        new ShopTimePickerDialog.ConfirmCallback(){
                            @Override
                            public void handle(String time) {
                                text_coupon_rush_time.setText(time);
                            }
                        });
            }
        });

        findViewById(R.id.body).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Hides the keyboard when a touch starts on the body. Returning false leaves the
                // event unconsumed, so the ScrollView still scrolls.
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
                    ViewUtils.hideSoftInputMode(view, getApplicationContext(), true);
                }
                return false;
            }
        });

        // 图片处理
        ZhiyueApplication app = (ZhiyueApplication) getApplication();

        // Attaches the image holder and the add button to a draft controller. Pick requests use
        // PEEK_PICTURE_FLAG, and their results come back through onActivityResult. The callback
        // keeps the hint text in step with the image count and maximum.
        imageController = new DraftImageController(this, app.getSystemManager(), app.createScopedImageFetcher(),
                (LinearLayout) findViewById(R.id.post_img_holder), findViewById(R.id.btn_add_img), 1,
                CouponDetailEditActivity.PEEK_PICTURE_FLAG, false, 8,
                new ImageUploadControllerBase.ImageChangeCallback() {
                    @Override
                    public void onNewCount(int max, int count) {
                        text_coupon_image_hint.setText(String.format(getString(R.string.image_count_hint), count, max));
                    }
                }
        );

        initViewData();
        initActivityBtn();
    }

    /**
     * In edit mode, copies the coupon into the form and locks the rush controls. In create mode,
     * it seeds the validity range with today through one month later.
     */
    private void initViewData() {
        if (couponItemMeta != null) {
            text_coupon_name.setText(couponItemMeta.getTitle());
            text_coupon_memo.setText(couponItemMeta.getDesc());

            // A total of -1 means unlimited. Checking the box also hides the count row through its
            // listener, and the count field stays empty.
            if (couponItemMeta.getTotal() == -1) {
                checkBox_coupon_limitless.setChecked(true);
            } else {
                text_coupon_limit_count.setText(Integer.toString(couponItemMeta.getTotal()));
            }

            // Only when both ends are blank is the coupon treated as valid forever. The hidden
            // date fields still get today, so unchecking the box shows a valid range.
            if (StringUtils.isBlank(couponItemMeta.getFrom()) && StringUtils.isBlank(couponItemMeta.getTo())) {
                checkBox_coupon_valid_time_ever.setChecked(true);
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                Date curDate = new Date(System.currentTimeMillis());
                text_coupon_valid_time_begin.setText(formatter.format(curDate));
                text_coupon_valid_time_end.setText(formatter.format(curDate));
            } else {
                text_coupon_valid_time_begin.setText(couponItemMeta.getFrom());
                text_coupon_valid_time_end.setText(couponItemMeta.getTo());
            }

                // 已创建的优惠券抢购时间不可修改
                if (couponItemMeta.getStartTime() != 0)
                {
                    checkBox_coupon_rush.setChecked(true);
                    SimpleDateFormat formatterDate = new SimpleDateFormat("yyyy-MM-dd");
                    SimpleDateFormat formatterTime = new SimpleDateFormat("HH:mm");
                    Date curDate = new Date(couponItemMeta.getStartTime());
                    text_coupon_rush_date.setText(formatterDate.format(curDate));
                    text_coupon_rush_time.setText(formatterTime.format(curDate));
                }

                // Runs for every edited coupon, whether or not it has a rush time. The box and
                // both rush fields stop responding to clicks, are drawn grey and show the
                // cannot-modify title.
                int grey = Color.parseColor("#ffBCBCBC");
                checkBox_coupon_rush.setClickable(false);
                checkBox_coupon_rush.setButtonDrawable(R.drawable.checkbox_fixed);
                text_coupon_rush_date.setClickable(false);
                text_coupon_rush_time.setClickable(false);
                text_coupon_rush_date.setTextColor(grey);
                text_coupon_rush_time.setTextColor(grey);
                ((TextView) findViewById(R.id.text_coupon_rush_title)).setText(R.string.coupon_rush_can_not_modify);
                ((TextView) findViewById(R.id.text_coupon_rush_title)).setTextColor(grey);
                ((TextView) findViewById(R.id.text_coupon_rush_time_title)).setTextColor(grey);




            // Clears the controller first, so the coupon's remote images are the only images and
            // are not appended to earlier ones.
            if (imageController != null && couponItemMeta.getImages() != null)
            {
                imageController.clearImages(false);
                for (ImageInfo info : couponItemMeta.getImages())
                {
                    imageController.addRemoteImage(info.getImageId());
                }
            }
        } else {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            Date curDate = new Date(System.currentTimeMillis());
            text_coupon_valid_time_begin.setText(formatter.format(curDate));
            // Calendar.add clamps the day when the next month is shorter, so the end date always
            // falls within the following month.
            Calendar calender = Calendar.getInstance();
            calender.setTime(curDate);
            calender.add(Calendar.MONTH, 1);    // 当前时间+1个月
            text_coupon_valid_time_end.setText(formatter.format(calender.getTime()));
        }
    }

    /**
     * Preview and save are always shown. Delete is shown only in edit mode and asks for
     * confirmation with the coupon title before calling doDelete.
     */
    private void initActivityBtn()
    {
        findViewById(R.id.btn_preview).setVisibility(View.VISIBLE);
        ((Button) findViewById(R.id.btn_preview)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                doPreview();
            }
        });

        findViewById(R.id.btn_save).setVisibility(View.VISIBLE);
        ((Button) findViewById(R.id.btn_save)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                doSave();
            }
        });

        if (couponItemMeta != null) {
            findViewById(R.id.btn_delete).setVisibility(View.VISIBLE);
            ((Button) findViewById(R.id.btn_delete)).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    CuttDialog.createDeleteDialog(getActivity(), getLayoutInflater(),
                            getString(R.string.ask_coupon_delete), couponItemMeta.getTitle(),
                            new CuttDialog.ConfirmCallback() {

                                @Override
                                public void onClick(View view) {
                                    doDelete();
                                }
                            });
                }
            });
        } else {
            findViewById(R.id.btn_delete).setVisibility(View.GONE);
        }
    }

    /**
     * Collects the same values as submit and opens the preview with REQUEST_PREVIEW. A preview
     * that returns RESULT_OK therefore also finishes this screen, through onActivityResult.
     */
    private void doPreview()
    {
        if (checkCouponInfoValid()) {
            String shopItemId = this.shopItemId;
            // In create mode the preview gets an empty coupon id.
            String couponId = "";
            if (couponItemMeta != null) {
                couponId = couponItemMeta.getId();
            }
            String title = text_coupon_name.getText().toString();

            List<ImageDraftImpl> imageDrafts = imageController.getImageInfos();
            String desc = text_coupon_memo.getText().toString();
            String from = "";
            String to = "";
            if (checkBox_coupon_valid_time_ever.isChecked()) {
                from = to = "";
            } else {
                from = text_coupon_valid_time_begin.getText().toString();
                to = text_coupon_valid_time_end.getText().toString();
            }
            String startTime = "";
            if (checkBox_coupon_rush.isChecked()) {
                startTime = text_coupon_rush_date.getText().toString() + ' ' + text_coupon_rush_time.getText().toString();
            }
            int total = -1;

            if (checkBox_coupon_limitless.isChecked()) {
                total = -1;
            } else {
                // Cannot throw a NumberFormatException here, because checkCouponInfoValid has
                // already parsed this text successfully.
                total = Integer.valueOf(text_coupon_limit_count.getText().toString());
            }
            // The preview receives the total as its used count as well.
            int usedCount = total;

            CouponManageDetailPreviewActivity.start(this, shopItemId, couponId, title, desc, from, to, total,
                    usedCount, imageDrafts, startTime, REQUEST_PREVIEW);
        }

    }

    private void doSave() {
        if (checkCouponInfoValid()) {
            submit();
        }
    }

    /**
     * Removes the coupon with its id and current status. DeleteCouponCallback handles the progress
     * indicator, button locking, retry and finishing.
     */
    private void doDelete() {
        if (couponItemMeta != null)
        {
            String couponId = couponItemMeta.getId();
            int status = couponItemMeta.getStatus();

            new CouponAsyncTask(((ZhiyueApplication) getApplicationContext()).getZhiyueModel())
                    .removeCoupon(shopItemId, status, couponId, new CouponDetailEditActivity.DeleteCouponCallback());
        }
    }

    /**
     * Checks run in a fixed order, and the first failure shows its notice and returns false: name,
     * validity range, rush time (create mode only), at least one image, then the quantity limit.
     */
    private boolean checkCouponInfoValid() {
        if (StringUtils.isBlank(text_coupon_name.getText().toString())) {
            notice(R.string.coupon_name_empty_fail);
            return false;
        } else {
            Date curDate = new Date(System.currentTimeMillis());
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            // Formatting to "yyyy-MM-dd" and parsing back drops the time of day, so curDate is
            // today's midnight. An end date of today is therefore not before it and passes.
            curDate = Date.valueOf(formatter.format(curDate));

            if (!checkBox_coupon_valid_time_ever.isChecked()) {
                Date dateBegin = null;
                Date dateEnd = null;

                try {
                    // Date.valueOf throws IllegalArgumentException for text not shaped like
                    // "yyyy-[m]m-[d]d", and that shows the validity-time notice.
                    dateBegin = Date.valueOf(text_coupon_valid_time_begin.getText().toString());
                    dateEnd = Date.valueOf(text_coupon_valid_time_end.getText().toString());
                } catch (Exception e) {
                    notice(R.string.coupon_valid_time_fail);
                    return false;
                }

                // 终止时间早于开始时间
                if (dateEnd.before(dateBegin)) {
                    notice(R.string.coupon_valid_time_fail);
                    return false;
                }

                if (dateEnd.before(curDate)) {
                    notice(R.string.coupon_valid_time_fail);
                    return false;
                }
            }

            // Rush time is checked only for a new coupon, because in edit mode the rush controls
            // are locked to the stored value.
            if (checkBox_coupon_rush.isChecked() && couponItemMeta == null) {
                Timestamp time = null;
                try {
                    // Timestamp.valueOf needs "yyyy-mm-dd hh:mm:ss", so seconds are appended to
                    // the "HH:mm" field. For example, "…-03-05" + ' ' + "14:30" + ":00" becomes
                    // "…-03-05 14:30:00".
                    time = Timestamp.valueOf(text_coupon_rush_date.getText().toString()
                            + ' '
                            + text_coupon_rush_time.getText().toString()
                            + ":00");
                } catch (Exception e) {
                    notice(R.string.coupon_rush_time_fail);
                    return false;
                }

                // Unlike the date-only checks, this one includes the time of day, so a time
                // earlier today fails even though the date itself is valid.
                if (time.getTime() < System.currentTimeMillis()) {
                    notice(R.string.coupon_rush_time_before_current);
                    return false;
                }

                if (!checkRushDateValid(text_coupon_rush_date.getText().toString())) {
                    return false;
                }
            }

            List<ImageDraftImpl> imageDrafts = imageController.getImageInfos();
            if (imageDrafts == null || imageDrafts.size() < 1) {
                notice(R.string.coupon_none_image_fail);
                return false;
            }

            // With a limit, the count must parse as an int in 1..MaxCouponCount. For example, "0"
            // and "1000000" fail, and text that does not parse fails with the same notice as 0.
            if (!checkBox_coupon_limitless.isChecked()) {
                int limitCount = 0;
                try {
                    limitCount = Integer.valueOf(text_coupon_limit_count.getText().toString());
                } catch (Exception e) {
                    notice(R.string.coupon_limit_count_fail);
                    return false;
                }

                if (limitCount <= 0) {
                    notice(R.string.coupon_limit_count_fail);
                    return false;
                }

                if (limitCount > MaxCouponCount)
                {
                    notice(String.format(getString(R.string.coupon_limit_count_fail_exceed), Integer.toString(MaxCouponCount)));
                    return false;
                }

            }
        }
        return true;
    }

    /**
     * Accepts dates from today through today plus 30 days, both inclusive, and shows a notice on
     * each failure. Both the rush date picker and checkCouponInfoValid call it.
     */
    private boolean checkRushDateValid(String strDate) {
        Date dateStart = null;
        try {
            dateStart = Date.valueOf(strDate);
        } catch (Exception e) {
            notice(R.string.coupon_rush_time_fail);
            return false;
        }

        Date curDate = new Date(System.currentTimeMillis());
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        // Truncates now to today's midnight, so a rush date of today is not before it. The upper
        // bound is that midnight plus 30 days, and a date equal to it is not after it.
        curDate = Date.valueOf(formatter.format(curDate));
        Calendar calender = Calendar.getInstance();
        calender.setTime(curDate);
        calender.add(Calendar.DAY_OF_MONTH, 30);

        if (dateStart.before(curDate)) {
            notice(R.string.coupon_rush_time_before_current);
            return false;
        } else if (dateStart.after(calender.getTime())) {
            notice(R.string.coupon_rush_time_after_30_day);
            return false;
        }

        return true;
    }

    /**
     * Reads the form as it is now, without validating. doSave validates before calling it, but the
     * retry in onPostFail calls it directly.
     */
    private void submit() {
        String shopItemId = this.shopItemId;
        String title = text_coupon_name.getText().toString();

        List<ImageDraftImpl> imageDrafts = imageController.getImageInfos();
        String desc = text_coupon_memo.getText().toString();
        String from = "";
        String to = "";
        if (checkBox_coupon_valid_time_ever.isChecked()) {
            // Empty from and to strings tell the server that the coupon is valid forever.
            from = to = "";
        } else {
            from = text_coupon_valid_time_begin.getText().toString();
            to = text_coupon_valid_time_end.getText().toString();
        }
        String startTime = "";
        if (checkBox_coupon_rush.isChecked()) {
            // Joins the two fields into "yyyy-MM-dd HH:mm". This value is passed only to
            // createCoupon, and updateCoupon takes no start time.
            startTime = text_coupon_rush_date.getText().toString() + ' ' + text_coupon_rush_time.getText().toString();
        }
        int total = -1;

        if (checkBox_coupon_limitless.isChecked()) {
            total = -1;
        } else {
            total = Integer.valueOf(text_coupon_limit_count.getText().toString());
        }

        String couponId;
        // Edit mode updates the existing coupon by id, and create mode sends the rush start time
        // as well. Both report to UpdateCouponCallback.
        if (couponItemMeta != null) {
            couponId = couponItemMeta.getId();
            new CouponAsyncTask(((ZhiyueApplication) getApplicationContext()).getZhiyueModel()).updateCoupon(shopItemId, couponId, title, imageDrafts,
                    desc, from, to, total, new CouponDetailEditActivity.UpdateCouponCallback());
        } else {
            new CouponAsyncTask(((ZhiyueApplication) getApplicationContext()).getZhiyueModel()).createCoupon(shopItemId, title, imageDrafts,
                    desc, from, to, total, startTime, new CouponDetailEditActivity.UpdateCouponCallback());
        }
    }

    /**
     * Enables or disables all three action buttons together. Delete is toggled even when it is
     * hidden, which has no visible effect.
     */
    private void setBtnValid(boolean isValid) {
        if (isValid) {
            ((Button) findViewById(R.id.btn_preview)).setEnabled(true);
            ((Button) findViewById(R.id.btn_save)).setEnabled(true);
            findViewById(R.id.btn_delete).setEnabled(true);
        } else {
            ((Button) findViewById(R.id.btn_preview)).setEnabled(false);
            ((Button) findViewById(R.id.btn_save)).setEnabled(false);
            findViewById(R.id.btn_delete).setEnabled(false);
        }
    }




    /**
     * After a failed save, offers a retry dialog that calls submit again with the current field
     * values.
     */
    void onPostFail() {
        CuttDialog.createConfirmDialog(getActivity(), getLayoutInflater(), getString(R.string.action_fail),
                getString(R.string.action_fail_retry),
                getString(R.string.action_retry), false,
                new CuttDialog.ConfirmCallback() {
                    @Override
                    public void onClick(View view) {
                        submit();
                    }
                });
    }

    /**
     * After a failed delete, offers a retry dialog that calls doDelete again.
     */
    void onDeleteFail() {
        CuttDialog.createConfirmDialog(getActivity(), getLayoutInflater(), getString(R.string.action_fail),
                getString(R.string.action_fail_retry),
                getString(R.string.action_retry), false,
                new CuttDialog.ConfirmCallback() {
                    @Override
                    public void onClick(View view) {
                        doDelete();
                    }
                });
    }

    /**
     * Shared by create and update. While a request runs, the progress indicator is shown and the
     * buttons are disabled, so a second save or delete cannot start.
     */
    class UpdateCouponCallback implements CouponAsyncTask.CouponItemCallback {
        @Override
        public void onBegin() {
            findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
            setBtnValid(false);
        }

        @Override
        public void handle(Exception e, CouponItemMeta message) {
            findViewById(R.id.header_progress).setVisibility(View.GONE);
            setBtnValid(true);
            if (e != null) {
                Notice.noticeException(getActivity(), e);
                onPostFail();
            } else {
                // A returned coupon with status 0 shows the creation-success notice. Any other
                // status, or a null message, shows the generic success notice.
                if (message != null && message.getStatus() == 0) {
                    notice(R.string.coupon_create_success);
                } else {
                    notice(R.string.action_success);
                }
                // RESULT_OK tells the caller that the coupon was created or changed.
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    /**
     * Same lifecycle as UpdateCouponCallback. On success it shows the generic notice and finishes
     * with RESULT_OK, and on error it offers a retry of doDelete.
     */
    class DeleteCouponCallback implements ActionTask.ActionCallback {
        @Override
        public void onBegin() {
            findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
            setBtnValid(false);
        }

        @Override
        public void handle(Exception e, ActionMessage message) {
            findViewById(R.id.header_progress).setVisibility(View.GONE);
            setBtnValid(true);
            if (e != null) {
                Notice.noticeException(getActivity(), e);
                onDeleteFail();
            } else {
                notice(R.string.action_success);
                setResult(RESULT_OK);
                finish();
            }
        }
    }

}

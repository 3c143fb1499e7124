/*
 * Lets the user write a recommendation reason for one product, whose id arrives as an intent
 * extra, and publish it through OrderAsyncTask.commitProductRecommend. The publish button rejects
 * a second tap while the isCommitting flag is set, and rejects blank text, before calling commit.
 * The request callback sets that flag on begin and clears it on completion. The result code picks
 * the outcome: 0 closes the screen with a success notice, -9 shows an alert with the previous
 * recommendation time, and anything else shows the server message. finish is overridden to ask
 * before discarding typed text, while back closes the screen directly.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.order.ProductRecommendMeta;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.widget.AutoHideSoftInputEditView;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;

public class ProductRecommendActivity extends FrameActivityBase {

	TextView header_title; // 标题
	Button btn_header_right_0; // 右侧按钮
	ImageButton btn_header_left; // 返回按钮
	AutoHideSoftInputEditView edit_product_recommend; // 编辑区域
	TextView tv_product_recommend_textnum_limt; // 字数限制

	String productId;
	boolean isCommitting;

	/**
	 * Result codes returned by the publish request: CODE_THIS means published, CODE_LAST means a
	 * recommendation for this product already exists within seven days.
	 */
	static final int CODE_THIS = 0;
	static final int CODE_LAST = -9;

	/**
	 * Intent extra key shared by start and initView for the product id.
	 */
	static final String ProductId = "productId";

	/**
	 * Launches this screen; the id is read back in initView under the ProductId key.
	 */
	public static void start(Activity act, String productId) {
		Intent intent = new Intent(act, ProductRecommendActivity.class);
		intent.putExtra(ProductId, productId);
		act.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_recommend);
		initSlidingMenu(true);
		initView();
	}

	private void initView() {
		// 初始化各个UI控件
		header_title = (TextView) findViewById(R.id.header_title);
		btn_header_right_0 = (Button) findViewById(R.id.btn_header_right_0);
		btn_header_left = (ImageButton) findViewById(R.id.btn_header_left);
		edit_product_recommend = (AutoHideSoftInputEditView) findViewById(R.id.edit_product_recommend);
		tv_product_recommend_textnum_limt = (TextView) findViewById(R.id.tv_product_recommend_textnum_limt);
		// Keeps the character-count label in step with the edit box against a limit of 200.
		ViewUtils.addTextCountUpdater(edit_product_recommend,
				tv_product_recommend_textnum_limt, 200, getActivity());

		header_title.setText("推荐理由");
		btn_header_right_0.setText("发布");
		productId = getIntent().getStringExtra(ProductId);

		// 返回按钮
		btn_header_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 发布按钮
		btn_header_right_0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While a request is in flight a second tap only shows a wait notice, so the same
				// text is not published twice.
				if (isCommitting) {
					Notice.notice(getActivity(), "正在发布，请稍后...");
				} else {
					// Whitespace-only text counts as empty and is rejected before any request is
					// made.
					if (StringUtils.isNotBlank(edit_product_recommend.getText()
							.toString())) {
						commit(edit_product_recommend.getText().toString(),
								productId);
					} else {
						Notice.notice(getActivity(), "您还没有编辑推荐理由");
					}
				}
			}
		});
	}

	// 发布推荐理由
	private void commit(String words, final String productId) {
		// A new task is created for each publish, bound to the application's shared model.
		OrderAsyncTask orderAsyncTask = new OrderAsyncTask(
				((ZhiyueApplication) getApplication()).getZhiyueModel());
		orderAsyncTask.commitProductRecommend(words, productId,
				new GenericAsyncTask.Callback<ProductRecommendMeta>() {
					@Override
					public void onBegin() {
						isCommitting = true;
					}

					@Override
					public void handle(Exception e,
							ProductRecommendMeta result, int newCount) {
						// Cleared before the result is inspected, so every outcome lets the user
						// tap publish again, including a null result, which shows nothing.
						isCommitting = false;
						if (result != null) {
							switch (result.getCode()) {
							case CODE_THIS: // 发布成功
								// Uses back rather than finish because the text is still
								// non-blank, and finish would otherwise raise the discard
								// confirmation.
								back();
								Notice.notice(getActivity(), "商品推荐成功");
								break;
							case CODE_LAST: // 低于七天有新的推荐
								// The alert only informs; its confirm callback does nothing, and
								// the screen stays open with the text kept.
								CuttDialog.createAlertDialog(
										getActivity(),
										LayoutInflater.from(getActivity()),
										"7天内不能重复推荐",
										"上次推荐时间\r\n"
												+ DateUtils.dateFormat(result
														.getTime()),
										"我知道了", false, false,
										new CuttDialog.ConfirmCallback() {
											@Override
											public void onClick(View paramView) {
											}
										});
								break;
							default:
								// 错误提示
								Notice.notice(getActivity(),
										result.getMessage());
								break;
							}
						}
					}
				});
	}

	// 对EditView进行监听，超过上限文字变红色
	private void addTextChange() {
		edit_product_recommend.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				int editNum = edit_product_recommend.getText().toString()
						.length();
				tv_product_recommend_textnum_limt.setText(String.format(
						getString(R.string.text_char_count_hint), editNum,
						200));
				if (editNum > 200) {
					tv_product_recommend_textnum_limt
							.setTextColor(getResources().getColor(
									R.color.font_red_msg_hint));
				} else {
					tv_product_recommend_textnum_limt
							.setTextColor(getResources().getColor(
									R.color.text_sub));
				}
			}
		});
	}

	// 退出前确认是否放弃已编辑的内容
	@Override
	public void finish() {
		// Blank or whitespace-only text closes at once; otherwise a yes/no dialog decides.
		if (StringUtils.isBlank(edit_product_recommend.getText().toString())) {
			back(); // 内容为空的话直接退出
		} else {
			CuttDialog.createConfirmDialog(getActivity(),
					LayoutInflater.from(getActivity()), "是否放弃推荐", null, "是", "否",
					false, new CuttDialog.ConfirmCallback() {
						@Override
						public void onClick(View paramView) {
							back();
						}
					}, new CuttDialog.ConfirmCallback() {
						@Override
						public void onClick(View paramView) {
							// On the negative choice the screen stays; the sliding menu is closed
							// only if it is showing.
							if (menu.isMenuShowing()) {
								menu.toggle();
							}
						}
					});
		}
	}

	// 撤销当前Activity
	private void back() {
		// Calls the base finish directly, skipping the confirmation in the overridden finish.
		super.finish();
	}
}

/*
 * Shows one chat group's details and lets the user join it, leave it, open its chat and switch its
 * push notifications. The group arrives either as a full GroupMeta in the launching intent or as
 * only an id, name and avatar; in the second case the full record is fetched by loadGroupInfo and
 * the join panels stay hidden until it arrives. The visible, apply and push fields are ints where
 * -1 means unknown, and their values at open are kept in oldVisible, oldPush and oldApply so
 * finish() can tell the caller whether anything changed. Each server call updates groupMeta in its
 * callback and then reruns the panel visibility methods.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingTask;
import com.dormevio.zhiyue.android.model.meta.chatting.GroupMeta;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivityController;
import com.dormevio.zhiyue.android.view.ayncio.MpAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.MpAsyncTask.Callback;
import com.dormevio.zhiyue.android.view.ayncio.MpAsyncTask.MpGroupCallback;
import com.dormevio.zhiyue.android.view.widget.ScrollShowBackgroundController;

public class GroupInfoActivity extends FrameActivityBase {
	public static final String VISIBLE_STATE = "visible";
	public static final String APPLY_STATE = "apply";
	public static final String VISIBLE_CHANGED = "visiblechange";
	public static final String GROUP_ID = "groupid";
	public static final String PUSH_STATE = "push";

	/**
	 * Request code for the login screen opened when an anonymous user taps join; onActivityResult
	 * resumes the apply once login succeeds.
	 */
	public static int REQUEST_LOGIN=1;

	/**
	 * Snapshot of the group's state when the screen opened, compared with groupMeta in finish().
	 */
	int oldVisible;
	int oldPush;
	int oldApply;

	/**
	 * Current group state; loadGroupInfo replaces the whole object with the fetched one.
	 */
	GroupMeta groupMeta;
	ZhiyueScopedImageFetcher imageFetcher;
	ZhiyueModel zhiyueModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_info);

		initSlidingMenu();

		final ZhiyueApplication app = (ZhiyueApplication) getApplication();

		imageFetcher=app.createScopedImageFetcher();
		zhiyueModel = app.getZhiyueModel();

		groupMeta = GroupInfoActivityFactory.getGroupMeta(getIntent());
		ScrollShowBackgroundController backgroundcontroller=new ScrollShowBackgroundController(findViewById(R.id.group_info_scroll),
				findViewById(R.id.group_info_scroll_img),
				findViewById(R.id.group_background),
				findViewById(R.id.group_intro));
		backgroundcontroller.start(app.getSystemManager().getDisplayMetrics().widthPixels);

		// Only an id came in, so a placeholder is built from the intent extras, with apply, push
		// and the snapshot set to -1 (unknown).
		if (groupMeta==null) {
			groupMeta=new GroupMeta();
			groupMeta.setApply(-1);
			groupMeta.setPush(-1);
			oldVisible=-1;
			oldPush=-1;
			oldApply=-1;
			groupMeta.setId(GroupInfoActivityFactory.getGroupId(getIntent()));
			// Passing false makes the callback also redraw name, description, avatar and member
			// count from the fetched record.
			loadGroupInfo(groupMeta.getId(), false);
			((TextView)findViewById(R.id.members_num)).setText("");

			// The joined extra is optional: 1 means joined, 0 means not joined, -1 means unknown;
			// showOptionsUnknowJoined below hides all join panels either way.
			if (GroupInfoActivityFactory.hasGroupJoined(getIntent())) {
				groupMeta.setVisible(GroupInfoActivityFactory.getGroupJoined(getIntent())? 1:0);
			}
			else {
				groupMeta.setVisible(-1);
			}

			groupMeta.setName(GroupInfoActivityFactory.getGroupName(getIntent()));
			groupMeta.setImageId(GroupInfoActivityFactory.getAvatar(getIntent()));
			groupMeta.setDesc("");
			showOptionsUnknowJoined();
		}
		else {
			// resetOptionalAttributes is given groupMeta itself, so its reference checks all match
			// and it sets only the member count and the members-list click; name, description and
			// avatar are drawn further down.
			oldVisible=groupMeta.getVisible();
			oldPush=groupMeta.getPush();
			oldApply=groupMeta.getApply();
			resetOptionalAttributes(groupMeta);

			// joined but push state unknown: hide push settings until the group info is loaded
			if (groupMeta.getPush()<0 && groupMeta.getVisible()>0) {
				findViewById(R.id.group_settings).setVisibility(View.GONE);
				findViewById(R.id.push_setting).setVisibility(View.GONE);
				((CheckBox)findViewById(R.id.push_switch)).setVisibility(View.GONE);
				// Passing true keeps the callback from redrawing the static info already on
				// screen.
				loadGroupInfo(groupMeta.getId(), true);
			}
			else {
				resetPushConfig(groupMeta.getPush());
			}

			showJoinRelatedInfo();
		}


		((CheckBox)findViewById(R.id.push_switch)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap sends the new state to the server; groupMeta's push changes only when
				// the server answers with code 0, and the box stays as tapped even if the call
				// fails.
				doSetPush(((CheckBox)v).isChecked());
			}
		});

		if (StringUtils.isNotBlank(groupMeta.getImageId())) {
			loadAvatar(groupMeta);
		}
		if (StringUtils.isNotBlank(groupMeta.getName())) {
			TextView name=(TextView)findViewById(R.id.group_name);
			name.setText(groupMeta.getName());
		}
		else {
			((TextView)findViewById(R.id.group_name)).setText(R.string.loading);
		}
		// Both branches go through setGroupDesc, which hides the description view when the text is
		// blank.
		if (StringUtils.isNotBlank(groupMeta.getDesc())) {
			setGroupDesc(groupMeta.getDesc());
		}
		else {
			setGroupDesc("");
		}

		findViewById(R.id.btn_header_left).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});		
	}

	private void setGroupDesc(String desc) {
		if (StringUtils.isBlank(desc)) {
			((TextView)findViewById(R.id.group_desc)).setVisibility(View.GONE);
		}
		else {
			((TextView)findViewById(R.id.group_desc)).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.group_desc)).setText(desc);
		}
	}
	
	
	@Override
	public void finish() {
		// The result is always RESULT_OK. As an example, joining a public group moves visible from
		// 0 to 1, so VISIBLE_CHANGED is true.
		Intent intent=new Intent();
		intent.putExtra(GROUP_ID, groupMeta.getId());
		intent.putExtra(VISIBLE_CHANGED, groupMeta.getVisible()!=oldVisible
				|| oldPush!=groupMeta.getPush() 
				|| oldApply!=groupMeta.getApply());
		intent.putExtra(VISIBLE_STATE, groupMeta.getVisible());
		intent.putExtra(APPLY_STATE, groupMeta.getApply());
		intent.putExtra(PUSH_STATE, groupMeta.getPush());
		getActivity().setResult(RESULT_OK,intent);
		super.finish();
	}

	private void showJoinRelatedInfo() {
		// A visible value of -1 leaves the panels exactly as they are.
		if (groupMeta.getVisible()==1) {
			showOptionsJoined();
		}
		else if (groupMeta.getVisible()==0) {
			showOptionsNotJoined();
		}
	}

	/**
	 * Only a value above 0 checks the box, so both 0 and -1 show it unchecked; the push rows are
	 * also made visible here.
	 */
	private void resetPushConfig(int needPush) {
		((CheckBox)findViewById(R.id.push_switch)).setChecked(needPush>0);
		((CheckBox)findViewById(R.id.push_switch)).setVisibility(View.VISIBLE);
		findViewById(R.id.group_settings).setVisibility(View.VISIBLE);
		findViewById(R.id.push_setting).setVisibility(View.VISIBLE);
	}

	private void resetOptionalAttributes(final GroupMeta meta) {
		// These checks compare references, not text, so a fetched record redraws its name even
		// when the text is the same.
		if (meta.getName()!=groupMeta.getName()) {
			((TextView)findViewById(R.id.group_name)).setText(meta.getName());
		}

		if (meta.getDesc()!=groupMeta.getDesc()) {
			setGroupDesc(meta.getDesc());
		}

		((TextView)findViewById(R.id.members_num)).setText(meta.getMembers()+"/"+meta.getMax());
		// The listener captures the meta passed in, and the members screen receives that object.
		findViewById(R.id.members_list).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				GroupPeopleInfoActivityFactory.start(getActivity(), meta);
			}
		});


		if (meta.getImageId()!=groupMeta.getImageId()) {
			loadAvatar(meta);
		}
	}

	private void loadAvatar(GroupMeta meta) {
		ImageView avatar = (ImageView) findViewById(R.id.group_avatar);
		imageFetcher.loadCroppedAvatar(meta.getImageId(), 0, 0, avatar);
	}

	private void showOptionsNotJoined() {
		findViewById(R.id.show_if_joined).setVisibility(View.GONE);
		findViewById(R.id.show_if_not_joined).setVisibility(View.VISIBLE);
		
		// Type 0 groups show the joined-or-public section even to users who have not joined.
		if (groupMeta.getType()==0) {
			findViewById(R.id.show_if_joined_or_public).setVisibility(View.VISIBLE);
		}
		else {
			findViewById(R.id.show_if_joined_or_public).setVisibility(View.GONE);
		}
		
		// Apply 1 shows the waiting text and -1 shows the rejection text; any other value leaves
		// that view's visibility untouched.
		if (groupMeta.getApply()==1) {
			((TextView)findViewById(R.id.text_wait_approve)).setText(R.string.group_apply_wait_approve);
			findViewById(R.id.text_wait_approve).setVisibility(View.VISIBLE);
		}
		else if (groupMeta.getApply()==-1) {
			((TextView)findViewById(R.id.text_wait_approve)).setText(R.string.group_apply_approve_reject);
			findViewById(R.id.text_wait_approve).setVisibility(View.VISIBLE);
		}
		
		findViewById(R.id.btn_join).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Anonymous users are sent to login first, and the apply happens in
				// onActivityResult.
				User user=zhiyueModel.getUser();
				if(user==null || user.isAnonymous()){
					VipLoginActivity.startForResult(getActivity(),REQUEST_LOGIN);
				}else{
					doApply();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful login result for this request triggers the apply; any other result
		// does nothing.
		if(requestCode==REQUEST_LOGIN && resultCode==VipLoginActivityController.RESULT_CODE_LOGIN){
			doApply();
		}
	}

	private void showOptionsUnknowJoined() {
		findViewById(R.id.show_if_not_joined).setVisibility(View.GONE);
		findViewById(R.id.show_if_joined).setVisibility(View.GONE);
		findViewById(R.id.show_if_joined_or_public).setVisibility(View.GONE);
	}

	private void showOptionsJoined() {
		findViewById(R.id.show_if_not_joined).setVisibility(View.GONE);
		findViewById(R.id.show_if_joined_or_public).setVisibility(View.VISIBLE);
		findViewById(R.id.show_if_joined).setVisibility(View.VISIBLE);
		findViewById(R.id.btn_exit).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				doDelete();
			}
		});
		findViewById(R.id.btn_chat).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ChattingActivityFactory.startChatting(getActivity(),groupMeta.getName(),groupMeta.getId(), ChattingTask.TaskType.GROUP.ordinal());
			}
		});
	}

	private void loadGroupInfo(String groupId, final boolean showedStaticInfo) {
		// The header progress is shown in onBegin and hidden at the end of handle, on success and
		// on failure alike.
		new MpAsyncTask(zhiyueModel).loadGroupMeta(groupId, new MpGroupCallback() {

			@Override
			public void onBegin() {
				findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
			}
			@Override
			public void handle(Exception ex, ActionMessage message) {
				super.handle(ex, message);
			}
			
			@Override
			public void handle(Exception ex, GroupMeta meta) {
				// resetOptionalAttributes must run before groupMeta is replaced, because it
				// compares the new record against the old one.
				if (meta!=null) {
					resetPushConfig(meta.getPush());
					if (!showedStaticInfo) {
						resetOptionalAttributes(meta);
					}
					groupMeta=meta;
					showJoinRelatedInfo();
				}
				else {
					Notice.notice(getActivity(), R.string.group_info_fail);
				}
				findViewById(R.id.header_progress).setVisibility(View.GONE);
			}

		});
	}

	private void doDelete() {
		new MpAsyncTask(zhiyueModel).delete(groupMeta.getId(), "2", new Callback() {
			@Override	
			public void onBegin() {}

			@Override
			public void handle(Exception ex, ActionMessage message) {
				// The message starts as the failure text. Code 0 replaces it with the success
				// text, a non-zero code appends the server's message after a colon, and a null
				// message appends the exception's message instead, giving for example
				// "fail:reason".
				String errmsg=getActivity().getString(R.string.group_exit_fail);
				if (message!=null) {
					if (message.getCode()==0) {
						// Leaving changes only visible; push and apply keep their values.
						groupMeta.setVisible(0);
						showOptionsNotJoined();
						errmsg=getActivity().getString(R.string.group_exit_success);
					}
					else if (message.getMessage()!=null) {
						errmsg+=":"+message.getMessage();
					}
				}
				else if (ex!=null) {
					errmsg+=":"+ex.getMessage();
				}
				Notice.notice(getActivity(), errmsg);
			}
		});
	}


	private void doApply() {
		new MpAsyncTask(zhiyueModel).apply(groupMeta.getId(), new Callback() {
			@Override
			public void onBegin() {}
			
			@Override
			public void handle(Exception ex, ActionMessage message) {
				String errmsg=getActivity().getString(R.string.group_apply_fail);
				if (message!=null) {
					if (message.getCode()==0) {
						// public groups are joined directly, others wait for approval
						if (groupMeta.getType()==0) {
							groupMeta.setVisible(1);
							doSetPush(true);
							resetPushConfig(1);
							showOptionsJoined();
							errmsg=getActivity().getString(R.string.group_apply_success);
						}
						else {
							// Other types keep the user as a non-member with apply set to 1, so
							// the waiting text appears.
							groupMeta.setVisible(0);
							groupMeta.setApply(1);
							showOptionsNotJoined();
							errmsg=getActivity().getString(R.string.group_apply_wait_approve);
						}
					}
					else if (message.getMessage()!=null) {
						errmsg+=":"+message.getMessage();
					}
				}
				else if (ex!=null) {
					errmsg+=":"+ex.getMessage();
				}
				Notice.notice(getActivity(), errmsg);
			}
		});
	}

	private void doSetPush(final boolean push) {
		new MpAsyncTask(zhiyueModel).mpSetPush(groupMeta.getId(), push?"1":"0", new Callback() {
			@Override
			public void onBegin() {}
			
			@Override
			public void handle(Exception ex, ActionMessage message) {
				// Success returns quietly without a notice; a failure shows the unknown-error text
				// with any server or exception detail appended.
				String errmsg=getActivity().getString(R.string.error_unknown);
				if (message!=null) {
					if (message.getCode()==0) {
						groupMeta.setPush(push?1:0);
						return;
					}
					if (message.getMessage()!=null) {
						errmsg+=":"+message.getMessage();
					}
				}
				else if (ex!=null) {
					errmsg+=":"+ex.getMessage();
				}
				Notice.notice(getActivity(), errmsg);
			}
		});
	}

}

/*
 * Adapter that shows each blocked user as a row with a name, an avatar and a remove button. The
 * list is replaced as a whole through resetData. The remove button calls
 * AuthBlockList.removeBlockAuth, reports a failure with a notice, and on success only asks the
 * list to redraw. It does not remove the entry from data itself.
 */
package com.dormevio.zhiyue.android.view.activity.community.blocklist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.contrib.BlockedUser;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.ayncio.AuthBlockList;

import java.util.List;

public class BlockListAdapter extends BaseAdapter {

	final Context context;
	final ZhiyueModel zhiyueModel;
	final LayoutInflater inflater;
	final ZhiyueScopedImageFetcher imageFetcher;

	/**
	 * May be null, in which case getCount reports 0.
	 */
	List<BlockedUser> data;

	public BlockListAdapter(Context context, ZhiyueModel zhiyueModel,
			ZhiyueScopedImageFetcher imageFetcher, LayoutInflater inflater,
			List<BlockedUser> users) {
		this.context = context;
		this.zhiyueModel = zhiyueModel;
		this.inflater = inflater;
		this.imageFetcher = imageFetcher;
		data = users;
	}

	public void resetData(List<BlockedUser> users) {
		this.data = users;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		// Does no null check, so it relies on being called only for positions below getCount.
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * createView either reuses the row or inflates a new one, and in both cases the tag holds a
	 * ViewHolder, so the cast is valid.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = createView(convertView);
		ViewHolder holder = (ViewHolder) convertView.getTag();
		setItemView(data.get(position), holder);
		return convertView;
	}

	/**
	 * The click listener is replaced on every bind, so a recycled row always removes the user it
	 * currently shows.
	 */
	private void setItemView(final BlockedUser user, ViewHolder holder) {
		final String userId = user.getUserId();
		holder.userName.setText(user.getName());
		imageFetcher.loadImage(user.getAvatar(), holder.avatar);
		holder.remove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AuthBlockList(zhiyueModel).removeBlockAuth(userId,
						new AuthBlockList.CommitCallback() {
							@Override
							public void handle(AuthBlockList.CommitResult result) {
								// The removal counts as failed when there is no message or its
								// code is non-zero. The server error text is shown, or a generic
								// "unknown error" notice when that text is blank.
								if (result.message == null
										|| result.message.getCode() != 0) {
									String errMsg = result.errorMsg();
									if (StringUtils.isNotBlank(errMsg))
										Notice.notice(context, errMsg);
									else
										Notice.notice(context, "未知错误");
									return;
								}
								// Redraws the rows from the current data. Whether the removed user
								// disappears depends on that list having changed elsewhere.
								notifyDataSetChanged();
							}
						});
			}
		});
	}

	/**
	 * Image children of a reused row are recycled before the new avatar loads. A new row gets its
	 * ViewHolder as the tag so later binds can skip the view lookups.
	 */
	private View createView(View convertView) {
		if (convertView != null) {
			ImageWorker.recycleImageViewChilds(convertView);
		} else {
			convertView = inflater.inflate(R.layout.blocklist_item, null);
			convertView.setTag(new ViewHolder(convertView));
		}
		return convertView;
	}

	class ViewHolder {
		final ImageView avatar;
		final TextView userName;
		final Button remove;

		public ViewHolder(View convertView) {
			this.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			this.userName = (TextView) convertView.findViewById(R.id.user_name);
			this.remove = (Button) convertView
					.findViewById(R.id.btn_remove_block);
		}
	}
}

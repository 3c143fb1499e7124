/*
 * Keeps a LinearLayout of picture thumbnails in step with a PostDraft's image list and wires the
 * add-image button to a picture dialog. The constructor builds a PictureDialogController, wraps it
 * in a PictureDialogBuilder and attaches the click listener. Pictures come back through
 * onActivityResult, which the owning activity must forward. The size and bulk-removal methods
 * treat the layout's last child as something other than an image and leave it out.
 */
package com.dormevio.zhiyue.android.view.activity.sub;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.draft.PostDraft;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.view.activity.PictureDialogBuilder;
import com.dormevio.zhiyue.android.view.activity.PictureDialogController;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ImgListController {
	private static final int MAX_SELECT_PIC_SIZE = 9;
	
	private final LinearLayout imageList;

	private final PostDraft postDraft;

	private final PictureDialogController pictureDialogController;

	public ImgListController(final Activity activity, ImageView adminAddImage, SystemManagers systemManagers, int PEEK_PICTURE_FLAG, int TAKE_PICTURE_FLAG,
			LinearLayout imageList, PostDraft postDraft) {
		this.imageList = imageList;
		this.postDraft = postDraft;

		pictureDialogController = new PictureDialogController(activity, systemManagers, TAKE_PICTURE_FLAG, PEEK_PICTURE_FLAG);
		PictureDialogBuilder pictureDialogBuilder = new PictureDialogBuilder(activity, pictureDialogController);
		adminAddImage.setOnClickListener(getListener(activity, pictureDialogBuilder));
	}

	public List<ImageDraftImpl> onActivityResult(int requestCode, int resultCode, Intent data) {
		return pictureDialogController.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * When oldInsert is false, the view's tag is read as its ImageDraftImpl and appended to the
	 * draft first. The index is then clamped to size-1: with 3 images, index 5 becomes 2. With
	 * oldInsert true and an empty draft, the index becomes -1, which LinearLayout treats as
	 * "append at the end".
	 */
	public void addView(ImageView imageShow, boolean oldInsert, int index) {
		if (oldInsert == false) {
			ImageDraftImpl imgdesc = (ImageDraftImpl) imageShow.getTag();
			postDraft.addImages(imgdesc);
		}

		int i = index;
		if (i >= postDraft.getImages().size()) {
			i = (postDraft.getImages().size() - 1);
		}

		imageList.addView(imageShow, i);
	}

	public void removeAll() {
		// Removes every child except the last one.
		int size = (imageList.getChildCount() - 1);
		imageList.removeViews(0, size);
	}

	public void removeAt(int at) {
		imageList.removeViewAt(at);
	}

	public int getImgListSize() {
		return imageList.getChildCount() - 1;
	}

	/**
	 * Changes only the draft's list, not the layout, and removes only the first image whose path
	 * matches. The path must be non-null, because it is the receiver of equals.
	 */
	public void removeByPath(String path) {
		if (postDraft.getImages() == null || postDraft.getImages().size() == 0) {
			return;
		}
		Iterator<ImageDraftImpl> it = postDraft.getImages().iterator();
		while (it.hasNext()) {
			ImageDraftImpl imgdesc = it.next();
			if (path.equals(imgdesc.getPath())) {
				it.remove();
				break;
			}
		}
	}

	private View.OnClickListener getListener(final Activity activity, final PictureDialogBuilder pictureDialogBuilder) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int size = 0;
				
				if (postDraft.getImages() == null) {
					size = 0;
				}else{
					size = postDraft.getImages().size();
				}
				
				// The notice shows only when the draft already holds more than MAX_SELECT_PIC_SIZE
				// images. Otherwise the dialog opens with that maximum and the current list, which
				// may be null.
				if(size > MAX_SELECT_PIC_SIZE) {
					Notice.notice(activity, "图片不能大于" + MAX_SELECT_PIC_SIZE + "张");
					return;
				}
				
				pictureDialogBuilder.show(true, MAX_SELECT_PIC_SIZE, postDraft.getImages());

			}
		};
	}

	@SuppressWarnings("unused")
	private static ArrayList<String> getStrList(List<ImageDraftImpl> imgDescs) {
		ArrayList<String> ret = null;
		if (imgDescs == null) {
			ret = new ArrayList<String>();
		} else {
			ret = new ArrayList<String>(imgDescs.size());
			for (ImageDraftImpl imgDesc : imgDescs) {
				ret.add(imgDesc.getPath());
			}
		}

		return ret;
	}
}

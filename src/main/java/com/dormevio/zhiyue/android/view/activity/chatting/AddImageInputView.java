/*
 * Links an add-image button to a picture chooser dialog and turns the chooser's activity result
 * into one image draft. The same PictureDialogController is passed to the dialog builder. So the
 * controller that drives the picker is also the one that reads its result in onActivityResult.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;

import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.view.activity.PictureDialogBuilder;
import com.dormevio.zhiyue.android.view.activity.PictureDialogController;

import java.util.ArrayList;
import java.util.List;

public class AddImageInputView {
	final ImageButton addImageButton;
	private PictureDialogBuilder pictureDialogBuilder;
	private PictureDialogController pictureDialogController;

	public AddImageInputView(Activity acitvity, ImageButton addImageButton, 
	                         PictureDialogController pictureDialogController) {
		super();
		this.addImageButton = addImageButton;
		this.pictureDialogController = pictureDialogController;
        this.pictureDialogBuilder = new PictureDialogBuilder(acitvity, pictureDialogController);
	}

	public void registerImageInputEvent() {
		addImageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                // A new empty list is passed on each click.
                pictureDialogBuilder.show(false, 1, new ArrayList(0));
			}
		});
	}
	
    public ImageDraftImpl onActivityResult(int requestCode, int resultCode, Intent intent){
        // Only the first returned draft is used. A null or empty list gives null, so callers must
        // check the result.
        List<ImageDraftImpl> images = pictureDialogController.onActivityResult(requestCode, resultCode, intent);
        
        if(images!=null&&images.size()>0){
            return images.get(0);
        }
        return null;
    }

	/**
	 * In ChattingActivity, the second argument receives the draft's rotation.
	 */
	public interface ImageMessagePoster {
		public void post(String filePath, int len);
	}
}

/*
 * Holds the container, comment button and count label of a comment control. It can show a count,
 * switch the label between a commented color and the theme's default color, and set visibility on
 * all three views at once.
 */
package com.dormevio.zhiyue.android.view.activity.article.commentview;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.utils.ThemeUtils;

public class CommentWidget {

	final View container;

	final ImageButton commentButton;

	final TextView commentCount;

	public CommentWidget(View container, ImageButton commentButton,
			TextView commentCount) {
		super();
		this.container = container;
		this.commentButton = commentButton;
		this.commentCount = commentCount;
	}

	/**
	 * A count of 12 shows "12"; 0 or a negative count shows empty text, not "0".
	 */
	public void setCommentCount(int count) {
		if (count > 0)
			commentCount.setText(count + "");
		else
			commentCount.setText("");
	}
	
	/**
	 * Colors the count label to mark it as commented; reset undoes this.
	 */
	public void setCommented(){
		
		final Resources resource = commentCount.getContext().getResources();
		
		int textColor = resource.getColor(R.color.article_commented);
		
		commentCount.setTextColor(textColor);
	}
	
	/**
	 * Restores the label color from the resource that ThemeUtils resolves for the current theme.
	 */
	public void reset(){
		final Resources resource = commentCount.getContext().getResources();
		
		int textColor = resource.getColor(ThemeUtils.themingResInFrame(commentCount.getContext(), R.color.iOS7_b));
		
		commentCount.setTextColor(textColor);
	}

	public ImageButton getImageButton() {

		return commentButton;
	}

	/**
	 * Sets the given visibility on all three views, not only on the container.
	 */
	public void setVisibility(int visibility) {
		container.setVisibility(visibility);
		commentButton.setVisibility(visibility);
		commentCount.setVisibility(visibility);
	}

}

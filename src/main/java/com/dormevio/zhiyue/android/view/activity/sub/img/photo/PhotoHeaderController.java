/*
 * Sets the header title to the album name and binds its two buttons. Back calls activity.finish(),
 * which PhotoActivity overrides to return the selection; ok delegates to the supplied Jumper.
 */
package com.dormevio.zhiyue.android.view.activity.sub.img.photo;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;

class PhotoHeaderController {

	private final Activity activity;

	private final View back;

	private final View ok;

	private final Jumper jumper;

	public PhotoHeaderController(Activity activity, String albumName,
			Jumper jumper) {
		this.activity = activity;
		back = activity.findViewById(R.id.btn_back);
		ok = activity.findViewById(R.id.btn_ok);
		TextView headerTitle = (TextView) activity.findViewById(R.id.header_title);
		headerTitle.setText(albumName);
		this.jumper = jumper;
		bind();
	}

	private void bind() {
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});

		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				jumper.to();
			}
		});

	}

	/**
	 * Action for the ok button; PhotoActivity supplies one that finishes with its JUMP result.
	 */
	public static interface Jumper {
		public void to();
	}

}

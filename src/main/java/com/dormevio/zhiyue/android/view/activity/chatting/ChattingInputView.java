/*
 * Groups the chat screen's keyboard, voice-recorder and add-image input views and passes each call
 * on to the view that handles it. In the constructor, one shared click listener is set on both the
 * recorder and the keyboard view, and it toggles which of those two is visible.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.emoticon.meta.Emoticon;

import java.io.File;

public class ChattingInputView {

	final KeyBoardInputView keyBoardInputer;
	final AudioRecorderView recorder;

	public ChattingInputView(final AudioRecorderView recorder,
			final KeyBoardInputView keyboardInputer,
			final AddImageInputView addImageInputView) {
		super();
		this.recorder = recorder;
		this.keyBoardInputer = keyboardInputer;
		this.addImageInputView = addImageInputView;
		recorder.setSwitch2KeyBoardListener(switchListener);
		keyboardInputer.setSwitch2VoiceListener(switchListener);
	}

	/**
	 * Field initializers run before the constructor body whatever their textual position, so this
	 * listener already exists when the constructor registers it. If the keyboard is hidden, it is
	 * shown with true and the recorder is hidden; otherwise the keyboard is hidden and the
	 * recorder shown.
	 */
	View.OnClickListener switchListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (keyBoardInputer.hiding()) {
				keyBoardInputer.show(true);
				recorder.hide();
			} else {
				keyBoardInputer.hide();
				recorder.show();
			}
		}
	};

	final AddImageInputView addImageInputView;

	public void onEmojiconClicked(Emoticon emojicon) {
		keyBoardInputer.onEmojiconClicked(emojicon);
	}

	public void onEmoticonBackspaceClicked(View v) {
		keyBoardInputer.onEmoticonBackspaceClicked(v);
	}

	public void registerTextInputEvent(Context context, User user,
			KeyBoardInputView.TextMessagePoster poster) {
		keyBoardInputer.registerTextInputEvent(context, user, poster);
	}

	public void registRecordingEvent(Context context, User user,
			File targetAudioDir, AudioRecorderView.AudioMessagePoster poster) {
		recorder.registRecordingEvent(context, user, targetAudioDir, poster);
	}

	public void registerImageInputEvent() {
		addImageInputView.registerImageInputEvent();
	}

	/**
	 * Passes the image-picking activity's result to the add-image view and returns the draft it
	 * produces.
	 */
	public ImageDraftImpl onPictureActivityResult(int requestCode,
			int resultCode, Intent data) {
		return addImageInputView.onActivityResult(requestCode, resultCode, data);
	}

}

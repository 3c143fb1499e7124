/*
 * A comment draft for a voice comment that keeps the recorded file, its codec and its duration as
 * strings beside the shared comment fields, and reports the audio comment type with a fixed
 * comment label.
 */
package com.dormevio.zhiyue.android.model.meta.draft;

public class AudioCommentDraft extends CommentDraft {
	private String audioFile;
	private String audioCodec;
	private String duration;

	public AudioCommentDraft() {

	}

	/**
	 * Passes commentType on to CommentDraft, which stores it as given, even when it is null.
	 */
	public AudioCommentDraft(long post_time, String articleId, String commentId, String text, String audioCodec,
							 String audioFile, String duration, UploadStat uploadStat, String commentType) {
		super(post_time, articleId, commentId, text, uploadStat, commentType);
		this.audioCodec = audioCodec;
		this.audioFile = audioFile;
		this.duration = duration;
	}

	/**
	 * Without a commentType argument the draft keeps the inherited default, the article comment
	 * type.
	 */
	public AudioCommentDraft(long post_time, String articleId, String commentId, String text, String audioCodec,
			String audioFile, String duration, UploadStat uploadStat) {
		super(post_time, articleId, commentId, text, uploadStat);
		this.audioCodec = audioCodec;
		this.audioFile = audioFile;
		this.duration = duration;
	}

	public String getAudioFile() {
		return audioFile;
	}

	public void setAudioFile(String audioFile) {
		this.audioFile = audioFile;
	}

	public String getAudioCodec() {
		return audioCodec;
	}

	public void setAudioCodec(String audioCodec) {
		this.audioCodec = audioCodec;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	@Override
	public String name() {
		return "语音评论上传";
	}

	/**
	 * Shares this fixed label with the text and text-image comment drafts.
	 */
	@Override
	public String clipTagName() {
		return "评论";
	}

	@Override
	public DraftType type() {
		return DraftType.audio_comment;
	}

}

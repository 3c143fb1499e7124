/*
 * Drives a small audio-clip widget whose views the caller assigns to the public fields.
 * setAudioPlayStat moves the widget between four states and in each one sets view visibility, the
 * animation, and which click listener sits on root. AudioPlayMeta holds one clip's file path and
 * id and creates those listeners. Play either uses a local file or downloads one through
 * ArticleAudioLoaderTask, then plays it through ArticleAudioPlayerTask, whose callbacks return the
 * widget to NULL. Players are shared through the AudioPlayMap, keyed by file path. Call order
 * matters: assign the views, then call initAnimation or initDefaultAnimation, then
 * registePlayEvent.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayMap;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayer;
import com.dormevio.zhiyue.android.view.ayncio.ArticleAudioLoaderTask;
import com.dormevio.zhiyue.android.view.ayncio.ArticleAudioPlayerTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AudioView {

    public TextView audioSecond;
    public View root;
    public ImageView pauseButton;
    public ImageView playButton;
    public ImageView continueButton;
    public ProgressBar progressBar;
    public AnimationDrawable animationDrawable;

    /**
     * Builds a looping frame animation for pauseButton from drawable resource names, at 300 ms per
     * frame, so three names make a 900 ms cycle. Nothing happens if the list or pauseButton is
     * null. A second call appends frames to the existing drawable rather than replacing them.
     */
    public void initAnimation(Context context, List<String> animationsPic) {
        if (animationsPic != null && pauseButton != null) {
            if (animationDrawable == null)
                animationDrawable = new AnimationDrawable();
            for (String pic : animationsPic) {
                // getIdentifier returns 0 for a name with no matching drawable, and getDrawable
                // then throws instead of skipping that frame.
                animationDrawable.addFrame(context.getResources().getDrawable(
                        context.getResources().getIdentifier(pic, "drawable",
                                context.getPackageName())), 300);
            }
            animationDrawable.setOneShot(false);
            pauseButton.setImageDrawable(animationDrawable);
        }
    }

    public void initDefaultAnimation(Context context) {

        final List<String> animationsPic = new ArrayList<String>(3);
        animationsPic.add("comment_voice_1");
        animationsPic.add("comment_voice_2");
        animationsPic.add("comment_voice_3");
        initAnimation(context, animationsPic);
    }

    /**
     * Shows the length followed by a double quote as a seconds mark, so 12 becomes 12".
     */
    public void setAudioLength(long second) {
        audioSecond.setText(second + "\"");
    }

    public void resetState() {
        setAudioPlayStat(Stat.NULL);
    }

    /**
     * Stays null until registePlayEvent runs; setAudioPlayStat reads its listeners, so calling
     * resetState before registration throws NullPointerException.
     */
    protected AudioPlayMeta playMeta;

    public void registePlayEvent(Context context, AudioPlayMap players,
            String audioFile, String audioId, boolean onlyLocal) {
        // A fresh AudioPlayMeta has no cached listeners and no playing path, so registering the
        // view for another clip drops the previous clip's state.
        playMeta = new AudioPlayMeta(context, players, audioFile, audioId, onlyLocal);
        resetState();
    }

    /**
     * Requires playMeta and animationDrawable to be non-null; animationDrawable stays null if
     * initAnimation was never called or found pauseButton null. In NULL and LOADING, root starts
     * playback; in PLAYING it pauses; in PAUSING it resumes.
     */
    protected void setAudioPlayStat(Stat stat) {
        switch (stat) {
            case NULL:
                root.setOnClickListener(playMeta.getPlayClickListener());
                playButton.setVisibility(View.VISIBLE);
                continueButton.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                pauseButton.setVisibility(View.INVISIBLE);
                animationDrawable.stop();
                break;
            case LOADING:
                root.setOnClickListener(playMeta.getPlayClickListener());
                playButton.setVisibility(View.VISIBLE);
                continueButton.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                pauseButton.setVisibility(View.INVISIBLE);
                animationDrawable.stop();
                break;
            case PLAYING:
                root.setOnClickListener(playMeta.getPauseClickListener());
                playButton.setVisibility(View.GONE);
                continueButton.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                pauseButton.setVisibility(View.VISIBLE);
                animationDrawable.start();
                break;
            case PAUSING:
                root.setOnClickListener(playMeta.getContinueClickListener());
                playButton.setVisibility(View.GONE);
                continueButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                pauseButton.setVisibility(View.VISIBLE);
                animationDrawable.stop();
                break;
        }
    }

    public static enum Stat {
        NULL, LOADING, PLAYING, PAUSING
    }

    /**
     * Declared as an inner class so its callbacks can call setAudioPlayStat and resetState on the
     * owning view. Each listener and callback is created on first request and then reused, so
     * every state change rebinds the same instances.
     */
    public class AudioPlayMeta {

        public AudioPlayMeta(Context context, AudioPlayMap players,
                String audioFile, String audioId,
                boolean onlyLocal) {

            this.context = context;
            this.players = players;
            this.audioFile = audioFile;
            this.audioId = audioId;
            this.onlyLocal = onlyLocal;
        }

        final Context context;
        final AudioPlayMap players;
        final String audioFile;
        final String audioId;
        final boolean onlyLocal;

        /**
         * Holds the path of the file handed to the player. The pause and continue listeners look
         * up the player under this key, so they do nothing until playback has started once.
         */
        String playingAudioFile = null;

        ArticleAudioLoaderTask.Callback remoteAudioLoaderCallBack = null;
        ArticleAudioPlayerTask.Callback audioPlayeCallBack = null;
        View.OnClickListener continuClickListener = null;
        View.OnClickListener pauseClickListener = null;
        View.OnClickListener playClickListener = null;

        public ArticleAudioPlayerTask.Callback getAudioPlayeCallBack() {
            if (audioPlayeCallBack == null) {
                audioPlayeCallBack = new ArticleAudioPlayerTask.Callback() {

                    @Override
                    public void onStarted(String error) {
                        if (StringUtils.isNotBlank(error)) {
                            onError(error);
                        }
                    }

                    @Override
                    public void onError(String error) {
                        if (StringUtils.isNotBlank(error)) {
                            Notice.notice(context, error);
                        }
                        resetState();
                    }

                    @Override
                    public void onCompleted() {
                        resetState();
                    }
                };
            }
            return audioPlayeCallBack;
        }

        public ArticleAudioLoaderTask.Callback getRemoteAudioLoaderCallBack() {
            if (remoteAudioLoaderCallBack == null) {
                remoteAudioLoaderCallBack = new ArticleAudioLoaderTask.Callback() {

                    @Override
                    public void handle(ArticleAudioLoaderTask.Result result) {
                        // There are three outcomes: no file is reported as a network problem, a
                        // non-blank error is shown and the widget reset, and only a file that
                        // exists starts playback.
                        final File file = result.getFile();
                        if (file == null) {
                            resetState();
                            Notice.notice(context, "请检查网络配置");
                        } else {
                            // The path is recorded before the error check, so it is set even when
                            // playback is then refused.
                            playingAudioFile = file.getAbsolutePath();
                            if (StringUtils.isNotBlank(result.getError())) {
                                Notice.notice(context, result.getError());
                                resetState();
                            } else {
                                if (file.exists()) {
                                    setAudioPlayStat(Stat.PLAYING);
                                    new ArticleAudioPlayerTask(
                                            file, players)
                                            .setCallBack(
                                                    getAudioPlayeCallBack())
                                            .execute();
                                } else {
                                    resetState();
                                    Notice.notice(context, "未知错误");
                                }
                            }
                        }
                    }
                };
            }
            return remoteAudioLoaderCallBack;
        }

        public View.OnClickListener getContinueClickListener() {
            if (continuClickListener == null) {
                continuClickListener = new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        if (!StringUtils.isBlank(playingAudioFile)) {
                            AudioPlayer audioPlayer = players.get(playingAudioFile);
                            // Only a player that reports being paused is resumed; otherwise the
                            // click leaves the widget unchanged.
                            if (audioPlayer != null && audioPlayer.isPaused()) {
                                audioPlayer.resume();
                                setAudioPlayStat(Stat.PLAYING);
                            }
                        }
                    }
                };
            }
            return continuClickListener;
        }

        public View.OnClickListener getPauseClickListener() {
            if (pauseClickListener == null) {
                pauseClickListener = new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        if (!StringUtils.isBlank(playingAudioFile)) {
                            AudioPlayer audioPlayer = players.get(playingAudioFile);
                            if (audioPlayer != null && audioPlayer.isPlaying()) {
                                audioPlayer.pause();
                                setAudioPlayStat(Stat.PAUSING);
                            }
                        }
                    }
                };
            }
            return pauseClickListener;
        }

        public View.OnClickListener getPlayClickListener() {
            if (playClickListener == null) {
                playClickListener = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Refuses to play when the shared map already holds four or more players.
                        if (players.size() > 3) {
                            Notice.notice(context, "你打开太多语音播放了");
                            return;
                        }
                        // A local file takes priority: an existing audioFile plays at once even if
                        // audioId is set. A missing file with audioId "-1" only shows a notice and
                        // leaves the widget in NULL.
                        if (audioFile != null && new File(audioFile).exists()) {
                            playingAudioFile = audioFile;
                            setAudioPlayStat(Stat.PLAYING);
                            new ArticleAudioPlayerTask(
                                    new File(audioFile),
                                    players).setCallBack(
                                    getAudioPlayeCallBack()).execute();
                        } else if (audioId == null
                                || audioId.equals("-1")
                                || onlyLocal) {
                            Notice.notice(context, "本地数据已被删除");
                        } else {
                            // LOADING keeps the play listener on root; the loader callback later
                            // moves the widget to PLAYING or back to NULL.
                            setAudioPlayStat(Stat.LOADING);
                            // The application context is cast here rather than the given context,
                            // so any context from this app works.
                            ZhiyueApplication app = (ZhiyueApplication) context
                                    .getApplicationContext();
                            new ArticleAudioLoaderTask(
                                    app.getZhiyueModel(), audioId)
                                    .setCallBack(
                                            getRemoteAudioLoaderCallBack())
                                    .execute();
                        }
                    }
                };
            }
            return playClickListener;
        }
    }

}

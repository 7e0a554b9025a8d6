// Stand-in for AlphaMovieView written for this project: a plain View holding the MediaPlayer of the overlay
// video. It plays the video (the caller mutes it) in step with start/pause/stop but draws no frames, since
// the alpha-channel rendering of the real library is not rebuilt here.
package com.alphamovie.lib;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;

public class AlphaMovieView extends View {
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private boolean prepared;
    private boolean stopped;
    private boolean startWanted;

    public AlphaMovieView(Context context) {
        super(context);
        mediaPlayer.setOnPreparedListener(mp -> onPrepared());
    }

    public AlphaMovieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mediaPlayer.setOnPreparedListener(mp -> onPrepared());
    }

    /** Loads a new video, replacing the current one; playback starts on start(). */
    public void setVideoFromUri(Context context, Uri uri) throws IOException {
        mediaPlayer.reset();
        prepared = false;
        stopped = false;
        mediaPlayer.setDataSource(context, uri);
        mediaPlayer.prepareAsync();
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /** Plays once prepared; after stop() the video is prepared again and starts from its beginning. */
    public void start() {
        startWanted = true;
        if (prepared) {
            mediaPlayer.start();
        } else if (stopped) {
            stopped = false;
            mediaPlayer.prepareAsync();
        }
    }

    public void pause() {
        startWanted = false;
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void stop() {
        startWanted = false;
        if (prepared) {
            mediaPlayer.stop();
            prepared = false;
            stopped = true;
        }
    }

    private void onPrepared() {
        prepared = true;
        if (startWanted) {
            mediaPlayer.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        startWanted = false;
        prepared = false;
        stopped = false;
        mediaPlayer.release();
    }
}

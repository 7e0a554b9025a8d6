// Stand-in for ExoMedia's VideoView written for this project: hands playback on to android.widget.VideoView
// (MediaPlayer). Any repeat mode but 0 (off) loops the video.
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.devbrackets.android.exomedia.listener.OnPreparedListener;

public class VideoView extends android.widget.VideoView {
    private boolean looping;

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRepeatMode(int repeatMode) {
        this.looping = repeatMode != 0;
    }

    public void setOnPreparedListener(final OnPreparedListener listener) {
        super.setOnPreparedListener(mediaPlayer -> {
            mediaPlayer.setLooping(looping);
            listener.onPrepared();
        });
    }
}

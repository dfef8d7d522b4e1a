/*
 * Custom view that owns one MediaPlayer per prepare call and renders it through the TextureView's
 * surface. prepare builds the player and starts async preparation. onPrepared sets the prepared
 * flag, sizes the seek bar and starts playback if autoPlay is set, so play and pause called
 * earlier only change autoPlay. While playing, a handler loop updates the seek bar and the
 * progress callback every 100 ms; pause, completion and release stop it through stopped. The
 * surface and the player may arrive in either order, and whichever appears second attaches to the
 * other.
 */
package toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.helperclass.VideoPlayer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import java.io.IOException;

import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.R;

/**
 * Plays one video on a MediaPlayer into a TextureView, with a toolbar, a spinner while preparing,
 * and a play/pause button and seek bar once setupControls() has wired them.
 */
public class VideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * These values are only reported through VideoPlayerCallback.onStateChanged; the view keeps no
     * field holding them.
     */
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_COMPLETED = 5;
    private static final int STATE_ERROR = 6;

    private final Toolbar toolbar;
    private final View spinner;
    private final Button playButton;
    private final SeekBar seekBar;
    private final Handler handler = new Handler();
    private MediaPlayer player;
    private Surface surface;
    private Uri source;
    private Window window;
    private VideoPlayerCallback callback;
    private ProgressCallback progressCallback;
    /**
     * prepared is true from onPrepared until release and guards every call that needs a prepared
     * player. paused records that the last stop was a pause, so the next play also reports
     * onResume.
     */
    private boolean prepared;
    private boolean autoPlay;
    private boolean paused;

    // Reports the position every 100 ms for as long as the video plays.
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // Stops rescheduling itself once playback ends or the player is released.
            if (prepared && player.isPlaying()) {
                int position = player.getCurrentPosition();
                int duration = player.getDuration();
                seekBar.setProgress(position);
                if (progressCallback != null) progressCallback.onProgress(position, duration);
                handler.postDelayed(this, 100);
            }
        }
    };

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.layout_video_player, this);
        ((TextureView) findViewById(R.id.TVSurface)).setSurfaceTextureListener(this);
        toolbar = (Toolbar) findViewById(R.id.TBPlayer);
        spinner = findViewById(R.id.spin_kit);
        playButton = (Button) findViewById(R.id.BTNPlayPause);
        seekBar = (SeekBar) findViewById(R.id.SBProgress);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public void setSource(Uri source) {
        this.source = source;
    }

    public void setCallback(VideoPlayerCallback callback) {
        this.callback = callback;
    }

    public void setProgressCallback(ProgressCallback progressCallback) {
        this.progressCallback = progressCallback;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void attachWindow(Window window) {
        this.window = window;
    }

    private void changeState(int state) {
        if (callback != null) callback.onStateChanged(state);
    }

    /**
     * Prepares the source in the background; the surface is attached whenever the view has one.
     */
    public void prepare() {
        // Calling prepare again first releases the old player, which reports onStop, so at most
        // one MediaPlayer exists.
        release();
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            player.setDataSource(getContext(), source);
            // If the texture is not ready yet, onSurfaceTextureAvailable attaches the surface
            // later.
            if (surface != null) player.setSurface(surface);
            spinner.setVisibility(View.VISIBLE);
            changeState(STATE_PREPARING);
            player.prepareAsync();
        } catch (Exception e) {
            // setDataSource failures go the same way as player errors: the spinner is hidden,
            // STATE_ERROR is reported and onError is called.
            failed(e);
        }
    }

    /**
     * Plays at once when prepared, or as soon as the source is.
     */
    public void play() {
        // Before onPrepared this only records the wish, and onPrepared then calls play again.
        if (!prepared) {
            autoPlay = true;
            return;
        }
        player.start();
        if (window != null) window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        playButton.setText(R.string.pause);
        handler.post(progressRunnable);
        changeState(STATE_PLAYING);
        if (callback != null) {
            // onResume fires only when this play follows a pause, not on the first start or after
            // completion.
            if (paused) callback.onResume(this);
            callback.onPlayingChanged(this, true);
        }
        paused = false;
    }

    public void pause() {
        if (!prepared) {
            autoPlay = false;
            return;
        }
        // A pause while already stopped returns early, so its callbacks are not repeated.
        if (!player.isPlaying()) return;
        player.pause();
        paused = true;
        stopped();
        changeState(STATE_PAUSED);
        if (callback != null) {
            callback.onPause(this);
            callback.onPlayingChanged(this, false);
        }
    }

    public void release() {
        // Makes a second release a no-op and reports onStop only when a player existed.
        if (player == null) return;
        player.release();
        player = null;
        prepared = false;
        stopped();
        if (callback != null) callback.onStop(this);
    }

    private void stopped() {
        handler.removeCallbacks(progressRunnable);
        if (window != null) window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        playButton.setText(R.string.play);
    }

    /**
     * Shows and wires the play/pause button and the seek bar, and prepares the source.
     */
    public void setupControls() {
        ((View) playButton.getParent()).setVisibility(View.VISIBLE);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (prepared && player.isPlaying()) pause();
                else play();
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The progress loop's own setProgress calls arrive with fromUser false, so only
                // user drags seek, and the loop never seeks the player to where it already is.
                if (fromUser && prepared) player.seekTo(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        prepare();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        spinner.setVisibility(View.GONE);
        // Seek bar units are milliseconds, so a 3000 ms video gives a range of 0 to 3000 matching
        // getCurrentPosition.
        seekBar.setMax(mp.getDuration());
        changeState(STATE_PREPARED);
        if (callback != null) callback.onPrepared(this);
        if (autoPlay) play();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The last 100 ms report can fall short of the end, so the bar is pushed to its max.
        // prepared stays true, and a later play restarts from the beginning, as MediaPlayer does
        // after completion.
        seekBar.setProgress(seekBar.getMax());
        stopped();
        changeState(STATE_COMPLETED);
        if (callback != null) callback.onCompleted(this);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        failed(new IOException("MediaPlayer error " + what + ", " + extra));
        // Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
        return true;
    }

    private void failed(Exception e) {
        spinner.setVisibility(View.GONE);
        changeState(STATE_ERROR);
        if (callback != null) callback.onError(this, e);
    }

    // The player stops with the view: its screen closed or its story page destroyed.
    @Override
    protected void onDetachedFromWindow() {
        release();
        super.onDetachedFromWindow();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (player != null) player.setSurface(surface);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // Detaches the player before releasing the surface, so it never draws into a released
        // surface.
        if (player != null) player.setSurface(null);
        surface.release();
        surface = null;
        // Returning true tells the TextureView it may release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}

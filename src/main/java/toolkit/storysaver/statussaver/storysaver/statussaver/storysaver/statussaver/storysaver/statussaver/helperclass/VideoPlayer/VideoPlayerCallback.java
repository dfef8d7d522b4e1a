/*
 * Events a VideoPlayer reports; onStateChanged receives one of the player's private STATE_
 * constants, from 1 for preparing to 6 for error.
 */
package toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.helperclass.VideoPlayer;

public interface VideoPlayerCallback {
    void onStateChanged(int state);

    void onPrepared(VideoPlayer player);

    void onError(VideoPlayer player, Exception e);

    void onPlayingChanged(VideoPlayer player, boolean playing);

    void onPause(VideoPlayer player);

    void onResume(VideoPlayer player);

    void onStop(VideoPlayer player);

    void onCompleted(VideoPlayer player);
}

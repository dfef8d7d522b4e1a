package toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.helperclass.VideoPlayer;

/**
 * Told the playback position and the video's duration, both in milliseconds, while playing.
 */
public interface ProgressCallback {
    void onProgress(int position, int duration);
}

/*
 * Shows a list of statuses as a full-screen, swipeable story viewer. Each page is a fragment that
 * shows either a video or an image. Image pages fill a 5000-step progress ring from a 50 ms timer.
 * Video pages follow the player's position. A full ring or a finished video moves to the next
 * page, and the last page closes the viewer. All pages share one Timer and task, held on the
 * static activity instance, so any page can start, pause or cancel the image countdown.
 */
package toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.activity;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.white.progressview.CircleProgressView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.R;
import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.helperclass.MediaUtils;
import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.helperclass.VideoPlayer.VideoPlayer;
import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.helperclass.VideoPlayer.ProgressCallback;
import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.helperclass.VideoPlayer.VideoPlayerCallback;
import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.helperclass.SaveMediaTask;
import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.model.StatusItem;

public class StoryViewerActivity extends AppCompatActivity {

    /**
     * Set in onCreate; fragments use it to reach the pager, the status list and the shared timer.
     */
    static StoryViewerActivity instance;
    /**
     * Filled in onCreate with the items from HomeActivity's list, so later changes to that list
     * are not seen here.
     */
    ArrayList<StatusItem> statuses = new ArrayList<>();
    /**
     * Only one timer exists per activity, so only one image page can count down at a time; each
     * page replaces or cancels it.
     */
    TimerTask timerTask;
    Timer timer;
    public ViewPager viewPager;
    StoryPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story_viewer);
        // Swaps any forced non-fullscreen flag for fullscreen so the story covers the status bar.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        instance = this;
        statuses.addAll(HomeActivity.instance.statuses);
        viewPager = (ViewPager) findViewById(R.id.VPStory);
        pagerAdapter = new StoryPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Opens at the page index passed in the "POSITION" extra, or 0 if it is absent.
        viewPager.setCurrentItem(getIntent().getIntExtra("POSITION", 0));
    }

    @Override
    protected void onDestroy() {

        if (timer != null) {
            timer.cancel();
        }
        if (timerTask != null) {
            timerTask.cancel();
        }
        super.onDestroy();
    }

    /**
     * Makes one page per status; getCount follows the copied list, so every index passed to
     * createFragment is inside it.
     */
    private class StoryPagerAdapter extends FragmentPagerAdapter {

        StoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        PlaceholderFragment createFragment(int position) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle bundle = new Bundle();
            // The single StatusItem is stored under "StatusList" as it stands, and the index goes
            // with it so the page can tell whether it is the last one.
            bundle.putSerializable("StatusList", statuses.get(position));
            bundle.putInt("POSITION", position);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int i) {
            return null;
        }

        @Override
        public Fragment getItem(int position) {
            return createFragment(position);
        }

        @Override
        public int getCount() {
            return statuses.size();
        }
    }

    /**
     * One story page; it is static, so it holds no outer reference and goes through the static
     * instance for shared state.
     */
    public static class PlaceholderFragment extends Fragment {

        public CircleProgressView progressView;
        LinearLayout bottomLayout;
        /**
         * Set by a long press and cleared when the finger lifts; the delayed hide and the touch-up
         * handler both read it.
         */
        boolean longPressed = false;
        ImageView imageView;
        VideoPlayer videoPlayer;
        StatusItem statusItem;
        int position;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final View root = inflater.inflate(R.layout.raw_layout_home_status_pager_item, container, false);

            position = getArguments().getInt("POSITION");

            statusItem = (StatusItem) getArguments().getSerializable("StatusList");
            imageView = (ImageView) root.findViewById(R.id.IVStory);
            videoPlayer = (VideoPlayer) root.findViewById(R.id.VPStory);
            bottomLayout = (LinearLayout) root.findViewById(R.id.LLBottom);
            progressView = (CircleProgressView) root.findViewById(R.id.PBStory);
            // Image stories use 5000 as the full ring, and each 50 ms tick adds 50, so 100 ticks
            // equal 5 seconds; video pages later replace the max with the clip's duration.
            progressView.setMax(5000);
            progressView.setProgress(0);

            root.findViewById(R.id.RLClick).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A tap on the last page closes the viewer and drops the shared timer so no
                    // tick fires afterwards.
                    if (position == instance.statuses.size() - 1) {
                        instance.finish();
                        if (instance.timer != null) {
                            instance.timer.cancel();
                            instance.timer = null;
                        }
                        if (instance.timerTask != null) {
                            instance.timerTask.cancel();
                            instance.timerTask = null;
                        }
                    } else {
                        // Moves from the pager's current item, not from this page's stored
                        // position.
                        instance.viewPager.setCurrentItem(instance.viewPager.getCurrentItem() + 1);
                    }

                }
            });

            root.findViewById(R.id.RLClick).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    longPressed = true;
                    // The overlays fade out at once but are only hidden after 300 ms if the press
                    // is still held; a lift within that time clears longPressed and leaves them
                    // visible.
                    progressView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out));
                    bottomLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out));
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (longPressed) {
                                progressView.setVisibility(View.GONE);
                                bottomLayout.setVisibility(View.GONE);
                            }
                        }
                    }, 300);
                    return true;
                }
            });

            root.findViewById(R.id.RLClick).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // Playback resumes here after a long press, or when the pager takes the
                    // gesture and cancels it. A short tap is paused on ACTION_DOWN and moves on
                    // through the click listener.
                    if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        if (longPressed || event.getAction() == MotionEvent.ACTION_CANCEL) {
                            longPressed = false;
                            if (MediaUtils.isVideo(statusItem.getPath())) {
                                videoPlayer.play();
                            } else {
                                startProgressTimer();
                            }
                            progressView.setVisibility(View.VISIBLE);
                            bottomLayout.setVisibility(View.VISIBLE);
                            progressView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in));
                            bottomLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in));
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_DOWN) {


                        // Every touch pauses at once, so the story does not advance while a finger
                        // is down.
                        pauseStory();

                    }
                    // Returning false lets the same gesture still reach the click and long-click
                    // listeners.
                    return false;
                }
            });

            root.findViewById(R.id.FLRepost).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The story pauses only if repost returns normally; if it throws, a toast
                        // is shown and playback keeps going.
                        MediaUtils.repost(instance, statusItem, MediaUtils.isVideo(statusItem.getPath()));
                        pauseStory();
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.repost_error), Toast.LENGTH_SHORT).show();

                    }
                }
            });

            root.findViewById(R.id.FLShare).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    MediaUtils.animateClick(root.findViewById(R.id.FLShare));
                    MediaUtils.share(instance, statusItem, MediaUtils.isVideo(statusItem.getPath()));
                    pauseStory();

                }
            });

            root.findViewById(R.id.FLDownload).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog cannot be cancelled and is handed to SaveMediaTask; the story is
                    // not paused during the download.
                    final ProgressDialog progressDialog = new ProgressDialog(instance);
                    progressDialog.setMessage(getResources().getString(R.string.downloading));
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    new SaveMediaTask(progressDialog, getActivity(), statusItem.getPath()).execute();
                }
            });

            // MediaUtils.isVideo picks the page type here, while the timer and pauseStory test the
            // ".mp4" suffix instead.
            if (MediaUtils.isVideo(statusItem.getPath())) {

                videoPlayer.setSource(Uri.parse(statusItem.getPath()));
                videoPlayer.getToolbar().setVisibility(View.GONE);
                videoPlayer.prepare();
                videoPlayer.setProgressCallback(new ProgressCallback() {
                    @Override
                    public void onProgress(int position, int duration) {
                        // The ring follows the clip; for example, a 12000 ms video fills at 12000.
                        // A reported position of exactly 5000 leaves the progress unchanged.
                        progressView.setMax(duration);
                        if (position != 5000) {
                            progressView.setProgress(position);

                        }
                    }
                });
                // Autoplay is set only if this page is already current when its view is built;
                // other pages start from setUserVisibleHint.
                if (position == instance.viewPager.getCurrentItem()) {
                    videoPlayer.setAutoPlay(true);
                }
                videoPlayer.setCallback(new VideoPlayerCallback() {
                    @Override
                    public void onStateChanged(int state) {

                    }

                    @Override
                    public void onPrepared(VideoPlayer player) {

                    }

                    @Override
                    public void onError(VideoPlayer player, Exception e) {

                    }

                    @Override
                    public void onPlayingChanged(VideoPlayer player, boolean playing) {

                    }

                    @Override
                    public void onPause(VideoPlayer player) {

                    }

                    @Override
                    public void onResume(VideoPlayer player) {

                    }

                    @Override
                    public void onStop(VideoPlayer player) {

                    }

                    @Override
                    public void onCompleted(VideoPlayer player) {

                        // At the end of a video the player is prepared afresh, so a return to this
                        // page plays it again, and the pager advances one page or, after the last,
                        // the viewer closes.
                        player.prepare();

                        if (position == instance.statuses.size() - 1) {
                            instance.finish();
                        } else {
                            instance.viewPager.setCurrentItem(instance.viewPager.getCurrentItem() + 1);
                        }

                    }
                });


                // A video page hides the player's spin_kit view and the unused image view.
                videoPlayer.findViewById(R.id.spin_kit).setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);

            } else {
                // An image page loads its path with Glide and hides the player.
                Glide.with(getActivity()).load(statusItem.getPath()).into(imageView);
                videoPlayer.setVisibility(View.GONE);
            }


            return root;
        }

        // Image stories fill the progress every 50 ms and move on after 5 seconds.
        private void startProgressTimer() {
            // The timer is stored on the activity rather than the fragment, so pauseStory,
            // setUserVisibleHint and onDestroy on any page can cancel it.
            instance.timer = new Timer();

            instance.timerTask = new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the timer thread, so view updates and paging are posted to
                    // the UI thread.
                    instance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A tick changes nothing on ".mp4" pages, so a timer started for a
                            // video page has no effect.
                            if (!statusItem.getPath().endsWith(".mp4")) {
                                progressView.setProgress(progressView.getProgress() + 50);
                                // The count continues from the current progress and must land
                                // exactly on 5000; from 0 that takes 100 ticks.
                                if (progressView.getProgress() == 5000) {
                                    if (position == instance.statuses.size() - 1) {
                                        instance.finish();
                                        if (instance.timer != null) {
                                            instance.timer.cancel();
                                            instance.timer = null;
                                        }
                                        if (instance.timerTask != null) {
                                            instance.timerTask.cancel();
                                            instance.timerTask = null;
                                        }
                                    } else {


                                        instance.viewPager.setCurrentItem(instance.viewPager.getCurrentItem() + 1);

                                    }
                                }
                            }
                        }
                    });
                }
            };
            // The first tick comes 50 ms after start, then one every 50 ms until the timer is
            // cancelled.
            instance.timer.schedule(instance.timerTask, 50, 50);
        }

        @Override
        public void setUserVisibleHint(boolean isVisibleToUser) {
            // Becoming the visible page plays the video if the view exists and always starts the
            // timer; the timer's tick ignores ".mp4" paths.
            if (isVisibleToUser) {

                if (videoPlayer != null) {
                    videoPlayer.play();

                }
                startProgressTimer();
            } else {
                // Leaving a page resets its ring to 0 of 5000, so a return replays an image for
                // the full 5 seconds; the reset only runs once the view exists.
                if (videoPlayer != null) {
                    videoPlayer.pause();
                    progressView.setMax(5000);
                    progressView.setProgress(0);
                }

                // Cancelling here stops the old page's countdown before the next page starts its
                // own.
                if (instance.timer != null) {
                    instance.timer.cancel();
                    instance.timer = null;
                }
                if (instance.timerTask != null) {
                    instance.timerTask.cancel();
                    instance.timerTask = null;
                }

            }
            super.setUserVisibleHint(isVisibleToUser);
        }

        /**
         * Pausing keeps the progress value, so startProgressTimer resumes from it; an image paused
         * at 2500 advances after 2.5 more seconds.
         */
        private void pauseStory() {
            if (statusItem.getPath().endsWith(".mp4")) {
                videoPlayer.pause();
            } else {
                if (instance.timer != null) {
                    instance.timer.cancel();
                    instance.timer = null;
                }
                if (instance.timerTask != null) {
                    instance.timerTask.cancel();
                    instance.timerTask = null;
                }
            }
        }

    }

}

/*
 * Plays one status video full screen, using a toolbar that offers repost, download and share. Each
 * action pauses playback first. Shortly after creation, the activity shows the action bar and then
 * posts a request that hides the system bars in immersive sticky mode. The item arrives as a
 * serialized StatusItem extra, and a second extra hides the download button for items that have
 * already been downloaded.
 */
package toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.R;
import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.model.StatusItem;
import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.helperclass.MediaUtils;
import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.helperclass.VideoPlayer.VideoPlayer;
import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.helperclass.VideoPlayer.VideoPlayerCallback;
import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.helperclass.SaveMediaTask;

public class VideoPlayerActivity extends AppCompatActivity {

   /**
    * Bound in onCreate and used by the hide runnable and all toolbar handlers, so it must be set
    * before any posted runnable runs.
    */
   private VideoPlayer player;

   private final Handler handler = new Handler();
	/**
	 * Hides the status and navigation bars in sticky immersive mode, so a swipe shows them only
	 * briefly.
	 */
	private final Runnable hideSystemUiRunnable = new Runnable() {
		@SuppressLint("InlinedApi")
		@Override
		public void run() {
			player.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE |
				View.SYSTEM_UI_FLAG_FULLSCREEN |
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
				View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
				View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
				View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
	};
	/**
	 * Hides the action bar when it runs, but it is only ever removed from the handler here, never
	 * posted.
	 */
	private final Runnable hideActionBarRunnable = new Runnable() {
		@Override
		public void run() {
			ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) actionBar.hide();
		}
	};
	/**
	 * Posted through scheduleAutoHide; it shows the bars and queues the hide.
	 */
	private final Runnable showUiRunnable = new Runnable() {
		@Override
		public void run() {
			showUiAndScheduleHide();
		}
	};

	@Override protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Runs after onCreate has bound the player, so the hide that follows has a view to act on.
		scheduleAutoHide(100);
	}

	/**
	 * Removing first keeps at most one pending show request when this is called again.
	 */
	private void scheduleAutoHide(int delayMillis) {
		handler.removeCallbacks(showUiRunnable);
		handler.postDelayed(showUiRunnable, delayMillis);
	}

	private void showUiAndScheduleHide() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) actionBar.show();
		handler.removeCallbacks(hideActionBarRunnable);
		// The system UI is hidden 300 ms after the action bar is shown.
		handler.postDelayed(hideSystemUiRunnable, 300);
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Requests no title and a fullscreen window before setContentView, as window features must
		// be requested before the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_video_player);
		// Status-bar color can only be set on Lollipop and later, so older versions skip this
		// block.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			// clear FLAG_TRANSLUCENT_STATUS flag:
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			// finally change the color
			window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
		}
		// Expects a StatusItem under "Video_Url"; the later getPath call needs this extra to be
		// present.
		StatusItem statusItem = (StatusItem) getIntent().getSerializableExtra("Video_Url");
        boolean fromDownload = getIntent().getBooleanExtra("From_Download", false);

		player = (VideoPlayer)findViewById(R.id.bvp);

		player.setSource(Uri.parse(statusItem.getPath()));

        // When opened from downloads, the download button is hidden because the file is already
        // saved.
        if(fromDownload) {
            player.getToolbar().findViewById(R.id.FLDownloadA).setVisibility(View.GONE);
        }

        // Pauses before reposting; on failure a toast is shown and playback stays paused.
        player.getToolbar().findViewById(R.id.FLRepostA).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.pause();
                try {
                    MediaUtils.repost(VideoPlayerActivity.this, statusItem, true);
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.repost_error), Toast.LENGTH_SHORT).show();

                    e.printStackTrace();
                }
            }
        });

        // The dialog cannot be cancelled and is passed to SaveMediaTask together with the item's
        // path.
        player.getToolbar().findViewById(R.id.FLDownloadA).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.pause();
                ProgressDialog progressDialog = new ProgressDialog(VideoPlayerActivity.this);
                progressDialog.setMessage(getResources().getString(R.string.downloading));
                progressDialog.setCancelable(false);
                progressDialog.show();
                new SaveMediaTask(progressDialog, VideoPlayerActivity.this, statusItem.getPath()).execute();


            }
        });

        // Every callback method is empty, so playback events, including completion, cause no
        // action in this activity.
        player.setCallback(new VideoPlayerCallback() {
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

            }
        });

        // Unlike the story viewer, sharing here always treats the item as a video.
        player.getToolbar().findViewById(R.id.FLShareA).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                player.pause();
                MediaUtils.animateClick(v);
                MediaUtils.share(VideoPlayerActivity.this, statusItem, true);

            }
        });


        // Clears the title and turns the navigation icon into a back button that runs the normal
        // back handling.
        player.getToolbar().setTitle("");

        player.getToolbar().setNavigationIcon(R.drawable.icon_green_back);
        player.getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

		// Runs last, after the source and toolbar handlers have been set.
		player.attachWindow(getWindow());
		player.setupControls();
    }

}

/*
 * Builds the home screen by copying the status list from SplashActivity into a horizontal
 * RecyclerView backed by StatusGridAdapter. One click listener routes the toolbar buttons to
 * sharing and to the recent, settings and saved screens. A how-to-use panel slides in from its
 * button and slides out on close or on back. The howToUseVisible flag decides whether back closes
 * that panel or leaves the activity. onCreate sets the static instance, the screen width and
 * SplashActivity.homeOpen before any of this runs.
 */
package toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;

import java.util.ArrayList;

import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.R;
import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.adapter.StatusGridAdapter;
import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.helperclass.MediaUtils;
import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.model.StatusItem;

public class HomeActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Set to the newest activity in onCreate and never cleared here, so it still refers to that
     * activity after it finishes.
     */
    public static HomeActivity
            instance;
    RecyclerView
            recyclerView;
    ArrayList<StatusItem> statuses = new ArrayList<>();
    /**
     * Default display width in pixels, read once in onCreate; this class never reads it.
     */
    public int
            screenWidth;
    StatusGridAdapter
            adapter;
    /**
     * True from the moment the panel is shown until hideHowToUse starts; onBackPressed reads it.
     */
    boolean
            howToUseVisible = false;

    /**
     * Clears the flag at once, then starts the slide-out animation and hides the panel 300 ms
     * later, so the panel stays drawn while it slides instead of vanishing first.
     */
    private void hideHowToUse(){
        howToUseVisible = false;
        findViewById(R.id.LLHow_To_Use).startAnimation(
                AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_out)
        );
        new Handler().postDelayed(new Runnable() {
                                      @Override
                                      public void run() {
                                          findViewById(R.id.LLHow_To_Use).setVisibility(View.GONE);
                                      }
                                  }
                ,300);
    }

    @Override
    public void onBackPressed() {
        // A back press first closes an open panel; only the next press reaches the default back
        // handling.
        if(howToUseVisible){
            hideHowToUse();
        }else{
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.IBShare:
                MediaUtils.shareApp(this);
                break;
            case R.id.IBRecent_Stories:
                startActivity(new Intent(this,RecentStatusActivity.class));
                break;
            case R.id.IBSetting:
                startActivity(new Intent(this,SettingActivity.class));
                break;
            case R.id.IBSavedStories:
                startActivity(new Intent(this,SavedStatusActivity.class));
                break;
            case R.id.IBHow_To_Use:
                // The panel is made visible before the slide-in starts, since an animation on a
                // GONE view is not drawn.
                howToUseVisible = true;
                findViewById(R.id.LLHow_To_Use).setVisibility(View.VISIBLE);
                findViewById(R.id.LLHow_To_Use).startAnimation(
                        AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_in)
                );
                break;
            case R.id.BTNClose:
                hideHowToUse();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        instance = this;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;

        // setStatusBarColor exists only from Lollipop on, and it takes effect only with the
        // bar-background flag added and translucent status cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        recyclerView = findViewById(R.id.RVStatusList);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager ;
        // Horizontal and not reversed, so the first status appears at the left.
        linearLayoutManager = new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false);
        // The statuses are added to this activity's own list, so later adds or removes on
        // SplashActivity.statuses do not reach the adapter.
        statuses.addAll(SplashActivity.statuses);
        SplashActivity.homeOpen = true;
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new StatusGridAdapter(this,statuses);
        recyclerView.setAdapter(adapter);
        findViewById(R.id.IBRecent_Stories).setOnClickListener(this);
        findViewById(R.id.IBSetting).setOnClickListener(this);
        findViewById(R.id.IBShare).setOnClickListener(this);
        findViewById(R.id.IBSavedStories).setOnClickListener(this);
        findViewById(R.id.BTNClose).setOnClickListener(this);
        // The panel gets the listener too, but its id has no case in onClick, so taps on it do
        // nothing.
        findViewById(R.id.LLHow_To_Use).setOnClickListener(this);
        findViewById(R.id.IBHow_To_Use).setOnClickListener(this);
    }


}

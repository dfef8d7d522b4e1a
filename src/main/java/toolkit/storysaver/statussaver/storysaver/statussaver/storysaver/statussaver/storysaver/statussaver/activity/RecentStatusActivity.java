/*
 * Shows the current statuses in a photo tab and a video tab, and saves the ones the user selects.
 * onCreate splits HomeActivity.instance.statuses into the static imageItems and videoItems lists
 * with MediaUtils.isVideo, and each fragment builds its adapters on one of these lists. The photo
 * fragment links a three-column grid to a full-screen pager through a gesture transition
 * controller, and keeps the open page and grid scroll in static fields so they survive recreation.
 * Both download buttons set savingPhotos and start SaveStatusesTask, which reads the selection
 * from the matching static adapter, copies each file into a document folder or a plain directory,
 * and updates the activity's shared progress dialog. The fragments and the task reach the activity
 * through the static instance set in onCreate.
 */
package toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.activity;

import android.app.ProgressDialog;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.provider.DocumentFile;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.R;
import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.adapter.StatusGridImageAdapter;
import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.adapter.TapImagePagerAdapter;
import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.adapter.StatusVideoAdapter;
import com.alexvasilkov.gestures.animation.ViewPositionAnimator.PositionUpdateListener;
import com.alexvasilkov.gestures.commons.DepthPageTransformer;
import com.alexvasilkov.gestures.commons.RecyclePagerAdapter;
import com.alexvasilkov.gestures.transition.GestureTransitions;
import com.alexvasilkov.gestures.transition.ViewsTransitionAnimator;
import com.alexvasilkov.gestures.transition.tracker.SimpleTracker;
import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.helperclass.GallaryView.gesture.GalleryScrollHelper;
import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.helperclass.MediaUtils;
import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.helperclass.PathDatabase;
import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.helperclass.SaveMediaTask;
import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.helperclass.StorageHelper;
import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.model.StatusItem;

public class RecentStatusActivity extends AppCompatActivity 
{
    /**
     * Filled in onCreate and shared by the grid adapter, the pager adapter and the repost, share
     * and download lookups, so a grid position, a page index and an index into this list are the
     * same number.
     */
    private static ArrayList<StatusItem> imageItems= new ArrayList<>();
    /**
     * Backs the video fragment's adapter; filled together with imageItems in onCreate.
     */
    public static ArrayList<StatusItem> videoItems= new ArrayList<>();
    /**
     * Set in onCreate; the fragments and the static SaveStatusesTask use it for resources,
     * storage, progressDialog and savingPhotos.
     */
    public static RecentStatusActivity instance;
    /**
     * isMdSelected on this object chooses whether SaveStatusesTask writes into a document folder
     * or into getSaveDirectory.
     */
    StorageHelper storage;
    /**
     * One dialog shared by the photo and video batch saves; SaveStatusesTask updates and dismisses
     * whichever dialog was assigned last.
     */
    ProgressDialog progressDialog;
    /**
     * Set by the download button before the task starts; the task reads it in onPreExecute,
     * onProgressUpdate and onPostExecute to pick the adapter and the message strings, so it has to
     * be set before execute.
     */
    public boolean savingPhotos=true;

    /**
     * Static so each fragment can bind its own TabLayout to the activity's tab pager.
     */
    private static ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // On a fresh start, positions saved by an earlier activity are dropped. On recreation they
        // are kept so the image fragment's onCreateView can restore them.
        if (savedInstanceState == null) StatusImageFragment.clearState();
        setContentView(R.layout.activity_recent_status);
        // Assigned before the fragments are created, because their onCreateView can call
        // instance.getStatusBarHeight.
        instance = this;
        storage = new StorageHelper(getApplicationContext());

        // From API 21 the window draws the status bar itself. The translucent flag is cleared so
        // that colorPrimaryDark shows.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        setSupportActionBar((Toolbar)findViewById(R.id.TBToolbar));
        // Both lists are static and outlive the activity, so they are emptied first; without this
        // each onCreate would append the statuses a second time.
        imageItems.clear();
        videoItems.clear();
        // Each status goes into exactly one list in its original order. A path that
        // MediaUtils.isVideo rejects goes to imageItems, so with statuses [img, vid, img]
        // imageItems holds indexes 0 and 2 and videoItems holds index 1.
        for (int i = 0; i < HomeActivity.instance.statuses.size(); i++)
        {
            if(!MediaUtils.isVideo(HomeActivity.instance.statuses.get(i).getPath()))
            {
                imageItems.add(HomeActivity.instance.statuses.get(i));
            }
            else
            {
                videoItems.add(HomeActivity.instance.statuses.get(i));
            }
        }

        // Page 0 is photos and page 1 is videos, as TabsPagerAdapter.getItem defines.
        TabsPagerAdapter tabsPagerAdapter=new TabsPagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(tabsPagerAdapter);
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) 
    {
        // saveState reads the image fragment's static views and controller, so that fragment must
        // have been created before the state is saved. onCreate clears the state on a fresh start.
        StatusImageFragment.saveState();
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed()
    {
        // Back first closes the full-screen image through the image fragment's static controller.
        // The normal back handling runs only when isLeaving() already reports true.
        if(!StatusImageFragment.galleryController.isLeaving())
        {
            StatusImageFragment.galleryController.exit(true);
        }
        else
        {
            super.onBackPressed();
        }
    }

    /**
     * Looks up the platform's status_bar_height dimension by name. getIdentifier returns 0 when
     * the name is not found, so the method returns 0 in that case. Only the pre-Lollipop top
     * margins in both fragments use it.
     */
    public int getStatusBarHeight() 
    { 
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
        { 
            result = getResources().getDimensionPixelSize(resourceId); 
        }
        return result;
    }


    /**
     * FragmentPagerAdapter calls getItem only when the fragment manager does not already hold a
     * fragment for that position, so a new fragment is built only then.
     */
    private class TabsPagerAdapter extends FragmentPagerAdapter 
    {
        TabsPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            if (position == 0)
            {
                return new StatusImageFragment();
            }
            else
            {
                return new StatusVideoFragment();
            }
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            // Only positions 0 and 1 have titles; getCount keeps the pager to those two, and any
            // other position gets null.
            switch (position)
            {
                case 0:
                    return getResources().getString(R.string.photos_fragment);
                case 1:
                    return getResources().getString(R.string.videos_fragment);
            }
            return null;
        }

        @Override
        public int getCount()
        {
            return 2;
        }

    }


    /**
     * Grid of imageItems whose tapped cell opens in a full-screen pager. The views, the controller
     * and the adapters are static so that the activity's back and save handling and
     * SaveStatusesTask can reach them.
     */
    public static class StatusImageFragment extends Fragment implements View.OnClickListener, StatusGridImageAdapter.OnItemClickListener, PositionUpdateListener
    {
        static RecyclerView gridView;
        static ViewPager fullPager;
        Toolbar fullToolbar;
        public static ViewsTransitionAnimator<Integer> galleryController;
        public static TapImagePagerAdapter imagePagerAdapter;
        static StatusGridImageAdapter imageAdapter;
        private GalleryScrollHelper scrollHelper;
        public static View rootView;

        /**
         * -1 means no page was open. savedFirstVisible -1 means there is no scroll to restore, and
         * savedOffset is in pixels from the grid's top padding.
         */
        private static int savedPosition = -1;
        private static int savedFirstVisible = -1;
        private static int savedOffset = 0;

        /**
         * Resets the three fields to "nothing to restore", which is how onCreateView treats them.
         */
        public static void clearState()
        {
            savedPosition = -1;
            savedFirstVisible = -1;
            savedOffset = 0;
        }

        public static void saveState()
        {
            clearState();
            // No pager position is kept while galleryController.isLeaving() reports true or when
            // there are no pages.
            savedPosition = galleryController.isLeaving() || imagePagerAdapter.getCount() == 0 ? -1 : fullPager.getCurrentItem();
            // Reads the scroll only when cells are laid out; otherwise the fields keep the cleared
            // values -1 and 0.
            if (gridView.getChildCount() > 0)
            {
                View view = gridView.getChildAt(0);
                savedFirstVisible = gridView.getChildAdapterPosition(view);
                // Measured from inside the padding to match scrollToPositionWithOffset in
                // onCreateView. For example, with top padding 8 and the first child's top at -40,
                // the offset is -48, and restoring puts that cell back 48 px above the padded
                // edge.
                savedOffset = view.getTop() - gridView.getPaddingTop();
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            // Kept static so that onClick can find IVCheck through it.
            rootView = inflater.inflate(R.layout.fragment_status_image_list, container, false);

            Toolbar toolbar = (Toolbar)rootView.findViewById(R.id.TBToolbar);
            toolbar.setNavigationIcon(R.drawable.icon_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    getActivity().onBackPressed();
                }
            });
            ((TabLayout) rootView.findViewById(R.id.tabs)).setupWithViewPager(viewPager);

            gridView = (RecyclerView) rootView.findViewById(R.id.advanced_grid);
            fullPager = (ViewPager) rootView.findViewById(R.id.advanced_pager);
            fullBackground = rootView.findViewById(R.id.advanced_full_background);
            fullToolbar = (Toolbar) rootView.findViewById(R.id.advanced_full_toolbar);
            fullToolbar.setNavigationIcon(R.drawable.icon_back);
            fullToolbar.setNavigationOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Closes the full-screen view when it is open; otherwise passes the tap on to
                    // the activity's back handling.
                    if(!galleryController.isLeaving())
                    {
                        galleryController.exit(true);
                    }
                    else
                    {
                        getActivity().onBackPressed();
                    }
                }
            });

            // Places the list below the toolbar and tabs with a top margin of two action bar
            // heights, adding half the status bar height before Lollipop. For example, a 168 px
            // action bar gives 336 px, and a 72 px status bar gives 36 + 336 = 372 px before
            // Lollipop.
            RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            int[] attrs = new int[] { android.R.attr.actionBarSize };
            TypedArray ta = getContext().getTheme().obtainStyledAttributes(attrs);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                rlParams.topMargin = ((int) ta.getDimension(0,0)) * 2;
            }
            else
            {
                rlParams.topMargin = (instance.getStatusBarHeight() / 2) + ((int) ta.getDimension(0,0)) * 2;
            }
            // A TypedArray from obtainStyledAttributes has to be recycled once it has been read.
            ta.recycle();
            rootView.findViewById(R.id.LLRV).setLayoutParams(rlParams);

            // Receives page events from the pager adapter through setPageListener.
            scrollHelper = new GalleryScrollHelper();

            // Grid of three columns.
            gridView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
            gridView.setItemAnimator(new DefaultItemAnimator());
            // This fragment is passed as the click listener, so taps on cells come back through
            // onItemClick.
            imageAdapter = new StatusGridImageAdapter(this, getActivity(), imageItems);
            gridView.setAdapter(imageAdapter);

            // The grid and the pager are built on the same imageItems list, so a grid position is
            // also the page index passed to galleryController.enter.
            imagePagerAdapter = new TapImagePagerAdapter(fullPager, getActivity(), imageItems);
            imagePagerAdapter.setPageListener(scrollHelper);
            fullPager.setAdapter(imagePagerAdapter);
            // DepthPageTransformer animates page changes; true reverses the drawing order of the
            // pages.
            fullPager.setPageTransformer(true, new DepthPageTransformer());

            // Remembers the shown page for the repost and share buttons
            fullPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
            {

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
                {
                    // Set on each scroll callback to the position the pager reports, and it stays
                    // 0 until the first callback. Repost and share index imageItems with it.
                    currentPage = position;
                }

                @Override
                public void onPageSelected(int value)
                {
                }

                @Override
                public void onPageScrollStateChanged(int value)
                {

                }
            });

            // Maps a grid position to the image view of that cell, so the transition can animate
            // from the cell.
            SimpleTracker grid = new SimpleTracker()
            {
                @Override
                public View getViewAt(int position)
                {
                    RecyclerView.ViewHolder holder = gridView.findViewHolderForLayoutPosition(position);
                    if (holder == null)
                    {
                        // The item is not in view
                        return null;
                    }
                    return StatusGridImageAdapter.getImageView(holder);
                }
            };

            // Maps a page index to the image view of that page, which the transition animates
            // into.
            SimpleTracker pager = new SimpleTracker()
            {
                @Override
                public View getViewAt(int position)
                {
                    RecyclePagerAdapter.ViewHolder item = imagePagerAdapter.getViewHolder(position);
                    if (item == null)
                    {
                        // The page has not been added yet
                        return null;
                    }
                    return TapImagePagerAdapter.getImage(item);
                }
            };

            // Links the grid as the source to the pager as the target, both keyed by the same
            // Integer position.
            galleryController = GestureTransitions.from(gridView, grid).into(fullPager, pager);

            // From now on onPositionUpdate receives each transition offset, from 0 (grid only) to
            // 1 (full screen).
            galleryController.addPositionUpdateListener(this);

            // If a page was open before recreation, the full-screen views are shown straight away
            // at offset 1, before enter restores the page without animation.
            if (savedPosition != -1)
            {
                onPositionUpdate(1, false);
            }

            imageAdapter.reset();
            // The size checks skip positions that no longer exist after the list shrank. For
            // example, savedPosition 7 with 5 images leaves the grid showing.
            if (savedPosition != -1 && savedPosition < imageItems.size())
            {
                imagePagerAdapter.setReady(true);
                // false restores the page at once, with no animation from the grid cell.
                galleryController.enter(savedPosition, false);
            }
            if (savedFirstVisible != -1 && savedFirstVisible < imageItems.size())
            {
                GridLayoutManager layoutManager = (GridLayoutManager) gridView.getLayoutManager();
                layoutManager.scrollToPositionWithOffset(savedFirstVisible, savedOffset);
            }
            // The saved values are used once, so a later onCreateView without a new saveState
            // starts from nothing.
            clearState();

            // With no images, the TVNOImage message is shown; otherwise it keeps the visibility
            // the layout gives it.
            if(imageItems.size() == 0)
            {
                rootView.findViewById(R.id.TVNOImage).setVisibility(View.VISIBLE);
            }

            // The grid buttons and the full-screen buttons all share onClick, which tells them
            // apart by view id.
            rootView.findViewById(R.id.FLSelectAll).setOnClickListener(this);
            rootView.findViewById(R.id.FLDownload).setOnClickListener(this);

            rootView.findViewById(R.id.FLSRepost).setOnClickListener(this);
            rootView.findViewById(R.id.FLSShare).setOnClickListener(this);
            rootView.findViewById(R.id.FLSDownload).setOnClickListener(this);
            return rootView;
        }

        /**
         * Background behind the full-screen pager; onPositionUpdate fades it with the transition.
         */
        View fullBackground;
        /**
         * Index into imageItems used by repost and share.
         */
        int currentPage;

        /**
         * The pager adapter is marked ready before opening. onPositionUpdate clears the flag again
         * only once a slide ends fully closed.
         */
        @Override
        public void onItemClick(int position)
        {
            imagePagerAdapter.setReady(true);
            // true animates the opening from the tapped cell at the same position.
            galleryController.enter(position, true);
        }

        /**
         * Hides the full-screen views at offset 0 and fades the background and toolbar with the
         * offset. For example, at offset 0.5 the background alpha is (int)(0.5 * 255) = 127 and
         * the toolbar alpha is 0.5.
         */
        @Override
        public void onPositionUpdate(float offset, boolean isSliding)
        {
            fullPager.setVisibility(offset == 0 ? View.GONE : View.VISIBLE);
            fullBackground.setVisibility(offset == 0 ? View.GONE : View.VISIBLE);
            fullBackground.getBackground().setAlpha((int) (offset * 255));
            fullToolbar.setVisibility(offset == 0 ? View.GONE : View.VISIBLE);
            fullToolbar.setAlpha(offset);
            // Only a slide that ends fully closed clears the ready flag. The restore call in
            // onCreateView passes offset 1 and false, so it never reaches this branch.
            if (isSliding && offset == 0)
            {
                imagePagerAdapter.setReady(false);
            }
        }

        @Override
        public void onClick(View v) 
        {
            switch (v.getId()) 
            {
                case R.id.FLSelectAll:
                    // toggleSelectAll receives the select-all check icon to update.
                    imageAdapter.toggleSelectAll((ImageView)rootView.findViewById(R.id.IVCheck));
                    break;
                case R.id.FLDownload:
                    // An empty selection shows a toast instead of starting the task.
                    if(imageAdapter.getSelectedItems().size() != 0)
                    {
                        // Show progress dialog for downloading
                        instance.progressDialog = new ProgressDialog(instance);
                        instance.progressDialog.setMessage(getResources().getString(R.string.downloading_photos0) + imageAdapter.getSelectedItems().size() + getResources().getString(R.string.end_breaket));
                        instance.progressDialog.setCancelable(false);
                        instance.progressDialog.show();
                        // true makes SaveStatusesTask read imageAdapter's selection and use the
                        // photo messages.
                        instance.savingPhotos = true;
                        // The thread pool executor runs this batch next to other AsyncTasks
                        // instead of queuing it on the default serial executor.
                        new SaveStatusesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                    else
                    {
                        Toast.makeText(instance, getResources().getString(R.string.no_photos_selected), Toast.LENGTH_LONG).show();
                    }
                    break;

                case R.id.FLSRepost:
                    // A failure to repost is caught here and shown as a repost_error toast.
                    try
                    {
                        MediaUtils.repost(instance, imageItems.get(currentPage), false);
                    }
                    catch (Exception e)
                    {
                        Toast.makeText(getActivity(), getResources().getString(R.string.repost_error), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.FLSShare:
                    MediaUtils.animateClick(v);
                    MediaUtils.share(instance, imageItems.get(currentPage), false);
                    break;
                case R.id.FLSDownload:
                    // Show progress dialog for downloading
                    ProgressDialog progressDialog = new ProgressDialog(instance);
                    progressDialog.setMessage(getResources().getString(R.string.downloading));
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    // Saves the single page fullPager is showing, through SaveMediaTask, which
                    // receives the dialog.
                    new SaveMediaTask(progressDialog, getActivity(), imageItems.get(fullPager.getCurrentItem()).getPath()).execute();
                    break;
            }
        }
    }

    /**
     * Two-column grid of videoItems with select-all and batch download; it has no full-screen
     * pager.
     */
    public static class StatusVideoFragment extends Fragment implements View.OnClickListener
    {
        public static StatusVideoAdapter videoAdapter;
        public static View rootView;
        /**
         * Set in onCreate to the latest created fragment.
         */
        public static StatusVideoFragment instance = null;

        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            instance = this;
            setHasOptionsMenu(true);
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            rootView = inflater.inflate(R.layout.fragment_status_video_list, container, false);

            Toolbar toolbar = (Toolbar)rootView.findViewById(R.id.TBToolbar);
            toolbar.setNavigationIcon(R.drawable.icon_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    getActivity().onBackPressed();
                }
            });
            ((TabLayout) rootView.findViewById(R.id.tabs)).setupWithViewPager(viewPager);

            RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.RVVideoList);

            // Same top-margin calculation as the photo fragment: two action bar heights, plus half
            // the status bar height before Lollipop.
            RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            int[] attrs = new int[] { android.R.attr.actionBarSize };
            TypedArray ta = getContext().getTheme().obtainStyledAttributes(attrs);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                rlParams.topMargin = ((int) ta.getDimension(0,0)) * 2;
            }
            else
            {
                rlParams.topMargin = (RecentStatusActivity.instance.getStatusBarHeight() / 2) + ((int) ta.getDimension(0,0)) * 2;
            }
            ta.recycle();
            rootView.findViewById(R.id.RLVideo_List).setLayoutParams(rlParams);

            // Built on the static videoItems list filled by the activity.
            videoAdapter = new StatusVideoAdapter(getActivity(), videoItems);

            recyclerView.setLayoutManager(new GridLayoutManager(getActivity().getApplicationContext(), 2));
            // Tells RecyclerView that adapter changes do not change its own size, so it can skip a
            // relayout of itself.
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(videoAdapter);

            if(videoItems.size() == 0)
            {
                rootView.findViewById(R.id.TVNOVideo).setVisibility(View.VISIBLE);
            }

            rootView.findViewById(R.id.FLSelectAll).setOnClickListener(this);
            rootView.findViewById(R.id.FLDownload).setOnClickListener(this);

            return rootView;
        }

        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.FLSelectAll:
                    videoAdapter.toggleSelectAll((ImageView)rootView.findViewById(R.id.IVCheck));
                    break;

                case R.id.FLDownload:
                    if(videoAdapter.getSelectedItems().size() != 0)
                    {
                        // Show progress dialog for downloading
                        RecentStatusActivity.instance.progressDialog = new ProgressDialog(RecentStatusActivity.instance);
                        RecentStatusActivity.instance.progressDialog.setMessage(getResources().getString(R.string.downloading_videoes0) + videoAdapter.getSelectedItems().size() + getResources().getString(R.string.end_breaket));
                        RecentStatusActivity.instance.progressDialog.setCancelable(false);
                        RecentStatusActivity.instance.progressDialog.show();
                        // false makes SaveStatusesTask read videoAdapter's selection and use the
                        // video messages.
                        RecentStatusActivity.instance.savingPhotos = false;
                        new SaveStatusesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                    else
                    {
                        Toast.makeText(RecentStatusActivity.instance, getResources().getString(R.string.no_videos_selected), Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    }

    /**
     * Static, so it holds no fragment; it reaches the dialog, storage, flag and adapters through
     * the static instance and static fields. onPreExecute picks the selection on the main thread,
     * doInBackground copies the files one by one, onProgressUpdate shows "done/total" and
     * onPostExecute dismisses, clears the selection and shows a toast.
     */
    private static class SaveStatusesTask extends AsyncTask<String, Integer, String>
    {
        /**
         * Holds whatever list getSelectedItems returns for the chosen adapter.
         */
        ArrayList<StatusItem> items= new ArrayList<>();
        int totalCount;

        @Override
        protected void onPreExecute()
        {
            // The adapter is chosen on the main thread before any background work, from the flag
            // set by the button.
            if(instance.savingPhotos)
            {
                items = StatusImageFragment.imageAdapter.getSelectedItems();
            }
            else
            {
                items = StatusVideoFragment.videoAdapter.getSelectedItems();
            }

            // Fixed here, so the progress text divides by the count at start.
            totalCount = items.size();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params)
        {
            try
            {
                // Files are copied one at a time. Any exception ends the whole loop, so later
                // files are skipped. Files already copied stay saved, and onPostExecute still runs,
                // dismisses the dialog and reports the failure.
                for(int i=0; items.size() > i; i++)
                {
                    // Each selected status is read as a plain file at its stored path.
                    File file = new File(items.get(i).getPath());
                    InputStream fis = new FileInputStream(file);

                    DocumentFile targetDocument = null;
                    File targetFile = null;
                    OutputStream outStream = null;
                    boolean fileAlreadySaved = false;

                    // Save into the selected document folder, otherwise into the plain save directory
                    if(instance.storage.isMdSelected())
                    {
                        try
                        {
                            // findFile returns null when no document has that name, so exists()
                            // then throws and the catch creates the document. When a match is
                            // found, the file counts as saved whatever exists() returns, because
                            // its result is not used. An exception from getDocumentFolder also
                            // ends up in the catch.
                            targetDocument = instance.storage.getDocumentFolder().findFile(file.getName());
                            targetDocument.exists();
                            fileAlreadySaved = true;
                        }
                        catch(Exception ex)
                        {
                            // The MIME type passed to createFile comes from the type_video or
                            // type_image string, chosen with MediaUtils.isVideo.
                            if (MediaUtils.isVideo(String.valueOf(file)))
                            {
                                targetDocument = instance.storage.getDocumentFolder().createFile(instance.getResources().getString(R.string.type_video), file.getName());
                            }
                            else
                            {
                                targetDocument = instance.storage.getDocumentFolder().createFile(instance.getResources().getString(R.string.type_image), file.getName());
                            }
                            // Writes go through the content resolver to the new document's URI.
                            outStream = instance.getContentResolver().openOutputStream(targetDocument.getUri());
                        }
                    }
                    else
                    {
                        // Target path is the save directory plus "/" plus the source name. An
                        // existing file with that name is not overwritten.
                        targetFile = new File(instance.storage.getSaveDirectory() + "/" + file.getName());
                        if(targetFile.exists())
                        {
                            fileAlreadySaved = true;
                        }
                        else
                        {
                            outStream = new FileOutputStream(targetFile);
                        }
                    }

                    if(!fileAlreadySaved)
                    {
                        // Copies in 1024-byte chunks until read returns -1. For example, a
                        // 2500-byte file is read as 1024, 1024 and 452 bytes.
                        byte[] buffer = new byte[1024];
                        int read;
                        if(outStream != null)
                        {
                            while ((read = fis.read(buffer)) > 0)
                            {
                                outStream.write(buffer, 0, read);
                            }
                        }
                        if(outStream != null)
                        {
                            outStream.close();
                        }
                    }
                    // The input is closed whether the file was copied or skipped.
                    fis.close();

                    // insertPath and scanFile also run for files that were already saved, not only
                    // for new copies.
                    PathDatabase db = new PathDatabase(instance);
                    // The document branch records the document URI as a string; the plain branch
                    // records the file path.
                    if(instance.storage.isMdSelected())
                    {
                        if(targetDocument != null)
                        {
                            MediaUtils.scanFile(instance, String.valueOf(targetDocument.getUri()));
                        }
                        if(targetDocument != null)
                        {
                            db.insertPath(String.valueOf(targetDocument.getUri()));
                        }
                    }
                    else
                    {
                        db.insertPath(String.valueOf(targetFile));
                        MediaUtils.scanFile(instance, String.valueOf(targetFile));
                    }
                    // Reports the count finished so far, starting at 1, so the third file shows
                    // 3/totalCount.
                    publishProgress(i + 1);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // A non-null result means failure and null means success; onPostExecute only
                // checks for null.
                return String.valueOf(e);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values)
        {
            // Uses the same flag as onPreExecute. For example, after 2 of 5 photos the message
            // holds 2/5 between downloading_photos and end_breaket.
            if(instance.savingPhotos)
            {
                instance.progressDialog.setMessage(instance.getResources().getString(R.string.downloading_photos) + values[0] + "/" + totalCount + instance.getResources().getString(R.string.end_breaket));
            }
            else
            {
                instance.progressDialog.setMessage(instance.getResources().getString(R.string.downloading_videoes) + values[0] + "/" + totalCount + instance.getResources().getString(R.string.end_breaket));
            }
        }

        @Override
        protected void onPostExecute(String result)
        {
            try
            {
                // Dismisses the shared dialog, clears the matching adapter's selection and shows
                // save_failed when result is non-null, otherwise the saved message.
                if(instance.savingPhotos)
                {
                    instance.progressDialog.dismiss();
                    StatusImageFragment.imageAdapter.clearSelection();
                    Toast.makeText(instance, instance.getResources().getString(result != null ? R.string.save_failed : R.string.photos_saved), Toast.LENGTH_SHORT).show();
                }
                else
                {
                    instance.progressDialog.dismiss();
                    StatusVideoFragment.videoAdapter.clearSelection();
                    Toast.makeText(instance, instance.getResources().getString(result != null ? R.string.save_failed : R.string.videos_saved), Toast.LENGTH_SHORT).show();
                }
            }
            catch (Exception e)
            {
            }
        }
    }
}

/*
 * Shows the statuses the app has saved, split into an image tab and a video tab, and lets the user
 * view, share, repost and delete them. onCreate reads every saved path from PathDatabase, drops
 * entries whose files are gone, and fills two static lists before the pager creates its fragments.
 * Both fragments, their adapters and the two delete tasks then work on those same lists through
 * static fields. The tab shown decides which list a delete or back press acts on. Scroll and
 * viewer positions of the image tab survive recreation through static fields filled in
 * onSaveInstanceState.
 */
package toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.provider.DocumentFile;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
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
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.R;
import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.adapter.FullImagePagerAdapter;
import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.adapter.SavedVideoAdapter;
import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.adapter.StatusImageAdapter;
import com.alexvasilkov.gestures.animation.ViewPositionAnimator.PositionUpdateListener;
import com.alexvasilkov.gestures.commons.DepthPageTransformer;
import com.alexvasilkov.gestures.commons.RecyclePagerAdapter;
import com.alexvasilkov.gestures.transition.GestureTransitions;
import com.alexvasilkov.gestures.transition.ViewsTransitionAnimator;
import com.alexvasilkov.gestures.transition.tracker.SimpleTracker;
import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.helperclass.GallaryView.gesture.GalleryScrollHelper;
import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.helperclass.MediaUtils;
import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.helperclass.PathDatabase;
import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.model.StatusItem;

/**
 * Most state is static, so it outlives a single activity object and is shared with the nested
 * fragments and tasks without passing references.
 */
public class SavedStatusActivity extends AppCompatActivity {

    /**
     * Set in onCreate. Fragments use it as the Context for dialogs and for the status bar height,
     * and the tasks call updateEmptyState and onBackPressed on it.
     */
    public static SavedStatusActivity instance;
    /**
     * Outer tab pager. Item 0 is the image tab and item 1 the video tab. Back handling and both
     * delete tasks read its current item at run time to choose a list.
     */
    private static ViewPager viewPager;
    /**
     * Rebuilt in onCreate, newest database entries first, because it is reversed after loading.
     */
    private static ArrayList<StatusItem> imageItems = new ArrayList<>();
    /**
     * Rebuilt in onCreate in database order. The video adapter, the player intent and
     * DeleteSingleTask index into it.
     */
    public static ArrayList<StatusItem> videoItems = new ArrayList<>();

    /**
     * Set by a long press in the video tab and cleared by the next back press on that tab.
     */
    private static boolean videoSelectionMode = false;
    /**
     * Set by a long press in the image tab and cleared by the next back press on that tab.
     */
    public static boolean imageSelectionMode = false;

    /**
     * Only ever makes the empty labels visible and never hides them. It reads each fragment's
     * static rootView when that list is empty, so it expects both fragment views to exist.
     */
    public void updateEmptyState() {
        if(imageItems.size() == 0){
            DownloadedImageFragment.rootView.findViewById(R.id.TVNOImage).setVisibility(View.VISIBLE);
        }
        if(videoItems.size() == 0){
            DownloadedVideoFragment.rootView.findViewById(R.id.TVNOVideo).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up the framework status_bar_height dimension by name. getIdentifier returns 0 when no
     * such resource exists, and the result then stays 0 pixels.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = this.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // Back is handled in layers. An open image viewer (one not already leaving) is closed
        // first with animation; only then does the current tab's selection mode, and finally the
        // activity, get the press.
        if (!(DownloadedImageFragment.galleryController.isLeaving())) {
            DownloadedImageFragment.galleryController.exit(true);
        } else {
            // On the video tab, an active selection mode absorbs the press instead of finishing
            // the activity. Example: with items selected, one back press hides the bar and clears
            // the selection, and a second back press leaves.
            if (viewPager.getCurrentItem() == 1) {
                if (videoSelectionMode) {
                    videoSelectionMode = false;
                    // The bar slides up first and is set to GONE 100 ms later, so the animation
                    // plays before the view disappears.
                    DownloadedVideoFragment.rootView.findViewById(R.id.RLSelectionMode).startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up));
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DownloadedVideoFragment.rootView.findViewById(R.id.RLSelectionMode).setVisibility(View.GONE);
                        }
                    }, 100);
                    // Video selections are cleared at once, while image selections below are
                    // cleared only after the bar is gone.
                    DownloadedVideoFragment.adapter.clearSelection();
                } else {
                    super.onBackPressed();
                }
            } else if (viewPager.getCurrentItem() == 0) {
                if(imageSelectionMode){
                    imageSelectionMode = false;
                    DownloadedImageFragment.rootView.findViewById(R.id.RLSelectionMode).startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up));
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DownloadedImageFragment.rootView.findViewById(R.id.RLSelectionMode).setVisibility(View.GONE);
                        }
                    }, 100);
                    // Runs 200 ms after the press, that is 100 ms after the selection bar has been
                    // set to GONE.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DownloadedImageFragment.gridAdapter.clearSelection();
                        }
                    }, 200);
                }else{
                    super.onBackPressed();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no saved state, leftover static scroll values from an earlier activity object would
        // otherwise reopen the viewer or scroll the grid in the new fragment.
        if (savedInstanceState == null) DownloadedImageFragment.resetScrollState();
        setContentView(R.layout.activity_saved_status);
        // Assigned before the pager exists, because the fragments' onCreateView (pre-Lollipop) and
        // their dialogs read instance.
        instance = this;

        // From Lollipop on, the window draws its own status bar background in colorPrimaryDark
        // instead of a translucent one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.TBToolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Each saved StatusItem carries a path and a permission flag. When the flag is set, the
        // path is parsed as a Uri and checked through DocumentFile; otherwise it is treated as a
        // filesystem path.
        PathDatabase db = new PathDatabase(getApplicationContext());
        ArrayList<StatusItem> paths = db.getSavedPaths();

        // The lists are static, so without clearing them, entries from a previous activity object
        // would be listed twice.
        imageItems.clear();
        videoItems.clear();

        // Split saved entries into images and videos, dropping entries whose files no longer exist
        for (int i = 0; i < paths.size(); i++) {
            // MediaUtils.isVideo on the stored path decides the tab. Both branches run the same
            // existence check and differ only in the target list.
            if (!MediaUtils.isVideo(paths.get(i).getPath())) {
                Boolean deleted = false;
                if (paths.get(i).getPermission()) {
                    DocumentFile documentFile = DocumentFile.fromSingleUri(getApplicationContext(), Uri.parse(paths.get(i).getPath()));
                    // A missing file also removes its database row, so the stale entry is not
                    // offered again on the next start.
                    if (!documentFile.exists()) {
                        db.deletePath(paths.get(i).getPath());
                        deleted = true;
                    }
                }else{
                    if(!new File(paths.get(i).getPath()).exists()){
                        db.deletePath(paths.get(i).getPath());
                        deleted = true;
                    }
                }

                // Only surviving entries are copied into a new StatusItem with the same path and
                // permission flag.
                if(!deleted)
                    imageItems.add(new StatusItem(paths.get(i).getPath(),false, paths.get(i).getPermission()));
            } else {
                Boolean deleted = false;
                if (paths.get(i).getPermission()) {
                    DocumentFile documentFile = DocumentFile.fromSingleUri(getApplicationContext(), Uri.parse(paths.get(i).getPath()));
                    if (!documentFile.exists()) {
                        db.deletePath(paths.get(i).getPath());
                        deleted = true;
                    }
                }else{
                    if(!new File(paths.get(i).getPath()).exists()){
                        db.deletePath(paths.get(i).getPath());
                        deleted = true;
                    }
                }

                if(!deleted)
                    videoItems.add(new StatusItem(paths.get(i).getPath(),false, paths.get(i).getPermission()));
            }
        }

        // Only images are reversed. Example: database order A, B, C shows images as C, B, A, while
        // videos keep A, B, C.
        if(!imageItems.isEmpty())
            Collections.reverse(imageItems);

        // The fragments are created lazily by this adapter, after the lists above are already
        // filled.
        SavedStatusPagerAdapter pagerAdapter = new SavedStatusPagerAdapter(getSupportFragmentManager());

        viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Fills the static scroll fields for the recreated fragment; onCreate clears them on a
        // fresh start.
        DownloadedImageFragment.saveScrollState();
        super.onSaveInstanceState(outState);
    }

    private class SavedStatusPagerAdapter extends FragmentPagerAdapter {
        SavedStatusPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Exactly two pages, matching the 0 and 1 checks on viewPager elsewhere in the
            // activity.
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            // Any position other than 0 yields the video page.
            return (position == 0) ? new DownloadedImageFragment() : new DownloadedVideoFragment();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Stays null for positions other than 0 and 1. Those do not occur because getCount is
            // 2.
            String title = null;
            switch (position) {
                case 0:
                    title = getResources().getString(R.string.photos_fragment);
                    break;
                case 1:
                    title = getResources().getString(R.string.videos_fragment);
                    break;
            }
            return title;
        }
    }

    /**
     * Image tab: a 3-column grid plus a full-screen pager over the same imageItems, joined by a
     * gesture transition so that tapping a cell zooms it into the pager. Its views and adapters
     * are static, so the activity and the delete tasks reach them directly.
     */
    public static class DownloadedImageFragment extends Fragment implements View.OnClickListener, StatusImageAdapter.ItemClickListener,StatusImageAdapter.LongClickListener,PositionUpdateListener {
        public static View rootView;
        /**
         * Created in onCreateView. The activity's back handling reads it, so the image fragment's
         * view must have been created before back is pressed.
         */
        public static ViewsTransitionAnimator<Integer> galleryController;

        static RecyclerView gridView;
        static ViewPager fullPager;
        static StatusImageAdapter gridAdapter;
        public static FullImagePagerAdapter pagerAdapter;
        private GalleryScrollHelper galleryHelper;
        View fullBackground;
        Toolbar fullToolbar;
        /**
         * Index of the page shown in the full-screen viewer. Repost, share and delete from the
         * viewer act on imageItems at this index.
         */
        int currentIndex;

        /**
         * Set when deleting from the viewer, which has already been closed. DeleteSingleTask then
         * skips its back press once and resets the flag.
         */
        static boolean skipBackAfterDelete = false;
        /**
         * Viewer page to reopen after recreation, or -1 for none.
         */
        private static int savedPosition = -1;
        /**
         * Adapter position of the first visible grid child at save time, or -1. scrollOffset is
         * that child's top minus the grid's top padding, in pixels.
         */
        private static int savedGridPosition = -1;
        private static int scrollOffset = 0;

        public static void resetScrollState() {
            savedPosition = -1;
            savedGridPosition = -1;
            scrollOffset = 0;
        }

        /**
         * Resets first, so a grid with no children leaves savedGridPosition at -1 instead of an
         * old value. Example: first child at position 9 with top -40 px and padding 8 px saves
         * position 9 with offset -48, which onCreateView passes to scrollToPositionWithOffset.
         */
        public static void saveScrollState() {
            resetScrollState();
            // No page is saved while the viewer is closing or the pager is empty.
            savedPosition = galleryController.isLeaving() || pagerAdapter.getCount() == 0  ? -1 : fullPager.getCurrentItem();
            if(gridView.getChildCount() > 0){
                View v = gridView.getChildAt(0);
                savedGridPosition = gridView.getChildAdapterPosition(v);
                scrollOffset = v.getTop() - gridView.getPaddingTop();
            }
        }

        /**
         * offset runs from 0 (viewer closed) to 1 (fully open). At 0 the full-screen views are
         * hidden; otherwise the background alpha follows it. Example: offset 0.5 gives 255 * 0.5 =
         * 127.5, cast to alpha 127.
         */
        @Override
        public void onPositionUpdate(float offset, boolean touching) {
            fullPager.setVisibility(offset == 0f ? View.GONE : View.VISIBLE);
            fullBackground.setVisibility(offset == 0f ? View.GONE : View.VISIBLE);
            fullBackground.getBackground().setAlpha((int) (255f * offset));
            fullToolbar.setVisibility(offset == 0f ? View.GONE : View.VISIBLE);
            fullToolbar.setAlpha(offset);
            // Touching at offset 0 means the user dragged the viewer shut. The pager adapter is
            // disabled then, and onItemClick enables it again.
            if (touching && offset == 0f) {
                pagerAdapter.setEnabled(false);
            }
        }

        @Override
        public void onItemClick(int position) {
            // Must come before enter, because a drag-close leaves the pager disabled.
            pagerAdapter.setEnabled(true);
            galleryController.enter(position, true);
        }

        /**
         * Shows the selection bar before starting its slide-down animation, then marks the pressed
         * cell as selected.
         */
        @Override
        public void onItemLongClick(int position) {
            imageSelectionMode = true;
            rootView.findViewById(R.id.RLSelectionMode).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.RLSelectionMode).startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down));
            gridAdapter.selectItem(position, View.VISIBLE);
        }

        /**
         * Serves two sets of buttons: the grid's selection bar (FLBack, FLShare, FLDelete,
         * FLCheck) and the full-screen viewer (FLRepost, FLShareA, FLDeleteA). The viewer buttons
         * act on imageItems at currentIndex.
         */
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.FLBack:
                    // Goes through the activity's back logic, so an active selection mode is left
                    // rather than the activity finished.
                    getActivity().onBackPressed();
                    break;
                case R.id.FLRepost:
                    // Any exception from the repost is reported as a toast and its stack trace is
                    // printed.
                    try {
                        MediaUtils.repost(instance, imageItems.get(currentIndex), false);
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.repost_error), Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                    break;
                case R.id.FLShareA:
                    MediaUtils.animateClick(view);
                    MediaUtils.share(instance, imageItems.get(currentIndex),false);
                    break;
                case R.id.FLDeleteA:
                    AlertDialog.Builder confirmDialog = new AlertDialog.Builder(instance);
                    confirmDialog.setMessage((getResources().getString(R.string.delete_photo)));
                    // On confirm the viewer is closed first, and the delete starts 300 ms later.
                    // currentIndex is read when that delayed runnable runs.
                    confirmDialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            galleryController.exit(true);
                            skipBackAfterDelete = true;
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    new DeleteSingleTask(getActivity(), currentIndex).execute();
                                }
                            }, 300);
                        }
                    });
                    // The empty handler only lets the dialog dismiss.
                    confirmDialog.setNegativeButton(getResources().getString(R.string.cancle), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    confirmDialog.show();
                    break;
                // With no selection only a toast is shown. One item goes by index to
                // DeleteSingleTask, and several go by item to DeleteFilesTask, which shows
                // per-item progress.
                case R.id.FLDelete:
                    final ArrayList<StatusItem> selected = gridAdapter.getSelectedItems();
                    if (selected.size() == 0) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.select_item_delete), Toast.LENGTH_SHORT).show();
                    } else {
                        final AlertDialog.Builder deleteDialog = new AlertDialog.Builder(instance);
                        if (selected.size() == 1) {
                            // The dialog text is singular or plural by selection count.
                            deleteDialog.setMessage((getResources().getString(R.string.delete_photo)));
                        } else {
                            deleteDialog.setMessage((getResources().getString(R.string.delete_photos)));
                        }
                        deleteDialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (selected.size() == 1) {
                                    // Position of the selected item in the image list
                                    int current = 0;
                                    for (StatusItem item : imageItems) {
                                        if (item.getPath().equals(selected.get(0).getPath())) {
                                            break;
                                        }
                                        current++;
                                    }
                                    new DeleteSingleTask(getActivity(), current).execute();
                                } else {
                                    new DeleteFilesTask(getActivity(), selected).execute();
                                }
                            }
                        });
                        deleteDialog.setNegativeButton(getResources().getString(R.string.cancle), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        deleteDialog.show();
                    }
                    break;
                case R.id.FLShare:
                    MediaUtils.animateClick(view);
                    final ArrayList<StatusItem> selectedItems = gridAdapter.getSelectedItems();
                    if (selectedItems.size() == 0) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.select_item_share), Toast.LENGTH_SHORT).show();
                    } else if (selectedItems.size() == 1) {
                        MediaUtils.share(instance, selectedItems.get(0),false);
                    } else {
                        // Several items go in one ACTION_SEND_MULTIPLE intent: a document-folder
                        // item's content Uri, else a file Uri built from its path. A single item
                        // goes through MediaUtils.share instead.
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                        intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.status_saver_share_image));
                        intent.setType(getResources().getString(R.string.type_image));
                        ArrayList<Uri> uris = new ArrayList<>();
                        for (StatusItem item : selectedItems) {
                            uris.add(MediaUtils.uri(item));
                        }
                        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                        // The chooser title is the share text, then the item count, then the
                        // image_using text.
                        startActivity(Intent.createChooser(intent, getResources().getString(R.string.share) + uris.size() + getResources().getString(R.string.image_using)));
                    }
                    break;
                case R.id.FLCheck:
                    // Passes the check icon and count label so the adapter can update them along
                    // with the selection.
                    gridAdapter.toggleAll((ImageView) rootView.findViewById(R.id.IVCheck),(TextView) rootView.findViewById(R.id.TVCount));
                    break;
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // rootView is static, so the activity and tasks always see the most recently inflated
            // image view.
            rootView = inflater.inflate(R.layout.fragment_saved_status_image_list, container, false);

            Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.TBToolbar);
            toolbar.setNavigationIcon(R.drawable.icon_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });

            TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
            // Each fragment layout has its own TabLayout, bound to the activity's outer pager so
            // tabs switch the outer pages.
            tabLayout.setupWithViewPager(viewPager);

            gridView = (RecyclerView) rootView.findViewById(R.id.advanced_grid);
            fullPager = (ViewPager) rootView.findViewById(R.id.advanced_pager);
            fullBackground = rootView.findViewById(R.id.advanced_full_background);
            fullToolbar = (Toolbar) rootView.findViewById(R.id.advanced_full_toolbar);
            fullToolbar.setNavigationIcon(R.drawable.icon_back);
            fullToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The viewer's back arrow closes the viewer when it is open; once it is
                    // already leaving, the press falls through to the activity.
                    if (!(galleryController.isLeaving())) {
                        galleryController.exit(true);
                    } else {
                        getActivity().onBackPressed();
                    }
                }
            });

            // The list's top margin is two action-bar heights; before Lollipop, half the status
            // bar height is added. Example: a 168 px action bar gives 336 px, plus 36 px for a 72
            // px status bar on older devices.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            int[] attIntArray = new int[] { android.R.attr.actionBarSize };
            TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attIntArray);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                params.topMargin = ((int) typedArray.getDimension(0,0) * 2);
            else
                params.topMargin = (instance.getStatusBarHeight() / 2) + ((int) typedArray.getDimension(0,0) * 2);
            // The TypedArray is recycled after its single dimension has been read.
            typedArray.recycle();
            rootView.findViewById(R.id.LLRV).setLayoutParams(params);

            galleryHelper = new GalleryScrollHelper();

            // Three columns. Grid position i and pager page i refer to the same entry of
            // imageItems, which the transition below relies on.
            gridView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
            gridView.setItemAnimator(new DefaultItemAnimator());
            gridAdapter = new StatusImageAdapter(this,getActivity(), imageItems);
            gridView.setAdapter(gridAdapter);
            gridAdapter.setListener(this);

            // Built over the same imageItems list as the grid adapter, so both adapters stay in
            // step with each other's index.
            pagerAdapter = new FullImagePagerAdapter(fullPager, getActivity(), imageItems);
            pagerAdapter.setPageListener(galleryHelper);
            fullPager.setAdapter(pagerAdapter);
            fullPager.setPageTransformer(true, new DepthPageTransformer());
            // Only onPageScrolled updates currentIndex. Its position is the page at the left edge
            // during a swipe and equals the shown page once scrolling settles.
            fullPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) { }
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    currentIndex = position;
                }
                @Override
                public void onPageScrollStateChanged(int state) { }
            });

            rootView.findViewById(R.id.RLSelectionMode).setOnClickListener(this);
            rootView.findViewById(R.id.FLBack).setOnClickListener(this);
            rootView.findViewById(R.id.FLShare).setOnClickListener(this);
            rootView.findViewById(R.id.FLDelete).setOnClickListener(this);
            rootView.findViewById(R.id.FLCheck).setOnClickListener(this);
            rootView.findViewById(R.id.FLRepost).setOnClickListener(this);
            rootView.findViewById(R.id.FLDeleteA).setOnClickListener(this);
            rootView.findViewById(R.id.FLShareA).setOnClickListener(this);

            // Supplies the image view of the grid cell at a position, or null when no view holder
            // is laid out there.
            SimpleTracker gridProvider = new SimpleTracker() {
                @Override
                public View getViewAt(int i) {
                    RecyclerView.ViewHolder holder = gridView.findViewHolderForLayoutPosition(i);
                    return holder == null ? null : StatusImageAdapter.getImageView(holder);
                }
            };

            // Supplies the image view of the pager page at a position, or null when the adapter
            // has no holder for it.
            SimpleTracker pagerProvider = new SimpleTracker() {
                @Override
                public View getViewAt(int i) {
                    RecyclePagerAdapter.ViewHolder item = pagerAdapter.getViewHolder(i);
                    return item == null ? null : FullImagePagerAdapter.getImageView(item);
                }
            };

            // Links grid cells and pager pages by position. The panel listener then drives
            // onPositionUpdate.
            galleryController = GestureTransitions.from(gridView, gridProvider).into(fullPager, pagerProvider);
            // From here on, every step of the open/close animation reaches onPositionUpdate.
            galleryController.addPositionUpdateListener(this);

            // When a viewer page is being restored, the full-screen views are shown at full
            // opacity right away, before the un-animated enter below.
            if (savedPosition != -1) {
                onPositionUpdate(1, false);
            }
            gridAdapter.reset();

            // The bound check covers a list that shrank since saving. Example: saved page 5 with
            // only 4 images is not reopened.
            if (savedPosition != -1 && savedPosition < imageItems.size()) {
                pagerAdapter.setEnabled(true);
                galleryController.enter(savedPosition, false);
            }
            if (savedGridPosition != -1 && savedGridPosition < imageItems.size()) {
                ((GridLayoutManager) gridView.getLayoutManager()).scrollToPositionWithOffset(savedGridPosition, scrollOffset);
            }

            // Cleared after use so a later view creation does not apply the same position again.
            resetScrollState();

            // Covers a list that was already empty when the view was built.
            if(imageItems.size() == 0){
                rootView.findViewById(R.id.TVNOImage).setVisibility(View.VISIBLE);
            }

            return rootView;
        }
    }

    /**
     * Video tab: a 2-column grid of saved videos. A tap opens the player, and a long press enters
     * selection mode, which back handling in the activity leaves.
     */
    public static class DownloadedVideoFragment extends Fragment implements View.OnClickListener, SavedVideoAdapter.OnItemClickListener, SavedVideoAdapter.OnItemLongClickListener {

        public static View rootView;
        public static SavedVideoAdapter adapter;
        public static DownloadedVideoFragment instance;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            // Stores this fragment in a static field, separate from the activity's field of the
            // same name.
            instance = this;
            setHasOptionsMenu(true);
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            rootView = inflater.inflate(R.layout.fragment_saved_status_video_list, container, false);

            Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.TBToolbar);
            toolbar.setNavigationIcon(R.drawable.icon_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
            rootView.findViewById(R.id.RLSelectionMode).setOnClickListener(this);
            rootView.findViewById(R.id.FLBack).setOnClickListener(this);
            rootView.findViewById(R.id.FLShare).setOnClickListener(this);
            rootView.findViewById(R.id.FLDelete).setOnClickListener(this);
            rootView.findViewById(R.id.FLCheck).setOnClickListener(this);

            TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
            tabLayout.setupWithViewPager(viewPager);

            // The list's top margin is set the same way as in the image tab, two action-bar
            // heights plus half the status bar height before Lollipop.
            RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.RVVideoList);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            int[] attIntArray = new int[] { android.R.attr.actionBarSize };
            TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attIntArray);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                params.topMargin = ((int) typedArray.getDimension(0,0) * 2);
            else
                params.topMargin = (SavedStatusActivity.instance.getStatusBarHeight() / 2) + ((int) typedArray.getDimension(0,0) * 2);
            typedArray.recycle();
            rootView.findViewById(R.id.RLVideo_List).setLayoutParams(params);

            // The adapter works on the static videoItems list, so onItemClick's index matches the
            // adapter's position.
            adapter = new SavedVideoAdapter(getActivity(), videoItems);
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity().getApplicationContext(), 2));
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(adapter);
            adapter.setOnItemClickListener(this);
            adapter.setOnItemLongClickListener(this);

            if(videoItems.size() == 0){
                rootView.findViewById(R.id.TVNOVideo).setVisibility(View.VISIBLE);
            }

            return rootView;
        }

        /**
         * The whole StatusItem goes to the player under a key taken from string resources,
         * together with a from_download flag set to true.
         */
        @Override
        public void onItemClick(int position) {
            Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
            intent.putExtra(getResources().getString(R.string.video_url), videoItems.get(position));
            intent.putExtra(getResources().getString(R.string.from_download), true);
            startActivity(intent);
        }

        @Override
        public void onItemLongClick(int position) {
            // Same pattern as the image tab: set the flag, show the bar, slide it down, then
            // select the pressed video.
            videoSelectionMode = true;
            rootView.findViewById(R.id.RLSelectionMode).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.RLSelectionMode).startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down));
            adapter.selectVideo(position, View.VISIBLE);
        }

        /**
         * Handles the selection bar's buttons. Each one works on the adapter's selected videos,
         * not on a single viewed item.
         */
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.FLBack:
                    getActivity().onBackPressed();
                    break;
                case R.id.FLCheck:
                    adapter.toggleAll((ImageView) rootView.findViewById(R.id.IVCheck),(TextView) rootView.findViewById(R.id.TVCount));
                    break;
                // Zero selected gives a toast, one goes by index to DeleteSingleTask, and several
                // go to DeleteFilesTask.
                case R.id.FLDelete:
                    final ArrayList<StatusItem> selected = adapter.getSelectedVideos();
                    if (selected.size() == 0) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.select_item_delete), Toast.LENGTH_SHORT).show();
                    } else {
                        final AlertDialog.Builder dialog = new AlertDialog.Builder(SavedStatusActivity.instance);

                        if (selected.size() == 1) {
                            dialog.setMessage((getResources().getString(R.string.delete_video)));
                        } else {
                            dialog.setMessage((getResources().getString(R.string.delete_videos)));
                        }
                        dialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (selected.size() == 1) {
                                    // Position of the selected item in the video list
                                    int current = 0;
                                    for (StatusItem item : videoItems) {
                                        if (item.getPath().equals(selected.get(0).getPath())) {
                                            break;
                                        }
                                        current++;
                                    }
                                    new DeleteSingleTask(getActivity(), current).execute();
                                } else {
                                    new DeleteFilesTask(getActivity(), selected).execute();
                                }
                            }
                        });
                        dialog.setNegativeButton(getResources().getString(R.string.cancle), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        dialog.show();
                    }
                    break;
                case R.id.FLShare:
                    MediaUtils.animateClick(view);
                    final ArrayList<StatusItem> selectedItems = adapter.getSelectedVideos();
                    if (selectedItems.size() == 0) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.select_item_share), Toast.LENGTH_SHORT).show();
                    } else if (selectedItems.size() == 1) {
                        // Passes true here, where the image tab passes false.
                        MediaUtils.share(SavedStatusActivity.instance, selectedItems.get(0),true);
                    } else {
                        // Several videos are shared in one ACTION_SEND_MULTIPLE intent with the
                        // video type, one Uri per item from MediaUtils.uri.
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                        intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.status_saver_share_video));
                        intent.setType(getResources().getString(R.string.type_video));
                        ArrayList<Uri> uris = new ArrayList<>();
                        for (StatusItem item : selectedItems) {
                            uris.add(MediaUtils.uri(item));
                        }
                        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                        startActivity(Intent.createChooser(intent, getResources().getString(R.string.share) + uris.size() + getResources().getString(R.string.video_using)));
                    }
                    break;
            }
        }
    }

    /**
     * Deletes several items with a progress dialog. onPreExecute shows the dialog, doInBackground
     * deletes off the UI thread and publishes a count after each item, and onPostExecute updates
     * the adapters of the tab shown at that moment.
     */
    private static class DeleteFilesTask extends AsyncTask<Void, Integer, Void> {
        Context context;
        ArrayList<StatusItem> items;
        ProgressDialog progressDialog;

        DeleteFilesTask(Context context, ArrayList<StatusItem> items) {
            this.context = context;
            this.items = items;
        }

        /**
         * progress[0] is the number of items processed so far. Example: three items publish 1, 2
         * and 3 against a maximum of 3.
         */
        protected void onDeleteProgress(Integer... progress) {
            progressDialog.setProgress(progress[0]);
            super.onProgressUpdate(progress);
        }

        /**
         * Runs on the UI thread. The dialog is dismissed first, then the items are removed and the
         * selection cleared. The final back press then leaves selection mode. Any exception in
         * this block is ignored.
         */
        protected void onDeleteFinished(Void v) {
            try {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();

                // The tab is read at finish time, not at start.
                if (viewPager.getCurrentItem() == 1) {
                    if (DownloadedVideoFragment.adapter != null){
                        DownloadedVideoFragment.adapter.removeVideos(items);
                        DownloadedVideoFragment.adapter.clearSelection();
                    }
                    instance.updateEmptyState();
                } else {
                    if (DownloadedImageFragment.gridAdapter != null){
                        DownloadedImageFragment.gridAdapter.removeItems(items);
                        DownloadedImageFragment.gridAdapter.clearSelection();
                    }
                    // The full-screen pager is notified too, since it lists the same images as the
                    // grid.
                    if (DownloadedImageFragment.pagerAdapter != null)
                        DownloadedImageFragment.pagerAdapter.notifyDataSetChanged();
                    instance.updateEmptyState();
                }
                instance.onBackPressed();
            } catch (Exception ignored) {
            }
            super.onPostExecute(v);
        }

        /**
         * Each item is deleted through DocumentFile when its permission flag is set, else as a
         * plain File. The boolean results are not checked.
         */
        protected Void deleteFiles(Void... params) {
            int current = 0;
            for (StatusItem item : items) {
                if(item.getPermission()){
                    DocumentFile.fromSingleUri(context, Uri.parse(item.getPath())).delete();
                }else{
                    new File(item.getPath()).delete();
                }

                // The database entry is removed whatever the result of the file deletion. The
                // items leave the static lists, which the adapters hold, on the UI thread in
                // onDeleteFinished.
                new PathDatabase(context).deletePath(item.getPath());

                String type;

                // The MIME type is chosen per item by its path, unlike DeleteSingleTask, which
                // chooses it by tab.
                if(!MediaUtils.isVideo(item.getPath())){
                    type =  context.getResources().getString(R.string.type_image);
                }else{
                    type =  context.getResources().getString(R.string.type_video);
                }
                // The scan is given the activity instance, not the task's context.
                MediaUtils.scanFileWithMimeType(instance, new File(item.getPath()), type);
                current++;
                publishProgress(current);
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            // Non-cancelable horizontal dialog. Its maximum is the item count, set after show.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getResources().getString(R.string.deleting_files));
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.show();
            progressDialog.setMax(items.size());
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            return deleteFiles(params);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            onDeleteProgress(progress);
        }

        @Override
        protected void onPostExecute(Void v) {
            onDeleteFinished(v);
        }
    }

    /**
     * Deletes one item, given by its index in the list of the tab that is shown when the task
     * runs.
     */
    private static class DeleteSingleTask extends AsyncTask<Void, Void, Void> {
        Context context;
        ProgressDialog progressDialog;
        /**
         * Index into imageItems or videoItems, depending on viewPager's current item.
         */
        int position;

        DeleteSingleTask(Context context, int position) {
            this.context = context;
            this.position = position;
        }

        /**
         * Removes the item from the adapter by position, then presses back unless
         * skipBackAfterDelete is set. Example: a delete from the viewer has already closed it, so
         * the flag is set, no back press follows, and the flag is reset to false.
         */
        protected void onDeleted(Void v) {
            try {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();

                if (viewPager.getCurrentItem() == 1) {
                    // Only the adapter is asked to remove the entry at position. The file and
                    // database row were already removed in deleteFile.
                    if (DownloadedVideoFragment.adapter != null)
                        DownloadedVideoFragment.adapter.removeVideo(position);
                    instance.updateEmptyState();
                } else {
                    if (DownloadedImageFragment.gridAdapter != null)
                        DownloadedImageFragment.gridAdapter.removeItem(position);
                    if (DownloadedImageFragment.pagerAdapter != null)
                        DownloadedImageFragment.pagerAdapter.notifyDataSetChanged();
                    instance.updateEmptyState();
                }
                if (!DownloadedImageFragment.skipBackAfterDelete)
                    instance.onBackPressed();
                else
                    DownloadedImageFragment.skipBackAfterDelete = false;

            } catch (Exception ignored) {
            }

            super.onPostExecute(v);
        }

        /**
         * Reads the item from the static list off the UI thread. The list itself is changed later
         * in onDeleted, so position still refers to the same item here.
         */
        protected Void deleteFile(Void... params) {
            StatusItem item;
            if (viewPager.getCurrentItem() == 1) {
                item = videoItems.get(position);
            } else {
                item = imageItems.get(position);
            }

            if(item.getPermission()){
                DocumentFile.fromSingleUri(instance, Uri.parse(item.getPath())).delete();
            }else{
                new File(item.getPath()).delete();
            }

            // The database row is removed whatever the result of the file deletion.
            new PathDatabase(context).deletePath(item.getPath());

            String type;

            // Unlike DeleteFilesTask, the MIME type follows the current tab, not the path.
            if(viewPager.getCurrentItem() == 0){
                type =  context.getResources().getString(R.string.type_image);
            }else{
                type =  context.getResources().getString(R.string.type_video);
            }

            MediaUtils.scanFileWithMimeType(context, new File(item.getPath()), type);

            return null;
        }

        @Override
        protected void onPreExecute() {
            // The dialog has a maximum of 1; this task publishes no progress.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getResources().getString(R.string.deleting));
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.show();
            progressDialog.setMax(1);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            return deleteFile(params);
        }

        @Override
        protected void onPostExecute(Void v) {
            onDeleted(v);
        }
    }
}

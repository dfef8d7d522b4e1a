/*
 * Copies every file from the directory named by the statuses property into the status folder. It
 * then launches home and prints one numbered line for each item the home row reports, with the
 * path at the same index of SplashActivity.statuses.
 */
package toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver;

import android.support.v7.widget.RecyclerView;

import com.android.externalstorage.ExternalStorageProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.activity.HomeActivity;
import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.activity.SplashActivity;

/**
 * Starts the app under Robolectric on the statuses in -Dstatuses=DIR and prints what the home row
 * shows. Not a test: run it with mvn -B test -Dtest=StartApp -Dstatuses=DIR.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Robolectric.setupContentProvider(ExternalStorageProvider.class, ExternalStorageProvider.AUTHORITY);
        // The statuses property must name an existing directory, because listFiles returns null
        // for anything else.
        for (File file : new File(System.getProperty("statuses")).listFiles()) {
            // Files.copy without options throws if a file of that name is already in the status
            // folder.
            Files.copy(file.toPath(), new File(Phone.statusFolder(), file.getName()).toPath());
        }
        HomeActivity home = Phone.launch();
        RecyclerView row = (RecyclerView) home.findViewById(R.id.RVStatusList);
        for (int i = 0; i < row.getAdapter().getItemCount(); i++) {
            // Numbering starts at 1, so the first item prints as "status 1: ".
            System.out.println("status " + (i + 1) + ": " + SplashActivity.statuses.get(i).getPath());
        }
    }
}

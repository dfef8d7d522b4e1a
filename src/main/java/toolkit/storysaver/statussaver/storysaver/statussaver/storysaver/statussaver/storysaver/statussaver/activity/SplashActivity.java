/*
 * Rebuilds the static status list from the statuses folder under external storage, sorted by name,
 * then hands over to the home screen and closes itself.
 */
package toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.model.StatusItem;

/**
 * The launcher: reads the statuses WhatsApp keeps on the phone, then opens the home screen.
 */
public class SplashActivity extends AppCompatActivity {
    /**
     * Static, so it outlives this activity and can be read from any class.
     */
    public static ArrayList<StatusItem> statuses = new ArrayList<>();
    public static boolean homeOpen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared first so a second launch does not append the same files again.
        statuses.clear();
        File[] files = new File(Environment.getExternalStorageDirectory() + "/WhatsApp/Media/.Statuses").listFiles();
        if (files != null) {
            // Files sort by pathname, so a.jpg and b.mp4 become indexes 0 and 1.
            Arrays.sort(files);
            for (File file : files) {
                // Hidden files such as .nomedia are not statuses.
                if (!file.getName().startsWith(".")) {
                    statuses.add(new StatusItem(file.getAbsolutePath(), false, false));
                }
            }
        }
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }
}

package toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import toolkit.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.storysaver.statussaver.activity.HomeActivity;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void startShowsEveryStatusInTheHomeRow() throws Exception {
        File folder = Phone.statusFolder();
        Phone.image(folder, "a.jpg", Color.RED);
        Phone.image(folder, "b.jpg", Color.BLUE);
        Phone.video(folder, "c.mp4", 3000);

        HomeActivity home = Phone.launch();
        RecyclerView row = (RecyclerView) home.findViewById(R.id.RVStatusList);
        assertEquals(3, row.getAdapter().getItemCount());
        assertEquals(3, row.getChildCount());
        int videos = 0;
        for (int i = 0; i < 3; i++) {
            if (row.getChildAt(i).findViewById(R.id.IVPlay).getVisibility() == View.VISIBLE) videos++;
        }
        assertEquals(1, videos);
    }
}

package com.elteren.hub.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elteren.hub.MainActivity;
import com.elteren.hub.R;

import java.nio.file.Paths;

import okhttp3.HttpUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * The app's start here, with Robolectric as its host (README: the start command): StubServer on
 * base_url's port, a device network with INTERNET and VALIDATED, MainActivity, its main looper
 * run until the first screen has loaded; then it prints the title and each row's text.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer server = new StubServer(Paths.get("stubs"),
                HttpUrl.get(app.getString(R.string.base_url)).port());
        server.start();
        try {
            ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
            NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);

            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            RecyclerView grid = activity.findViewById(R.id.categoriesRecyclerView);
            TextView empty = activity.findViewById(R.id.emptyText);
            long end = System.currentTimeMillis() + 15_000;
            do {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            } while (grid.getChildCount() == 0 && empty.getVisibility() != View.VISIBLE
                    && System.currentTimeMillis() < end);

            System.out.println("Title: " + activity.getTitle());
            for (int i = 0; i < grid.getChildCount(); i++) {
                TextView name = grid.getChildAt(i).findViewById(R.id.categoryName);
                System.out.println("  " + name.getText());
            }
            if (empty.getVisibility() == View.VISIBLE) {
                System.out.println("  " + empty.getText());
            }
        } finally {
            server.stop();
        }
    }
}

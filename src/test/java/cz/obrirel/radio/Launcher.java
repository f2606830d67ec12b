package cz.obrirel.radio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import cz.obrirel.radio.service2.MngService;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Map;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import cz.obrirel.exo2.ServiceExo2Test;
import stubs.HlsHandler;
import stubs.RadioApiServer;
import stubs.StatsServer;

/**
 * Starts the app the way its users do, with Robolectric as the Android host: the application and
 * MainActivity come from the manifest and the launcher intent, bound to the real MngService that
 * reads the radio API stand-in (stubs.RadioApiServer with the data set in stubs/server/data). It runs the main looper for
 * -Dlaunch.seconds (default 5), writes the screen to target/screen.png and prints the texts on
 * screen. Run it with `mvn -B test -Dtest=Launcher`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {
    @Test
    public void start() throws Exception {
        // The radio API stand-in with the small data set, and the real MngService bound for the app.
        RadioApiServer server = new RadioApiServer(new JSONObject(new String(
                Files.readAllBytes(Paths.get("stubs/server/data/radio.json")), StandardCharsets.UTF_8)),
                new File("stubs/server/data"));
        // The device's audio decoder is the host's part; the media host serves a live stream.
        ServiceExo2Test.addHostDecoder();
        server.register("/hls/", new HlsHandler(ServiceExo2Test.tone(8000, 20), 8000));
        server.spl.put("/spl/radio", Map.of("link", server.url("hls/live.m3u8")));
        server.applySettings();
        // The stats endpoint stand-in, which the app's stats host setting points at.
        System.setProperty("stats.host", new StatsServer().url());
        Application app = RuntimeEnvironment.getApplication();
        // The device's network, with internet access over Wi-Fi, is the host's part.
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        MngService service = Robolectric.setupService(MngService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MngService.class), service.onBind(null));
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .putExtra("PENDING_OPEN_KEY", Boolean.getBoolean("launch.podcast"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.getLong("launch.seconds", 5)));
        View root = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("SCREEN target/screen.png " + root.getWidth() + "x" + root.getHeight());
        printTexts(root);
    }

    private static void printTexts(View view) {
        // Views off the screen, such as the hidden playback sheet, are left out.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() == 0) {
                text = ((TextView) view).getHint();
            }
            if (text != null && text.length() > 0) {
                System.out.println("TEXT " + text);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

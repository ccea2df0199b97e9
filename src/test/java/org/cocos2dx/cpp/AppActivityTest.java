/*
 * Drives AppActivity under Robolectric and steers the SDK classes through the process-wide system
 * properties ads.file, login.player and login.age. Results are read from log lines, views and the
 * alert dialog. start() clears the log before each launch, so counts cover one run only. The SDK
 * answers arrive as tasks posted to the main looper, so await polls a condition while idling that
 * looper. Helpers write PNGs and ad JSON into a temporary folder and point ads.file at it. Because
 * the properties outlive a test, settings() resets them before every one.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.cocos2dx.lib.ADInterstialManager;
import org.cocos2dx.lib.R;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ActivityController<AppActivity> app;
    private AppActivity activity;

    /** The example ad, so that no load fails and retries into a later test; no player. */
    @Before
    public void settings() {
        System.setProperty("ads.file", "example/ad.json");
        // With no player, GameCenterSDK.doLogin fails with code 1004 unless a test sets
        // login.player.
        System.clearProperty("login.player");
        System.clearProperty("login.age");
    }

    /**
     * The image is black because its pixels are left at zero. Only its width and height matter to
     * the tests that use it.
     */
    private String png(int width, int height) throws Exception {
        File file = tmp.newFile();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file.getPath();
    }

    /** Writes an ad file with the given images and names it in the setting. */
    private void ad(String logoUrl, String... imgUrls) throws Exception {
        File file = tmp.newFile();
        // Quotes and joins the URLs into a JSON list body: a.png and b.png give "a.png","b.png",
        // and no URLs give an empty array, which is the no-image case. Nothing is escaped, so URLs
        // must not hold quotes or backslashes.
        String urls = imgUrls.length == 0 ? "" : "\"" + String.join("\",\"", imgUrls) + "\"";
        // The JSON has no desc or clickBnText, so those getters return null for such ads.
        Files.writeString(file.toPath(), "{\"title\":\"T\",\"logoUrl\":\"" + logoUrl + "\",\"imgUrls\":[" + urls + "]}");
        System.setProperty("ads.file", file.getPath());
    }

    private AppActivity start() {
        ShadowLog.clear();
        app = Robolectric.buildActivity(AppActivity.class).create().start().resume();
        return activity = app.get();
    }

    private static int logs(String tag, String text) {
        // Matches by substring, so any log message for the tag that contains the text is counted.
        return (int) ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.contains(text)).count();
    }

    private static boolean logged(String tag, String text) {
        return logs(tag, text) > 0;
    }

    private static void await(long millis, BooleanSupplier done) throws InterruptedException {
        // Checks the condition before each round and fails once the deadline has passed. Otherwise
        // it idles the main looper to run posted SDK callbacks, then sleeps 10 ms so work on other
        // threads can progress.
        for (long end = System.currentTimeMillis() + millis; !done.getAsBoolean(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void await(String tag, String text) throws InterruptedException {
        await(10000, () -> logged(tag, text));
    }

    private ViewGroup content() {
        return activity.findViewById(android.R.id.content);
    }

    /**
     * The hidden preload image. It is gone once the ad is shown, as interstitialShowsTheAd
     * asserts.
     */
    private ImageView preload() {
        return activity.findViewById(R.id.img);
    }

    private void loaded() throws InterruptedException {
        // Done when the preload image holds a drawable. The limit is 20 s, longer than the 8 s
        // no-fill retry.
        await(20000, () -> preload() != null && preload().getDrawable() != null);
    }

    /** Starts with the example ad, a 1280 x 720 image and a logo, and shows it. */
    private void shown() throws Exception {
        start();
        loaded();
        AppActivity.showInterstitial();
    }

    @Test
    public void startSetsTheManagersGoing() {
        start();
        // There is no await here, so each of these lines must already be logged when start()
        // returns.
        assertTrue(logged("ads_init", "init_start"));
        assertTrue(logged("ads_inter", "loadInterstial"));
        assertTrue(logged("login", "login_init"));
    }

    @Test
    public void adSdkInit() throws Exception {
        start();
        // The init result comes from a task that MobAdManager.init posts, so it has to be awaited.
        await("ads_init", "IInitListener onSuccess");
    }

    @Test
    public void adSdkReleaseFailsLaterLoads() throws Exception {
        start();
        await("ads_init", "IInitListener onSuccess");
        // Destroying runs onDestroy and so clean_SDK. A fresh manager's load must then get
        // NativeAd's not-initialised error.
        app.pause().stop().destroy();
        ADInterstialManager manager = new ADInterstialManager();
        manager.setActivity(activity);
        manager.loadInterstial();
        await("ads_inter", "SDK not initialised");
    }

    @Test
    public void interstitialLoadsIntoTheHiddenPreloadView() throws Exception {
        start();
        loaded();
        // 1280 is the example image's width, so this proves the image was decoded into the preload
        // view.
        assertEquals(1280, preload().getDrawable().getIntrinsicWidth());
        // The preload view's parent stays invisible, so loading alone shows nothing.
        assertEquals(ViewGroup.INVISIBLE, ((ViewGroup) preload().getParent()).getVisibility());
        assertTrue(logged("native", "onInterstitialSuccess"));
    }

    @Test
    public void interstitialShowsTheAd() throws Exception {
        shown();
        assertEquals("Example Ad", ((TextView) activity.findViewById(R.id.title_tv)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.desc_tv)).getText().toString().startsWith("A plain"));
        assertEquals("Open", ((TextView) activity.findViewById(R.id.click_bn)).getText().toString());
        assertEquals(1280, ((ImageView) activity.findViewById(R.id.img_iv)).getDrawable().getIntrinsicWidth());
        assertNull(preload());
        // Two children after showing, against one after a close and reload in
        // closeRemovesTheAdAndLoadsTheNext.
        assertEquals(2, content().getChildCount());
        assertEquals(1, logs("mobad", "impression: Example Ad"));
        // The logo may arrive after the show, so it is awaited rather than asserted.
        await(10000, () -> ((ImageView) activity.findViewById(R.id.logo_iv)).getDrawable() != null);
    }

    @Test
    public void adClicksAreReported() throws Exception {
        shown();
        activity.findViewById(R.id.click_bn).performClick();
        activity.findViewById(R.id.img_iv).performClick();
        activity.findViewById(R.id.desc_tv).performClick();
        // Each of the three views reports its own click, so three clicks give three log lines.
        assertEquals(3, logs("mobad", "click: Example Ad"));
    }

    @Test
    public void closeRemovesTheAdAndLoadsTheNext() throws Exception {
        shown();
        activity.findViewById(R.id.close_iv).performClick();
        assertTrue(logged("native", "onInterstitialCloseComplete"));
        // Closing starts a new load. The awaited drawable belongs to the new preload view, and the
        // content frame is back to one child.
        loaded();
        assertEquals(1, content().getChildCount());
    }

    @Test
    public void loginAsksForTokenAndUserInfo() throws Exception {
        System.setProperty("login.player", "p1");
        start();
        // The chain runs doLogin, then the token, then the user info. getUserInfo_success is its
        // last step, so that line is awaited.
        await("login", "getUserInfo_success");
        assertTrue(logged("native", "onVivoLoginEnd"));
    }

    @Test
    public void loginRefusedStillEnds() throws Exception {
        start();
        // Without login.player, doLogin fails with 1004, yet the login still reports its end.
        await("native", "onVivoLoginEnd");
        assertTrue(logged("login", "login default resultCode:1004"));
    }

    @Test
    public void realNameCheckAfterLogin() throws Exception {
        System.setProperty("login.player", "p1");
        // Each case pairs a login.age value with the awaited message. Age 16 gives the
        // verified-minor line and 30 the verified-adult line. No age makes doGetVerifiedInfo fail
        // with 1012, which is logged as not verified but still allowed to play.
        String[][] cases = {{"16", "已实名但未成年"}, {"30", "已实名且已成年"}, {null, "没有实名，还可以继续玩游戏"}};
        for (String[] c : cases) {
            if (c[0] == null) {
                System.clearProperty("login.age");
            } else {
                System.setProperty("login.age", c[0]);
            }
            // Each case launches a fresh activity. start() clears the log, so each await sees only
            // its own run.
            start();
            await("login", c[1]);
        }
    }

    @Test
    public void exitAsksForConfirmation() {
        start().onBackPressed();
        // The back press reaches GameCenterSDK.onExit, which shows the confirmation dialog.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void gameCenterPageOpens() throws Exception {
        start();
        AppActivity.jumpLeisureSubject();
        await("gamecenter", "leisure subject page opened");
    }

    @Test
    public void templatePickedByImageWidthToHeight() throws Exception {
        // Each case is {image width, image height, expected view width, expected view height}. For
        // example, 200 x 200 becomes 275 x 275, 400 x 200 becomes 320 x 160, and 300 x 200 and 500
        // x 200 both become 320 x 210. The portrait 180 x 320 gives 90 x 160, but 180 x 320 in
        // landscape.
        int[][] cases = {{180, 320, 90, 160}, {200, 200, 275, 275}, {300, 200, 320, 210}, {320, 180, 320, 180},
                {400, 200, 320, 160}, {500, 200, 320, 210}, {180, 320, 180, 320}};
        for (int[] c : cases) {
            // The case is found by its expected width of 180. setQualifiers is not undone within
            // the test, so this case must stay last.
            if (c[2] == 180) {
                RuntimeEnvironment.setQualifiers("+land");
            }
            ad("logo.png", png(c[0], c[1]));
            start();
            loaded();
            AppActivity.showInterstitial();
            ViewGroup.LayoutParams image = activity.findViewById(R.id.img_iv).getLayoutParams();
            // The message names the image size, so a failing case can be identified.
            assertEquals(c[0] + "x" + c[1], c[2] + "x" + c[3], image.width + "x" + image.height);
        }
    }

    @Test
    public void httpImageGoesThroughImageLoader() throws Exception {
        byte[] image = Files.readAllBytes(new File(png(1280, 720)).toPath());
        // Port 0 takes any free port. The server answers every path with the same 1280 x 720 PNG.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, image.length);
            exchange.getResponseBody().write(image);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/ad.png";
            // The URL contains a colon, so NativeAd passes it through unchanged for both the logo
            // and the image.
            ad(url, url);
            start();
            loaded();
            AppActivity.showInterstitial();
            await(10000, () -> ((ImageView) activity.findViewById(R.id.logo_iv)).getDrawable() != null);
        } finally {
            // Stopping in finally frees the port even when an await fails.
            server.stop(0);
        }
    }

    @Test
    public void adWithoutImagesAsksAgain() throws Exception {
        ad("logo.png");
        start();
        // Runs main-looper tasks one at a time until the second load is logged. NativeAd.loadAd
        // reads ads.file only inside its posted task, so switching the property now makes that
        // reload get the example ad.
        while (logs("ads_inter", "loadInterstial") < 2) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        System.setProperty("ads.file", "example/ad.json");
        loaded();
    }

    @Test
    public void showWithoutAdShowsNothing() {
        start();
        AppActivity.showInterstitial();
        // With no ad loaded there is no preload view either, so the content frame stays empty.
        assertTrue(logged("ads_inter", "showInterstial failed"));
        assertEquals(0, content().getChildCount());
    }

    @Test
    public void showWithImageNotReadyPreparesAgain() throws Exception {
        ad("logo.png", png(50, 50));
        start();
        loaded();
        // onInterstitialSuccess was already logged during loading, so the log is cleared first.
        // The two lines checked next then come from the show itself.
        ShadowLog.clear();
        AppActivity.showInterstitial();
        // A 50 x 50 image reports both success and close at once and leaves one child, as after a
        // close and reload.
        assertEquals(1, content().getChildCount());
        assertTrue(logged("native", "onInterstitialSuccess"));
        assertTrue(logged("native", "onInterstitialCloseComplete"));
    }

    @Test
    public void noFillRetriesAfterEightSeconds() throws Exception {
        // With no ads.file, NativeAd.loadAd fails with no fill.
        System.clearProperty("ads.file");
        start();
        await("ads_inter", "no fill");
        long failed = System.currentTimeMillis();
        System.setProperty("ads.file", "example/ad.json");
        loaded();
        // The 7000 ms bound sits one second under the eight seconds in the test's name, leaving
        // room for the polling delay before the failure is seen.
        assertTrue(System.currentTimeMillis() - failed >= 7000);
    }
}

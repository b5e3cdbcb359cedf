/*
 * Drives the App activity under Robolectric and checks its screens, buttons, ads, consent, push
 * sending and error logs through shadows and the log tags the stubs write. Each test builds the
 * activity and moves the main looper's clock by hand. Delayed posts, such as the splash hide and
 * the one-second screen switches, run only when that time advances. Ad behaviour is read back from
 * the "Ads" log tag. Push sends reach a PushSendServer on the loopback address because the tests
 * replace PushNotificationController.SEND_URL.
 */
package common;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.messaging.PushSendServer;
import com.webapp.KidsSongsJukeboxs.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * This is the page btnLang1 loads and fl_home returns to.
     */
    private static final String ENGLISH = "https://m.youtube.com/results?search_query=kids+songs+in+English";
    private App app;
    private ActivityController<App> controller;

    /**
     * Keeps the controller so a test can destroy the activity later. The three seconds of looper
     * time take the app past its splash.
     */
    private App start() {
        controller = Robolectric.buildActivity(App.class).setup();
        app = controller.get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        return app;
    }

    /**
     * idle() runs only tasks that are already due. A screen change the app posts with a delay
     * therefore needs second() after the click.
     */
    private void click(int id) {
        app.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private void second() {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private int visibility(int id) {
        return app.findViewById(id).getVisibility();
    }

    private ShadowWebView web() {
        return shadowOf(app.webView);
    }

    /**
     * Only "requested" lines are kept, so the "shown" lines from interstitial show() are left out.
     * Each banner or interstitial loadAd adds exactly one line.
     */
    private static List<String> adRequests() {
        return ShadowLog.getLogsForTag("Ads").stream().map(item -> item.msg).filter(msg -> msg.contains("requested"))
                .collect(Collectors.toList());
    }

    /**
     * Presses a button on the newest dialog, for example the consent form's BUTTON_NEGATIVE for
     * non-personalized ads.
     */
    private static void choose(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Polls for up to 50 × 100 ms = 5 s of real time and idles the looper between tries, for work
     * done on other threads. The final assert fails the test if the condition never held.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * A down event and an up event make one back press. idle() then runs whatever the press
     * posted.
     */
    private void back() {
        app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(getMainLooper()).idle();
    }

    /**
     * A long click on btnApp1 opens the password prompt. After it is confirmed, the latest dialog
     * is whatever the app showed next, and the push tests use it as the compose dialog.
     */
    private AlertDialog admin(String password) {
        app.findViewById(R.id.btnApp1).performLongClick();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) prompt.findViewById(R.id.password)).setText(password);
        choose(DialogInterface.BUTTON_POSITIVE);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * This test builds the activity without start() so the splash can be checked at 0, 1 and 3
     * seconds of looper time.
     */
    @Test
    public void startShowsSplashThenHomeAndLogsTheStart() {
        app = Robolectric.buildActivity(App.class).setup().get();
        assertEquals(View.VISIBLE, visibility(R.id.splashCtrl));
        second();
        assertEquals(View.VISIBLE, visibility(R.id.splashCtrl));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, visibility(R.id.splashCtrl));
        assertTrue(app.findViewById(R.id.btnLang12).isShown());
        assertTrue(app.findViewById(R.id.fl_exit).isShown());
        // The first analytics entry must be the APP_START event, with a device id and a timestamp.
        // The first messaging entry must be the topic subscription from
        // PushNotificationController.Start.
        String event = ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg;
        assertTrue(event, event.startsWith("APP_START") && event.contains("Device_ID=") && event.contains("Timestamp="));
        assertEquals("subscribed to topic all", ShadowLog.getLogsForTag("FirebaseMessaging").get(0).msg);
    }

    @Test
    public void connectionLossShowsTheSplashUntilTheNetworkIsBack() throws Exception {
        start();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network is what AppModel.IsNetworkAvailable reads as no connection. The
        // app's background checks then show the connection-lost text together with the splash.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        waitFor(() -> visibility(R.id.tv_connectionLost) == View.VISIBLE && visibility(R.id.splashCtrl) == View.VISIBLE);
        // Restoring the saved NetworkInfo must hide both views again.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        waitFor(() -> visibility(R.id.tv_connectionLost) == View.GONE && visibility(R.id.splashCtrl) == View.GONE);
        // Destroying the activity must also end everySecondThread within five seconds.
        controller.destroy();
        app.everySecondThread.join(5000);
        assertFalse(app.everySecondThread.isAlive());
    }

    @Test
    public void playlistButtonsShowTheLoadedInterstitialThenOpenTheirPage() {
        start();
        // Choosing non-personalized consent starts the ad loads, so the playlist interstitial is
        // ready before the click.
        choose(DialogInterface.BUTTON_NEGATIVE);
        click(R.id.btnLang1);
        // Entries 0 to 3 are the four ad requests made after consent, so entry 4 must be this
        // click showing the interstitial.
        assertEquals("AD_UNIT_ID_PLAYLISTS_PLACEHOLDER shown", ShadowLog.getLogsForTag("Ads").get(4).msg);
        // Home stays on screen until one more second of looper time has passed.
        assertEquals(View.VISIBLE, visibility(R.id.homeCtrl));
        second();
        assertEquals(ENGLISH, web().getLastLoadedUrl());
        assertEquals(View.GONE, visibility(R.id.homeCtrl));
        assertEquals(View.GONE, visibility(R.id.adView));
        assertEquals(View.VISIBLE, visibility(R.id.webView));
        assertEquals(View.VISIBLE, visibility(R.id.btnSounds));
        // The stub's show() clears the loaded flag, and only loadAd sets it again. True here
        // therefore means the app requested a new interstitial after the ad closed.
        assertTrue(app.interstitialAdPlaylists.isLoaded());
        for (int i = 2; i <= 12; i++) {
            View button = app.findViewById(app.getResources().getIdentifier("btnLang" + i, "id", app.getPackageName()));
            button.performClick();
            second();
            assertEquals(button.getTag().toString().split("\\[\\$]")[0], web().getLastLoadedUrl());
        }
    }

    /**
     * The toolbar buttons load the social pages and home into the web view and forward refresh and
     * back to it.
     */
    @Test
    public void toolbarBrowsesTheWebViewAndTheSocialPages() {
        start();
        click(R.id.btnLang1);
        click(R.id.fl_face);
        assertEquals("https://www.facebook.com/ExampleCompany/", web().getLastLoadedUrl());
        click(R.id.fl_linked);
        assertEquals("https://www.linkedin.com/company/example-company", web().getLastLoadedUrl());
        click(R.id.fl_twit);
        assertEquals("https://mobile.twitter.com/ExampleUser", web().getLastLoadedUrl());
        click(R.id.fl_goog);
        assertEquals("https://plus.google.com/u/0/000000000000000000000/posts", web().getLastLoadedUrl());
        click(R.id.fl_pint);
        assertEquals("https://www.pinterest.com/exampleuser/", web().getLastLoadedUrl());
        click(R.id.fl_home);
        assertEquals(ENGLISH, web().getLastLoadedUrl());
        click(R.id.fl_refresh);
        assertEquals(1, web().getReloadInvocations());
        // fl_back calls goBack only while canGoBack() is true, so the count stays 0 until
        // setCanGoBack(true).
        click(R.id.fl_back);
        assertEquals(0, web().getGoBackInvocations());
        web().setCanGoBack(true);
        click(R.id.fl_back);
        assertEquals(1, web().getGoBackInvocations());
    }

    /**
     * fl_rate opens the store page and fl_email opens a mailto address.
     */
    @Test
    public void rateMailAndSharesHandTheRightIntentsOn() {
        start();
        String store = "https://play.google.com/store/apps/details?id=com.webapp.KidsSongsJukeboxs";
        click(R.id.fl_rate);
        assertEquals(Uri.parse(store), shadowOf(app).getNextStartedActivity().getData());
        click(R.id.fl_email);
        assertEquals(Uri.parse("mailto:info@company.example"), shadowOf(app).getNextStartedActivity().getData());
        click(R.id.btnLang1);
        click(R.id.fl_share);
        // fl_share starts a chooser whose wrapped intent carries the web view's current url as
        // text.
        Intent page = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(app.webView.getUrl(), page.getStringExtra(Intent.EXTRA_TEXT));
        // tv_Share shares the store page instead, with the app name as subject.
        click(R.id.tv_Share);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Kids Songs Jukebox", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(store, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void soundsPanelPlaysOneSoundAtATimeAndOpensWhiteNoise() {
        start();
        DataSource hai = DataSource.toDataSource(app, Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.hai));
        DataSource vac = DataSource.toDataSource(app, Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.vac));
        // Each raw sound is registered with the shadow as 5000 ms long with no preparation delay,
        // so the players can start.
        ShadowMediaPlayer.addMediaInfo(hai, new ShadowMediaPlayer.MediaInfo(5000, 0));
        ShadowMediaPlayer.addMediaInfo(vac, new ShadowMediaPlayer.MediaInfo(5000, 0));
        choose(DialogInterface.BUTTON_NEGATIVE);
        click(R.id.btnSounds);
        assertEquals(View.VISIBLE, visibility(R.id.homeCtrl));
        second();
        assertEquals(View.VISIBLE, visibility(R.id.soundsCtrl));
        assertEquals(View.GONE, visibility(R.id.homeCtrl));
        assertEquals(View.GONE, visibility(R.id.btnSounds));
        click(R.id.btnS1);
        ShadowMediaPlayer first = shadowOf(app.mediaPlayer);
        assertEquals(hai, first.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, first.getState());
        // A second sound ends the first player, which reaches the END state, and starts a new one.
        // Only one sound plays at a time.
        click(R.id.btnS2);
        assertEquals(ShadowMediaPlayer.State.END, first.getState());
        assertEquals(vac, shadowOf(app.mediaPlayer).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(app.mediaPlayer).getState());
        // btnS3 shows the more-sounds interstitial and, a second later, loads a white-noise
        // search.
        click(R.id.btnS3);
        assertTrue(ShadowLog.getLogsForTag("Ads").stream().anyMatch(item -> item.msg.equals("AD_UNIT_ID_MORE_SOUNDS_PLACEHOLDER shown")));
        second();
        assertEquals("https://m.youtube.com/results?search_query=White+noise", web().getLastLoadedUrl());
        click(R.id.btnSounds);
        second();
        // Leaving the panel through its back icon returns home and sets mediaPlayer to null.
        click(R.id.iv_backBtn);
        assertEquals(View.VISIBLE, visibility(R.id.homeCtrl));
        assertNull(app.mediaPlayer);
    }

    @Test
    public void otherAppButtonOpensItsPage() {
        start();
        click(R.id.btnApp1);
        assertEquals("https://play.google.com/store/apps/details?id=com.example.otherapp", web().getLastLoadedUrl());
    }

    @Test
    public void adminSendsAPushNotificationToAllUsers() throws Exception {
        // The server accepts only the header key=push-key, and the test enters that same text as
        // the admin password.
        PushSendServer server = new PushSendServer("push-key");
        PushNotificationController.SEND_URL = server.url();
        try {
            start();
            AlertDialog compose = admin("push-key");
            ((EditText) compose.findViewById(R.id.msg)).setText("New songs today!");
            ((EditText) compose.findViewById(R.id.url)).setText("https://example.com/new");
            choose(DialogInterface.BUTTON_POSITIVE);
            // poll waits up to ten seconds because the send runs on its own thread.
            JSONObject push = new JSONObject(server.received.poll(10, TimeUnit.SECONDS));
            assertEquals("/topics/all", push.getString("to"));
            assertEquals("New songs today!", push.getJSONObject("notification").getString("body"));
            assertEquals("Kids Songs Jukebox", push.getJSONObject("notification").getString("title"));
            assertEquals("https://example.com/new", push.getJSONObject("data").getString("url"));
        } finally {
            server.stop();
        }
    }

    /**
     * First a wrong password is entered, then a message. Next the right password is entered with
     * the message left empty. Neither may post anything.
     */
    @Test
    public void wrongPasswordOrEmptyMessageSendsNothing() throws Exception {
        PushSendServer server = new PushSendServer("push-key");
        PushNotificationController.SEND_URL = server.url();
        try {
            start();
            AlertDialog compose = admin("guess");
            ((EditText) compose.findViewById(R.id.msg)).setText("New songs today!");
            choose(DialogInterface.BUTTON_POSITIVE);
            admin("push-key");
            choose(DialogInterface.BUTTON_POSITIVE);
            // A one-second poll that returns null shows that no request reached the server.
            assertNull(server.received.poll(1, TimeUnit.SECONDS));
        } finally {
            server.stop();
        }
    }

    /**
     * The first back press goes back inside the page. From a page that cannot go back, a press
     * returns home.
     */
    @Test
    public void backKeyGoesBackInThePageThenHomeThenLeaves() {
        start();
        click(R.id.btnLang1);
        web().setCanGoBack(true);
        back();
        assertEquals(1, web().getGoBackInvocations());
        assertEquals(View.GONE, visibility(R.id.homeCtrl));
        web().setCanGoBack(false);
        back();
        assertEquals(View.VISIBLE, visibility(R.id.homeCtrl));
        // From the sounds panel, back also returns home, and only a press at home finishes the
        // activity.
        click(R.id.btnSounds);
        back();
        assertEquals(View.VISIBLE, visibility(R.id.homeCtrl));
        assertFalse(app.isFinishing());
        back();
        assertTrue(app.isFinishing());
    }

    /**
     * Before any saved choice the consent form is open and no ad is requested. The
     * non-personalized answer then requests four ads, each with npa=1 in its extras.
     */
    @Test
    public void consentChoiceRequestsAllAdsNonPersonalized() {
        start();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(adRequests().isEmpty());
        choose(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(4, adRequests().size());
        assertTrue(adRequests().stream().allMatch(msg -> msg.endsWith("Bundle[{npa=1}]")));
    }

    /**
     * The saved PERSONALIZED choice carries over to the next activity, which shows no new dialog
     * and requests ads with npa=0. With network country "us", outside the consent stub's list, the
     * requests carry no extras.
     */
    @Test
    public void keptConsentOrOutsideTheEeaRequestsAdsAtOnce() {
        start();
        choose(DialogInterface.BUTTON_POSITIVE);
        // Clearing the log lets adRequests count only the next activity's requests.
        ShadowLog.clear();
        int dialogs = ShadowDialog.getShownDialogs().size();
        start();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals(4, adRequests().size());
        assertTrue(adRequests().stream().allMatch(msg -> msg.endsWith("Bundle[{npa=0}]")));
        ShadowLog.clear();
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkCountryIso("us");
        start();
        assertEquals(4, adRequests().size());
        assertTrue(adRequests().stream().allMatch(msg -> msg.endsWith("no extras")));
    }

    @Test
    public void errorsGoToTheirLogs() throws Exception {
        Throwable[] crash = new Throwable[1];
        // The test's handler is installed before start(). The app logs the crash to
        // ExceptionsLog.txt under the thread name and still hands it to this earlier handler.
        Thread.setDefaultUncaughtExceptionHandler((t, ex) -> crash[0] = ex);
        start();
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("broken worker");
        }, "worker");
        thread.start();
        thread.join();
        String exceptions = new String(Files.readAllBytes(new File(app.getFilesDir(), "ExceptionsLog.txt").toPath()));
        assertTrue(exceptions, exceptions.contains("worker: java.lang.IllegalStateException: broken worker"));
        assertEquals("broken worker", crash[0].getMessage());
        // With a null tag the btnApp1 click throws a NullPointerException. The app catches it and
        // logs it through ApplicationError with the source App::btnApp1.
        app.findViewById(R.id.btnApp1).setTag(null);
        click(R.id.btnApp1);
        String errors = new String(Files.readAllBytes(new File(app.getFilesDir(), "ErrorsLog.txt").toPath()));
        assertTrue(errors, errors.contains("App::btnApp1: java.lang.NullPointerException"));
    }

    /**
     * This test uses its own controller and no splash wait. setup() resumes the activity, which
     * must resume the web view, and pause must pause it.
     */
    @Test
    public void pauseAndResumeReachTheWebView() {
        ActivityController<App> controller = Robolectric.buildActivity(App.class).setup();
        assertTrue(shadowOf(controller.get().webView).wasOnResumeCalled());
        controller.pause();
        assertTrue(shadowOf(controller.get().webView).wasOnPauseCalled());
    }

    @Test
    public void onlyHttpAddressesOpenAndATagWithoutThanksOpensWhole() {
        start();
        // A file: address loads nothing and leaves home on screen.
        app.findViewById(R.id.btnApp1).setTag("file:///sdcard/page.html");
        click(R.id.btnApp1);
        assertNull(web().getLastLoadedUrl());
        assertEquals(View.VISIBLE, visibility(R.id.homeCtrl));
        // A plain https tag without [$] is loaded whole.
        app.findViewById(R.id.btnLang2).setTag("https://example.com/songs");
        click(R.id.btnLang2);
        assertEquals("https://example.com/songs", web().getLastLoadedUrl());
    }
}

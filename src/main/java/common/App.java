/*
 * Runs a single Android screen that switches between a splash layer, a home menu, a sounds panel
 * and a WebView by changing the visibility of views from the main layout. onCreate wires every
 * button, starts a background thread that hands a network check to the UI thread each second,
 * creates three interstitial ads, and finally runs the consent check, whose callbacks make the
 * first ad requests. adConsentStatus is shared state: RequestAds loads nothing while it is null,
 * and each interstitial's close listener requests the next ad of the same kind. OpenURL is how
 * menu items reach the web view, and it records the page in WEB_URL, which the home button
 * reloads.
 */
package common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.util.Pair;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.webapp.KidsSongsJukeboxs.R;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class App extends Activity {
    /**
     * Last http or https address accepted by OpenURL; the home button reloads it, so before any
     * item is opened it reloads the initial empty string.
     */
    public static String WEB_URL = "";
    public static Typeface FONT_REGULAR;
    /**
     * Set to the running instance in onCreate; the password and notification dialogs are built
     * from it.
     */
    public static App Object;
    /**
     * 12-hour clock with an AM/PM marker; the fixed English locale keeps the marker in English
     * whatever the device locale is.
     */
    public static final SimpleDateFormat DISPLAY_LONG_DATE_FORMAT = new SimpleDateFormat("MM/dd/yyyy hh:mm aa", Locale.ENGLISH);
    public WebView webView;
    AppModel Model;
    RelativeLayout rl_home, soundsCtrl, splashCtrl, thanksCtrl, homeCtrl;
    TextView tv_connectionLost, tv_thx;
    AdView mAdView;
    /**
     * Shown before a menu item's page is revealed in OpenURL; its close listener reloads it as
     * FULL_SCREEN.
     */
    InterstitialAd interstitialAdPlaylists;
    /**
     * Shown before the sounds panel opens; its close listener reloads it as REWARD.
     */
    InterstitialAd interstitialAdSounds;
    /**
     * Shown before the video search opened by btnS3; its close listener reloads it as MORE_SOUND.
     */
    InterstitialAd interstitialAdMoreSounds;

    ConsentForm form;
    /**
     * Null until the consent check sets it, and RequestAds skips every request while it is null.
     */
    ConsentStatus adConsentStatus;

    PushNotificationController notifyController = new PushNotificationController();

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Loops until interrupted; onDestroy interrupts it.
     */
    Thread everySecondThread;

    /**
     * Handler that was installed before onCreate, kept so crashes can be passed on to it and so
     * onDestroy can put it back.
     */
    Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * Player for the current clip, or null after StopSound.
     */
    MediaPlayer mediaPlayer;

    public enum FIREBASE_ANALYSIS_EVENTS {
        APP_START
    }

    /**
     * RequestAds maps BANNER to the banner view, FULL_SCREEN to the playlists interstitial, REWARD
     * to the sounds interstitial and MORE_SOUND to the more-sounds interstitial.
     */
    public enum AdType {
        BANNER,
        FULL_SCREEN,
        REWARD,
        MORE_SOUND
    }

    /**
     * True between onResume and onPause.
     */
    boolean isActivityVisible = true;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Model = new AppModel(getApplicationContext());

        // Assigned early so that later dialogs have an instance to build from.
        Object = this;

        // Changes the default locale for the whole process, so any later default-locale formatting
        // uses English.
        Locale.setDefault(Locale.ENGLISH);

        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Logs the thread name (an empty string when the thread is null) and the stack trace, then
        // passes the crash to the saved handler so the normal crash behaviour still follows.
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> {
            AppModel.WriteLog("ExceptionsLog", thread != null ? thread.getName() : "", AppModel.getStackTrace(ex));
            defaultHandler.uncaughtException(thread, ex);
        });

        FONT_REGULAR = Typeface.createFromAsset(getAssets(), "Proxima.ttf");

        setContentView(R.layout.main);

        MobileAds.initialize(this);

        mAdView = findViewById(R.id.adView);

        tv_connectionLost = findViewById(R.id.tv_connectionLost);
        tv_thx = findViewById(R.id.tv_thx);

        splashCtrl = findViewById(R.id.splashCtrl);
        thanksCtrl = findViewById(R.id.thanksCtrl);

        // Returning true consumes every touch on the thanks overlay, so taps cannot reach the
        // views beneath it while it is visible.
        thanksCtrl.setOnTouchListener((v, event) -> true);

        // A non-null tag marks the splash period. OnEverySecond ignores connectivity until the
        // delayed task below clears the tag, so the splash is not hidden early.
        splashCtrl.setTag("wait");

        rl_home = findViewById(R.id.rl_home);
        homeCtrl = findViewById(R.id.homeCtrl);
        soundsCtrl = findViewById(R.id.soundsCtrl);

        webView = findViewById(R.id.webView);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        // Uses a hardware layer on KitKat (API 19) and later, and a software layer on older
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // Every load goes to the network rather than the cache, so reloads show fresh content.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Loads each navigated link in this same view and returns true, which keeps links inside
        // the app instead of handing them to another app.
        webView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView v, String url) {
                v.loadUrl(url);
                return true;
            }
        });

        // Steps back only when the web view has history; otherwise the tap does nothing.
        findViewById(R.id.fl_back).setOnClickListener(v -> {
            try {
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            } catch (Exception ex) {
                AppModel.ApplicationError(ex, "App::fl_back");
            }
        });

        // Reloads the page last opened through OpenURL.
        findViewById(R.id.fl_home).setOnClickListener(v -> {
            try {
                webView.loadUrl(WEB_URL);
            } catch (Exception ex) {
                AppModel.ApplicationError(ex, "App::fl_home");
            }
        });

        // Opens this package's store listing through an ACTION_VIEW intent.
        findViewById(R.id.fl_rate).setOnClickListener(view -> {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));

            startActivity(intent);
        });

        // This and the following social buttons load fixed profile pages into the web view without
        // touching WEB_URL, so home still returns to the last menu item.
        findViewById(R.id.fl_face).setOnClickListener(v -> {
            try {
                webView.loadUrl("https://www.facebook.com/ExampleCompany/");
            } catch (Exception ex) {
                AppModel.ApplicationError(ex, "App::fl_face");
            }
        });

        findViewById(R.id.fl_linked).setOnClickListener(v -> {
            try {
                webView.loadUrl("https://www.linkedin.com/company/example-company");
            } catch (Exception ex) {
                AppModel.ApplicationError(ex, "App::fl_linked");
            }
        });

        // A mailto ACTION_VIEW intent hands the address to an email app.
        findViewById(R.id.fl_email).setOnClickListener(v -> {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("mailto:info@company.example"));
                startActivity(intent);
            } catch (Exception ex) {
                AppModel.ApplicationError(ex, "App::fl_email");
            }
        });

        findViewById(R.id.fl_twit).setOnClickListener(v -> {
            try {
                webView.loadUrl("https://mobile.twitter.com/ExampleUser");
            } catch (Exception ex) {
                AppModel.ApplicationError(ex, "App::fl_twit");
            }
        });

        findViewById(R.id.fl_goog).setOnClickListener(v -> {
            try {
                webView.loadUrl("https://plus.google.com/u/0/000000000000000000000/posts");
            } catch (Exception ex) {
                AppModel.ApplicationError(ex, "App::fl_goog");
            }
        });

        findViewById(R.id.fl_pint).setOnClickListener(v -> {
            try {
                webView.loadUrl("https://www.pinterest.com/exampleuser/");
            } catch (Exception ex) {
                AppModel.ApplicationError(ex, "App::fl_pint");
            }
        });

        findViewById(R.id.fl_refresh).setOnClickListener(v -> {
            try {
                webView.reload();
            } catch (Exception ex) {
                AppModel.ApplicationError(ex, "App::fl_share");
            }
        });

        findViewById(R.id.fl_share).setOnClickListener(v -> {
            try {
                Share();
            } catch (Exception ex) {
                AppModel.ApplicationError(ex, "App::fl_share");
            }
        });

        // finish closes the activity and System.exit(0) then ends the whole process.
        findViewById(R.id.fl_exit).setOnClickListener(v -> {
            try {
                finish();
                System.exit(0);
            } catch (Exception ex) {
                AppModel.ApplicationError(ex, "App::fl_exit");
            }
        });

        // Back arrow of the sounds panel: shows the home menu, the sounds button and the banner
        // again, and stops any playing clip.
        findViewById(R.id.iv_backBtn).setOnClickListener(v -> {
            try {
                homeCtrl.setVisibility(View.VISIBLE);
                findViewById(R.id.btnSounds).setVisibility(View.VISIBLE);
                mAdView.setVisibility(View.VISIBLE);
                StopSound();
            } catch (Exception ex) {
                AppModel.ApplicationError(ex, "App::iv_backBtn");
            }
        });

        // If the interstitial is ready, it is shown and the panel switch runs 1000 ms later so the
        // switch happens behind the ad; otherwise the switch runs at once.
        findViewById(R.id.btnSounds).setOnClickListener(view -> {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    soundsCtrl.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                    homeCtrl.setVisibility(View.GONE);
                    findViewById(R.id.btnSounds).setVisibility(View.GONE);
                    mAdView.setVisibility(View.VISIBLE);
                }
            };

            if (interstitialAdSounds.isLoaded()) {
                interstitialAdSounds.show();

                new Handler().postDelayed(runnable, 1000);
            } else {
                runnable.run();
            }
        });

        // Each button plays a bundled raw clip, and PlaySound stops whatever was playing first.
        findViewById(R.id.btnS1).setOnClickListener(view -> {
            PlaySound(R.raw.hai);
        });

        findViewById(R.id.btnS2).setOnClickListener(view -> {
            PlaySound(R.raw.vac);
        });

        // Opens a video search through OpenURL with isPlayList false, so only this button's own
        // interstitial can appear, not the playlists one.
        findViewById(R.id.btnS3).setOnClickListener(view -> {
            try {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        OpenURL("https://m.youtube.com/results?search_query=White+noise", "", false, false);
                    }
                };

                if (interstitialAdMoreSounds.isLoaded()) {
                    interstitialAdMoreSounds.show();

                    new Handler().postDelayed(runnable, 1000);
                } else {
                    runnable.run();
                }
            } catch (Exception ex) {
                AppModel.ApplicationError(ex, "App::btnS3");
            }
        });

        // A long press opens the password prompt, which leads to the push-notification composer.
        // Returning true consumes the long press, so the click listener set later on this button
        // does not fire as well.
        findViewById(R.id.btnApp1).setOnLongClickListener(view -> {
            ShowPasswordPrompt();

            return true;
        });

        // Splits the view tag at the three-character marker "[$]". For example, tag "U[$]T" gives
        // index 1, so url is "U" and the text after index 1 + 3 is "T". Without the marker, the
        // whole tag is the url and the text is null. OpenURL gets showThanks false, so this text
        // is never shown.
        View.OnClickListener itemClick = v -> {
            try {
                String txt = v.getTag().toString();
                int argIdx = txt.indexOf("[$]");

                String url = argIdx == -1 ? txt : txt.substring(0, argIdx);
                String thx_txt = argIdx == -1 ? null : txt.substring(argIdx + 3);

                OpenURL(url, thx_txt, false, true);
            } catch (Exception ex) {
                AppModel.ApplicationError(ex, "App::itemClick");
            }
        };

        // All twelve menu buttons share the tag-parsing listener.
        findViewById(R.id.btnLang1).setOnClickListener(itemClick);
        findViewById(R.id.btnLang2).setOnClickListener(itemClick);
        findViewById(R.id.btnLang3).setOnClickListener(itemClick);
        findViewById(R.id.btnLang4).setOnClickListener(itemClick);
        findViewById(R.id.btnLang5).setOnClickListener(itemClick);
        findViewById(R.id.btnLang6).setOnClickListener(itemClick);
        findViewById(R.id.btnLang7).setOnClickListener(itemClick);
        findViewById(R.id.btnLang8).setOnClickListener(itemClick);
        findViewById(R.id.btnLang9).setOnClickListener(itemClick);
        findViewById(R.id.btnLang10).setOnClickListener(itemClick);
        findViewById(R.id.btnLang11).setOnClickListener(itemClick);
        findViewById(R.id.btnLang12).setOnClickListener(itemClick);

        // After 3000 ms the splash tag is cleared and the splash hidden; from then on
        // OnEverySecond decides whether the splash layer is shown.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                splashCtrl.setTag(null);
                splashCtrl.setVisibility(View.GONE);
            }
        }, 3000);

        // Calls OnEverySecond and then sleeps for 1000 ms. An interrupt makes sleep throw, even if
        // it arrives while OnEverySecond runs, and the loop then returns so the thread ends.
        everySecondThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    OnEverySecond();

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        });
        everySecondThread.start();

        interstitialAdPlaylists = new InterstitialAd(this);
        interstitialAdPlaylists.setAdUnitId("AD_UNIT_ID_PLAYLISTS_PLACEHOLDER");
        // onAdClosed asks for a fresh ad of the same kind so it can be shown again; onAdLoaded
        // only calls the default.
        interstitialAdPlaylists.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                RequestAds(AdType.FULL_SCREEN);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });

        interstitialAdSounds = new InterstitialAd(this);
        interstitialAdSounds.setAdUnitId("AD_UNIT_ID_SOUNDS_PLACEHOLDER");
        interstitialAdSounds.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                RequestAds(AdType.REWARD);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });

        interstitialAdMoreSounds = new InterstitialAd(this);
        interstitialAdMoreSounds.setAdUnitId("AD_UNIT_ID_MORE_SOUNDS_PLACEHOLDER");
        interstitialAdMoreSounds.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                RequestAds(AdType.MORE_SOUND);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });

        notifyController.Start();

        // A normal click opens the URL stored in the button's tag, with no ad and no thanks text.
        findViewById(R.id.btnApp1).setOnClickListener(view -> {
            try {
                OpenURL(view.getTag().toString(), "", false, false);
            } catch (Exception ex) {
                AppModel.ApplicationError(ex, "App::btnApp1");
            }
        });

        findViewById(R.id.tv_Share).setOnClickListener(view -> {
            try {
                ShareApp();
            } catch (Exception ex) {
                AppModel.ApplicationError(ex, "App::tv_Share");
            }
        });

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
        // The value is in milliseconds.
        mFirebaseAnalytics.setMinimumSessionDuration(10000); // Minimum 10 Seconds

        LogFirebaseEvent(FIREBASE_ANALYSIS_EVENTS.APP_START);

        // Runs last because its callbacks call RequestAds, which needs the banner and the three
        // interstitials created above.
        CheckConsent(getApplicationContext());
    }

    public void PlaySound(int resId) {
        try {
            StopSound();

            Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + resId);

            mediaPlayer = MediaPlayer.create(getApplicationContext(), uri);

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    mediaPlayer.release();
                }
            });

            mediaPlayer.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Releases and clears the current player; does nothing when none exists.
     */
    public void StopSound() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * For requests from the EEA or an unknown location, the consent status is fetched; an UNKNOWN
     * status shows a form, and any other status requests all four ad kinds at once. Elsewhere the
     * status is set to UNKNOWN, which makes RequestAds send plain requests. If the update fails,
     * the status stays null and no ad is ever requested.
     */
    private void CheckConsent(final Context context) {
        String[] publisherIds = {"PUBLISHER_ID_PLACEHOLDER"};

        if (ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown()) {
            ConsentInformation.getInstance(context).requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
                @Override
                public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                    adConsentStatus = consentStatus;

                    if (adConsentStatus == ConsentStatus.UNKNOWN) {
                        try {
                            // The form offers both personalized and non-personalized choices. It
                            // is stored in the field before load so that onConsentFormLoaded can
                            // show it, and closing it records the user's choice before the four ad
                            // kinds are requested.
                            form = new ConsentForm.Builder(context, new URL("https://policies.google.com/privacy?hl=en")).withListener(new ConsentFormListener() {
                                @Override
                                public void onConsentFormLoaded() {
                                    form.show();
                                }

                                @Override
                                public void onConsentFormOpened() {

                                }

                                @Override
                                public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                                    adConsentStatus = consentStatus;

                                    RequestAds(AdType.BANNER);
                                    RequestAds(AdType.FULL_SCREEN);
                                    RequestAds(AdType.REWARD);
                                    RequestAds(AdType.MORE_SOUND);
                                }

                                @Override
                                public void onConsentFormError(String errorDescription) {

                                }
                            }).withPersonalizedAdsOption().withNonPersonalizedAdsOption().build();
                            form.load();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        RequestAds(AdType.BANNER);
                        RequestAds(AdType.FULL_SCREEN);
                        RequestAds(AdType.REWARD);
                        RequestAds(AdType.MORE_SOUND);
                    }
                }

                @Override
                public void onFailedToUpdateConsentInfo(String errorDescription) {

                }
            });
        } else {
            adConsentStatus = ConsentStatus.UNKNOWN;

            RequestAds(AdType.BANNER);
            RequestAds(AdType.FULL_SCREEN);
            RequestAds(AdType.REWARD);
            RequestAds(AdType.MORE_SOUND);
        }
    }

    /**
     * Starts from a plain request. When the status is known and not UNKNOWN, it adds the "npa"
     * extra: "1" for NON_PERSONALIZED and "0" otherwise, for example PERSONALIZED. A null status
     * loads nothing at all.
     */
    private void RequestAds(AdType adType) {
        AdRequest adRequest = new AdRequest.Builder().build();

        if (adConsentStatus != null) {
            if (adConsentStatus != ConsentStatus.UNKNOWN) {
                Bundle extras = new Bundle();
                extras.putString("npa", adConsentStatus == ConsentStatus.NON_PERSONALIZED ? "1" : "0");

                adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            }

            if (adType == AdType.BANNER) {
                mAdView.loadAd(adRequest);
            } else if (adType == AdType.FULL_SCREEN) {
                interstitialAdPlaylists.loadAd(adRequest);
            } else if (adType == AdType.REWARD) {
                interstitialAdSounds.loadAd(adRequest);
            } else if (adType == AdType.MORE_SOUND) {
                interstitialAdMoreSounds.loadAd(adRequest);
            }
        }
    }

    /**
     * Adds the device serial and a formatted timestamp, then each pair in order, so a later pair
     * with the same key overwrites an earlier value, including the two defaults. The event name is
     * the enum name, for example "APP_START". Nothing is logged before the analytics instance
     * exists.
     */
    public void LogFirebaseEvent(FIREBASE_ANALYSIS_EVENTS eventID, Pair<String, String>... params) {
        final Bundle bundle = new Bundle();

        bundle.putString("Device_ID", Build.SERIAL);
        bundle.putString("Timestamp", DISPLAY_LONG_DATE_FORMAT.format(new Date()));

        if (params != null) {
            for (Pair<String, String> param : params) {
                bundle.putString(param.first, param.second);
            }
        }

        if (mFirebaseAnalytics != null) {
            mFirebaseAnalytics.logEvent(eventID.toString(), bundle);
        }
    }

    private void OpenURL(String url, final String thxMsg, final boolean showThanks, boolean isPlayList) {
        if (!url.toLowerCase().startsWith("file://") && !url.toLowerCase().startsWith(".") && (url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://"))) {
            WEB_URL = url;

            // Clearing history keeps the back button from returning to the previously opened item.
            webView.clearHistory();
            webView.clearView();

            soundsCtrl.setVisibility(View.GONE);
            findViewById(R.id.btnSounds).setVisibility(View.VISIBLE);
            mAdView.setVisibility(View.GONE);

            webView.setVisibility(View.VISIBLE);

            webView.loadUrl(WEB_URL);

            // When showThanks is set and the message is non-empty, the thanks overlay shows for
            // 5000 ms and then it and the home menu are hidden. Otherwise both are hidden at once,
            // revealing the web view.
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (showThanks && !AppModel.IsNullOrEmpty(thxMsg)) {
                        tv_thx.setText(thxMsg);

                        thanksCtrl.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                thanksCtrl.setVisibility(View.GONE);
                                homeCtrl.setVisibility(View.GONE);
                            }
                        }, 5000);

                        thanksCtrl.setVisibility(View.VISIBLE);
                    } else {
                        thanksCtrl.setVisibility(View.GONE);
                        homeCtrl.setVisibility(View.GONE);
                    }
                }
            };

            // For playlist items with a loaded ad, the reveal waits 1000 ms so it happens behind
            // the ad.
            if (isPlayList) {
                if (interstitialAdPlaylists.isLoaded()) {
                    interstitialAdPlaylists.show();

                    new Handler().postDelayed(runnable, 1000);
                } else {
                    runnable.run();
                }
            } else {
                runnable.run();
            }
        }
    }

    /**
     * A dialog that cannot be dismissed by tapping outside it. A non-empty entry is passed as the
     * key to ShowPostPrompt; an empty entry just closes the dialog.
     */
    private void ShowPasswordPrompt() {
        LayoutInflater inflater = LayoutInflater.from(Object);
        View passwordDialogView = inflater.inflate(R.layout.password_prompt, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Object);
        alertDialogBuilder.setView(passwordDialogView);

        final EditText input = passwordDialogView.findViewById(R.id.password);

        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (!AppModel.IsNullOrEmpty(input.getText().toString())) {
                                    ShowPostPrompt(input.getText().toString());
                                }
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Sends the key, the URL field and the message only when the message is non-empty; the URL may
     * be empty.
     */
    private void ShowPostPrompt(final String key) {
        LayoutInflater inflater = LayoutInflater.from(Object);
        View postDialogView = inflater.inflate(R.layout.notification_prompt, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Object);
        alertDialogBuilder.setView(postDialogView);

        final EditText msg = postDialogView.findViewById(R.id.msg);
        final EditText url = postDialogView.findViewById(R.id.url);

        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("Send",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (!AppModel.IsNullOrEmpty(msg.getText().toString())) {
                                    notifyController.SEND_PUSH_NOTIFICATION(key, url.getText().toString(), msg.getText().toString());
                                }
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    protected void onResume() {
        // Resumes the web view's own timers and scripts along with the activity.
        webView.onResume();

        super.onResume();

        isActivityVisible = true;
    }

    @Override
    protected void onPause() {
        webView.onPause();

        super.onPause();

        isActivityVisible = false;
    }

    /**
     * Interrupts the polling thread, releases the player and restores the previous crash handler
     * before teardown.
     */
    @Override
    protected void onDestroy() {
        everySecondThread.interrupt();
        StopSound();
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);

        super.onDestroy();
    }

    /**
     * Shares the current page's title as the subject and its URL as the text.
     */
    private void Share() {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, webView.getTitle());
        sharingIntent.putExtra(Intent.EXTRA_TEXT, webView.getUrl());
        startActivity(Intent.createChooser(sharingIntent, "Share URL via"));
    }

    /**
     * Shares the app name and this package's store-listing address.
     */
    private void ShareApp() {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
        startActivity(Intent.createChooser(sharingIntent, "Share application via"));
    }

    /**
     * With the home menu visible, the default back action leaves the activity. Otherwise the web
     * view steps back through its history. With no history and the menu GONE, the back-arrow click
     * returns to the menu. An INVISIBLE menu falls through to the default action.
     */
    @Override
    public void onBackPressed() {
        if (homeCtrl.getVisibility() == View.VISIBLE) {
            super.onBackPressed();
        } else {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                if (homeCtrl.getVisibility() == View.GONE) {
                    findViewById(R.id.iv_backBtn).performClick();
                } else {
                    super.onBackPressed();
                }
            }
        }
    }

    /**
     * Called from the background thread, so the view changes are posted to the UI thread. Once the
     * splash tag is cleared, losing the network shows the splash layer with the connection-lost
     * text, and regaining it hides both.
     */
    public void OnEverySecond() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (splashCtrl.getTag() == null) {
                    if (AppModel.Object.IsNetworkAvailable()) {
                        tv_connectionLost.setVisibility(View.GONE);
                        splashCtrl.setVisibility(View.GONE);
                    } else {
                        tv_connectionLost.setVisibility(View.VISIBLE);
                        splashCtrl.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }
}

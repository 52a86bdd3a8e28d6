/*
 * Shows the splash layout chosen by a resource flag while it starts loading the latest news, calls
 * RDFirebaseInstanceIDService.sendGCMCode and logs in anonymously. It then opens the landing
 * screen chosen by two resource flags, checked in order: AvnnMainActivity first, then
 * HomePageActivity, otherwise MainActivity. The static isRunning flag makes only the first
 * creation in a process wait SPLASH_TIME_OUT milliseconds; later ones move on at once.
 * handleNewIntent takes a news id and a referrer id out of readnews view links and logs them.
 */
package com.dralevan.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.dralevan.R;
import com.dralevan.common.Logger;
import com.dralevan.common.PropertiesDatabase;
import com.dralevan.fcm.RDFirebaseInstanceIDService;
import com.dralevan.model.RDNewsModel;
import com.dralevan.network.RDConnectionManager;

public class SplashActivity extends AppCompatActivity {


    /**
     * Delay in milliseconds before the first splash of a process moves on.
     */
    private static int SPLASH_TIME_OUT = 1000;
    /**
     * Static, so it keeps its value for the rest of the process after this activity finishes.
     */
    private static boolean isRunning = false;
    private static String TAG = "SplashActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.debug(TAG, "SPLASH : onCreate ");
        boolean imageSplash = this.getResources().getBoolean(R.bool.enable_full_image_splash);
        boolean avnnLandingPage = this.getResources().getBoolean(R.bool.enable_avnn_specific_landing_page);
        boolean enableHomePage = this.getResources().getBoolean(R.bool.enable_home_page_layout);
        if (imageSplash) {
            setContentView(R.layout.activity_splash_big_image);
        } else {
            setContentView(R.layout.activity_splash);
        }

        // send a request to load the latest news.
        RDNewsModel.getModel().loadLatestNews();
        RDFirebaseInstanceIDService.sendGCMCode(this);
        RDConnectionManager.getInstance().loginAnonymous();

        // Stored as a string and compared with "true", not read as a boolean.
        final String isIntroShown = PropertiesDatabase.getInstance().getString("isIntroShown", "false");
        boolean disableIntro = true;
        Logger.debug(TAG, "Inside onCreate");
        if (disableIntro || (isIntroShown != null && "true".equals(isIntroShown))) {
            Logger.debug(TAG, "Inside onCreate : " + isRunning);
            if (isRunning) {
                Logger.debug(TAG, "Inside onCreate : Going to start");
                Intent i;
                if (avnnLandingPage) {
                    i = new Intent(SplashActivity.this, AvnnMainActivity.class);
                } else if (enableHomePage) {
                    i = new Intent(SplashActivity.this, HomePageActivity.class);
                } else {
                    i = new Intent(SplashActivity.this, MainActivity.class);
                }

                startActivity(i);
                finish();
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug(TAG, "Inside onCreate : Going to start after delay.");
                        Intent i;
                        if (avnnLandingPage) {
                            i = new Intent(SplashActivity.this, AvnnMainActivity.class);
                        } else if (enableHomePage) {
                            i = new Intent(SplashActivity.this, HomePageActivity.class);
                        } else {
                            i = new Intent(SplashActivity.this, MainActivity.class);
                        }
                        startActivity(i);
                        finish();
                    }
                }, SPLASH_TIME_OUT);
            }
        } else {
            Logger.debug(TAG, "SPLASH : onCreate 1");
            Intent i = new Intent(SplashActivity.this, IntroActivity.class);
            startActivity(i);
            finish();
        }
        // Set after the branch, so the first onCreate in a process still sees false and takes the
        // delayed path.
        isRunning = true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Logger.info(TAG, "Data passed :==============================>>>");
        super.onNewIntent(intent);
        // Lets later getIntent calls return this intent instead of the one the activity was
        // started with.
        setIntent(intent);
        handleNewIntent(intent);
    }

    // Parses readnews deep links from the intent.
    protected void  handleNewIntent(Intent intent) {

        String action = intent.getAction();
        String data = intent.getDataString();

        Logger.info(TAG, "Data passed :==============================" + data);
        if (Intent.ACTION_VIEW.equals(action) && data != null) {
            // Example: ".../readnews/123/45?x=1" is cut from "readnews" to the first "?", giving
            // "readnews/123/45", which splits into three parts: news id "123" and referrer id
            // "45".
            if (data.indexOf("readnews") > -1) {
                int index = data.indexOf("readnews");
                int finalIndex;
                if ((data.indexOf("?")) > -1) {
                    finalIndex = data.indexOf("?");
                } else {
                    finalIndex = data.length();
                }
                String readNewsPath = data.substring(index, finalIndex);
                String parts[] = readNewsPath.split("/");

                String newsId = "";
                String referrerId = "";
                // Any other number of parts, such as four from "readnews/1/2/3", leaves both ids
                // empty.
                if(parts.length == 3) {
                    newsId = parts[1];
                    referrerId = parts[2];
                } else if(parts.length == 2)  {
                    newsId = parts[1];
                    referrerId = "";

                }

                Logger.info(TAG, "Readnews called for news id:" + newsId + " and referrer id:" + referrerId);
            }
        }

    }
}

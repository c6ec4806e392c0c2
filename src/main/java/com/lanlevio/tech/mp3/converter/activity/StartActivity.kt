/*
 * Runs a launch screen that, for free or new users, loads a banner, a native ad and an app-open
 * ad. Any other user type moves on at once. Leaving, by the start button or directly, opens
 * MainActivity when hasPermissions is true and PermissionActivity otherwise, then finishes this
 * screen. The file-level prefs is assigned here before its user type is read.
 */
package com.lanlevio.tech.mp3.converter.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.lanlevio.tech.R
import com.lanlevio.tech.mp3.converter.Utility.BillingHelper
import com.lanlevio.tech.mp3.converter.Utility.Const
import com.lanlevio.tech.mp3.converter.Utility.Utility
import com.lanlevio.tech.mp3.converter.nativetemplates.TemplateView
import com.lanlevio.tech.mp3.converter.sharedPrefs.SharedPrefs
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.nativead.NativeAd

class StartActivity : BaseActivity() {
     private var loadCallback: AppOpenAd.AppOpenAdLoadCallback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start_acivity)
        // Sets the shared file-level prefs that the when below dereferences with !!.
        prefs = SharedPrefs(this)

        BillingHelper(this).checkAndUpdateAppUserType()
        // Free and new users get identical ad setup; every other value skips straight to the next
        // screen.
        when (prefs!!.appUserType) {
            Const.FreeUser -> {
                Utility.bannerAdWork(this, findViewById<FrameLayout>(R.id.ad_view_container))
                nativeAdWork()
                initAppOpenAds()

            }
            Const.NewUser -> {
                Utility.bannerAdWork(this, findViewById<FrameLayout>(R.id.ad_view_container))
                nativeAdWork()
                initAppOpenAds()
            }
            else -> moveToNextActivity()
        }

        // Still registered on the skip branch, where finish has already been called.
        findViewById<View>(R.id.start_btn).setOnClickListener{ moveToNextActivity()}
    }
    private fun initAppOpenAds() {
        // The ad is shown over this activity as soon as it loads. Load failure and dismissal add
        // nothing beyond super, so the user stays here until pressing start.
        loadCallback = object:  AppOpenAd.AppOpenAdLoadCallback() {
            /**
             * Called when an app open ad has loaded.
             *
             * @param appOpenAd the loaded app open ad.
             */
            override fun onAdLoaded(appOpenAd:  AppOpenAd) {
                super.onAdLoaded(appOpenAd)
                appOpenAd.fullScreenContentCallback=object: FullScreenContentCallback() {
                    override fun onAdFailedToShowFullScreenContent(adError:  AdError) {
                        super.onAdFailedToShowFullScreenContent(adError)
                    }

                    override fun onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent()

                    }
                }
                // this@StartActivity is needed because a bare this inside the object refers to the
                // callback.
                appOpenAd.show(this@StartActivity)
            }

            /**
             * Called when an app open ad has failed to load.
             *
             * @param loadAdError the error.
             */
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                super.onAdFailedToLoad(loadAdError)

            }
        }
        val request =  AdRequest.Builder().build()
        // Requests a portrait-orientation ad for the splash unit id.
        AppOpenAd.load(
            this, getString(R.string.admob_open_ad_splash), request,
            AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback!!
        )
    }

    private fun moveToNextActivity() {
        // The choice of next screen depends only on hasPermissions.
        if (hasPermissions()) {
            startActivity(Intent(baseContext, MainActivity::class.java))
        } else {
            startActivity(Intent(baseContext, PermissionActivity::class.java))
        }
        // Finishing removes this screen, so back does not return to it.
        finish()
    }

    private fun nativeAdWork() {
        // The template is set visible only in the callback, once a native ad is delivered.
        val builder =
            AdLoader.Builder(this, resources.getString(R.string.nativeid))
                .forNativeAd { ad: NativeAd ->
                    val template = findViewById<TemplateView>(R.id.my_template)
                    template.visibility = View.VISIBLE
                    template.setNativeAd(ad)
                }
                .build()

        val adRequest: AdRequest = AdRequest.Builder().build()
        builder.loadAd(adRequest)
    }


}

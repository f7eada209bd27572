/*
 * Shows an app open ad from the Google Mobile Ads SDK when the app process comes to the
 * foreground, at most maxShowCount times per calendar day. The constructor hooks the instance into
 * both the process lifecycle and each activity's lifecycle. The activity callbacks keep
 * currentActivity pointing at the latest started or resumed activity, and the process ON_START
 * event triggers showAd. showAd either displays a loaded ad under four hours old or falls back to
 * loadAd, whose callback stores the new ad and tries to show it. The date and show count persist
 * in the default MMKV store, and isShowingAd is shared through the companion object.
 */
package com.velnotro.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.tencent.mmkv.MMKV
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class AdOpenManager(myApplication: Application):
    LifecycleObserver,
    Application.ActivityLifecycleCallbacks {
    //申请的广告id
    val adUnitId = "ca-app-pub-0000000000000000/0000000000"


    //创建app open ads的necessities
    private var appOpenAd: AppOpenAd? = null
    /**
     * Replaced on every load attempt and kept only so it can be passed to AppOpenAd.load.
     */
    private var loadCallback: AppOpenAd.AppOpenAdLoadCallback? = null
    /**
     * Needed by show(); it stays null until some activity starts.
     */
    private var currentActivity: Activity? = null
    private val application: Application = myApplication

    //广告在几个小时之内是有效的
    private var lastLoadTime: Long = 0
    /** Constructor. */
    init {
        // Both registrations happen once, at construction, and nothing here unregisters them, so
        // the instance keeps receiving events for the life of the process.
        this.application.registerActivityLifecycleCallbacks(this)
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    val showDateKey = "ad_open_type_show_date"
    val showCountKey = "ad_open_type_show_count"
    //每日最多展示几次
    val maxShowCount = 1

    /** LifecycleObserver methods */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public fun onStart() {
        if (canShowToday()) {
            showAd()
            Log.d(LOG_TAG, "onStart")
        } else {
            Log.d(LOG_TAG, "今天广告展示已经达到上限")
        }
    }
    /** 今日展示次数是否还未达到上限 */
    fun canShowToday(): Boolean{
        // Without an MMKV store the daily limit is not enforced.
        val kv = MMKV.defaultMMKV() ?: return true
        //获得今日并检查
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        // Any stored date different from today, including the empty default on first use, starts a
        // new day with the count reset to 0.
        if(today != kv.decodeString(showDateKey,"")){
            //如果是新的一天 设置为日期为今日
            kv.encode(showDateKey, today)
            //并将展示总数重置为0
            kv.encode(showCountKey, 0)
        }
        val showCount = kv.decodeInt(showCountKey, 0)
        // With maxShowCount = 1, a single recorded show blocks further shows until the formatted
        // date changes.
        if(showCount >= maxShowCount) return false

        return true
    }

    /**
     * A fresh held ad is never reloaded; otherwise the load callback calls showAd, so a successful
     * load is shown at once if the daily count and an activity allow it.
     */
    public fun loadAd() {
        // 如果广告有效，不需要重复加载
        if (isAdAvailable()) {
            return
        }
        loadCallback =
            object : AppOpenAd.AppOpenAdLoadCallback() {
                /**
                 * Called when an app open ad has loaded.
                 *
                 * @param ad the loaded app open ad.
                 */
                override fun onAdLoaded(ad: AppOpenAd) {
                    appOpenAd = ad
                    // Starts the four-hour freshness window that isAdAvailable checks.
                    lastLoadTime = Date().time
                    if(canShowToday()){
                        showAd()
                        Log.d(LOG_TAG, "开始展示广告")
                    }else{
                        Log.d(LOG_TAG, "今天广告展示已经达到上限")
                    }
                }

                /**
                 * Called when an app open ad has failed to load.
                 *
                 * @param loadAdError the error.
                 */
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    Log.d(LOG_TAG, "开屏加载失败--" + loadAdError.message)
                }
            }
        val request = createAdRequest()
        AppOpenAd.load(
            application,
            adUnitId,
            request,
            AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
            loadCallback!!
        )
    }

    fun createAdRequest(): AdRequest {
        return AdRequest.Builder().build()
    }

    fun isAdAvailable(): Boolean {
        // lastLoadTime starts at 0, so nothing counts as fresh until a load has succeeded.
        return appOpenAd != null && isLoadedWithinHours(4)
    }

    fun incrementShowCount(){
        val kv = MMKV.defaultMMKV() ?: return
        var showCount = kv.decodeInt(showCountKey, 0)
        // Keeps the stored count from going above maxShowCount.
        if(showCount < maxShowCount) {
            kv.encode(showCountKey, showCount + 1)
        }
    }

    public fun showAd() {
        // 需要检查当前是否有一个广告显示或另一广告是否有效
        if (!isShowingAd && isAdAvailable() && currentActivity != null) {
            Log.d(LOG_TAG, "将显示广告")
            val fullScreenContentCallback: FullScreenContentCallback =
                object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        // Dropping the dismissed ad makes isAdAvailable false, so the loadAd below
                        // fetches a new ad for later foregrounds.
                        appOpenAd = null
                        isShowingAd = false
                        loadAd()
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {}
                    override fun onAdShowedFullScreenContent() {
                        // A show is counted only when the SDK reports the ad on screen, not when
                        // show is called.
                        incrementShowCount()
                        isShowingAd = true
                    }
                }
            appOpenAd!!.fullScreenContentCallback = fullScreenContentCallback
            appOpenAd!!.show(currentActivity!!)
        } else {
            Log.d(LOG_TAG, "无法显示广告")
            // Also reached while an ad is showing or when there is no activity; in those cases
            // loadAd returns at once if a fresh ad is already held.
            loadAd()
        }
    }

    /** Check if ad was loaded within the last n hours. */
    fun isLoadedWithinHours(numHours: Long): Boolean {
        val dateDifference = Date().time - lastLoadTime
        // isAdAvailable passes 4, which gives a window of 14,400,000 ms.
        val oneHourMilliseconds: Long = 3_600_000
        return dateDifference < oneHourMilliseconds * numHours
    }

    /** ActivityLifecycleCallback methods */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityStopped(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {
        // The identity check stops the destruction of an older activity from clearing a newer one
        // that started after it.
        if (currentActivity === activity) currentActivity = null
    }

    companion object {
        private const val LOG_TAG = "谷歌开屏ads:"
        /**
         * Kept in the companion, so its value is shared by every AdOpenManager instance.
         */
        var isShowingAd = false
    }

}

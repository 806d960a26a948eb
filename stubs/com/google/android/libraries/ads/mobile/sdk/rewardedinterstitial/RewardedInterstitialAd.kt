package com.google.android.libraries.ads.mobile.sdk.rewardedinterstitial

/** Stand-in for the Google Mobile Ads next-gen SDK's rewarded interstitial ad (an ad service): the type the app keeps. */
class RewardedInterstitialAd

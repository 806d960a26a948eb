package com.google.android.libraries.ads.mobile.sdk.rewarded

/** Stand-in for the Google Mobile Ads next-gen SDK's rewarded ad (an ad service): the type the app keeps. */
class RewardedAd

package com.lanrenor.app;

/**
 * Told when an ad request starts and when it fails.
 */
interface IMAManagerListener {
    void onAdRequestStart(String adTagUrl);

    void onAdRequestError(String adTag, String error);
}

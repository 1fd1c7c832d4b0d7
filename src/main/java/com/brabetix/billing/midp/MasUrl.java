/*
 * Holds billing and trial settings for a MIDlet as public static fields that are not final, so any
 * code can read or reassign them at run time. Fields are grouped by billing mode: launch-limited
 * trial, active run, packet and subscription billing, preloaded app, download overstep by times or
 * by days, OTA notification, and client-timed expiry.
 */
package com.brabetix.billing.midp;

public class MasUrl
{
    /**
     * Counts and expiry values that start at -1 keep that value until other code assigns them.
     */
    public static int MAS_EXPIRATION_LAUNCHES = 1;
    public static long MAS_EXPIRATION_DATE = -1;
    /**
     * Kept as one opaque descriptor string; nothing shown here splits it apart.
     */
    public static String BILLING_DESC = "ONE_TIME_DOWNLOAD#8.0%0";

    public static int IS_ACTIVE = 1;
    /**
     * The only URL set at start; every other URL field starts null.
     */
    public static String MAS_ACTIVERUN_URL = "http://mbox.monternet.com/4g/w?d=Nokia3220&url=http%3A%2F%2Ff%2FMasCmd%3Fc%3DTrialActiveRun%26key%3DYOUR_KEY%26appid%3DYOUR_APP_ID";
    public static String DISPLAY_MESSAGE = null;
    public static String MAS_PACKET_BASE_BILLING_URL = null;
    public static String MAS_SUBSCRIPTION_BASE_BILLING_URL = null;

    public static String MAS_PRELOAD_APP_BASE_BILLING_URL = null;
    public static int MAS_PRELOAD_APP_TRY_TIMES = -1;

    public static String MAS_OVERSTEP_DOWNLOAD_BY_TIMES_BILLING_URL = null;
    public static int MAS_OVERSTEP_DOWNLOAD_BY_TIMES_TRY_TIMES = -1;

    public static String MAS_OVERSTEP_DOWNLOAD_BY_DAYS_BILLING_URL = null;
    public static int MAS_OVERSTEP_DOWNLOAD_BY_DAYS_TRY_DAYS = -1;

    public static String OTA_NOTIFICATION_RECORD_STORE = null;
    public static String OTA_NOTIFICATION_URL = null;

    public static String DEFAULT_CLIENT_TIMED_RESPONSE_MESSAGE = null;

    public static String MAS_CLIENT_TIMED_EXPIRATION_URL = null;

    /**
     * Button labels start null, so any caller showing them must assign them first.
     */
    public static String CLIENT_TIMED_DECLINE_BUTTON_LABEL = null;
    public static String CLIENT_TIMED_PURCHASE_BUTTON_LABEL = null;
}

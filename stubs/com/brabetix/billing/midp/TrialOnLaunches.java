package com.brabetix.billing.midp;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the operator's billing service, which is not rebuilt here. It opens no connection
 * and answers as for a phone that has not paid, so the MIDlet ends at its launch check; only a
 * test's own call to setPaid makes it answer paid.
 */
public class TrialOnLaunches
{
    private static boolean paid = false;

    public static boolean checkOnLaunchesBilling(MIDlet midlet)
    {
        return paid;
    }

    public static void setPaid(boolean isPaid)
    {
        paid = isPaid;
    }
}

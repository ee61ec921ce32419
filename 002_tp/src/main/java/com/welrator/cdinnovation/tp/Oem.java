/*
 * Supplies fixed branding strings through static methods. NAME and NAME_CTRL append a suffix to
 * PRODUCT, so editing PRODUCT changes both.
 */
package com.welrator.cdinnovation.tp;

public class Oem
{
    /**
     * Private so that no instance can be created.
     */
    private Oem() {
    }

    public static String PRODUCT() {
        return "Nico";
    }

    public static String NAME() {
        return PRODUCT() + " Designer";
    }

    public static String NAME_CTRL() {
        return PRODUCT() + " Controller";
    }

    public static String COPYRIGHT() {
        return "Example Vendor Ltd.";
    }

    public static String URL() {
        return "https://www.vendor.example";
    }
}

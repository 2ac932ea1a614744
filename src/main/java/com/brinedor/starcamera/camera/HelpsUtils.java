/*
 * Static helpers: resource lookup by name, a check for an installed package, a medium sans-serif
 * typeface, and opening a store page.
 */
package com.brinedor.starcamera.camera;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.widget.Button;
import android.widget.TextView;

/**
 * Looks views and layouts up by name, and holds the small helpers of the more-app dialog.
 */
public class HelpsUtils {

    public static int findViewId(Context context, String name) {
        // Searches only this app's package by name; the result is 0 when nothing has that name, so
        // callers have to check for 0.
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static int getIdLayout(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static boolean checkInstalled(String pkg, Context context) {
        try {
            // Installed means the package manager knows the package; only NameNotFoundException
            // turns into false.
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void setFontForTextView(Context context, TextView textView) {
        // Picks a system font family by name and keeps the normal style.
        textView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
    }

    public static void setFontForButon(Context context, Button button) {
        setFontForTextView(context, button);
    }

    /**
     * Opens the store app's page for the package, or the store's web page when no store app is
     * installed.
     */
    public static void launchToMaketAppPro(Context context, String pkg) {
        try {
            // The first intent needs a store app to handle the market scheme; without one it
            // throws ActivityNotFoundException and the web page is opened instead.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
        }
    }
}

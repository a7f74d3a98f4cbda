/*
 * Static lookup tables and helpers that the rest of the app calls without an instance. Integer
 * indices, such as stored settings, map to card colours, darker menu colours, text-appearance
 * styles and locales. Other helpers turn HTML into plain text, open the store listing or a privacy
 * page in a Custom Tab, and read the interstitial ad id from resources. The tables are filled once
 * in the static block and only read afterwards.
 */
package ru.dorrovel.gasser.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;

import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import java.util.Locale;

import org.jsoup.Jsoup;

import ru.dorrovel.gasser.R;

public final class AppUtils {

    /**
     * Holds colour resource ids, not resolved colours, for indices 0 to 12; menuColors uses the
     * same indices, so each index gives a card colour and its darker variant.
     */
    public static final SparseIntArray cardsColor = new SparseIntArray();
    private static final SparseIntArray menuColors;
    private static final SparseIntArray fontsSize;
    public static final SparseArray<Locale> locales;

    static {
        cardsColor.append(0, R.color.blue);
        cardsColor.append(1, R.color.cherry);
        cardsColor.append(2, R.color.sa_green_dark);
        cardsColor.append(3, R.color.yellow);
        cardsColor.append(4, R.color.black);
        cardsColor.append(5, R.color.text_medium);
        cardsColor.append(6, R.color.darkorange);
        cardsColor.append(7, R.color.brown);
        cardsColor.append(8, R.color.dark_red);
        cardsColor.append(9, R.color.pink);
        cardsColor.append(10, R.color.purple_card);
        cardsColor.append(11, R.color.turquoise_card);
        cardsColor.append(12, R.color.lime_card);

        menuColors = new SparseIntArray();
        menuColors.append(0, R.color.darker_blue);
        menuColors.append(1, R.color.darker_cherry);
        menuColors.append(2, R.color.darker_green);
        menuColors.append(3, R.color.darker_yellow);
        menuColors.append(4, R.color.darker_black);
        menuColors.append(5, R.color.darker_gray);
        menuColors.append(6, R.color.darker_orange);
        menuColors.append(7, R.color.darker_brown);
        menuColors.append(8, R.color.darker_red);
        menuColors.append(9, R.color.darker_pink);
        menuColors.append(10, R.color.darker_purple);
        menuColors.append(11, R.color.darker_turquoise);
        menuColors.append(12, R.color.darker_lime);

        fontsSize = new SparseIntArray();
        fontsSize.append(0, android.R.style.TextAppearance_Small);
        fontsSize.append(1, android.R.style.TextAppearance_Medium);
        fontsSize.append(2, android.R.style.TextAppearance_Large);

        locales = new SparseArray<>();
        locales.append(0, Locale.ENGLISH);
        // Locales without a built-in constant are built from language and country codes.
        locales.append(1, new Locale("ru", "RU"));
        locales.append(2, Locale.GERMANY);
        locales.append(3, new Locale("es", "ES"));
        locales.append(4, Locale.FRANCE);
        locales.append(5, Locale.ITALY);
        locales.append(6, new Locale("uk", "UA"));
        locales.append(7, new Locale("pt", "PT"));
        locales.append(8, new Locale("hi", "IN"));
        locales.append(9, Locale.JAPAN);
        locales.append(10, Locale.CHINA);
    }

    private AppUtils() {
    }

    /**
     * Any index outside 0 to 10 falls back to English rather than returning null.
     */
    public static Locale getLocaleCodeByIndex(int value){
        Locale localeCode = locales.get(value);
        if (localeCode == null){
            localeCode = Locale.ENGLISH;
        }
        return localeCode;
    }

    /**
     * SparseIntArray.get returns 0 for an unknown key, so an index outside 0 to 2 yields 0 and not
     * a style id; getCardMenuColor and getCardColorByIndex behave the same way.
     */
    public static int getFontSizeByIndex(int value) {
        return fontsSize.get(value);
    }

    public static void rateApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The market: scheme is handled only by an installed store app.
        intent.setData(Uri.parse("market://details?id=ru.dorrovel.gasser"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // When no app can handle the market link, startActivity throws ActivityNotFoundException,
        // which is logged and not passed to the caller.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(null, e.toString());
        }
    }

    public static int getCardMenuColor(int value) {
        return menuColors.get(value);
    }

    public static int getCardColorByIndex(int value) {
        return cardsColor.get(value);
    }

    public static int getCardColor(Context context, int colorNumber) {
        try {
            // An unknown index makes getCardColorByIndex return 0; resolving id 0 throws
            // Resources.NotFoundException, and the catch then returns blue, the colour at index 0.
            return context.getResources().getColor(getCardColorByIndex(colorNumber), null);
        } catch (Resources.NotFoundException e) {
            return context.getResources().getColor(R.color.blue, null);
        }
    }

    public static String getCleanText(String htmlText) {
        // Null and empty input both return "" without calling Jsoup.
        if (TextUtils.isEmpty(htmlText)) {
            return "";
        }
        org.jsoup.nodes.Document doc = Jsoup.parse(htmlText);
        // Text content with tags removed, e.g. "<p>Hi <b>there</b></p>" becomes "Hi there".
        return doc.text();
    }

    public static void showPrivacyPolicy(Context context, String privacyUrl) {
        int defaultColor = ContextCompat.getColor(context, R.color.primary);
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        // The toolbar uses the app's primary colour, and setShowTitle shows the page title in the
        // tab.
        CustomTabColorSchemeParams defaultColors = new CustomTabColorSchemeParams.Builder()
                .setToolbarColor(defaultColor)
                .build();
        builder.setDefaultColorSchemeParams(defaultColors);
        builder.setShowTitle(true);
        CustomTabsIntent customTabsIntent = builder.build();
        // The URL string is parsed as-is, with no check before launching.
        customTabsIntent.launchUrl(context, Uri.parse(privacyUrl));
    }

    public static String getAdUnitId(Context context) {
        return context.getString(R.string.interstitial_id);
    }

}

package jp.go.cydetia.voicetra;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.TextView;

import jp.go.cydetia.voicetra.language.Language;
import jp.go.cydetia.voicetra.language.LanguageManager;
import jp.go.cydetia.voicetra.settings.SettingsManager;
import jp.go.cydetia.voicetra.widget.CharCodeConverter;
import jp.go.cydetia.voicetra.widget.LanguageInfo;

/**
 * Start-up and small helpers shared by the screens.
 */
public final class AppInitializer {
    /** Package of the system WebView that shows the terms of use. */
    private static final String WEBVIEW_PACKAGE = "com.google.android.webview";

    private AppInitializer() {
    }

    /** Prepares the data folder and applies the owner's language to the application's resources. */
    public static void initialize() {
        Context context = VoiceTraApplication.getAppContext();
        FileStorage.getStorageDir(context);
        LanguageManager.getInstance(context).refresh();
    }

    public static boolean isScreenWidthAtLeast(Context context, int widthDp) {
        return context.getResources().getConfiguration().screenWidthDp >= widthDp;
    }

    /** Same as {@link #isScreenWidthAtLeast(Context, int)}. */
    public static boolean checkDisplaySize(Context context, int widthDp) {
        return isScreenWidthAtLeast(context, widthDp);
    }

    /** Breaks a label before its parenthesised part, e.g. "Português (Brasil)" to "Português\n(Brasil)". */
    public static String convertLabel(String label) {
        return label.replaceFirst(" \\(", "\n(");
    }

    /** Sets the font of a language (see {@link CharCodeConverter#setFont}) on a button. */
    public static void setButtonFont(Context context, Button button, String languageCode, int fontKind) {
        CharCodeConverter converter = new CharCodeConverter();
        converter.setLanguageInfo(button, new LanguageInfo(languageCode,
                SettingsManager.getInstance(context).isZawgyiEnabled()));
        converter.setFont(button, fontKind);
    }

    /** Terms-of-use page for a language: the Japanese page for Japanese, the English page otherwise. */
    public static String getPolicyUrl(String languageCode) {
        String server = SettingsManager.getInstance(VoiceTraApplication.getAppContext()).getServerUrl();
        return server + (Language.JAPANESE.code.equals(languageCode) ? "/agreement_android.html" : "/en/agreement_android.html");
    }

    /** True when the system WebView is installed but disabled, so pages cannot be shown until it is enabled or updated. */
    public static boolean hasWebViewProblem() {
        try {
            return !VoiceTraApplication.getAppContext().getPackageManager().getApplicationInfo(WEBVIEW_PACKAGE, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    /** Formats a string resource text with positional arguments ("%1$s"). */
    public static String format(String format, Object[] args) {
        return String.format(format, args);
    }

    /** Same as {@link #format(String, Object[])}. */
    public static String formatString(String format, Object[] args) {
        return format(format, args);
    }

    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The resources in the companion's language (for texts shown to the partner); refresh() puts the owner's back. */
    public static Resources getCompanionResources(Context context) {
        LanguageManager.getInstance(context).applyCompanionLanguage(context.getResources());
        return context.getResources();
    }

    /** The resources in the owner's language. */
    public static Resources getLocalizedResources(Context context) {
        LanguageManager.getInstance(context).applyOwnerLanguage(context.getResources());
        return context.getResources();
    }

    /** Sets a text size from a dimension resource. */
    public static void applyTextSize(Context context, TextView view, int dimenResId) {
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(dimenResId));
    }
}

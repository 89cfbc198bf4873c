/*
 * Holds one literal-text pattern per deep link action, each used to split a URL at that action.
 */
package helpers;

import java.util.regex.Pattern;

/**
 * Splits a deep link at its action: element 1 of split(url) is what follows the action.
 */
public class DeepLinkPatterns {
    public static final Pattern REFERRAL_URL = Pattern.compile(Pattern.quote("deeplink.example/referralurl/"));
    public static final Pattern SHARE = Pattern.compile(Pattern.quote("deeplink.example/share/"));
    public static final Pattern CATEGORY = Pattern.compile(Pattern.quote("deeplink.example/category/"));
    public static final Pattern ARTICLE = Pattern.compile(Pattern.quote("deeplink.example/article/"));
    public static final Pattern OPEN_URL = Pattern.compile(Pattern.quote("deeplink.example/openurl/"));
    /**
     * The trailing slash keeps the actions apart: "openurl/" does not occur inside "openurl2/" or
     * "openurlexternally/".
     */
    public static final Pattern OPEN_URL_2 = Pattern.compile(Pattern.quote("deeplink.example/openurl2/"));
    public static final Pattern OPEN_URL_EXTERNALLY = Pattern.compile(Pattern.quote("deeplink.example/openurlexternally/"));
}

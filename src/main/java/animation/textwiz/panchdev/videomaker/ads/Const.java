/*
 * Holds the ad placement identifiers; the interstitial one builds the share screen's ad.
 */
package animation.textwiz.panchdev.videomaker.ads;

public class Const {

public static String   fb_Native = "YOUR_FB_NATIVE_PLACEMENT_ID";
public static String   fb_Interstitial = "YOUR_FB_INTERSTITIAL_PLACEMENT_ID";

}

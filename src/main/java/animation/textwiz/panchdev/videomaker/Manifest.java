/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package animation.textwiz.panchdev.videomaker;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="animation.textwiz.panchdev.videomaker.permission.C2D_MESSAGE";
    }
}

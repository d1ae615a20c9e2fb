/*
 * Holds the app's custom permission name as a string constant.
 */
package eu.ixnoria.tjesgamesfrysk;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="eu.ixnoria.tjesgamesfrysk.permission.C2D_MESSAGE";
    }
}

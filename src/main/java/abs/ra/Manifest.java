/*
 * Exposes one permission name string as a constant nested under Manifest.permission.
 */
package abs.ra;

public final class Manifest {
    public static final class permission {
        public final static String MAPS_RECEIVE="abs.ra.permission.MAPS_RECEIVE";
    }
}

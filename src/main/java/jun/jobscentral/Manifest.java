package jun.jobscentral;

/**
 * Holds the C2D_MESSAGE permission name built from this package name.
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="jun.jobscentral.permission.C2D_MESSAGE";
    }
}

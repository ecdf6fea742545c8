package resids;

/** Resource ids of the app's R under the names its callers use. */
public final class AnimIds {
    private AnimIds() {
    }
    public static final int exitAnim = com.elrelor.R.anim.exit_anim;
}

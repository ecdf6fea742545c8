package resources;

/** Resource ids of the app's R under the names its callers use. */
public final class TransitionAnims {
    private TransitionAnims() {
    }
    public static final int enterAnim = com.elrelor.R.anim.enter_anim;
}

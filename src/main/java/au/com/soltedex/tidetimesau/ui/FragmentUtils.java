package au.com.soltedex.tidetimesau.ui;

public class FragmentUtils {
    /**
     * Set while MainActivity pops its back stack to show a tab, so the popped screens do not
     * animate.
     */
    public static boolean sDisableFragmentAnimations = false;

    private FragmentUtils() {
    }
}

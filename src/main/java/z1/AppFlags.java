package z1;

/**
 * App-wide flags set by the screens.
 */
public class AppFlags {
    public static boolean b;
}

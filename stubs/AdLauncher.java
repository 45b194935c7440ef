/**
 * Stand-in for the ad SDK, which can't be had here: it shows no ad and only reports the call.
 */
public final class AdLauncher
{

    public static void start(int x, int y, int mode) {
        System.out.println("AdLauncher.start(" + x + ", " + y + ", " + mode + "): no ad service");
    }
}

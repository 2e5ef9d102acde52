// Stand-in for the game host's API, which is not in this repo: its log.
package quametix.util;

public final class Util {
    public static void log(String message) {
        System.out.println(message);
    }
}

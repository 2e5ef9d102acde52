// Stand-in for the game host's API, which is not in this repo: the world's size, set by the host.
package quametix.bi;

public final class Constants {
    static int width, height;

    public static int getWidth() {
        return width;
    }

    public static int getHeight() {
        return height;
    }
}

// Stand-in for the game host's API, which is not in this repo: a cell's coordinates.
package quametix.bi;

public record Location(int x, int y) {
    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    @Override
    public String toString() {
        return "(" + x + "," + y + ")";
    }
}

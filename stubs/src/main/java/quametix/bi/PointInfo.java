// Stand-in for the game host's API, which is not in this repo: one cell as a being sees it.
package quametix.bi;

public interface PointInfo {
    Location getLocation();

    float getCount(Being b);

    float getGrowthRate(Being b);

    float getMaxCount(Being b);

    /** Ids of the beings on this cell in a new array; count[0] is set to their number. */
    Integer[] getEntities(Being b, Integer[] count);
}

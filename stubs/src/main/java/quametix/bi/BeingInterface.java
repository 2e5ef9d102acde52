// Stand-in for the game host's API, which is not in this repo: what the host hands a being.
package quametix.bi;

import java.util.List;

public interface BeingInterface {
    int getTurnsCount();

    PointInfo getPointInfo(Being b);

    List<PointInfo> getNeighbourInfo(Being b);

    List<Location> getReachableLocations(Being b);

    Location stepToward(Being b, Location to);

    Location createLocation(int x, int y);

    float distance(Location a, Location b);

    float getEnergy(Being b);

    Object getOwner(Being b, Integer id);

    Integer getId(Being b);

    void log(Being b, String message);
}

// Stand-in for the game host, which is not in this repo; it is not the real one. It plays one
// game on a map file: it loads the being class, calls it each turn and carries out its answers.
package quametix.bi;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class GameHost implements BeingInterface {

    /** A being in the world: a player's (being set) or a rival that the host itself keeps. */
    public static class Body {
        public final int id;
        public final Object owner;
        public final Being being;
        final float S;
        public int x, y;
        public float energy;
        public Event last;      // its answer this turn

        Body(int id, Object owner, Being being, float S, int x, int y, float energy) {
            this.id = id;
            this.owner = owner;
            this.being = being;
            this.S = S;
            this.x = x;
            this.y = y;
            this.energy = energy;
        }
    }

    static final Object RIVAL = "rival";

    public final TreeMap<Integer, Body> bodies = new TreeMap<>();
    private final Map<Being, Body> of = new IdentityHashMap<>();
    private final Set<Object> owners = new LinkedHashSet<>();
    private final float[][] growth, stock;
    private final int width, height;
    private final List<int[]> rivals = new ArrayList<>();
    private int[] home;
    private int lastId;
    public int turn;

    /** Rows of cells: growth per turn, `@` before our first being's cell, `x` before a rival's. */
    public GameHost(List<String> rows) {
        List<String[]> cells = rows.stream().map(String::trim).filter(r -> !r.isEmpty())
                .map(r -> r.split("\\s+")).toList();
        width = cells.get(0).length;
        height = cells.size();
        growth = new float[width][height];
        stock = new float[width][height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                String c = cells.get(y)[x];
                if (c.startsWith("@")) home = new int[] {x, y};
                if (c.startsWith("x")) rivals.add(new int[] {x, y});
                growth[x][y] = Float.parseFloat(c.replaceFirst("^[@x]", ""));
                stock[x][y] = cap(x, y);
            }
        }
    }

    public Being start(String className, int maxTurns) throws ReflectiveOperationException {
        Constants.width = width;
        Constants.height = height;
        Being player = (Being) Class.forName(className).getDeclaredConstructor().newInstance();
        player.reinit(new UserGameInfo("local", maxTurns));
        BeingParams bp = player.getParams();
        System.out.println("player " + player.getName() + " of " + player.getOwnerName()
                + ", M=" + bp.M + " S=" + bp.S);
        born(player, player.getOwnerName(), bp, home[0], home[1], bp.M);
        for (int[] r : rivals) add(new Body(++lastId, RIVAL, null, 1, r[0], r[1], 10));
        return player;
    }

    public void turn() throws ReflectiveOperationException {
        turn++;
        for (int x = 0; x < width; x++)
            for (int y = 0; y < height; y++)
                stock[x][y] = Math.min(cap(x, y), stock[x][y] + growth[x][y]);
        for (Body b : new ArrayList<>(bodies.values())) {
            if (!bodies.containsKey(b.id)) continue;      // died this turn
            Event e = b.last = b.being != null ? b.being.makeTurn(this) : rivalTurn(b);
            String line = "t" + turn + " #" + b.id + " " + at(b) + " e=" + round(b.energy) + " ";
            String why = e == null ? null : refusal(b, e);
            System.out.println(line + (e == null ? "idle" : e.kind() + " " + e.param()
                    + (why == null ? "" : " refused: " + why)));
            if (e != null && why == null) carryOut(b, e);
        }
        for (Body b : new ArrayList<>(bodies.values())) {
            b.energy -= 0.2f;
            dieIfSpent(b);
        }
    }

    private Event rivalTurn(Body b) {
        for (Body t : bodies.values())
            if (t.owner != b.owner && t.x == b.x && t.y == b.y) return new Event(EventKind.ACTION_ATTACK, t.id);
        return null;
    }

    private String refusal(Body b, Event e) {
        return switch (e.kind()) {
            case ACTION_MOVE_TO -> distance(at(b), (Location) e.param()) <= b.S ? null : "farther than S";
            case ACTION_ATTACK -> {
                Body t = bodies.get(e.param());
                yield t != null && t.x == b.x && t.y == b.y ? null : "no such target on this cell";
            }
            case ACTION_EAT, ACTION_BORN -> null;
            default -> "not an action";
        };
    }

    private void carryOut(Body b, Event e) throws ReflectiveOperationException {
        switch (e.kind()) {
            case ACTION_MOVE_TO -> {
                Location to = (Location) e.param();
                b.x = to.x();
                b.y = to.y();
            }
            case ACTION_EAT -> {
                float got = Math.min(((Number) e.param()).floatValue(), stock[b.x][b.y]);
                b.energy += got;
                stock[b.x][b.y] -= got;
            }
            case ACTION_ATTACK -> {
                Body t = bodies.get(e.param());
                t.energy -= 2;
                if (t.being != null) t.being.processEvent(this, new Event(EventKind.BEING_ATTACKED, 2f, b.id));
                dieIfSpent(t);
            }
            default -> {            // ACTION_BORN
                float half = b.energy / 2;
                b.energy -= half;
                Being child = b.being.getClass().getDeclaredConstructor().newInstance();
                born(child, b.owner, (BeingParams) e.param(), b.x, b.y, half);
                child.processEvent(this, new Event(EventKind.BEING_ENERGY_GIVEN, half, b.id));
            }
        }
    }

    private void born(Being being, Object owner, BeingParams bp, int x, int y, float energy) {
        add(new Body(++lastId, owner, being, bp.S, x, y, energy));
        being.processEvent(this, new Event(EventKind.BEING_BORN, bp));
    }

    private void add(Body b) {
        bodies.put(b.id, b);
        owners.add(b.owner);
        if (b.being != null) of.put(b.being, b);
    }

    private void dieIfSpent(Body b) {
        if (b.energy > 0) return;
        if (b.being != null) b.being.processEvent(this, new Event(EventKind.BEING_DEAD, null));
        bodies.remove(b.id);
        of.remove(b.being);
    }

    public void printOwners() {
        for (Object owner : owners) {
            List<Body> left = bodies.values().stream().filter(b -> b.owner == owner).toList();
            System.out.println(owner + ": " + left.size() + " left");
            for (Body b : left)
                System.out.println("  #" + (b.being != null ? b.being.getId() : b.id) + " " + at(b) + " e=" + round(b.energy));
        }
    }

    /** A cell's cap, which is also its stock at the start. */
    private float cap(int x, int y) {
        return 1000 * growth[x][y];
    }

    private static float round(float f) {
        return Math.round(f * 100) / 100f;
    }

    private Location at(Body b) {
        return new Location(b.x, b.y);
    }

    private PointInfo cell(int x, int y) {
        int cx = Math.floorMod(x, width), cy = Math.floorMod(y, height);
        return new PointInfo() {
            public Location getLocation() {
                return new Location(cx, cy);
            }

            public float getCount(Being b) {
                return stock[cx][cy];
            }

            public float getGrowthRate(Being b) {
                return growth[cx][cy];
            }

            public float getMaxCount(Being b) {
                return cap(cx, cy);
            }

            public Integer[] getEntities(Being b, Integer[] count) {
                Integer[] ids = bodies.values().stream().filter(o -> o.x == cx && o.y == cy)
                        .map(o -> o.id).toArray(Integer[]::new);
                count[0] = ids.length;
                return ids;
            }
        };
    }

    private static int axis(int from, int to, int size) {
        int d = Math.floorMod(to - from, size);
        return Math.min(d, size - d);
    }

    public int getTurnsCount() {
        return turn;
    }

    public PointInfo getPointInfo(Being b) {
        Body o = of.get(b);
        return cell(o.x, o.y);
    }

    public List<PointInfo> getNeighbourInfo(Being b) {
        Body o = of.get(b);
        List<PointInfo> around = new ArrayList<>();
        for (int dx = -1; dx <= 1; dx++)
            for (int dy = -1; dy <= 1; dy++)
                if (dx != 0 || dy != 0) around.add(cell(o.x + dx, o.y + dy));
        return around;
    }

    public List<Location> getReachableLocations(Being b) {
        Body o = of.get(b);
        List<Location> reachable = new ArrayList<>();
        for (int x = 0; x < width; x++)
            for (int y = 0; y < height; y++)
                if ((x != o.x || y != o.y) && distance(at(o), new Location(x, y)) <= o.S)
                    reachable.add(new Location(x, y));
        return reachable;
    }

    public Location stepToward(Being b, Location to) {
        Body o = of.get(b);
        if (distance(at(o), to) <= o.S) return to;
        return new Location(step(o.x, to.x(), width, (int) o.S), step(o.y, to.y(), height, (int) o.S));
    }

    private static int step(int from, int to, int size, int s) {
        int d = Math.floorMod(to - from, size);
        return Math.floorMod(from + (d <= size - d ? Math.min(d, s) : -Math.min(size - d, s)), size);
    }

    public Location createLocation(int x, int y) {
        return new Location(x, y);
    }

    public float distance(Location a, Location b) {
        return Math.max(axis(a.x(), b.x(), width), axis(a.y(), b.y(), height));
    }

    public float getEnergy(Being b) {
        return of.get(b).energy;
    }

    public Object getOwner(Being b, Integer id) {
        Body o = bodies.get(id);
        return o == null ? null : o.owner;
    }

    public Integer getId(Being b) {
        return of.get(b).id;
    }

    public void log(Being b, String message) {
        System.out.println("t" + turn + " #" + of.get(b).id + " " + message);
    }

    /** Arguments: the being's class, a map file, the number of turns. */
    public static void main(String[] args) throws Exception {
        GameHost host = new GameHost(Files.readAllLines(Path.of(args[1])));
        int turns = Integer.parseInt(args[2]);
        host.start(args[0], turns);
        while (host.turn < turns) host.turn();
        host.printOwners();
    }
}

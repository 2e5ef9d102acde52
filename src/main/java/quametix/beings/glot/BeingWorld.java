package quametix.beings.glot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import quametix.bi.BeingInterface;
import quametix.bi.Event;
import quametix.bi.EventKind;
import quametix.bi.Location;
import quametix.bi.PointInfo;
import quametix.util.Util;

/**
 * Shared map of what all our beings have seen: visited cells, cells queued for exploring, and
 * colonies worth living on.
 */
public class BeingWorld {

    /**
     * Static flag so each isExplored log line is written only once. The constructor resets it for
     * a new world.
     */
    static int exploredLogged = 0;
    public int height, width;
    public int[][] map;
    public int explored = 0;
    private float maxMax = 0;
    private float maxGrowth = 0;

    private List<SimplePointInfo> livingLocationsList;
    private int forstTacticLocation;

    // точки с бойцами
    Map<Location, SimplePointInfo> livingLocations;

    // точки в которых есть бойцы которых надо учесть (возможно следует учесть и наших в чужой колонии)
    // ключ - это локация, значение - список id бойцов административно в ней находящихся
    // смысл констатация - мы тогда там были это не значит что они там сейчас
    private Map<Location, List<Integer>> enemyLocations;

    // точки на которых уже были и там нет бойцов.
    // чтоб узнать какие там были - надо посмотреть enemyLocations
    private List<Location> updatedLocation;
    private int updatedTurn;

    // точки на которых  мы думаем быть  - это полученные от бойцов
    private List<Location> newLocations;

    int pathfindersCount;

    private final static int LAND_FREE      = 1;
    private final static int LAND_EXPLORED  = 3;

    private static final int[] stepDirectY = {1, -1, 1, -1, 1, -1, 0, 0};
    private static final int[] stepDirectX = {1, -1, -1, 1, 0, 0, 1, -1};

    private BeingInterface BI;

    public BeingWorld(int h, int w) {
        exploredLogged = 0;
        this.height = h;
        this.width = w;
        // Indexed map[x][y]. Cell states are 0 never seen, 1 queued in newLocations, 2 already
        // chosen as a move target, and 3 visited. A cell only ever moves up through these states.
        map = new int[w][h];

        livingLocations = new HashMap<Location, SimplePointInfo>();
        enemyLocations = new HashMap<Location, List<Integer>>();
        newLocations = new ArrayList<Location>();
        updatedLocation = new ArrayList<Location>();
        livingLocationsList = null;
        pathfindersCount = 0;
    }

    public boolean isExplored() {
        // explored counts each cell once, when it becomes 3, so equality means every cell has been
        // visited. The logging reads BI, which lookAround stores first.
        if (height*width == explored && exploredLogged == 0){
            exploredLogged = 1;
            Util.log("all explored new="+newLocations.size() + " turn="+BI.getTurnsCount());
        }
        if (newLocations.size() <= 0 && exploredLogged == 0){
            exploredLogged = 1;
            Util.log("empty new max="+height*width + " expl=" + explored+ " turn="+BI.getTurnsCount());
        }

        return (height*width == explored);
    }

    public boolean isExplored(int x, int y) {
        return (map[x][y] == LAND_EXPLORED);
    }

    public boolean isExplored( Location loc) {
        int x = loc.getX();
        int y = loc.getY();
        return (map[x][y] == LAND_EXPLORED);
    }

    // на точке есть тучи. добавляем ее бойцам
    // не в np а в  living  - даже если сейчас там бойцов нет, то точка для кого-то интересна и мы должны помнить где она
    public void updatePoint(PointInfo pi, GlotBeing b ) {
        Location loc = pi.getLocation();
        int x = loc.getX();
        int y = loc.getY();

        // Locks are taken as newLocations then livingLocations. Only the first visit of a cell
        // takes this branch and adds to explored.
        synchronized (newLocations) {
            if (map[x][y] != LAND_EXPLORED) {   // были тут это все и так знаем
                if (map[x][y] == LAND_FREE) {   // помечена была как новая
                    newLocations.remove(loc);   // удаляем ее
                }
                explored++;
                map[x][y] = LAND_EXPLORED;      // и помечаем явно как закрашенную

                if (pi.getGrowthRate(b) > 0 ) {
                    synchronized (livingLocations) {
                        SimplePointInfo li = new SimplePointInfo(pi, b);
                        if (li.StratMass > 10) Util.log(" x=" + x + " y=" + y + " " + li.StratMass);
                        // MaxMass is 1000 × growth, so only cells growing at least 0.01 per turn
                        // are kept as colonies. For example, growth 0.02 gives MaxMass 20.
                        if (li.MaxMass >= 10) livingLocations.put(loc, li);
                    }
                }
            }
        }
        // This runs on every visit, not just the first, so the colony's stock gets refreshed.
        // update drops repeat calls within the same turn.
        SimplePointInfo obj;
        synchronized (livingLocations) { obj = livingLocations.get(loc); }
        if ( obj != null )  obj.update(pi, b);
    }

    // он пришел на базу. запишем его и согласуем базу
    public void placeBeing(GlotBeing b) {
        PointInfo pi = b.BI.getPointInfo(b);
        Location loc = pi.getLocation();
        SimplePointInfo obj;
        synchronized (livingLocations) { obj = livingLocations.get(loc); }
        // Cells that are not colonies are ignored.
        if ( obj != null )  obj.plaseBeing(b);
    }

    // ищет базу и вечно идет к ней
    public Event goToHomeLocation(GlotBeing b) {
        if (b.HomeLocation == null) {
            synchronized (livingLocations) {
                // The queue is a one-time snapshot sorted by falling GrowthRate. Colonies found
                // later are not added.
                if (livingLocationsList == null) {
                    // если очереди нет, создадим
                    livingLocationsList = new ArrayList<SimplePointInfo>(livingLocations.values());
                    Collections.sort(livingLocationsList);
                    forstTacticLocation = 0;
                }
                // может быть тех. точки - расчитаем пути добавляя бойца -
                // когда точка перестанет подходить, то можно будет удалить ее из очереди
                for (int i = forstTacticLocation; i < livingLocationsList.size(); i++ ) {
                    SimplePointInfo lloc = livingLocationsList.get(i);
                    if (lloc.isTacticPoint(b.M)) {
                        b.HomeLocation = lloc.loc;
                        forstTacticLocation = i;
                        i = livingLocationsList.size();
                    }
                }
                // Only when no tactic point took it: the tail holds the slowest-growing colonies.
                // A tail point too full for b.M is dropped from the queue for good. One that fits
                // books b.M and becomes home.
                while (b.HomeLocation == null && livingLocationsList.size() > 0) {
                    SimplePointInfo lloc = livingLocationsList.get(livingLocationsList.size()-1);
                    if (lloc.isReadyForLive(b.M)) {
                        b.HomeLocation = lloc.loc;
                        break;
                    }
                    // удаляемся
                    livingLocationsList.remove(livingLocationsList.size() - 1);
                }
            }
        }
        // A home is never cleared here, so the being keeps stepping toward it. The result is null
        // when no queued point would take it.
        if (b.HomeLocation != null) {
            Location stepTo = b.BI.stepToward(b, b.HomeLocation);
            return new Event(EventKind.ACTION_MOVE_TO, stepTo);
        }
        return null;
    }

    // анализирует доступные точки и определяет перспективную.
    public PointInfo updatePoint(List<PointInfo> pis, GlotBeing b) {
        // bestCount starts at 0, so a neighbour is chosen only if its stock is positive. Only
        // known colonies with no keeper qualify, and ties keep the first one seen.
        float bestCount = 0;
        PointInfo result = null;
        for (PointInfo pi : pis) {
            updatePoint(pi, b);
            // отбираем где больше всего барахла и рядом не будет базы
            float count = pi.getCount(b);
            if (count > bestCount) {
                synchronized (livingLocations) {
                    SimplePointInfo obj = livingLocations.get(pi.getLocation());
                    if (obj != null && obj.keeper == null) {
                        result = pi;
                        bestCount = count;
                    }
                }
            }
        }
        return result;
    }


    public void updateLocation(Location loc) {
        int x = loc.getX();
        int y = loc.getY();
        synchronized (newLocations) {
            // Only never-seen cells are queued, so each cell enters newLocations at most once.
            if (map[x][y] > 0) return;  // уже можно посчитать что помечена
            map[x][y] = LAND_FREE;
            newLocations.add(loc);
        }
    }

    public void updateLocation(List<Location> listLoc) {
        for (Location loc : listLoc) {
            updateLocation(loc);
        }
    }


    public Location getNewLocation(GlotBeing b) {
        Location closest = null;
        BeingInterface BI = b.BI;
        PointInfo pi = BI.getPointInfo(b);
        Location cur = pi.getLocation();
        float dClosest = 1000000;
        int attemp = 8;
        int x = cur.getX();
        int y = cur.getY();
        synchronized (newLocations) {

            // Probes the eight cells three steps away, index 7 first, and returns the first
            // never-seen one without queueing it.
            while (attemp-- > 0) {   // попробуем сначала проверить вокргу
                int cx = x + stepDirectX[attemp] * 3;
                int cy = y + stepDirectY[attemp] * 3;
                // Wraps around the edges. For example, x=1 in width 10 going left gives cx=-2,
                // then 8. One add or subtract is enough only while width and height are at least
                // 3.
                if (cy >= height) cy -= height;
                if (cx >= width) cx -= width;
                if (cy < 0) cy += height;
                if (cx < 0) cx += width;

                if (map[cx][cy] == 0) {
                    return BI.createLocation(cx, cy);
                }
            }

            // Otherwise takes the nearest queued cell, returning at once on one exactly b.S away.
            // The result is null if nothing is queued.
            for (Location loc : newLocations) {
                float distl = BI.distance(cur, loc);
                if (distl == b.S) return loc;
                if (distl < dClosest) {
                    dClosest = distl;
                    closest = loc;
                }
            }
        }
        return closest;
    }

    public Event goToLocation(Location loc, GlotBeing b)  {
        int x = loc.getX();
        int y = loc.getY();
        // Claiming a target marks it 2 and drops queued cells within distance 1 of it, the target
        // included, so other beings stop choosing them.
        synchronized (newLocations) {
            if (map[x][y] < 2) {
                map[x][y] = 2;
                for (int i = 0; i < newLocations.size(); ) {
                    Location l = newLocations.get(i);
                    float d = b.BI.distance(l, loc);
                    if (d <= 1) newLocations.remove(i);
                    else i++;
                }
            }
        }
        synchronized (livingLocations) {
            SimplePointInfo obj = livingLocations.get(loc);
            // A free colony that can take b's mass makes b its farmer and keeper. isReadyForLive
            // books that mass.
            if (obj != null && obj.keeper == null && obj.isReadyForLive(b.M)) {
                b.mession = MessionEnum.GLOT_FARMER;
                b.HomeLocation = loc;
                obj.keeper = b;
            }
        }
        // The move is returned whether or not the target was claimed.
        return new Event(EventKind.ACTION_MOVE_TO, loc);
    }


    // обеспечивает зеленое освещение на ферму или пользование ею
    // если это новая точка на которую он  хочет идти,
    // то проверяем что там не будет перегруза в резульате его прихода
    public boolean isForFarming(Location loc, float massa) {
        boolean result = false;
        synchronized (livingLocations) {
            SimplePointInfo lloc = livingLocations.get(loc);
            // This is not a pure check: a true result books massa on the point.
            if (lloc != null && lloc.isTacticPoint(massa))  result = true;
        }
        return result;
    }


    // надо ли назначить его разведчиком. обеспечивает количество разведчиков
    // в пропорции 1 к 10 новым клеткам.
    public boolean newPathfinder(GlotBeing b) {
        if (b.mession == MessionEnum.GLOT_FREE) {
            synchronized (newLocations) {
                // Keeps pathfinders at one more than queued cells / 10. With 25 queued, counts 0,
                // 1 and 2 pass, giving 3. Beings that are not free get true with nothing changed.
                if (newLocations.size()/10 >= pathfindersCount) {
                    pathfindersCount++;
                    b.mession = MessionEnum.GLOT_PATHFINDER;
                    return true;
                }
                return false;
            }
        }
        return true;
    }

    public boolean delPathfinder(GlotBeing b) {
        if (b.mession == MessionEnum.GLOT_PATHFINDER) {
            synchronized (newLocations) {
                // Releases one pathfinder when the queue shrinks. For example, 15 queued gives 1,
                // which is below 3 pathfinders.
                if (newLocations.size() / 10 < pathfindersCount) {
                    pathfindersCount--;
                    b.mession = MessionEnum.GLOT_FREE;
                    return true;
                }
                return false;
            }
        }
        return true;
    }

    public void regPathfinderx(GlotBeing b) {
    }


    public Integer seeEnemy(GlotBeing b) {
        Integer result = null;
        BeingInterface BI = b.BI;
        PointInfo pi = BI.getPointInfo(b);
        Location loc = pi.getLocation();
        Integer[] countEnemy = new Integer[1];
        List<Integer> enemyList = new ArrayList<Integer>();
        Integer ownId = b.getId();
        // The returned array is read up to its first null, and every slot read is reset to null.
        Integer[] e = pi.getEntities(b, countEnemy);

        // заранее ничего не знали и надо понастоящему учитывать врагов. - возьмем локальный список
        // и запишем его в подсказки для будущих
        for (int i = 0; i < e.length; i++) {
            if (e[i] != null) {
                // Skips this being and any being with the same owner as bossHandle. With a null
                // own id, nothing is recorded.
                if (ownId != null && e[i].intValue() != ownId.intValue()) {
                    if (b.bossHandle != b.BI.getOwner(b, e[i])) {
                        enemyList.add(e[i]);
                    }
                }
                e[i] = null;
            } else i = e.length;
        }
        if (enemyList.size() > 0) {
            // Overwrites any earlier list for this cell. The first enemy id becomes the attack
            // target.
            enemyLocations.put(loc, enemyList);
            result = enemyList.get(0);
        }
        return result;
    }



    public Event goToNewLocation(GlotBeing b)    {
        Event event = null;
        Location closest = getNewLocation(b);
        if ( closest != null) {
            // Only the next step is passed to goToLocation, so the claim and marking apply to that
            // step cell, not to the far target.
            Location stepTo = b.BI.stepToward(b, closest);
            event = goToLocation(stepTo, b);
        }
        return event;
    }

    // осматривает окрестности, отмечает точки и врагов, возвращает самую богатую свободную соседнюю точку
    public PointInfo lookAround(GlotBeing b) {
        BeingInterface BI = b.BI;
        this.BI = BI;

        b.Enemy = null;

        // в борту содержатся только сведения о соседних (reachable) точках.
        List<PointInfo> neighbours = BI.getNeighbourInfo(b);
        PointInfo best = updatePoint(neighbours, b);

        // помечаем новые точки, куда реально можно пойти
        PointInfo here = BI.getPointInfo(b);
        Location loc = here.getLocation();
        // This must run before the current cell is recorded below, because reachable cells are
        // queued only on the cell's first visit.
        if ( ! isExplored(loc)) {
            List<Location> reachable = BI.getReachableLocations(b);
            updateLocation(reachable);
        }
        updatePoint(BI.getPointInfo(b), b);

        synchronized (updatedLocation) {
            // The first call in a new turn clears the per-turn visit list and all enemy sightings.
            if (updatedTurn != BI.getTurnsCount()) {
                updatedTurn = BI.getTurnsCount();
                updatedLocation.clear();
                enemyLocations.clear();
            }
            // Enemies are scanned once per cell per turn, so later beings on the same cell keep
            // Enemy null.
            if (!updatedLocation.contains(loc)) {
                b.Enemy = seeEnemy(b);
                updatedLocation.add(loc);
            }
        }
        return best;
    }



}

/*
 * Keeps a record for a cell that was first explored with positive growth. It caches the count and
 * growth and derives its capacities from growth. It also tracks the mass booked on the point and
 * the creatures living there. isReadyForLive and isTacticPoint check capacity and book the mass in
 * one step, so each successful call reserves room.
 */
package quametix.beings.glot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import quametix.bi.Location;
import quametix.bi.PointInfo;

public class SimplePointInfo implements Comparable<SimplePointInfo> {

    // свойства
    public int X;
    public int Y;
    /**
     * Raised only by the two booking checks below.
     */
    public float CurMass;       // заполненность данной колонии
    public float MaxMass;       // макимум данной колонии
    public float StratMass;     // масса до которой можно получить эту точку
    public Location loc;
    public float Count;
    public float GrowthRate;
    public float MaxCount;
    /**
     * Starts at the creation turn, so an update call in that same turn is skipped.
     */
    int turn;
    /**
     * Set by goToLocation when a creature claims the point as farmer; a non-null keeper keeps the
     * point out of the best-neighbour choice.
     */
    GlotBeing keeper;
    public List<GlotBeing> beings;
    public int enemys;
    public int frends;

    public SimplePointInfo(PointInfo pi, GlotBeing b ) {
        Count = pi.getCount(b);
        GrowthRate = pi.getGrowthRate(b);
        MaxCount = pi.getMaxCount(b);
        // Both capacities come from growth: growth 0.5 gives MaxMass 500 and StratMass 5.
        MaxMass = GrowthRate/0.001f;
        StratMass = GrowthRate/ 0.1f;
        loc = pi.getLocation();
        X = loc.getX();
        Y = loc.getY();
        keeper = null;
        CurMass = 0;
        turn = b.BI.getTurnsCount() ;
        beings = new ArrayList<GlotBeing>();
    }

    public void plaseBeing(GlotBeing b) {
        synchronized (beings) {
            beings.add(b);
        }
        b.HomeLocation = loc;
        b.colony = this;
    }

    public void removeBeing(GlotBeing b) {
        synchronized (beings) {
            beings.remove(b);
        }
        b.HomeLocation = null;
        b.colony = null;
    }

    /**
     * Sorts by ascending energy so the hungriest residents are fed first.
     */
    class EnergeSorter implements Comparator<GlotBeing> {
        public int compare(GlotBeing b1, GlotBeing b2) {
            float energy1 = b1.BI.getEnergy(b1);
            float energy2 = b2.BI.getEnergy(b2);
            return (energy1 < energy2 ? -1 : (energy1 == energy2 ? 0 : 1));
        }
    }

    public void update(PointInfo pi, GlotBeing b) {
        synchronized (beings) {   // тут на вход колоссальный поток - по числу бойцов
            // Many creatures call this each turn; only the first call per turn does the work.
            if (turn == b.BI.getTurnsCount()) return;  // раз за ход - остальные вызовы отфильтровываем
            turn =  b.BI.getTurnsCount();
            Count = pi.getCount(b);
            Collections.sort(beings, new EnergeSorter());
            // Because of the sort, the loop stops at the first creature already at 90%, since all
            // later ones have more energy.
            for (int i = 0; i < beings.size(); i++) {      // только те которые
                GlotBeing being = beings.get(i);
                float e = being.BI.getEnergy(being);
                if (e < 0.9*being.M && Count > 0) {           //  не набрали норму
                    // Deducts min(0.1M, M−e): with M=10 and e=8 this takes 1.
                    Count = Count - ((0.1f * being.M < (being.M - e)) ? (0.1f * being.M) : (being.M - e));
                    being.Eat = true;
                } else  i = beings.size();
            }
        }
    }


    public boolean isReadyForLive( float massa) {
        // Capacity check against MaxMass; on success the mass stays booked.
        if (CurMass +massa > MaxMass) return false;
        CurMass+=massa;
        return true;
    }

    public boolean isTacticPoint( float massa) {
        // Same as above, but against the much smaller StratMass.
        if (CurMass +massa > StratMass) {
            return false;
        }
        CurMass+=massa;
        return true;
    }

    @Override
    public int compareTo(SimplePointInfo o) {
        // Orders by descending growth, so goToHomeLocation scans the best points from the front
        // and drops the slowest ones from the back.
        return GrowthRate  > o.GrowthRate  ? -1 : (GrowthRate  == o.GrowthRate  ? 0 : 1);
    }
}

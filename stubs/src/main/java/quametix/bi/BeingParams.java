// Stand-in for the game host's API, which is not in this repo: a being's mass, speed and role.
package quametix.bi;

public class BeingParams {
    public float M;
    public float S;
    public Object parameter;

    public BeingParams(float M, float S) {
        this.M = M;
        this.S = S;
    }

    @Override
    public String toString() {
        return "M=" + M + " S=" + S + " " + parameter;
    }
}

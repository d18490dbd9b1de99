package kd.bos.orm;

/** Stand-in for the ORM's tuning settings: kept, of no effect on an in-memory query. */
public class ORMOptimization {
    private int roleOnCostThreshold;

    public void setRoleOnCostThreshold(int roleOnCostThreshold) {
        this.roleOnCostThreshold = roleOnCostThreshold;
    }
}

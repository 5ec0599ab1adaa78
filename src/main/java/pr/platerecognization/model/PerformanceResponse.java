package pr.platerecognization.model;

import java.util.List;

/**
 * One page of the performance log: total stays, sums collected, shouldSum due, and the rows.
 */
public class PerformanceResponse {
    private int total;
    private String sums;
    private String shouldSum;
    private List<PerformanceEntity> rows;

    public int getTotal() {
        return total;
    }

    public String getSums() {
        return sums;
    }

    public String getShouldSum() {
        return shouldSum;
    }

    public List<PerformanceEntity> getRows() {
        return rows;
    }
}

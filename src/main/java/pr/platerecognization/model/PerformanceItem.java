package pr.platerecognization.model;

/**
 * A row of the performance list: type 0 is the summary header (data is "total;sums;shouldSum"),
 * type 1 a stay (data is a PerformanceEntity).
 */
public class PerformanceItem {
    private final int type;
    private final Object data;

    public PerformanceItem(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public Object getData() {
        return data;
    }
}

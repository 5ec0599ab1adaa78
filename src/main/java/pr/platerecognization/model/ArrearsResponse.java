package pr.platerecognization.model;

import java.util.List;

/**
 * One page of unpaid stays for a plate.
 */
public class ArrearsResponse {
    private List<PerformanceEntity> list;

    public List<PerformanceEntity> getList() {
        return list;
    }
}

package pr.platerecognization.listener;

import java.util.List;

import pr.platerecognization.model.PerformanceEntity;

/**
 * Told the unpaid stays currently checked in the arrears list (an empty list when none are).
 */
public interface OnArrearsListener {
    void onArrearsResult(List<PerformanceEntity> selectEntitys);
}

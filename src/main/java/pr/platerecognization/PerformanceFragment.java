/*
 * Loads one tab's paged revenue records into a list whose first row on page one is a summary
 * header. loadData reads the type and period from the fragment arguments and fetches the current
 * page. It flattens the response into PerformanceItem rows (type 0 for the header, 1 for each
 * record) and hands them to setData. A refresh re-enables paging, and a short page disables it
 * again.
 */
package pr.platerecognization;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.kingja.mylibrary.adapter.AdapterUtil;
import com.kingja.mylibrary.adapter.recyclerview.BaseRecyclerAdapter;
import com.kingja.mylibrary.adapter.recyclerview.BaseViewHolderHelper;
import com.kingja.mylibrary.base.BaseRecyclerFragment;
import com.kingja.mylibrary.http.callback.OnJsonCallBack;
import com.kingja.mylibrary.util.DateUtil;
import com.kingja.mylibrary.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import pr.platerecognization.model.PerformanceEntity;
import pr.platerecognization.model.PerformanceItem;
import pr.platerecognization.model.PerformanceResponse;

import sunmi.sunmiui.R;

public class PerformanceFragment extends BaseRecyclerFragment {


    @Override
    protected void onRefresh() {
        // A previous short page turns load-more off, so a refresh must switch it back on before
        // fetching page one.
        refreshLayout.setEnableLoadMore(true);
        loadData();
    }

    @Override
    protected void onLoadMore() {
        loadData();
    }

    @Override
    protected BaseRecyclerAdapter getAdapter() {
        // Backgrounds use the sunmi UI color resources, while the layouts and view ids below come
        // from the app's own R class.
        recyclerView.setBackgroundColor(getResources().getColor(R.color.white));
        refreshLayout.setBackgroundColor(getResources().getColor(R.color.white));
        return new PerformanceListAdapter(recyclerView);
    }

    @Override
    public void hideLoading() {

    }

    private void loadData() {
        Bundle arguments = getArguments();

        String type = "";
        String remarks = "";
        if (arguments != null) {
            type = arguments.getString("type", "");
            // Missing arguments fall back to an empty type (all records) and period "1".
            remarks = arguments.getString("remarks", "1");
        }
        AppProvider.loadLogByType(getActivity(), type, remarks, mCurrentPage, LIMIT, new OnJsonCallBack<PerformanceResponse>() {
            @Override
            public void onResult(PerformanceResponse response) {
                List<PerformanceItem> list = new ArrayList<>();
                if (response != null) {
                    if (mCurrentPage == 1)
                        list.add(new PerformanceItem(0, response.getTotal() + ";" + response.getSums() + ";" + response.getShouldSum()));
                    for (PerformanceEntity entity : response.getRows()) {
                        list.add(new PerformanceItem(1, entity));
                    }

                }
                // With a null response the list stays empty, which also turns load-more off below.
                setData(list);

                // The first page also holds the summary header, so it needs one more item to be full
                if (!AdapterUtil.isListNotEmpty(list) || list.size() < (mCurrentPage != 1 ? LIMIT : LIMIT + 1)) {
                    refreshLayout.setEnableLoadMore(false);
                }
            }

            @Override
            public void onError(String message) {
                super.onError(message);
                finishLoad();
                showToast(message);
            }

            @Override
            public void onFailed(String message) {
                super.onFailed(message);
                showToast(message);
                finishLoad();
            }
        });
    }

    class PerformanceListAdapter extends BaseRecyclerAdapter<PerformanceItem> {

        public PerformanceListAdapter(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public int getItemViewType(int position) {
            PerformanceItem performanceItem = getItem(position);
            // Layout resource ids double as view types, so type 0 items get the header layout and
            // all others the record layout.
            return performanceItem.getType() == 0
                    ? cn.briritor.pr.platerecognization.R.layout.item_performance_head
                    : cn.briritor.pr.platerecognization.R.layout.item_performance;
        }

        @Override
        protected void fillData(BaseViewHolderHelper holderHelper, int position, PerformanceItem model) {
            // The header is detected by position rather than by item type, which relies on the
            // header being the first row.
            if (position == 0) {
                String[] split = model.getData().toString().split(";");

                // With fewer than three parts the header views keep whatever text they already
                // had.
                if (split.length > 2) {
                    holderHelper.setText(cn.briritor.pr.platerecognization.R.id.tvTotal, split[0])
                            .setText(cn.briritor.pr.platerecognization.R.id.tvSums, split[1])
                            .setText(cn.briritor.pr.platerecognization.R.id.tvShouldSums, split[2]);
                }

            } else {
                PerformanceEntity performanceEntity = (PerformanceEntity) model.getData();
                long stopTime = 0;

                if (!StringUtil.isEmpty(performanceEntity.getStopTime())) {
                    // The stop time may be fractional and is truncated before secToTime, e.g.
                    // "125.7" gives 125. A non-numeric value makes parseDouble throw
                    // NumberFormatException.
                    double time = Double.parseDouble(performanceEntity.getStopTime());
                    stopTime = (long) time;
                }
                // A stop time of 0 or an empty one shows the label with no duration.
                holderHelper.setText(cn.briritor.pr.platerecognization.R.id.tvCarLicense, performanceEntity.getCarNum())
                        .setText(cn.briritor.pr.platerecognization.R.id.tvParkingPrice, "￥" + performanceEntity.getPayMoney())
                        .setText(cn.briritor.pr.platerecognization.R.id.tvParkingName, performanceEntity.getParkName())
                        .setText(cn.briritor.pr.platerecognization.R.id.tvParkingInTime, performanceEntity.getInTime())
                        .setText(cn.briritor.pr.platerecognization.R.id.tvParkingOutTime, performanceEntity.getOutTime())
                        .setText(cn.briritor.pr.platerecognization.R.id.tvParkingTime, "停车时间：" + (stopTime == 0 ? "" : DateUtil.secToTime(stopTime)))
                        .setText(cn.briritor.pr.platerecognization.R.id.tvPayStatus, getPayTextByStatus(performanceEntity.getType()));
            }

        }
    }

    /**
     * Only "8" and "5" get their own labels, and every other code, including the online and cash
     * tab codes, reads as paid. The status must be non-null because equals is called on it.
     */
    private String getPayTextByStatus(String status) {
        if (status.equals("8")) {
            return "未支付";
        } else if (status.equals("5")) {
            return "免费停车";
        } else {
            return "已支付";
        }

    }
}

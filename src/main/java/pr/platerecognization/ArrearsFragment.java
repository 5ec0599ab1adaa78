/*
 * Paged list of one plate's unpaid orders, built on BaseRecyclerFragment. doSearch stores the
 * plate and resets the page to 1 before refreshing. Refresh and load-more both run loadData, which
 * requests AppProvider.loadArrearsData for mCurrentPage and hands the returned list to setData.
 * After every load and every row tap, callback gathers the checked entries and reports them to the
 * OnArrearsListener. The check state lives on each PerformanceEntity, and each row can open the
 * entry-time picture in ImagePreviewActivity.
 */
package pr.platerecognization;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cn.briritor.pr.platerecognization.R;

import com.kingja.mylibrary.adapter.recyclerview.BaseRecyclerAdapter;
import com.kingja.mylibrary.adapter.recyclerview.BaseViewHolderHelper;
import com.kingja.mylibrary.base.BaseRecyclerFragment;
import com.kingja.mylibrary.http.callback.OnJsonCallBack;
import com.kingja.mylibrary.util.DateUtil;
import com.kingja.mylibrary.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import pr.platerecognization.listener.OnArrearsListener;
import pr.platerecognization.model.ArrearsResponse;
import pr.platerecognization.model.PerformanceEntity;
import pr.platerecognization.util.CacheHelper;

public class ArrearsFragment extends BaseRecyclerFragment {

    private ArrearsListAdapter listAdapter;
    private String carLicense;
    private OnArrearsListener onArrearsListener;

    @Override
    public void hideLoading() {

    }

    public void setOnArrearsListener(OnArrearsListener onArrearsListener) {
        this.onArrearsListener = onArrearsListener;
    }

    /**
     * Refresh and load-more share loadData and differ only in mCurrentPage, which this class sets
     * only in doSearch.
     */
    @Override
    protected void onRefresh() {
        loadData();
    }

    @Override
    protected void onLoadMore() {
        loadData();
    }

    public void doSearch(String carLicense) {
        this.carLicense = carLicense;
        // Page 1, so a new plate never continues the previous plate's paging.
        mCurrentPage = 1;
        onRefresh();
    }

    private void loadData() {
        AppProvider.loadArrearsData(getActivity(), carLicense, mCurrentPage, new
                OnJsonCallBack<ArrearsResponse>() {

                    @Override
                    public void onResult(ArrearsResponse result) {
                        onDismissLoading();
                        // A null result leaves the list unchanged, but the selection is still
                        // reported below.
                        if (result != null) {
                            setData(result.getList());
                        }
                        // Reporting after each load keeps the activity's count and total in line
                        // with the data now in the adapter.
                        callback();
                    }

                    @Override
                    public void onFailed(String errorMsg) {
                        onDismissLoading();
                        super.onFailed(errorMsg);
                    }

                    @Override
                    public void onError(String errorMsg) {
                        onDismissLoading();
                        super.onError(errorMsg);
                    }
                });
    }

    /**
     * All rows in the base class's adapter, whether checked or not.
     */
    public int getCount() {
        return mAdapter.getItemCount();
    }

    @Override
    protected BaseRecyclerAdapter getAdapter() {
        // A reference is kept in listAdapter so callback can read the typed PerformanceEntity
        // data.
        listAdapter = new ArrearsListAdapter(recyclerView);
        return listAdapter;
    }

    /**
     * Always reports a list, never null, so with nothing checked the activity receives an empty
     * list and shows "0笔".
     */
    private void callback() {
        if (listAdapter != null) {
            List<PerformanceEntity> data = listAdapter.getData();
            List<PerformanceEntity> selects = new ArrayList<>();
            if (data != null) {
                for (PerformanceEntity entity : data) {
                    if (entity.isChecked()) {
                        selects.add(entity);
                    }
                }
            }
            if (onArrearsListener != null) {
                onArrearsListener.onArrearsResult(selects);
            }
        }
    }

    class ArrearsListAdapter extends BaseRecyclerAdapter<PerformanceEntity> {

        public ArrearsListAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_performance);
        }

        @Override
        protected void fillData(BaseViewHolderHelper helper, int position, final PerformanceEntity
                entity) {
            // stopTime is parsed as a double and cut to whole seconds, so "3725.6" becomes 3725.
            // An empty value gives 0 and leaves the duration text blank after "停车时间：".
            long seconds = StringUtil.isEmpty(entity.getStopTime()) ? 0 : (long) Double
                    .parseDouble(entity.getStopTime());

            helper.setText(R.id.tvCarLicense, entity.getCarNum())
                    .setText(R.id.tvParkingPrice, "￥" + entity.getMoney())
                    .setText(R.id.tvParkingName, entity.getParkName())
                    .setText(R.id.tvParkingInTime, entity.getInTime())
                    .setText(R.id.tvParkingOutTime, entity.getOutTime())
                    .setText(R.id.tvParkingTime, "停车时间：" + (seconds == 0 ? "" : DateUtil.secToTime
                            (seconds)))
                    .setText(R.id.tvPayStatus, getPayTextByStatus(entity.getStatus()));

            helper.getImageView(R.id.ivChecked)
                    .setImageResource(entity.isChecked() ? R.mipmap.ic_checked2 : R.mipmap.ic_checknor);
            helper.getConvertView()
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Flips the entity's own flag, redraws the rows so the check icon
                            // follows, and reports so the activity's total updates immediately.
                            entity.setChecked(!entity.isChecked());
                            notifyDataSetChangedWrapper();
                            callback();
                        }
                    });
            helper.getView(R.id.tvCheckPicture)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (entity.getInPicture() != null && !TextUtils.isEmpty(entity
                                    .getInPicture())) {
                                // The URL is the server address, then "/" and the server point if
                                // one is set, then the picture path. With address A, point P and
                                // picture "/x.jpg", the result is "A/P/x.jpg". The picture path is
                                // appended as is, so it must begin with its own separator.
                                String serverAddress = CacheHelper.getInstance().getServerAddress();
                                String serverPoint = CacheHelper.getInstance().getServerPoint();
                                if (!StringUtil.isEmpty(serverPoint)) {
                                    serverAddress += "/" + serverPoint;
                                }
                                String path = serverAddress + entity.getInPicture();
                                Intent intent = new Intent(getActivity(),
                                        ImagePreviewActivity.class);
                                intent.putExtra("path", path);
                                startActivity(intent);

                            }
                        }
                    });
        }
    }

    /**
     * Only status "1" shows as unpaid; any other value shows as paid.
     */
    private String getPayTextByStatus(String status) {
        if (status.equals("1")) {
            return "未支付";
        }
        return "已支付";
    }

}

/*
 * Shows the parking list and lets the user toggle which parkings their messages come from. The
 * starting selection is the "data" string list from the intent. Each tap toggles one id in
 * sealIds, sends the whole list through AppProvider.addUserSeal, and on success reloads the list
 * from the server, which redraws the rows. isClicking blocks further taps until that round trip
 * reports back. ParkingListAdapter marks the rows whose id is in sealIds.
 */
package pr.platerecognization;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.briritor.pr.platerecognization.R;

import com.kingja.mylibrary.adapter.AdapterUtil;
import com.kingja.mylibrary.adapter.listener.OnRecyclerItemClickListener;
import com.kingja.mylibrary.adapter.recyclerview.BaseRecyclerAdapter;
import com.kingja.mylibrary.adapter.recyclerview.BaseViewHolderHelper;
import com.kingja.mylibrary.base.BaseActivity;
import com.kingja.mylibrary.http.callback.OnJsonCallBack;

import java.util.ArrayList;
import java.util.List;

import pr.platerecognization.model.ParkingResponse;

public class SelectParkingReceiverActivity extends BaseActivity {
    /**
     * Null when the intent had no extras or no "data" list. It is created on the first tap.
     */
    private ArrayList<String> sealIds;
    private RecyclerView rvParkings;
    private ParkingListAdapter listAdapter;
    /**
     * Set on each accepted tap. Failures of either request clear it, and the reload's success
     * clears it too. A successful save leaves it set until the reload answers.
     */
    private boolean isClicking = false;

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_parking_receiver;
    }

    @Override
    protected void initViewAndData() {
        setTitle("地磁消息设置");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            sealIds = bundle.getStringArrayList("data");
        }
        rvParkings = (RecyclerView) findViewById(R.id.rvParkings);
        rvParkings.setLayoutManager(new LinearLayoutManager(this));
        listAdapter = new ParkingListAdapter(rvParkings);
        rvParkings.setAdapter(listAdapter);
        // The first load runs with isClicking false, so taps are not blocked before the list
        // arrives.
        loadPushReceiveParkings();
        listAdapter.setOnRVItemClickListener(new OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, View itemView, int position) {
                if (isClicking) {
                    return;
                }
                isClicking = true;
                if (sealIds == null) {
                    sealIds = new ArrayList<>();
                }
                // A null item leaves sealIds unchanged, but the list is still sent and reloaded.
                ParkingResponse response = listAdapter.getItem(position);
                if (response != null) {
                    // Tapping toggles membership of the parking id. The whole sealIds list is
                    // then sent each time.
                    if (sealIds.contains(response.getId())) {
                        sealIds.remove(response.getId());
                    } else {
                        sealIds.add(response.getId());
                    }
                }
                addUserSeal();
            }
        });
    }

    /**
     * Sends the whole selection, not just the change. On success it chains into
     * loadPushReceiveParkings, which redraws every row with the new sealIds.
     */
    private void addUserSeal() {
        AppProvider.addUserSeal(this, sealIds, new OnJsonCallBack<Object>() {
            @Override
            public void onResult(Object result) {
                loadPushReceiveParkings();
            }

            @Override
            public void onFailed(String errorMessage) {
                super.onFailed(errorMessage);
                isClicking = false;
                showToast(errorMessage);
            }

            @Override
            public void onError(String exception) {
                super.onError(exception);
                isClicking = false;
                showToast(exception);
            }
        });
    }

    /**
     * The result replaces the adapter's data, and the rows are checked against the local sealIds.
     */
    private void loadPushReceiveParkings() {
        AppProvider.loadPushReceiveParkings(this, new OnJsonCallBack<List<ParkingResponse>>() {

            @Override
            public void onResult(List<ParkingResponse> result) {
                isClicking = false;
                listAdapter.setData(result);
            }

            @Override
            public void onFailed(String errorMessage) {
                super.onFailed(errorMessage);
                isClicking = false;
                showToast(errorMessage);
            }

            @Override
            public void onError(String exception) {
                super.onError(exception);
                showToast(exception);
                isClicking = false;
            }
        });
    }

    /**
     * Draws each parking with its name and a check mark. The check state comes from the activity's
     * sealIds, not from the row data.
     */
    class ParkingListAdapter extends BaseRecyclerAdapter<ParkingResponse> {

        public ParkingListAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_receiver);
        }

        @Override
        protected void fillData(BaseViewHolderHelper holderHelper, int position, ParkingResponse parking) {
            // A row is checked only when its id is in sealIds. A null or empty list shows every
            // row unchecked.
            boolean isChecked = AdapterUtil.isListNotEmpty(sealIds) ? sealIds.contains(parking.getId()) : false;
            holderHelper.setText(R.id.tvParkingName, parking.getParkName())
                    .setTextColor(R.id.tvParkingName, Color.parseColor(isChecked ? "#1477E9" : "#222222"))
                    .getView(R.id.ivParkingChecked).setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
            // The divider is hidden only under the last row.
            holderHelper.getView(R.id.lineView).setVisibility(position == mData.size() - 1 ? View.GONE : View.VISIBLE);
        }
    }
}

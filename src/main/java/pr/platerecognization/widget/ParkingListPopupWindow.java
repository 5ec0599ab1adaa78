/*
 * Popup that lists parking lots in a height-capped RecyclerView, highlights one of them and hands
 * a tapped lot to the caller. initView builds the view and adapter. The constructor then fills the
 * adapter with the given list and wires item taps to the listener, after which the tapped row
 * becomes the highlighted one. Tapping the outSide view closes the popup.
 */
package pr.platerecognization.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.briritor.pr.platerecognization.R;

import com.kingja.mylibrary.adapter.listener.OnRecyclerItemClickListener;
import com.kingja.mylibrary.adapter.recyclerview.BaseRecyclerAdapter;
import com.kingja.mylibrary.adapter.recyclerview.BaseViewHolderHelper;
import com.kingja.mylibrary.util.Utils;
import com.kingja.mylibrary.widget.BasePopupWindow;

import java.util.List;

import pr.platerecognization.model.ParkingResponse;

public class ParkingListPopupWindow extends BasePopupWindow {
    private RecyclerView mRecyclerView;
    private Parkingadapter mSingleListAdapter;

    public ParkingListPopupWindow(Context context, List<ParkingResponse> list, final OnSelectParkingListener selectParkingListener) {
        super(context);
        // mSingleListAdapter is assigned only in initView, so this line depends on initView having
        // run inside super(context); otherwise the field is still null here.
        mSingleListAdapter.setData(list);
        mSingleListAdapter.setOnRVItemClickListener(new OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, View view, int position) {
                if (selectParkingListener != null) {
                    ParkingResponse parkingResponse = mSingleListAdapter.getItem(position);
                    // The listener is told first, and the highlight then moves to the tapped row.
                    selectParkingListener.onSelectParking(parkingResponse);
                    mSingleListAdapter.setCheckedPosition(position);
                }
            }
        });
    }

    @Override
    public View initView() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.layout_parking_list, null);
        mRecyclerView = (RecyclerView) contentView.findViewById(R.id.rvParkingList);
        // The value is converted to pixels for the current screen density, so the cap is 246dp on
        // any device.
        final int maxHeight = Utils.dp2px(getContext(), 246);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext()) {
            @Override
            public void setMeasuredDimension(Rect childrenBounds, int wSpec, int hSpec) {
                // Whatever height the parent offers, the list may grow only up to maxHeight: a few
                // rows are wrapped, while a long list stops at 246dp and scrolls.
                hSpec = View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST);
                super.setMeasuredDimension(childrenBounds, wSpec, hSpec);
            }
        };
        mRecyclerView.setLayoutManager(layoutManager);
        mSingleListAdapter = new Parkingadapter(mRecyclerView);
        mRecyclerView.setAdapter(mSingleListAdapter);
        contentView.findViewById(R.id.outSide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return contentView;
    }


    public interface OnSelectParkingListener {
        void onSelectParking(ParkingResponse parking);
    }

    class Parkingadapter extends BaseRecyclerAdapter<ParkingResponse> {


        public Parkingadapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_park_name);
            mCheckedPosition = 0;
        }

        @Override
        protected void fillData(BaseViewHolderHelper helper, int position, ParkingResponse parking) {
            helper.setText(R.id.tvName, parking.getParkName());
            // Only the row at mCheckedPosition gets a selected label, and the rest are cleared so
            // reused row views drop an earlier highlight.
            helper.getView(R.id.tvName).setSelected(position == mCheckedPosition);
        }

    }
}

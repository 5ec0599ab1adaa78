/*
 * Lists notification messages for one tab of MessageListActivity. A refresh reads the tab's
 * "index" argument, maps it to an isIn filter and requests messages through
 * AppProvider.loadMessage. Results go to setData, while errors end the loading state and show a
 * toast. Load-more is disabled, and each row's icon and labels depend on the message's isIn value.
 */
package pr.platerecognization;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import cn.briritor.pr.platerecognization.R;

import com.kingja.mylibrary.adapter.recyclerview.BaseRecyclerAdapter;
import com.kingja.mylibrary.adapter.recyclerview.BaseViewHolderHelper;
import com.kingja.mylibrary.base.BaseRecyclerFragment;
import com.kingja.mylibrary.http.callback.OnJsonCallBack;
import com.kingja.mylibrary.util.StringUtil;

import java.util.List;

import pr.platerecognization.model.MessageResponse;

public class MessageListFragment extends BaseRecyclerFragment {

    @Override
    protected void onLoadMore() {

    }

    @Override
    protected void onRefresh() {
        loadMessageList();
    }

    private void loadMessageList() {
        Bundle bundle = getArguments();
        // Without arguments no request is made.
        if (bundle == null) return;
        // Mapping of tab index to filter: 0 gives "" (no filter), 1 gives "0" (entry), and any
        // other value gives "1" (exit). For example, tab 2 sends "1".
        int index = bundle.getInt("index");
        String isInStr = "";
        if (index == 0) {
            isInStr = "";
        } else if (index == 1) {
            isInStr = "0";
        } else {
            isInStr = "1";
        }
        AppProvider.loadMessage(getActivity(), isInStr, new OnJsonCallBack<List<MessageResponse>>() {
            @Override
            public void onResult(List<MessageResponse> result) {
                // The list is handed straight to setData. finishLoad is called here only on the
                // two error paths.
                setData(result);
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
                finishLoad();
                showToast(message);
            }
        });
    }

    @Override
    public void hideLoading() {

    }

    @Override
    protected BaseRecyclerAdapter getAdapter() {
        return new MessageListAdapter(recyclerView);
    }

    @Override
    protected void initViewAndData() {
        super.initViewAndData();
        // Paging is switched off after the base class has set up the refresh layout, so data loads
        // through refresh.
        refreshLayout.setEnableLoadMore(false);
    }

    class MessageListAdapter extends BaseRecyclerAdapter<MessageResponse> {


        public MessageListAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_message);
        }

        @Override
        protected void fillData(BaseViewHolderHelper holder, int position, MessageResponse model) {
            // An isIn value of "0" selects the entry icon and the "入场时间" label. Null or any other
            // value selects the exit icon and label. A missing plate number is shown as "未知".
            holder.setImageResource(R.id.ivMessageIsIn, model.getIsIn() != null && model.getIsIn().equals("0") ? R.mipmap.icon_in : R.mipmap.icon_out)
                    .setText(R.id.tvParkingTime, (model.getIsIn() != null && model.getIsIn().equals("0") ? "入场时间：" : "出场时间：") + model.getCreateTime())
                    .setText(R.id.tvParkingName, "车场名称：" + model.getParkName())
                    .setText(R.id.tvParkingIndex, "泊车位置：" + model.getCarNumber())
                    .setText(R.id.tvCarLicense, "车牌号码：" + (StringUtil.isEmpty(model.getCarNum()) ? "未知" : model.getCarNum()));
        }
    }
}

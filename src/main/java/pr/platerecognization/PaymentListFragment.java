/*
 * Shows a paged list of payment records for one status, taken from the fragment arguments when the
 * base class asks for the adapter. Pull-to-refresh and load-more both call loadPaymentList with
 * the base class's current page and LIMIT; results go to setData, while failures end the loading
 * state and show a toast. Each row shows time, status text, car and amount, and its button opens
 * CollectionCodeActivity for statuses "0", "2" and "4".
 */
package pr.platerecognization;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cn.briritor.pr.platerecognization.R;

import com.kingja.mylibrary.adapter.recyclerview.BaseRecyclerAdapter;
import com.kingja.mylibrary.adapter.recyclerview.BaseViewHolderHelper;
import com.kingja.mylibrary.base.BaseRecyclerFragment;
import com.kingja.mylibrary.http.callback.OnJsonCallBack;

import java.util.List;

import pr.platerecognization.model.PaymentResponse;

public class PaymentListFragment extends BaseRecyclerFragment {
    /**
     * Status code sent to loadPaymentList; null when the fragment has no arguments.
     */
    private String status;

    @Override
    protected void onRefresh() {
        loadPaymentList();
    }

    @Override
    protected void onLoadMore() {
        loadPaymentList();
    }

    private void loadPaymentList() {
        // One request serves both refresh and load-more; mCurrentPage is advanced or reset by the
        // base class.
        AppProvider.loadPaymentList(getActivity(), status,mCurrentPage, LIMIT, new OnJsonCallBack<List<PaymentResponse>>() {
            @Override
            public void onResult(List<PaymentResponse> paymentListResponses) {
                setData(paymentListResponses);
            }

            @Override
            public void onFailed(String failed) {
                super.onFailed(failed);
                finishLoad();
                showToast(failed);
            }

            @Override
            public void onError(String e) {
                super.onError(e);
                finishLoad();
                showToast(e);
            }

        });
    }

    @Override
    protected BaseRecyclerAdapter getAdapter() {
        // status is read here because the base class calls getAdapter before any load is made.
        Bundle arguments = getArguments();
        if (arguments != null) {
            status = arguments.getString("status");
        }
        return new PaymentListAdapter(recyclerView);
    }

    public void doRefresh() {
        // Called by PaymentActivity on resume; the refresh layout triggers onRefresh with the
        // argument 300.
        refreshLayout.autoRefresh(300);
    }

    class PaymentListAdapter extends BaseRecyclerAdapter<PaymentResponse> {
        public PaymentListAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_payment);
        }

        @Override
        protected void fillData(BaseViewHolderHelper helper, int position, final PaymentResponse model) {
            helper.setText(R.id.tvCreateTime, model.getCreateTime())
                    .setText(R.id.tvStatus, getStatuTextByStatus(model.getStatus()))
                    .setText(R.id.tvCardNum, model.getCarNum())
                    .setText(R.id.tvCarArrears, "￥" + model.getActualPay());
            helper.getView(R.id.tvCheckQRCode).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only status "0", "2" or "4" opens the code screen; any other status toasts
                    // its label, so "1" shows "待审核".
                    if (!model.getStatus().equals("2") && !model.getStatus().equals("4") && !model.getStatus().equals("0")) {
                        showToast(getStatuTextByStatus(model.getStatus()));
                        return;
                    }
                    Bundle bundle = new Bundle();
                    // The whole record is passed to CollectionCodeActivity as the serializable
                    // "data" extra.
                    bundle.putSerializable("data", model);
                    jumpTo(CollectionCodeActivity.class, bundle);
                }
            });
        }
    }
    /**
     * Maps status codes "0" to "4" to their labels; any other code yields an empty string, so
     * unknown rows show a blank status.
     */
    private String getStatuTextByStatus(String status) {
        String statusText = "";
        switch (status) {
            case "0":
                statusText = "已支付";
                break;
            case "1":
                statusText = "待审核";
                break;
            case "2":
                statusText = "待支付";
                break;
            case "3":
                statusText = "交易关闭";
                break;
            case "4":
                statusText = "支付失败";
                break;
            default:
                statusText = "";
                break;
        }
        return statusText;

    }
}

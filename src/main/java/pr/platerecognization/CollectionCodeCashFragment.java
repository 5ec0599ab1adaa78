/*
 * Shows a settlement's plate number, bill number, amounts and record count, lets the operator
 * confirm a cash payment, then prints a receipt. The PaymentResponse passed under the "data"
 * argument supplies the id used both to reload the details for display and to post the cash
 * payment. A successful payment calls printContent, which builds an ArrearsInfoResponse from the
 * argument's fields and sends it to the print task. It also schedules a handler message that
 * closes the host activity 1.5 seconds later. The print task is initialised during view setup and
 * released in onDestroyView.
 */
package pr.platerecognization;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.briritor.pr.platerecognization.R;

import com.kingja.mylibrary.base.BaseFragment;
import com.kingja.mylibrary.http.callback.OnJsonCallBack;
import com.kingja.mylibrary.util.DateUtil;

import java.util.Date;

import pr.platerecognization.model.ArrearsInfoResponse;
import pr.platerecognization.model.PaymentResponse;
import pr.platerecognization.print.DefaultPrintTask;
import pr.platerecognization.util.IPrintTask;
import pr.platerecognization.util.PrintManager;

public class CollectionCodeCashFragment extends BaseFragment{
    private TextView tvCarPLa;
    private Button btnCommit;
    private PaymentResponse response;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_collectioncash;
    }

    @Override
    protected void initViewAndData() {
        // The print task is initialised here, before the commit button can lead to printContent,
        // and released again in onDestroyView.
        PrintManager.getInstance().getPrintTask().initPrint(ParkingApplication.getContext());
        tvCarPLa = (TextView) getView().findViewById(R.id.tvCarPLa);
        btnCommit = (Button) getView().findViewById(R.id.btnCommit);
        Bundle bundle = getArguments();
        if (bundle != null) {
            response = (PaymentResponse) bundle.getSerializable("data");
            if (response != null) {
                loadArrearsInfo();
                // A status of "0" hides the commit button while keeping its space in the layout;
                // any other status shows it.
                btnCommit.setVisibility(response.getStatus().equals("0")?View.INVISIBLE:View.VISIBLE);
            }

        }
        // Each tap sends a new cash payment request for the id of the argument response.
        getView().findViewById(R.id.btnCommit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doCashPay();
            }
        });
    }

    /**
     * 现金支付
     */
    private void doCashPay() {
        showLoadingDialog();
        // The loading dialog opened above is dismissed on every outcome. Errors and failures also
        // show the server message as a toast, and only a successful result prints.
        AppProvider.loadArrearsForCashPay(getActivity(),response.getId(), new OnJsonCallBack<Object>() {

            @Override
            public void onResult(Object object) {
                onDismissLoading();
                printContent();
            }

            @Override
            public void onError(String message) {
                super.onError(message);
                onDismissLoading();
                showToast(message);
            }

            @Override
            public void onFailed(String message) {
                super.onFailed(message);
                onDismissLoading();
                showToast(message);
            }
        });
    }

    /**
     * Closes the host activity once the receipt has been handed to the printer. It is created in
     * an instance initializer, so it already exists before any view setup.
     */
    private Handler mHandler;

    {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The fragment has no activity once the user has left the screen.
                if (msg.what == -99 && getActivity() != null) {
                    onDismissLoading();
                    getActivity().finish();
                }
            }
        };
    }

    /**
     * Copies the argument response's fields into the receipt model, not the reloaded details shown
     * on screen. The pay time is the current device time in yyyy-MM-dd HH:mm:ss form.
     */
    protected void printContent() {
        ArrearsInfoResponse arrearsInfoResponse = new ArrearsInfoResponse();
        arrearsInfoResponse.carNum=response.getCarNum();
        arrearsInfoResponse.count=response.getCount();
        arrearsInfoResponse.money=response.getMoney();
        arrearsInfoResponse.payNo=response.getId();
        arrearsInfoResponse.payTime= DateUtil.parseDateToStr(new Date(), "yyyy-MM-dd HH:mm:ss");
        arrearsInfoResponse.shouldPay= response.getShouldPay();
        // The pay type is fixed to the cash label because this path is reached only from the cash
        // commit button.
        arrearsInfoResponse.payType = "现金";
        IPrintTask printTask = PrintManager.getInstance().getPrintTask();
        if(printTask instanceof DefaultPrintTask){
        }
        printTask.doPrintArrears(arrearsInfoResponse);
        // After 1500 ms the handler receives -99 and finishes the activity, which gives the print
        // call time to run before the screen closes.
        mHandler.sendEmptyMessageDelayed(-99, 1500);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the initPrint call in initViewAndData.
        PrintManager.getInstance().getPrintTask().releasePrint();
    }

    /**
     * Fetches fresh details for the same id and renders them. A null result leaves the text view
     * unchanged, and no error handler is overridden here.
     */
    private void loadArrearsInfo() {
        AppProvider.loadArrearsInfo(getActivity(), response.getId(), new OnJsonCallBack<PaymentResponse>() {
            @Override
            public void onResult(PaymentResponse payResponse) {
                if (payResponse != null) {
                    initData(payResponse);
                }
            }
        });
    }

    private void initData(PaymentResponse payResponse) {
        String carNum = payResponse.getCarNum();
        String payNo = payResponse.getId();
        String shouldPay = payResponse.getShouldPay();
        String count = payResponse.getCount();
        String money = payResponse.getMoney();
        // Builds a five-line label with plate, bill number, total owed, number of unpaid records
        // and discounted amount, one per line.
        String contentText = "车牌号：" + carNum + "\n清缴单号：" + payNo + "\n欠费总金额：" + shouldPay + "\n欠费笔数：" + count + "\n优惠支付金额：" + money;
        setText(tvCarPLa, contentText);
    }
}

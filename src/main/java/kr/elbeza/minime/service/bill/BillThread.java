/*
 * Runs billing and dona RPC requests on a worker thread. The constructor fixes one module path,
 * and run() sends control to the matching private method. Each method copies the keys it needs
 * from the inherited parameter map into a new request map and posts it through the superclass. It
 * then decodes the reply's "resultData" JSON into a typed BillM model and hands the result model
 * to the inherited completion listener. The parameter map and the listener are shared inherited
 * state, so they need to hold their values before the request starts. verifyPurchase is the one
 * public request method: run() never reaches it, and it returns the signed data straight to its
 * caller.
 */
package kr.elbeza.minime.service.bill;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import kr.elbeza.minime.DebugManager;
import kr.elbeza.minime.common.model.JsonResultModel;
import kr.elbeza.minime.common.service.PocketColonyThread;
import kr.elbeza.minime.common.util.JsonUtil;
import kr.elbeza.minime.service.common.AmountVo;

import org.json.JSONObject;

public class BillThread extends PocketColonyThread {
    private static String TAG = "BillThread";
    public static final String MODULE_BILL_DONA_MY_DONA_BALANCE = "/rpc/bill/dona/myDonaBalance";
    public static final String MODULE_PAYMENT_COUPON_LIST = "/rpc/bill/dona/myCouponList";                  //도나 쿠폰 리스트 호출
    public static final String MODULE_BILL_DONA_DISPLAYDONALIST = "/rpc/bill/dona/displaydonalist";        //전체 도나 아이템 리스트 호출
    public static final String MODULE_BILL_DONA_DONAPREMIUM = "/rpc/bill/dona/donapremium";                //프리미엄 도나 아이템 리스트 호출
    public static final String MODULE_BILL_CHARGEFAIL = "/rpc/bill/chargefail";                            //도나 충전 실패 로그
    public static final String MODULE_STARTCHARGE = "/rpc/bill/startcharge";                               //도나 충전요청
    public static final String MODULE_PENDING = "/rpc/bill/pending";                                       //펜딩된 충전 정보 조회
    public static final String MODULE_REGISTCHARGEINFO = "/rpc/bill/registchargeinfo";                     //PG아이템에 대한 도나 충전요청
    public static final String MODULE_VERIFY_RECEIPT = "/rpc/bill/verifyandroidpurchase";                  //영수증 서명 검증
    public static final String MODULE_PAYMENT_GATEWAY = "/rpc/bill/pglist";                                //PG 결제 리스트
    public static final String MODULE_INAPP_PACKAGE_RECEIVE_STATUS = "/rpc/inappPackage/receiveStatus";    //인앱 패키지 결제여부 조회 정보
    public static final String MODULE_INAPP_PACKAGE_RECEIVE_REWARD = "/rpc/inappPackage/receiveReward";    //인앱 패키지 보상 아이템 조회
    public static final String MODULE_SEND_CLIENT_LOG = "/rpc/uploadclientlog";

    /**
     * Only stores the path. run() compares it with equals against the MODULE_ constants, so the
     * caller has to pass one of them or an equal string.
     */
    public BillThread(String moduleName) {
        this.moduleName = moduleName;
    }

    @Override
    public void run() {
        // Each test calls equals on the constant, so a null moduleName falls through every branch.
        // A name that matches no branch sends no request and never notifies the listener.
        if (MODULE_BILL_DONA_MY_DONA_BALANCE.equals(moduleName)) {
            myDonaBalance();
        }
        else if (MODULE_BILL_DONA_DISPLAYDONALIST.equals(moduleName)) {
            displayDonaList();
        }
        else if (MODULE_BILL_DONA_DONAPREMIUM.equals(moduleName)) {
            donapremium();
        }
        else if (MODULE_BILL_CHARGEFAIL.equals(moduleName)) {
            chargefail();
        }
        else if (MODULE_STARTCHARGE.equals(moduleName)) {
            startCharge();
        }
        else if (MODULE_PENDING.equals(moduleName)) {
            pending();
        }
        else if (MODULE_REGISTCHARGEINFO.equals(moduleName)) {
            registChargeInfo();
        }
        else if (MODULE_PAYMENT_GATEWAY.equals(moduleName)) {
            getpglist();
        } else if (MODULE_INAPP_PACKAGE_RECEIVE_STATUS.equals(moduleName)) {
            // Status and reward share one handler, and only the moduleName sent with the request
            // differs between them.
            requestPackageData();
        } else if (MODULE_INAPP_PACKAGE_RECEIVE_REWARD.equals(moduleName)) {
            requestPackageData();
        }
        else if (MODULE_PAYMENT_COUPON_LIST.equals(moduleName)) {
            displayPaymentCPList();
        }
    }

    /**
     * This request is built from the module name alone and is the only one posted to getUrl()
     * rather than getSecureBillUrl(). The decoded AmountVo, or null, is attached to the result
     * model.
     */
    private void myDonaBalance() {
        Map params = new HashMap();
        params.put("moduleName", moduleName);

        JsonResultModel resultModel = new JsonResultModel<AmountVo>();
        // resultModel is passed into postRpcData, and its success flag is read afterwards to
        // decide whether the raw response gets parsed.
        JSONObject response = super.postRpcData(super.getUrl(), super.makeParameters(params), resultModel);

        // Stays null when the call fails or parsing throws. The stack trace is printed, and the
        // listener is still called with null data.
        AmountVo resultData = null;
        if (resultModel.success) {
            try {
                resultData = (AmountVo) JsonUtil.parseJson(response.getString("resultData"),
                        AmountVo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The listener is notified on success and on failure alike, so it has to check
        // resultModel.success before it uses the data.
        if (completeListener != null) {
            resultModel.setResultData(resultData);
            completeListener.onCompleteAction(resultModel);
        }
    }

    private void displayDonaList() {
        Map params = new HashMap();
        params.put("moduleName", moduleName);
        // usemagiccard is always sent, as null when parameter lacks it. category is added only
        // when it is non-null.
        params.put("usemagiccard", parameter.get("usemagiccard"));
        if (parameter.get("category") != null) {
            params.put("category", parameter.get("category"));
        }
        JsonResultModel resultModel = new JsonResultModel<BillM.PublicDonaList>();
        JSONObject response = super.postRpcData(super.getSecureBillUrl(), super.makeParameters(params), resultModel);

        Log.d(TAG, " response ::::: " + response);

        BillM.PublicDonaList resultData = null;
        if (resultModel.success) {
            try {
                resultData = (BillM.PublicDonaList) JsonUtil.parseJson(response.getString("resultData"),
                        BillM.PublicDonaList.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (completeListener != null) {
            resultModel.setResultData(resultData);
            completeListener.onCompleteAction(resultModel);
        }

    }

    /**
     * Coupon list request. chargeDonaYN, donaPremiumRate and donaNo are copied without any null
     * check, and the reply is decoded with the same PublicDonaList type that displayDonaList uses.
     */
    private void displayPaymentCPList() {
        Map params = new HashMap();
        params.put("moduleName", moduleName);
        params.put("chargeDonaYN", parameter.get("chargeDonaYN"));
        params.put("donaPremiumRate", parameter.get("donaPremiumRate"));
        params.put("donaNo", parameter.get("donaNo"));

        JsonResultModel resultModel = new JsonResultModel<BillM.PublicDonaList>();
        JSONObject response = super.postRpcData(super.getSecureBillUrl(), super.makeParameters(params), resultModel);

        Log.d("BillThread", " displayPaymentCPList :::: " + response);

        BillM.PublicDonaList resultData = null;
        if (resultModel.success) {
            try {
                resultData = (BillM.PublicDonaList) JsonUtil.parseJson(response.getString("resultData"),
                        BillM.PublicDonaList.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (completeListener != null) {
            resultModel.setResultData(resultData);
            completeListener.onCompleteAction(resultModel);
        }

    }

    /**
     * Takes no input from the caller beyond the module name, and decodes the reply into
     * BillM.DonaPremium.
     */
    private void donapremium() {
        Map params = new HashMap();
        params.put("moduleName", moduleName);

        JsonResultModel resultModel = new JsonResultModel<BillM.DonaPremium>();
        JSONObject response = super.postRpcData(super.getSecureBillUrl(), super.makeParameters(params), resultModel);

        BillM.DonaPremium resultData = null;
        if (resultModel.success) {
            try {
                resultData = (BillM.DonaPremium) JsonUtil.parseJson(response.getString("resultData"),
                        BillM.DonaPremium.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (completeListener != null) {
            resultModel.setResultData(resultData);
            completeListener.onCompleteAction(resultModel);
        }
    }

    /**
     * Reports a failed charge with xcno, errcode and errdesc. The reply body is never decoded, so
     * the listener sees only what postRpcData recorded on the model.
     */
    private void chargefail() {
        Map params = new HashMap();
        params.put("moduleName", moduleName);
        params.put("xcno", parameter.get("xcno"));
        params.put("errcode", parameter.get("errcode"));
        params.put("errdesc", parameter.get("errdesc"));

        JsonResultModel resultModel = new JsonResultModel<BillM.DonaPremium>();
        super.postRpcData(super.getSecureBillUrl(), super.makeParameters(params), resultModel);

        if (completeListener != null) {
            completeListener.onCompleteAction(resultModel);
        }
    }

    /**
     * xcno, donano, orderid, itemtype and pricewon are always sent, as null when missing. The
     * coupon and package flags are sent only when non-null.
     */
    private void startCharge() {
        Map params = new HashMap();
        params.put("moduleName", moduleName);
        params.put("xcno", parameter.get("xcno"));
        params.put("donano", parameter.get("donano"));

        params.put("orderid", parameter.get("orderid"));
        params.put("itemtype", parameter.get("itemtype"));
        params.put("pricewon", parameter.get("pricewon"));

        // Unlike the null checks below, containsKey copies userdata even when the key is mapped to
        // null.
        if (parameter.containsKey("userdata")) {
            params.put("userdata", parameter.get("userdata"));
        }

        if (parameter.get("donaCouponUseYN") != null) {
            params.put("donaCouponUseYN", parameter.get("donaCouponUseYN"));
        }

        if (parameter.get("donaCouponSeq") != null) {
            params.put("donaCouponSeq", parameter.get("donaCouponSeq"));
        }

        if (parameter.get("donaCouponId") != null) {
            params.put("donaCouponId", parameter.get("donaCouponId"));
        }
        if (parameter.get("packageContinueYN") != null) {
            params.put("packageContinueYN", parameter.get("packageContinueYN"));
        }

        if (parameter.get("donaCouponUseYN") != null) {
            params.put("donaCouponUseYN", parameter.get("donaCouponUseYN"));
        }

        JsonResultModel resultModel = new JsonResultModel<BillM.ChargeInfo>();
        JSONObject response = super.postRpcData(super.getSecureBillUrl(), super.makeParameters(params), resultModel);

        // Decoded as BillM.ChargeInfo. It stays null on failure, just as in the other request
        // methods.
        BillM.ChargeInfo resultData = null;
        if (resultModel.success) {
            try {
                resultData = (BillM.ChargeInfo) JsonUtil.parseJson(response.getString("resultData"),
                        BillM.ChargeInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (completeListener != null) {
            resultModel.setResultData(resultData);
            completeListener.onCompleteAction(resultModel);
        }

    }

    /**
     * Queries pending charge information using only the module name.
     */
    private void pending() {
        Map params = new HashMap();
        params.put("moduleName", moduleName);

        JsonResultModel resultModel = new JsonResultModel<BillM.PendingInfo>();
        JSONObject response = super.postRpcData(super.getSecureBillUrl(), super.makeParameters(params), resultModel);

        BillM.PendingInfo resultData = null;
        if (resultModel.success) {
            try {
                resultData = (BillM.PendingInfo) JsonUtil.parseJson(response.getString("resultData"),
                        BillM.PendingInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (completeListener != null) {
            resultModel.setResultData(resultData);
            completeListener.onCompleteAction(resultModel);
        }

    }

    /**
     * donano always goes out, while itemtype, the three coupon keys, packageContinueYN and
     * scheduleId are added only when non-null. A missing key and a null value are therefore
     * treated alike.
     */
    private void registChargeInfo() {
        Map params = new HashMap();
        params.put("moduleName", moduleName);
        params.put("donano", parameter.get("donano"));

        if (parameter.get("itemtype") != null) {
            params.put("itemtype", parameter.get("itemtype"));
        }
        if (parameter.get("donaCouponUseYN") != null) {
            params.put("donaCouponUseYN", parameter.get("donaCouponUseYN"));
        }
        if (parameter.get("donaCouponSeq") != null) {
            params.put("donaCouponSeq", parameter.get("donaCouponSeq"));
        }
        if (parameter.get("donaCouponId") != null) {
            params.put("donaCouponId", parameter.get("donaCouponId"));
        }
        if (parameter.get("packageContinueYN") != null) {
            params.put("packageContinueYN", parameter.get("packageContinueYN"));
        }
        if (parameter.get("scheduleId") != null) {
            params.put("scheduleId", parameter.get("scheduleId"));
        }

        JsonResultModel resultModel = new JsonResultModel<BillM.RegistChargeInfo>();
        JSONObject response = super.postRpcData(super.getSecureBillUrl(), super.makeParameters(params), resultModel);

        BillM.RegistChargeInfo resultData = null;
        if (resultModel.success) {
            try {
                resultData = (BillM.RegistChargeInfo) JsonUtil.parseJson(response.getString("resultData"),
                        BillM.RegistChargeInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (completeListener != null) {
            resultModel.setResultData(resultData);
            completeListener.onCompleteAction(resultModel);
        }
    }

    /**
     * Posts signature, signeddata and xcno and returns VerifyPurchaseResult.signedData, or null.
     * It runs on the calling thread. The listener is told before the reply is decoded, and no
     * resultData is set on the model it receives.
     */
    public String verifyPurchase() {
        Map params = new HashMap();
        params.put("moduleName", moduleName);
        params.put("signature", parameter.get("signature"));
        params.put("signeddata", parameter.get("signeddata"));
        params.put("xcno", parameter.get("xcno"));

        DebugManager.printLog("---------------- getSecureBillUrl = " + super.getSecureBillUrl() + " ------------------");

        JsonResultModel resultModel = new JsonResultModel<BillM.RegistChargeInfo>();
        JSONObject response = super.postRpcData(super.getSecureBillUrl(), super.makeParameters(params), resultModel);


        if (completeListener != null) {
            completeListener.onCompleteAction(resultModel);
        }

        // Null when the call fails, when parsing throws, or when resultData decodes to null.
        String signedData = null;
        if (resultModel.isSuccess()) {
            try {
                BillM.VerifyPurchaseResult resultData = (BillM.VerifyPurchaseResult) JsonUtil.parseJson(response.getString("resultData"),
                        BillM.VerifyPurchaseResult.class);

                if (resultData != null) {
                    signedData = resultData.signedData;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return signedData;

    }

    /**
     * Fetches the payment gateway list into BillM.PaymentGatewayResult, with no input beyond the
     * module name.
     */
    private void getpglist() {
        Map params = new HashMap();
        params.put("moduleName", moduleName);

        JsonResultModel resultModel = new JsonResultModel<BillM.PaymentGatewayResult>();
        JSONObject response = super.postRpcData(super.getSecureBillUrl(), super.makeParameters(params), resultModel);

        BillM.PaymentGatewayResult resultData = null;
        if (resultModel.success) {
            try {
                resultData = (BillM.PaymentGatewayResult) JsonUtil.parseJson(response.getString("resultData"),
                        BillM.PaymentGatewayResult.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (completeListener != null) {
            resultModel.setResultData(resultData);
            completeListener.onCompleteAction(resultModel);
        }
    }

    // Sends the caller's own parameter map, with the module name added
    private void requestPackageData() {
        // params is the same object as this.parameter, so moduleName is written into the caller's
        // map and stays there after the call. Every key the caller supplied is sent, not a chosen
        // subset as in the other methods.
        Map params = this.parameter;
        params.put("moduleName", moduleName);

        JsonResultModel resultModel = new JsonResultModel<BillM.PackageData>();
        JSONObject response = super.postRpcData(super.getSecureBillUrl(), super.makeParameters(params), resultModel);

        BillM.PackageData resultData = null;
        if (resultModel.success) {
            try {
                // Both the status and the reward modules decode their reply into
                // BillM.PackageData.
                resultData = (BillM.PackageData) JsonUtil.parseJson(response.getString("resultData"),
                        BillM.PackageData.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (completeListener != null) {
            resultModel.setResultData(resultData);
            completeListener.onCompleteAction(resultModel);
        }
    }

}

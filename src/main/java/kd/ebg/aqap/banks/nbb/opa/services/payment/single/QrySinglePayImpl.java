/*
 * Queries the bank once per payment by its detail serial number and sets that payment's state from
 * the reply. A retCode of "0000" passes the reply's status and errMsg to
 * QryBatchPayImpl.setPaymentState. Any other code leaves that payment unknown, with the retCodeMap
 * text preferred over retMsg. The endpoint comes from getBizCode split on "/", which lets
 * QryTTPayImpl reuse the whole loop by overriding only the code, description and match.
 */
package kd.ebg.aqap.banks.nbb.opa.services.payment.single;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.nbb.opa.services.payment.batch.QryBatchPayImpl;
import kd.ebg.aqap.banks.nbb.opa.services.utils.NBBUtil;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;

/**
 * Asks the bank for the result of each payment sent by SinglePaymentImpl, by its serialNo.
 */
public class QrySinglePayImpl implements IQueryPay {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(QrySinglePayImpl.class);

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "transfer/queryTransferResult";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("单笔支付查询", "QrySinglePayImpl_0", "ebg-aqap-banks-nbb-opa");
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return "pay".equalsIgnoreCase(paymentInfo.getSubBizType()) && paymentInfo.getTotalCount() == 1;
    }

    @Override
    public EBBankPayResponse doBiz(BankPayRequest bankPayRequest) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        // Split once before the loop: index 0 names the service and index 1 the method, so a code
        // without "/" fails at bizCode[1].
        String[] bizCode = getBizCode().split("/");
        for (PaymentInfo paymentInfo : paymentInfos) {
            String ret;
            try {
                NBBUtil.initSdk(bankPayRequest.getHeader().getCustomerID());
                JSONObject reqJson = new JSONObject();
                JSONObject data = new JSONObject();
                data.put("custId", RequestContextUtils.getBankParameterValue("custId"));
                data.put("serialNo", paymentInfo.getBankDetailSeqID());
                reqJson.put("Data", data);
                ret = NBBUtil.send(bizCode[0], bizCode[1], reqJson.toJSONString(), getBizDesc());
            } catch (Exception e) {
                logger.error(e.getMessage());
                // A failed query ends the whole loop. Payments before it keep the state already
                // set, and payments after it are left as they were.
                throw EBExceiptionUtil.serviceException(e);
            }
            JSONObject retData = JSONObject.parseObject(ret).getJSONObject("Data");
            String code = retData.getString("retCode");
            if ("0000".equalsIgnoreCase(code)) {
                // The status and errMsg come straight from Data here, where the batch query reads
                // them from each transferDtls row.
                QryBatchPayImpl.setPaymentState(paymentInfo, retData.getString("status"), retData.getString("errMsg"));
            } else {
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN, "", code, NBBUtil.retCodeMap.getOrDefault(code, retData.getString("retMsg")));
            }
        }
        return new EBBankPayResponse(paymentInfos);
    }
}

/*
 * Sends a batch of salary payments or multi-item ordinary transfers to the bank's batchTransfer
 * service as one JSON request. Each payment is then marked submitted or unknown from the bank's
 * reply. doBiz initialises the NBBUtil SDK for the customer and takes the batch serial number and
 * type from the first payment. It then builds one detail object per payment, adds the total amount
 * and count, and posts the request through NBBUtil. QryBatchPayImpl is named as the default query
 * class for checking results.
 */
package kd.ebg.aqap.banks.nbb.opa.services.payment.batch;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.nbb.opa.BankBusinessConfig;
import kd.ebg.aqap.banks.nbb.opa.services.utils.NBBUtil;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

public class BatchPaymentImpl extends AbstractPayImpl implements IPay{

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(BatchPaymentImpl.class);

    @Override
    public int getBatchSize() {
        // Caps how many payments one request may carry at 1000.
        return 1000;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        return null;
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String s) {
        return null;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "batchTransfer/batchTransfer";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("批量支付", "BatchPaymentImpl_2","ebg-aqap-banks-nbb-opa");
    }


    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Salary matches at any count, but ordinary pay only with more than one item; e.g. a total
        // count of 2 matches and 1 does not.
        return "pay_for_salary".equalsIgnoreCase(paymentInfo.getSubBizType()) || ("pay".equalsIgnoreCase(paymentInfo.getSubBizType()) && paymentInfo.getTotalCount() > 1);
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return QryBatchPayImpl.class;
    }


    @Override
    public EBBankPayResponse doBiz(BankPayRequest bankPayRequest) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        // The batch serial number and sub-business type come from the first payment only; an empty
        // list throws here, before the try block converts errors into service exceptions.
        PaymentInfo paymentInfo = paymentInfos.get(0);
        String ret;
        try {
            // The SDK is initialised for the customer before send is called; custId and corpCode
            // are then read from the request context's bank parameters.
            NBBUtil.initSdk(bankPayRequest.getHeader().getCustomerID());
            String custId = RequestContextUtils.getBankParameterValue("custId");
            // A corpCode configured for the account wins, and the bank-level parameter is only the
            // fallback; the chosen code is written into every detail.
            String corpCode = BankBusinessConfig.getCode(bankPayRequest.getAcnt().getAccNo());
            if(StringUtils.isEmpty(corpCode)){//账号未配置时取银行参数
                corpCode = RequestContextUtils.getBankParameterValue("corpCode");
            }
            JSONObject reqJson = new JSONObject();
            JSONObject data = new JSONObject();
            data.put("custId",custId);
            data.put("batchSerialNo",paymentInfo.getBankBatchSeqId());
            JSONArray transferDtls = new JSONArray();
            // Salary batches use the wage business code and showFlag 0 and carry no purpose field;
            // ordinary batches use the batch-transfer code and add a purpose to each detail.
            if("pay_for_salary".equalsIgnoreCase(paymentInfo.getSubBizType())){
                data.put("businessCode","nis_smart_wage");
                data.put("showFlag","0");
                for(PaymentInfo info : paymentInfos){
                    JSONObject dtl = new JSONObject();
                    dtl.put("dtlSerialNo",info.getBankDetailSeqID());
                    dtl.put("payAcc",info.getAccNo());
                    dtl.put("rcvAcc",info.getIncomeAccNo());
                    dtl.put("corpCode",corpCode);
                    dtl.put("rcvBank",info.getIncomeBankName());
                    dtl.put("rcvName",info.getIncomeAccName());
                    dtl.put("amt",info.getAmount());
                    transferDtls.add(dtl);
                }
            }else{
                data.put("businessCode","nis_batch_transfer");
                for(PaymentInfo info : paymentInfos){
                    JSONObject dtl = new JSONObject();
                    dtl.put("dtlSerialNo",info.getBankDetailSeqID());
                    dtl.put("payAcc",info.getAccNo());
                    dtl.put("rcvAcc",info.getIncomeAccNo());
                    dtl.put("corpCode",corpCode);
                    dtl.put("rcvBank",info.getIncomeBankName());
                    dtl.put("rcvName",info.getIncomeAccName());
                    dtl.put("amt",info.getAmount());
                    // An empty explanation falls back to a localized default purpose text.
                    dtl.put("purpose",StringUtils.isEmpty(info.getExplanation())?ResManager.loadKDString("批量转账", "BatchPaymentImpl_0","ebg-aqap-banks-nbb-opa"):info.getExplanation());
                    transferDtls.add(dtl);
                }
            }
            // Totals are computed over the same list the details were built from, so the header
            // agrees with the detail entries.
            data.put("totalAmt",NBBUtil.getTotalAmt(paymentInfos));
            data.put("totalNumber",paymentInfos.size());
            data.put("transferDtls",transferDtls);
            reqJson.put("Data",data);
            ret = NBBUtil.send("batchTransfer","batchTransfer",reqJson.toJSONString(),getBizDesc());

        } catch (Exception e) {
            // Any failure while reading parameters, building or sending is logged and rethrown as
            // a service exception, so no payment state is set.
            logger.error(e.getMessage());
            throw EBExceiptionUtil.serviceException(e);
        }
        JSONObject retJson = JSONObject.parseObject(ret);
        JSONObject retData = retJson.getJSONObject("Data");
        String code = retData.getString("retCode");
        String msg = retData.getString("retMsg");
        // Only retCode 0000 marks all payments SUBMITED with the bank message; any other code
        // marks every payment UNKNOWN, with the code and message stored in the error fields rather
        // than as failed.
        if("0000".equalsIgnoreCase(code)){
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, msg, "", "");
        }else{
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", code, msg);
        }
        return new EBBankPayResponse(paymentInfos);
    }

}

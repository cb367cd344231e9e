// Stand-in for the host platform: one payment, with the state the plug-in gives it.
package kd.ebg.aqap.common.model;

import java.math.BigDecimal;

import kd.ebg.aqap.common.entity.biz.status.PaymentState;

public class PaymentInfo {
    private String subBizType;
    private int totalCount;
    private String bankBatchSeqId;
    private String bankDetailSeqID;
    private String accNo;
    private String incomeAccNo;
    private String incomeAccName;
    private String incomeBankName;
    private BigDecimal amount;
    private String explanation;
    private String currency;
    private String incomeAddress;
    private String incomeSwiftCode;
    private String incomeCountry;
    private String implClassName;
    private String payRouteTrace;
    private PaymentState paymentState;
    private String reportMsg;
    private String bankResponseCode;
    private String bankResponseMsg;

    public String getSubBizType() { return subBizType; }
    public void setSubBizType(String subBizType) { this.subBizType = subBizType; }
    public int getTotalCount() { return totalCount; }
    public void setTotalCount(int totalCount) { this.totalCount = totalCount; }
    public String getBankBatchSeqId() { return bankBatchSeqId; }
    public void setBankBatchSeqId(String bankBatchSeqId) { this.bankBatchSeqId = bankBatchSeqId; }
    public String getBankDetailSeqID() { return bankDetailSeqID; }
    public void setBankDetailSeqID(String bankDetailSeqID) { this.bankDetailSeqID = bankDetailSeqID; }
    public String getAccNo() { return accNo; }
    public void setAccNo(String accNo) { this.accNo = accNo; }
    public String getIncomeAccNo() { return incomeAccNo; }
    public void setIncomeAccNo(String incomeAccNo) { this.incomeAccNo = incomeAccNo; }
    public String getIncomeAccName() { return incomeAccName; }
    public void setIncomeAccName(String incomeAccName) { this.incomeAccName = incomeAccName; }
    public String getIncomeBankName() { return incomeBankName; }
    public void setIncomeBankName(String incomeBankName) { this.incomeBankName = incomeBankName; }
    public BigDecimal getAmount() { return amount; }
    public void setAmount(BigDecimal amount) { this.amount = amount; }
    public String getExplanation() { return explanation; }
    public void setExplanation(String explanation) { this.explanation = explanation; }
    public String getCurrency() { return currency; }
    public void setCurrency(String currency) { this.currency = currency; }
    public String getIncomeAddress() { return incomeAddress; }
    public void setIncomeAddress(String incomeAddress) { this.incomeAddress = incomeAddress; }
    public String getIncomeSwiftCode() { return incomeSwiftCode; }
    public void setIncomeSwiftCode(String incomeSwiftCode) { this.incomeSwiftCode = incomeSwiftCode; }
    public String getIncomeCountry() { return incomeCountry; }
    public void setIncomeCountry(String incomeCountry) { this.incomeCountry = incomeCountry; }
    public String getImplClassName() { return implClassName; }
    public void setImplClassName(String implClassName) { this.implClassName = implClassName; }
    public String getPayRouteTrace() { return payRouteTrace; }
    public void setPayRouteTrace(String payRouteTrace) { this.payRouteTrace = payRouteTrace; }
    public PaymentState getPaymentState() { return paymentState; }
    public void setPaymentState(PaymentState paymentState) { this.paymentState = paymentState; }
    public String getReportMsg() { return reportMsg; }
    public void setReportMsg(String reportMsg) { this.reportMsg = reportMsg; }
    public String getBankResponseCode() { return bankResponseCode; }
    public void setBankResponseCode(String bankResponseCode) { this.bankResponseCode = bankResponseCode; }
    public String getBankResponseMsg() { return bankResponseMsg; }
    public void setBankResponseMsg(String bankResponseMsg) { this.bankResponseMsg = bankResponseMsg; }
}

// Stand-in for the host platform: one row of account detail.
package kd.ebg.aqap.common.model;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;

public class DetailInfo {
    private String accNo;
    private String accName;
    private String oppAccNo;
    private String oppAccName;
    private BigDecimal balance;
    private BigDecimal creditAmount;
    private BigDecimal debitAmount;
    private String currency;
    private LocalDate transDate;
    private LocalDateTime transTime;
    private String receiptNo;
    private String explanation;
    private String useCN;
    private String uniqueSeq;
    private String jsonMap;

    public String getAccNo() { return accNo; }
    public void setAccNo(String accNo) { this.accNo = accNo; }
    public void setAccName(String accName) { this.accName = accName; }
    public String getOppAccNo() { return oppAccNo; }
    public void setOppAccNo(String oppAccNo) { this.oppAccNo = oppAccNo; }
    public void setOppAccName(String oppAccName) { this.oppAccName = oppAccName; }
    public BigDecimal getBalance() { return balance; }
    public void setBalance(BigDecimal balance) { this.balance = balance; }
    public BigDecimal getCreditAmount() { return creditAmount; }
    public void setCreditAmount(BigDecimal creditAmount) { this.creditAmount = creditAmount; }
    public BigDecimal getDebitAmount() { return debitAmount; }
    public void setDebitAmount(BigDecimal debitAmount) { this.debitAmount = debitAmount; }
    public void setCurrency(String currency) { this.currency = currency; }
    public LocalDate getTransDate() { return transDate; }
    public void setTransDate(LocalDate transDate) { this.transDate = transDate; }
    public void setTransTime(LocalDateTime transTime) { this.transTime = transTime; }
    public String getReceiptNo() { return receiptNo; }
    public void setReceiptNo(String receiptNo) { this.receiptNo = receiptNo; }
    public void setExplanation(String explanation) { this.explanation = explanation; }
    public void setUseCN(String useCN) { this.useCN = useCN; }
    public void setUniqueSeq(String uniqueSeq) { this.uniqueSeq = uniqueSeq; }
    public String getJsonMap() { return jsonMap; }
    public void setJsonMap(String jsonMap) { this.jsonMap = jsonMap; }
}

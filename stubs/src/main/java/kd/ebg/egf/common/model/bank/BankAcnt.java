// Stand-in for the host platform: a bank account.
package kd.ebg.egf.common.model.bank;

public class BankAcnt {
    private String accNo;

    public String getAccNo() { return accNo; }
    public void setAccNo(String accNo) { this.accNo = accNo; }
}

// Stand-in for the host platform: a balance request for several accounts and a date range.
package kd.ebg.aqap.business.balance.bank;

import java.time.LocalDate;
import java.util.List;

import kd.ebg.aqap.business.common.RequestHeader;
import kd.ebg.egf.common.model.bank.BankAcnt;

public class BankBalanceRequest {
    private final RequestHeader header;
    private final List<BankAcnt> bankAcntList;
    private final LocalDate startDate;
    private final LocalDate endDate;

    public BankBalanceRequest(RequestHeader header, List<BankAcnt> bankAcntList, LocalDate startDate, LocalDate endDate) {
        this.header = header;
        this.bankAcntList = bankAcntList;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public RequestHeader getHeader() { return header; }
    public List<BankAcnt> getBankAcntList() { return bankAcntList; }
    public LocalDate getStartDate() { return startDate; }
    public LocalDate getEndDate() { return endDate; }
}

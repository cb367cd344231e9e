// Stand-in for the host platform: a detail request for one account and a date range.
package kd.ebg.aqap.business.detail.bank;

import java.time.LocalDate;

import kd.ebg.aqap.business.common.RequestHeader;
import kd.ebg.egf.common.model.bank.BankAcnt;

public class BankDetailRequest {
    private final RequestHeader header;
    private final BankAcnt acnt;
    private final LocalDate startDate;
    private final LocalDate endDate;

    public BankDetailRequest(RequestHeader header, BankAcnt acnt, LocalDate startDate, LocalDate endDate) {
        this.header = header;
        this.acnt = acnt;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public RequestHeader getHeader() { return header; }
    public BankAcnt getAcnt() { return acnt; }
    public LocalDate getStartDate() { return startDate; }
    public LocalDate getEndDate() { return endDate; }
}

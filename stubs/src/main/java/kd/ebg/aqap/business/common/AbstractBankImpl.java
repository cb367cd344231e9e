// Stand-in for the host platform: what the balance and detail services share, their paging state among it.
package kd.ebg.aqap.business.common;

public abstract class AbstractBankImpl {
    private String currentPage = "1";
    private boolean lastPage;

    public String getCurrentPage() { return currentPage; }
    public void setCurrentPage(String currentPage) { this.currentPage = currentPage; }
    public void setCurrentPage(int currentPage) { this.currentPage = String.valueOf(currentPage); }
    public boolean isLastPage() { return lastPage; }
    public void setLastPage(boolean lastPage) { this.lastPage = lastPage; }

    public abstract String getDeveloper();
    public abstract String getBizCode();
    public abstract String getBizDesc();
}

// Stand-in for the host platform: the header of a request to the plug-in.
package kd.ebg.aqap.business.common;

public class RequestHeader {
    private final String customerID;

    public RequestHeader(String customerID) { this.customerID = customerID; }

    public String getCustomerID() { return customerID; }
}

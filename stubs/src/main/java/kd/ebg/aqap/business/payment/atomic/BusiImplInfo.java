// Stand-in for the host platform: what routing gives back.
package kd.ebg.aqap.business.payment.atomic;

public class BusiImplInfo {
}

// Stand-in for the host platform: holds the request context that the host sets before it calls the plug-in.
package kd.ebg.egf.common.context;

public class RequestContextUtils {
    private static RequestContext requestContext;

    public static void setRequestContext(RequestContext context) { requestContext = context; }
    public static RequestContext getRequestContext() { return requestContext; }

    public static String getBankParameterValue(String name) {
        return requestContext.getBankParameters().get(name);
    }
}

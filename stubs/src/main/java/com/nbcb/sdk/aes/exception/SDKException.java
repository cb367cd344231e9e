// Stand-in for the bank's open-platform SDK: a call that did not reach the bank or got no reply.
package com.nbcb.sdk.aes.exception;

public class SDKException extends Exception {
    public SDKException(String message, Throwable cause) { super(message, cause); }
}

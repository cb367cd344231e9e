// Stand-in for the bank's open-platform SDK: the settings it is started with.
package com.nbcb.sdk.aes.param;

public class ConfigParam {
    private String privateKey;
    private String publicKey;
    private String publicUrl;
    private String appKey;
    private int connectTimeOut;
    private int readTimeOut;

    public void setPrivateKey(String privateKey) { this.privateKey = privateKey; }
    public void setPublicKey(String publicKey) { this.publicKey = publicKey; }
    public String getPublicUrl() { return publicUrl; }
    public void setPublicUrl(String publicUrl) { this.publicUrl = publicUrl; }
    public void setAppKey(String appKey) { this.appKey = appKey; }
    public int getConnectTimeOut() { return connectTimeOut; }
    public void setConnectTimeOut(int connectTimeOut) { this.connectTimeOut = connectTimeOut; }
    public int getReadTimeOut() { return readTimeOut; }
    public void setReadTimeOut(int readTimeOut) { this.readTimeOut = readTimeOut; }
}

// Stand-in for the bank's open-platform SDK: an HTTP client that POSTs each request to
// <publicUrl>/<productID>/<srvID> with the appKey in a header and gives back the reply body as it
// came. It does not sign or encrypt: the keys are kept in the config only.
package com.nbcb.sdk;

import com.nbcb.sdk.aes.exception.SDKException;
import com.nbcb.sdk.aes.param.ConfigParam;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class OpenSDK {
    private static ConfigParam config;

    public static void dynamicInit(ConfigParam configParam, boolean reload) {
        config = configParam;
    }

    public static String send(String appId, String productID, String srvID, String json) throws SDKException {
        return post(appId, productID, srvID, json.getBytes(StandardCharsets.UTF_8), "Content-Type", "application/json; charset=UTF-8");
    }

    /** Sends the given bytes, or the file at the path when none are given. */
    public static String sendFile(String appId, String productID, String srvID, String path, byte[] bytes) throws SDKException {
        try {
            byte[] body = bytes.length > 0 ? bytes : Files.readAllBytes(Path.of(path));
            return post(appId, productID, srvID, body, "fileName", Path.of(path).getFileName().toString());
        } catch (IOException e) {
            throw new SDKException(e.getMessage(), e);
        }
    }

    private static String post(String appId, String productID, String srvID, byte[] body, String header, String value) throws SDKException {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(config.getPublicUrl() + "/" + productID + "/" + srvID).openConnection();
            connection.setConnectTimeout(config.getConnectTimeOut());
            connection.setReadTimeout(config.getReadTimeOut());
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("appKey", appId);
            connection.setRequestProperty(header, value);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new SDKException(e.getMessage(), e);
        }
    }
}

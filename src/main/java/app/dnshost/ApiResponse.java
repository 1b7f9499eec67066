package app.dnshost;

import app.env.RegionConfig;
import app.util.HostSigner;
import cache.HttpLogger;
import com.heytap.nearx.tangramconfig.h.d;

/**
 * A DNS server's answer: success (a 2xx status and, when asked for, a body whose signature in the
 * TAP-SIGN header checks out), the body (null on failure) and a message for logs.
 */
public class ApiResponse {
    private final d response;
    private final boolean success;
    private final String data;
    private final String message;

    public ApiResponse(d response, boolean success, String data, String message) {
        this.response = response;
        this.success = success;
        this.data = data;
        this.message = message;
    }

    public static ApiResponse fromResponse(String tag, String url, d response, boolean checkSign, RegionConfig env,
                                           HttpLogger logger) {
        if (response == null) {
            return new ApiResponse(null, false, null, "no response");
        }
        String body = response.b() == null ? "" : response.b();
        String message = "code " + response.a();
        boolean success = response.a() >= 200 && response.a() < 300;
        if (success && checkSign && !HostSigner.INSTANCE.sign(body).equals(response.c().get("TAP-SIGN"))) {
            success = false;
            message = "bad signature";
        }
        if (logger != null) {
            logger.debug(tag, url + " " + message, null);
        }
        return new ApiResponse(response, success, success ? body : null, message);
    }

    public boolean isSuccess() {
        return success;
    }

    public String getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }
}

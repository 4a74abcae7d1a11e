// Stand-in for the native engine core's HTTP response (gomobile-bound "worker" library).
package worker;

import org.json.JSONException;
import org.json.JSONObject;

public final class ApiResponse {
    private final long code;
    private final JSONObject header;
    private final String body;

    ApiResponse(long code, JSONObject header, String body) {
        this.code = code;
        this.header = header;
        this.body = body == null ? "" : body;
    }

    public long getCode() {
        return code;
    }

    // The response headers as a JSON object, "" when there are none.
    public String getHeader() {
        return header.length() == 0 ? "" : header.toString();
    }

    public void setHeader(String key, String value) {
        try {
            header.put(key, value);
        } catch (JSONException ignored) {
        }
    }

    public String getBody() {
        return body;
    }
}

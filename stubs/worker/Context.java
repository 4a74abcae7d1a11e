// Stand-in for the native engine core's stage context (gomobile-bound "worker" library): one per opened stage.
package worker;

import java.util.Map;

public final class Context {
    final ServiceWorker worker;
    final String id, name, module, path, extra;
    private final Map<String, String> params;
    volatile String returnValue = "";

    Context(ServiceWorker worker, String id, String name, String module, String path, String extra, Map<String, String> params) {
        this.worker = worker;
        this.id = id;
        this.name = name;
        this.module = module;
        this.path = path;
        this.extra = extra;
        this.params = params;
    }

    // The decoded query params over the stage's own x-... settings.
    public String getParam(String key) {
        String v = params.get(key);
        return v == null ? "" : v;
    }

    // The raw query the stage was launched with.
    public String getExtra() {
        return extra;
    }

    public void next() {
        worker.next(this);
    }

    public void finish() {
        worker.finish(this);
    }

    public void launchStage(String stage) {
        worker.launchStage(stage);
    }

    public void replaceStage(String stage) {
        worker.open(stage, this);
    }

    public void finishTo(String stage) {
        worker.finishTo(this, stage);
    }

    public void finishWithReturnValue(String value) {
        worker.finishWithReturnValue(this, value);
    }

    // What the stage opened above this one finished with, "" until then.
    public String getReturnValue() {
        return returnValue;
    }

    public String navigationGetCurrent() {
        return worker.navigationGetCurrent();
    }

    public String secureGetString(String key) {
        return worker.secureGetString(key);
    }

    public void secureSetString(String key, String value) {
        worker.secureSetString(key, value);
    }

    // SM4-sealed values live in their own part of the secure store.
    public String secureGetSm4(String key) {
        return worker.secureGetString("sm4:" + key);
    }

    public void secureSetSm4(String key, String value) {
        worker.secureSetString("sm4:" + key, value);
    }

    public String sessionGetString(String key) {
        return worker.sessionGetString(key);
    }

    public void sessionSetString(String key, String value) {
        worker.sessionSetString(key, value);
    }

    public long setToken(String token) {
        return worker.setToken(token);
    }

    public void clearToken() {
        worker.clearToken();
    }

    public long checkToken() {
        return worker.checkToken();
    }

    public String getTokenClaimString(String key) {
        return worker.getTokenClaimString(key);
    }

    public String getTokenClaimKeys() {
        return worker.getTokenClaimKeys();
    }

    public String getUserGroup() {
        return worker.getTokenClaimString("group");
    }

    public String getTimestamp() {
        return worker.getTimestamp();
    }

    public void setTimestamp(String timestamp) {
        worker.setTimestamp(timestamp);
    }

    public String envGet(String key) {
        return worker.env.get(key);
    }

    public String getEnvKeys() {
        return worker.env.keys();
    }

    public void switchEnv(String env) {
        worker.env.setEnv("Env", env);
    }

    public String hashSHA256(String input) {
        return ServiceWorker.sha256(input);
    }

    // Relative paths are taken from this stage's folder.
    public String getMappedUrl(String url) {
        return worker.getMappedUrl(relative(url));
    }

    public String getMappedFileUrl(String url) {
        return worker.mapUrl(relative(url), false);
    }

    private String relative(String url) {
        int slash = name.lastIndexOf('/');
        return url == null || url.isEmpty() || url.contains(":") || url.startsWith("/") || slash < 0 ? url : name.substring(0, slash + 1) + url;
    }

    public long handleQRCode(String code) {
        return worker.handleQRCode(code);
    }

    public void shutdown() {
        worker.shutdown();
    }

    public String deviceSignature() {
        return worker.deviceSignature();
    }

    public long refreshRepo(String repo) {
        return worker.refreshRepo(repo);
    }

    public long refreshCentral() {
        return worker.refreshCentral();
    }

    public long isStageAvailable(String stage) {
        return worker.isStageAvailable(stage);
    }

    public String getRegistryString(String key) {
        return worker.getRegistryString(key);
    }

    public String getAppInfo() {
        return worker.getCentralString("app_info");
    }

    public String proxyGetAddress() {
        return worker.proxyGetAddress();
    }

    public String proxyGetHost() {
        return worker.proxyGetHost();
    }

    public long proxyGetPort() {
        return worker.proxyGetPort();
    }

    public void recordEvent(String type, String content) {
        worker.recordEvent(type, content);
    }

    public long handleGray(String version) {
        return worker.handleGray(version);
    }

    public long registryCustomEncryption(CustomEncryptioner handler, int type) {
        return worker.registryCustomEncryption(handler, type);
    }

    public long cancelCustomEncryption() {
        return worker.cancelCustomEncryption();
    }
}

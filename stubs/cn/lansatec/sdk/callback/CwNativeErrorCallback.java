// Stand-in for the vendor SDK's native-error callback.
package cn.lansatec.sdk.callback;

public interface CwNativeErrorCallback {
    void onNativeErrorCallback(int sdkType, int errorCode, String jniMethodName, String algoMethodName);
}

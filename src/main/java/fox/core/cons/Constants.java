/*
 * Holds the network-type codes; each code also serves as an index into NAMES.
 */
package fox.core.cons;

public class Constants {

  /** Network types as {@link fox.core.proxy.system.jsapi.DeviceInfo#getCurrentType} gives them. */
  public static class NetType {
    public static final int NONE = 0;
    public static final int WIFI = 1;
    public static final int MOBILE_2G = 2;
    public static final int MOBILE_3G = 3;
    public static final int MOBILE_4G = 4;
    public static final int MOBILE_5G = 5;
    public static final int OTHER = 6;
    private static final String[] NAMES = {"none", "wifi", "2G", "3G", "4G", "5G", "other"};

    /**
     * Codes outside the range map to the "other" name: -1 and 7 both give "other", while 4 gives
     * "4G".
     */
    public static String getNetTypeName(int type) {
      return type >= 0 && type < NAMES.length ? NAMES[type] : NAMES[OTHER];
    }
  }
}

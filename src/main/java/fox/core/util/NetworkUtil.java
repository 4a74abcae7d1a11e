/*
 * Both lookups walk the interfaces in the order the platform lists them and stop at the first
 * match, so that order decides which interface is chosen. If a SocketException occurs, it is
 * logged and the lookup returns null.
 */
package fox.core.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * Address details read from the device's network interfaces; null when none is found.
 */
public class NetworkUtil {

  /** The first IPv4 address of an interface that is up and not loopback. */
  public static String getLocalIP() {
    try {
      for (NetworkInterface ni : interfaces()) {
        if (ni.isUp() && !ni.isLoopback()) {
          for (InetAddress address : Collections.list(ni.getInetAddresses())) {
            // IPv6 addresses are skipped; on an interface that has both kinds, only the IPv4
            // address is returned.
            if (address instanceof Inet4Address) {
              return address.getHostAddress();
            }
          }
        }
      }
    } catch (SocketException e) {
      LogHelper.err(NetworkUtil.class, "getLocalIP: " + e);
    }
    return null;
  }

  /** The hardware address of the first non-loopback interface that has one, as "aa:bb:...". */
  public static String getMacAddress() {
    try {
      for (NetworkInterface ni : interfaces()) {
        // Loopback interfaces are skipped before asking for the hardware address.
        // getHardwareAddress can itself return null, for example when the interface has none.
        byte[] mac = ni.isLoopback() ? null : ni.getHardwareAddress();
        if (mac != null && mac.length > 0) {
          StringBuilder sb = new StringBuilder();
          for (byte b : mac) {
            // Each byte becomes two lowercase hex digits, and a colon goes before every byte but
            // the first. Bytes 0x02, 0x00 and 0xAB give "02:00:ab", with no sign extension.
            sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02x", b));
          }
          return sb.toString();
        }
      }
    } catch (SocketException e) {
      LogHelper.err(NetworkUtil.class, "getMacAddress: " + e);
    }
    return null;
  }

  private static List<NetworkInterface> interfaces() throws SocketException {
    Enumeration<NetworkInterface> all = NetworkInterface.getNetworkInterfaces();
    // A null enumeration becomes an empty list, so the callers' loops simply find nothing.
    return all == null ? new ArrayList<>() : Collections.list(all);
  }
}

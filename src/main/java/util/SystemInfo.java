/*
 * Derives a machine identifier from the lowercased OS type, CPU architecture, processor count and
 * the hardware address of the first network interface. It joins these parts and hashes the result
 * with Hasher. Each part is read in its own try block, so a failing part is logged and left out
 * rather than aborting the whole id.
 */
package util;

import java.net.NetworkInterface;
import java.util.Enumeration;

import sun.awt.OSInfo;

public class SystemInfo {

    public static String getMachineId() {

        String OSType = "";
        String CPUArchi = "";
        String CPUNum = "";
        String MACAddress = "";

        // Get OS type
        try {
            OSType = sun.awt.OSInfo.getOSType().toString();
        } catch (Exception e) {
            ErrorLogger.log(e.getMessage());
        }

        // Get CPU architecture
        try {
            // os.arch may be null; the null check below then leaves it out.
            CPUArchi = System.getProperty("os.arch");
        } catch (Exception e) {
            ErrorLogger.log(e.getMessage());
        }

        // Get CPU cores number
        try {
            CPUNum = String.valueOf(Runtime.getRuntime().availableProcessors());
        } catch (Exception e) {
            ErrorLogger.log(e.getMessage());
        }

        // Get MAC address of the first network interface
        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            String mac;

            // Only the first interface in enumeration order is used, so the id depends on that
            // order; an empty enumeration throws and leaves MACAddress empty.
            NetworkInterface networkInterface = networkInterfaces.nextElement();
            byte[] address = networkInterface.getHardwareAddress();
            mac = ByteDecoder.toHexString(address);

            // Get MAC address
            MACAddress = mac;
        } catch (Exception e) {
            ErrorLogger.log(e.getMessage());
        }

        // Compute string to hash
        String uid = "";
        // Parts are joined with no separators, e.g. os type linux, arch amd64 and 8 cores give
        // linuxamd648 followed by the MAC hex.
        if (OSType != null && !OSType.isEmpty()) {
            uid += OSType.toLowerCase();
        }
        if (CPUArchi != null && !CPUArchi.isEmpty()) {
            uid += CPUArchi.toLowerCase();
        }
        if (!CPUNum.isEmpty()) {
            uid += CPUNum.toLowerCase();
        }
        if (!MACAddress.isEmpty()) {
            uid += MACAddress.toLowerCase();
        }

        // Return hashed data
        return Hasher.hash(uid);
    }

}

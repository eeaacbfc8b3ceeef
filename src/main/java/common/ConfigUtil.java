package common;

class ConfigUtil {
    /**
     * Host and port used by RequestZOS to build its socket client.
     */
    public static String zos_ibs_ip = "203.0.113.10";
    public static int zos_ibs_ip_port = 9090;
}

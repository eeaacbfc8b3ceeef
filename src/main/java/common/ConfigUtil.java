package common;

class ConfigUtil {
    /**
     * Host and port used by RequestZOS to build its socket client; the system properties zos.host
     * and zos.port set them.
     */
    public static String zos_ibs_ip = System.getProperty("zos.host", "203.0.113.10");
    public static int zos_ibs_ip_port = Integer.getInteger("zos.port", 9090);
}

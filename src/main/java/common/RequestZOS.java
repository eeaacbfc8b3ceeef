/*
 * Lazily builds one shared instance along with a socket client aimed at the host and port from
 * ConfigUtil, and sends protobuf requests through that client. request creates a serial ID and
 * returns it. That ID is not passed to the client, which tracks the reply callback under its own
 * UUID.
 */
package common;

import com.google.protobuf.Message;

import common.netty.client.ZocPreSocketClient;
import common.netty.rpc.PreRpcController;
import common.netty.rpc.RpcObservable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class RequestZOS {

    private static RequestZOS instance;
    private static ZocPreSocketClient socketClient;
    private static PreRpcController controller;

    /**
     * Passed to the client as its read timeout. ClientInitializer hands it to ReadTimeoutHandler,
     * which counts in seconds.
     */
    public static final int timeOut = 10;

    public static RequestZOS getInstance() {
        if (null == instance) {
            instance = new RequestZOS();
            RpcObservable observable = new RpcObservable();
            socketClient = new ZocPreSocketClient(ConfigUtil.zos_ibs_ip, ConfigUtil.zos_ibs_ip_port, timeOut, observable);
            controller = new PreRpcController();
        }
        return instance;
    }

    /**
     * 获取流水号
     */
    public String getSerialID() {
        // A 14-digit timestamp to the second plus 5 random digits, 19 characters in all. Two calls
        // in the same second differ only in the random part.
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + getRandomNumbers(5);
    }

    private String getRandomNumbers(int length) {
        if (length <= 0) {
            return "";
        }
        Random random = new Random();
        StringBuilder stringBuilder = new StringBuilder();
        for (int ix = 0; ix < length; ix++) {
            stringBuilder.append(random.nextInt(10));
        }
        return stringBuilder.toString();
    }

    public String request(Message request, RpcObservable.MessageCallback callback, String serviceName, String methodName) {
        String taskid = getSerialID();
        socketClient.request(request, callback, serviceName, methodName);
        return taskid;
    }


}

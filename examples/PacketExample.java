import com.eldelor.net.KAClientConnection;
import com.eldelor.net.KAServerConnection;
import com.eldelor.util.KAOpCode;
import com.eldelor.util.KAPacket;

import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * Sends a packet of two records to a KAServerConnection on a loopback port, which answers with the
 * packet it read, and prints the packet that comes back.
 */
public class PacketExample {
    public static void main(String[] args) throws Exception {
        final ServerSocket serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread server = new Thread(new Runnable() {
            public void run() {
                try {
                    KAServerConnection conn = new KAServerConnection(serverSocket.accept());
                    conn.connect();
                    conn.sendPacket(conn.readPacket());
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });
        server.start();

        KAClientConnection client = new KAClientConnection(serverSocket.getLocalPort());
        client.connect();
        client.sendPacket(KAPacket.genPacket(KAOpCode.OP_USR_ADD, new String[] {"ok$user01$", "Hong Gildong"}));
        System.out.println(client.readPacket());
        client.cleanConnection();
        server.join();
        serverSocket.close();
    }
}

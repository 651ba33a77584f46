/*
 * Stand-in for the product's own server, which can't be had here. A plain echo server on the
 * project's own KAServerConnection, for KAPoolTest and stubs/run-pool-test: secure and
 * multi-record, it sends back every packet it reads until the peer leaves.
 */
package eldelor.server;

import com.eldelor.ee2e.KASSLContext;
import com.eldelor.net.KAServerConnection;
import com.eldelor.util.KAException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.net.ssl.SSLContext;

public class KAStubServer implements Runnable {
    private ServerSocket m_serverSocket = null;
    private KASSLContext m_sslContext = null;

    public KAStubServer(ServerSocket serverSocket, KASSLContext sslContext) {
        m_serverSocket = serverSocket;
        m_sslContext = sslContext;
    }

    /**
     * Arguments: host and port, default 127.0.0.1 5000. The key comes from the JVM's default
     * SSLContext (javax.net.ssl.keyStore).
     */
    public static void main(String[] args) throws Exception {
        String host = args.length > 0 ? args[0] : "127.0.0.1";
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 5000;
        ServerSocket serverSocket = new ServerSocket(port, 50, InetAddress.getByName(host));
        System.out.println("KAStubServer listening on " + host + ":" + port);
        new KAStubServer(serverSocket, new KASSLContext(SSLContext.getDefault())).run();
    }

    /**
     * Accepts until the server socket is closed, serving each connection in its own thread.
     */
    public void run() {
        while (!m_serverSocket.isClosed()) {
            try {
                final Socket socket = m_serverSocket.accept();
                new Thread(new Runnable() {
                    public void run() {
                        serve(socket);
                    }
                }, "KAStubServer").start();
            } catch(IOException e) {
                // closed
            }
        }
    }

    private void serve(Socket socket) {
        KAServerConnection conn = new KAServerConnection(socket);
        conn.setSecure(true);
        conn.setMultiRecord(true);
        conn.setContext(m_sslContext);
        try {
            conn.connect();
            while (true) {
                conn.sendPacket(conn.readPacket());
            }
        } catch(KAException e) {
            // a failed handshake, such as LiveCheck's plain probe, or a peer that left
            conn.cleanConnection();
        }
    }
}

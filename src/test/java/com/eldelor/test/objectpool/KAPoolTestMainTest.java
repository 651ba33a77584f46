package com.eldelor.test.objectpool;

import static org.junit.Assert.assertEquals;

import com.eldelor.TestKeys;
import com.eldelor.ee2e.KASSLContext;
import com.eldelor.net.KAClientConnection;
import com.eldelor.pool.impl.GenericObjectPool;
import com.eldelor.util.KAOpCode;
import com.eldelor.util.KAPacket;

import java.net.InetAddress;
import java.net.ServerSocket;

import javax.net.ssl.SSLContext;

import org.junit.Test;

import eldelor.server.KAStubServer;

public class KAPoolTestMainTest {

    private static ServerSocket startServer(String host, KASSLContext sslContext) throws Exception {
        ServerSocket serverSocket = new ServerSocket(5000, 50, InetAddress.getByName(host));
        new Thread(new KAStubServer(serverSocket, sslContext)).start();
        return serverSocket;
    }

    private static void assertLends(KAPoolTest poolTest, String key) throws Exception {
        GenericObjectPool pool = poolTest.lbFOMgr.borrowPool(poolTest);
        KAClientConnection conn = (KAClientConnection)pool.borrowObject();
        assertEquals(key, conn.getKey());
        conn.sendPacket(KAPacket.genPacket(KAOpCode.OP_USR_VIEW, new String[] {"user01$", key}));
        // The echo returns both records in order, so the text shows each one as a Record line
        // after the opcode line.
        assertEquals("\tOPCODE[21] : OP_USR_VIEW\r\n\tRecord : user01$\r\n\tRecord : " + key,
                     conn.readPacket().toString());
        pool.returnObject(conn);
    }

    @Test
    public void managerLendsFromEachPoolInTurn() throws Exception {
        // The current default is kept so that the finally block can restore it.
        SSLContext defaultContext = SSLContext.getDefault();
        SSLContext.setDefault(TestKeys.context());
        System.setProperty("kapool.host1", "127.0.0.1");
        System.setProperty("kapool.host2", "127.0.0.2");
        KASSLContext sslContext = new KASSLContext(SSLContext.getDefault());
        ServerSocket server1 = startServer("127.0.0.1", sslContext);
        ServerSocket server2 = startServer("127.0.0.2", sslContext);
        KAPoolTest poolTest = new KAPoolTest();
        try {
            poolTest.initFOBL();
            assertLends(poolTest, "127.0.0.2:5000");
            assertLends(poolTest, "127.0.0.1:5000");
        } finally {
            poolTest.lbFOMgr.shutdownPool();
            server1.close();
            server2.close();
            System.clearProperty("kapool.host1");
            System.clearProperty("kapool.host2");
            SSLContext.setDefault(defaultContext);
        }
    }
}

/*
 * Launches ComponentServer in-process through main, then calls its servants with a raw ICE client
 * on localhost port 10000. The client encodes one string argument and decodes one string reply by
 * hand. The tests cover servant lookup by identity, rejection of bad identities, the proxool pool
 * over PostgreSQL, and failure of a second pool setup.
 */
package com.normetix.framework.server;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import Ice.ByteSeqHolder;
import Ice.Communicator;
import Ice.InputStream;
import Ice.ObjectNotExistException;
import Ice.OperationMode;
import Ice.OutputStream;
import Ice.Util;

/**
 * 以main启动组件服务器(随附的config)，用ICE客户端调用；数据库为本机PostgreSQL
 */
public class ComponentServerTest {
    private static Communicator client;

    @BeforeClass
    public static void startServer() {
        // main has to return once the server is up, or the class setup would never finish.
        ComponentServer.main(new String[0]);
        client = Util.initialize();
    }

    @AfterClass
    public static void stopClient() {
        client.destroy();
    }

    /**
     * ice_invoke sends the encapsulated string as operation "hello". A true result means a normal
     * reply rather than a user exception, and the reply is unpacked with the same encapsulation
     * steps.
     */
    private static String call(String identity, String name) {
        OutputStream out = Util.createOutputStream(client);
        out.startEncapsulation();
        out.writeString(name);
        out.endEncapsulation();
        ByteSeqHolder result = new ByteSeqHolder();
        assertTrue(client.stringToProxy(identity + ":tcp -h localhost -p 10000")
                .ice_invoke("hello", OperationMode.Normal, out.finished(), result));
        InputStream in = Util.createInputStream(client, result.value);
        in.startEncapsulation();
        String answer = in.readString();
        in.endEncapsulation();
        return answer;
    }

    @Test
    public void requestReachesTheSameServantInstance() {
        // The counter goes from #1 to #2, so both requests reached one servant instance.
        assertEquals("hello ice #1", call("com.normetix.framework.server.demo.GreeterPrx", "ice"));
        assertEquals("hello again #2", call("com.normetix.framework.server.demo.GreeterPrx", "again"));
    }

    @Test
    public void badNamesAnswerObjectNotExist() {
        // Each of these identities is expected to be rejected: one without the Prx suffix, a JDK
        // interface, and StrayPrx, whose servant does not implement Stray.
        String[] identities = { "com.normetix.framework.server.demo.Greeter", "java.lang.RunnablePrx",
                "com.normetix.framework.server.demo.StrayPrx" };
        for (String identity : identities) {
            try {
                call(identity, "x");
                fail(identity);
            } catch (ObjectNotExistException e) {
                assertEquals(identity, e.id.name);
            }
        }
    }

    @Test
    public void proxoolPoolServesPostgreSQL() throws Exception {
        // "proxool.test" names the pool alias that server startup registered.
        try (Connection connection = DriverManager.getConnection("proxool.test");
                ResultSet rs = connection.createStatement().executeQuery("select 40 + 2")) {
            assertTrue(rs.next());
            assertEquals(42, rs.getInt(1));
        }
    }

    @Test(expected = RuntimeException.class)
    public void failedPoolSetupIsThrown() {
        // 别名test已注册，再次配置时proxool报错
        ComponentDBFactory.init();
    }
}

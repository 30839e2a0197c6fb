package com.renvonor;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import stubserver.StubServer;

/**
 * Runs the app's tests under Robolectric against the stub server, which it starts once on free
 * loopback ports, pointing every address setting of the app at it. The server's classes stay
 * outside the sandbox, so tests share the one running server.
 */
public class AppTestRunner extends RobolectricTestRunner {

    private static StubServer server;

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        server();
    }

    /** The running stub server, started on first use. */
    public static synchronized StubServer server() {
        if (server == null) {
            try {
                server = StubServer.start(0);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            String host = "127.0.0.1:" + server.port();
            System.setProperty("priralix.host", host);
            System.setProperty("priralix.pay.host", host);
            System.setProperty("priralix.room.host", server.roomHost());
            System.setProperty("youtube.root", server.baseUrl());
            System.setProperty("youtube.base", server.baseUrl());
            System.setProperty("instagram.host", "http://" + host);
            System.setProperty("s3.endpoint", "http://" + host);
            System.setProperty("com.amazonaws.regions.RegionUtils.fileOverride", server.aws().regionsFile());
        }
        return server;
    }

    /** Restarts the server on the same ports, so it holds its seed data again. */
    public static synchronized void resetServer() {
        int port = server().port(), wsPort = server.wsPort();
        server.stop();
        for (int attempt = 1; ; attempt++) {
            try {
                server = StubServer.start(port, wsPort);
                return;
            } catch (java.io.IOException e) {
                // A freed port can be taken for a moment by an outgoing connection.
                if (attempt == 5) throw new IllegalStateException(e);
                try {
                    Thread.sleep(300);
                } catch (InterruptedException ie) {
                    throw new IllegalStateException(ie);
                }
            }
        }
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("stubserver")
                .doNotAcquireClass(AppTestRunner.class.getName())
                .build();
    }
}

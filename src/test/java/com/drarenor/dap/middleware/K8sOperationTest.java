/*
 * Checks that three K8sOperation node-listing methods each return the same two formatted lines
 * from a local HTTPS server, which is started once for the whole class. It also checks that
 * getNodeInfoTest returns an empty list once that server is gone. The server is shared static
 * state, so the order annotations keep the stopping test last.
 */
package com.drarenor.dap.middleware;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Runs against the Kubernetes API stand-in in stubs/k8s; Surefire sets KUBERNETES_SERVICE_*. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class K8sOperationTest {

    private static final String N = System.lineSeparator();
    /**
     * Each entry ends with the platform line separator. The second entry shows that a node without
     * an InternalIP is expected to appear with the text null.
     */
    private static final List<String> NODES = List.of(
            "Node: node-a, InternalIP: 192.0.2.11, MachineID: machine-a" + N,
            "Node: node-b, InternalIP: null, MachineID: machine-b" + N);

    private static Process server;

    @BeforeAll
    static void startServer() throws Exception {
        server = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "stubs/k8s/KubeApiServer.java").redirectErrorStream(true).start();
        BufferedReader output = new BufferedReader(new InputStreamReader(server.getInputStream()));
        String line;
        // Waits on the child's output until it prints its listening line, so no test runs before
        // the port is open. A null line means the child exited first.
        do {
            line = output.readLine();
            assertNotNull(line, "the Kubernetes API stand-in stopped");
        } while (!line.contains("listening"));
    }

    @AfterAll
    static void stopServer() throws Exception {
        server.destroy();
        server.waitFor();
    }

    @Test
    @Order(1)
    void listsNodesWithTheClasspathKubeconfig() {
        assertEquals(NODES, K8sOperation.getNodeInfoTest());
    }

    @Test
    @Order(2)
    void listsNodesWithTheInClusterConfiguration() {
        assertEquals(NODES, K8sOperation.getNodeInfo());
    }

    @Test
    @Order(3)
    void listsNodesWithTheOldClusterSetup() {
        assertEquals(NODES, K8sOperation.getNodeInfoOld());
    }

    @Test
    @Order(4)
    void returnsEmptyListWhenNoServerAnswers() throws Exception {
        // After this the AfterAll call destroys and waits on a process that has already ended.
        stopServer();
        assertEquals(List.of(), K8sOperation.getNodeInfoTest());
    }
}

/*
 * Builds a Kubernetes ApiClient in one of three ways and passes it to the private
 * getNodeInfo(ApiClient), which lists the cluster's nodes and returns one formatted line per node.
 * The three ways are a kubeconfig read from the classpath resource "/206_config",
 * Config.fromCluster, or ClientBuilder.oldCluster. Each public entry point logs any exception and
 * returns an empty list, so callers cannot tell a failure from a cluster with no nodes.
 * getNodeInfo also sets the process-wide default ApiClient, so the last client used stays in
 * effect for any code that relies on the default.
 */
package com.drarenor.dap.middleware;

import io.kubernetes.client.openapi.ApiClient;
import io.kubernetes.client.openapi.Configuration;
import io.kubernetes.client.openapi.apis.CoreV1Api;
import io.kubernetes.client.openapi.models.V1Node;
import io.kubernetes.client.openapi.models.V1NodeAddress;
import io.kubernetes.client.openapi.models.V1NodeList;
import io.kubernetes.client.openapi.models.V1NodeStatus;
import io.kubernetes.client.util.ClientBuilder;
import io.kubernetes.client.util.Config;
import io.kubernetes.client.util.KubeConfig;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class K8sOperation {

    private static final Logger log = LoggerFactory.getLogger(K8sOperation.class);

    public static void main(String[] args) throws Exception {
        getNodeInfoTest();

    }


    public static List<String> getNodeInfoTest() {
        // If the resource is absent, getResourceAsStream yields null and the InputStreamReader
        // constructor throws, which lands in the catch below.
        try (InputStream inputStream = K8sOperation.class.getResourceAsStream("/206_config");
             InputStreamReader reader = new InputStreamReader(inputStream)) {
            ApiClient client = ClientBuilder.kubeconfig(KubeConfig.loadKubeConfig(reader)).build();
            return getNodeInfo(client);
        } catch (Exception e) {
            log.error(e.getMessage(),e);
        }
        // Reached only after an exception has been logged.
        return Collections.emptyList();
    }

    public static List<String> getNodeInfo() {
        try {
            // Use the default setup
            ApiClient client = Config.fromCluster();
            return getNodeInfo(client);
        } catch (Exception e) {
            log.error(e.getMessage(),e);
        }

        return Collections.emptyList();


    }

    public static List<String> getNodeInfoOld() {
        try {
            // Use the old method for setup
            ApiClient client = ClientBuilder.oldCluster().build();
            return getNodeInfo(client);


        } catch (Exception e) {
            log.error(e.getMessage(),e);
        }
        return Collections.emptyList();
    }


    private static List<String> getNodeInfo(ApiClient client) throws Exception {
        // new CoreV1Api() with no argument picks up this global default, so it must be set first;
        // it replaces any default set earlier.
        Configuration.setDefaultApiClient(client);
        CoreV1Api api = new CoreV1Api();
        // List all nodes in the cluster
        V1NodeList nodeList = api.listNode(null, null, null, null, null, null, null, null, null, null, false);
        List<String> machines = new ArrayList<>();

        System.out.println("Nodes' InternalIP and Machine ID:");
        for (V1Node node : nodeList.getItems()) {
            V1NodeStatus status = node.getStatus();
            // Nodes without a status are skipped, so the returned list can be shorter than the
            // node list.
            if (status != null) {
                // Stays null when no address has type InternalIP and is then formatted as the text
                // "null"; a node with only an ExternalIP gives "InternalIP: null".
                String internalIP = null;
                String machineID = status.getNodeInfo().getMachineID();
                if (status.getAddresses() != null) {
                    for (V1NodeAddress address : status.getAddresses()) {
                        if ("InternalIP".equals(address.getType())) {
                            internalIP = address.getAddress();
                            // When a node reports several InternalIP addresses, only the first is
                            // kept.
                            break;
                        }
                    }
                }
                // The stored string is the same text that is printed, including the trailing %n
                // line separator.
                machines.add(String.format("Node: %s, InternalIP: %s, MachineID: %s%n", node.getMetadata().getName(), internalIP, machineID));

                System.out.printf("Node: %s, InternalIP: %s, MachineID: %s%n", node.getMetadata().getName(), internalIP, machineID);
            }
        }
        return machines;
    }

}

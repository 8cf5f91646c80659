/*
 * Stand-in for a Kubernetes API server, which can't be had here. Serves HTTPS on localhost:6443
 * and answers GET /api/v1/nodes with the NodeList in stubs/k8s/nodes.json (or the file named as
 * the first argument). It also plays the pod's part for in-cluster clients: it writes the
 * service-account token and ca.crt (the certificate of its key pair, made with keytool under
 * target/ when missing).
 * Start: java stubs/k8s/KubeApiServer.java [nodes.json]
 */
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class KubeApiServer {
    static final Path SERVICE_ACCOUNT = Path.of("/var/run/secrets/kubernetes.io/serviceaccount");
    static final char[] PASSWORD = "changeit".toCharArray();

    public static void main(String[] args) throws Exception {
        Path nodes = Path.of(args.length > 0 ? args[0] : "stubs/k8s/nodes.json");
        Path keyStore = Path.of("target/k8s-stub.p12");
        if (!Files.exists(keyStore)) {
            Files.createDirectories(keyStore.getParent());
            keytool("-genkeypair", "-alias", "k8s", "-keyalg", "RSA", "-dname", "CN=localhost",
                    "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-validity", "3650",
                    "-keystore", keyStore.toString(), "-storepass", new String(PASSWORD));
        }
        Files.createDirectories(SERVICE_ACCOUNT);
        keytool("-exportcert", "-rfc", "-alias", "k8s", "-keystore", keyStore.toString(),
                "-storepass", new String(PASSWORD), "-file", SERVICE_ACCOUNT.resolve("ca.crt").toString());
        // This token is a fixed string that is never checked, whereas a real cluster mounts a
        // signed service-account token.
        Files.writeString(SERVICE_ACCOUNT.resolve("token"), "stand-in-token");

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keyStore.toFile())) {
            ks.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", 6443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> {
            // Only GET /api/v1/nodes is served, and everything else gets a 404 Status. Query
            // parameters such as labelSelector are ignored, whereas a real Kubernetes API server
            // serves the whole API, authenticates requests and filters the NodeList by selector.
            boolean found = "GET".equals(exchange.getRequestMethod())
                    && "/api/v1/nodes".equals(exchange.getRequestURI().getPath());
            byte[] body = found ? Files.readAllBytes(nodes)
                    : "{\"kind\":\"Status\",\"apiVersion\":\"v1\",\"status\":\"Failure\",\"code\":404}".getBytes();
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("Kubernetes API stand-in listening on https://localhost:6443");
    }

    static void keytool(String... args) throws Exception {
        String[] command = new String[args.length + 1];
        command[0] = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
        System.arraycopy(args, 0, command, 1, args.length);
        if (new ProcessBuilder(command).inheritIO().start().waitFor() != 0) {
            throw new IllegalStateException("keytool failed: " + String.join(" ", args));
        }
    }
}

/*
 * Starts HelloJNI in a child JVM with target/native on its library path, then checks its exit code
 * and its merged output.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;

class HelloJNITest {

    @Test
    void mainPrintsTheGreetingFromNativeCode() throws Exception {
        // The greeting is printed by C, so it is read from a separate process.
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Djava.library.path=target/native", "-cp", "target/classes", "HelloJNI")
                .redirectErrorStream(true).start();
        // Reading to the end before waitFor keeps the child from blocking on a full output pipe.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, process.waitFor());
        assertEquals("Hello World!", output.strip());
    }
}

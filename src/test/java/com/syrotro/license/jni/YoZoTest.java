/*
 * Captures what YoZo.main writes to System.out and checks for exactly two lines: a non-blank
 * machine code, and device information containing this host's name. It also checks that
 * loadLibraryFromJar reports a missing resource with a FileNotFoundException naming the path.
 */
package com.syrotro.license.jni;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;

class YoZoTest {

    @Test
    void mainPrintsMachineCodeAndDeviceInformation() throws Exception {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // The swap is undone in finally, so a failing main does not leave later tests writing into
        // the buffer.
        System.setOut(new PrintStream(buffer, true));
        try {
            YoZo.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String[] lines = buffer.toString().split("\\R");
        assertEquals(2, lines.length);
        assertTrue(lines[0].matches("simpleMachineCode = \\S+"), lines[0]);
        // The host name is read from /proc, so this test needs a Linux machine.
        String host = Files.readString(Path.of("/proc/sys/kernel/hostname")).strip();
        assertTrue(lines[1].startsWith("clientDevInfo = ") && lines[1].contains(host), lines[1]);
    }

    @Test
    void missingLibraryResourceThrowsFileNotFound() {
        FileNotFoundException e = assertThrows(FileNotFoundException.class,
                () -> NativeUtils.loadLibraryFromJar("/no-such-fold/libMissing.so", LicenseOperation.class));
        assertTrue(e.getMessage().contains("/no-such-fold/libMissing.so"));
    }
}

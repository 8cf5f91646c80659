package com.syrotro.license.jni;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/**
 * Loads native libraries that are packed as classpath resources (inside the jar).
 */
public class NativeUtils {

    private static Path tempDir;

    /**
     * Copies the resource at {@code path}, read through {@code clazz}, into one temporary folder
     * under its own file name, so that libraries keep the names they link against, and loads it.
     */
    public static synchronized void loadLibraryFromJar(String path, Class<?> clazz) throws IOException {
        try (InputStream in = clazz.getResourceAsStream(path)) {
            if (in == null) {
                throw new FileNotFoundException("File " + path + " was not found inside JAR.");
            }
            if (tempDir == null) {
                tempDir = Files.createTempDirectory("nativeutils");
                tempDir.toFile().deleteOnExit();
            }
            Path file = tempDir.resolve(path.substring(path.lastIndexOf('/') + 1));
            Files.copy(in, file, StandardCopyOption.REPLACE_EXISTING);
            file.toFile().deleteOnExit();
            System.load(file.toAbsolutePath().toString());
        }
    }
}

package com.syrotro.license.jni;

/**
 * Names the resource folder that holds the native libraries for this machine's architecture.
 */
public class SystemArch {

    public static String getLibraryFold() {
        String arch = System.getProperty("os.arch");
        if ("amd64".equals(arch) || "x86_64".equals(arch)) {
            return "x86_64";
        }
        if ("aarch64".equals(arch) || "arm64".equals(arch)) {
            return "aarch64";
        }
        return arch;
    }
}

/*
 * A static block chooses a library extension from os.name and asks SystemArch for a folder name.
 * It then loads the matching native libraries out of the jar through
 * NativeUtils.loadLibraryFromJar, under "/<folder>/". The static native methods work only after
 * that load succeeds. Load failures are logged and not rethrown, so class initialization still
 * completes, and a missing library shows up later as an UnsatisfiedLinkError on the first native
 * call. Callers such as YoZo depend on their first use of the class to trigger the loading.
 */
package com.syrotro.license.jni;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseOperation {
    private static final Logger logger = LoggerFactory.getLogger(LicenseOperation.class);

    static {
        try {
            final String operationSystem = System.getProperty("os.name");
            logger.info("Operating System Type： {}", operationSystem);
            String dllOrSoExtension;
            // A lowercased os.name containing "win" selects .dll: "Windows 10" becomes "windows
            // 10" and matches, while "Linux" falls through to .so.
            if (operationSystem.toLowerCase().contains("win")) {
                dllOrSoExtension = ".dll";
            } else {
                dllOrSoExtension = ".so";
            }

            final String libraryFold = SystemArch.getLibraryFold();
            // The inner catches take only Exception, such as an IOException from extraction.
            // Errors thrown while loading pass through to the outer handlers.
            if (".dll".equals(dllOrSoExtension)) {
                try {
                    // With folder name F, the library path becomes "/F/JLicenseComm.dll".
                    systemLoadDll("/" + libraryFold + "/");
                } catch (Exception e) {
                    logger.error(e.getMessage(), e);
                }
            } else {
                try {
                    systemLoadSo("/" + libraryFold + "/");
                } catch (Exception e) {
                    logger.error(e.getMessage(), e);
                }
            }
        } catch (UnsatisfiedLinkError e) {
            // UnsatisfiedLinkError is an Error, not an Exception, so the inner catch blocks miss
            // it and it ends up here; only its message is logged, without a stack trace.
            logger.error("System.load file exception1, {}", e.getMessage());
        } catch (Exception e) {
            logger.error("System.load file exception2, {}", e.getMessage());
        }

    }


    /**
     * On the .dll branch, only this one bridge library is loaded.
     */
    private static void systemLoadDll(String dllOrSoPath) throws IOException {

        String dllOrSoFileFullPath = dllOrSoPath + "JLicenseComm.dll";
        logger.info("Load dependency library files: {}", dllOrSoFileFullPath);
        NativeUtils.loadLibraryFromJar(dllOrSoFileFullPath, LicenseOperation.class);

        logger.info("dll file successfully loaded");

    }

    // Loads the shared libraries one by one, dependencies before the JNI bridge library
    private static void systemLoadSo(String dllOrSoPath) throws IOException {

        // Each step must return before the next one starts. An IOException at any step skips the
        // libraries after it, keeps the ones already loaded, and goes to the static block's catch.
        String dllOrSoFileFullPath = dllOrSoPath + "libuuid.so.1";
        // Each full resource path is logged before it is loaded, so the last path in the log
        // before an error names the library that failed.
        logger.info(dllOrSoFileFullPath);
        NativeUtils.loadLibraryFromJar(dllOrSoFileFullPath, LicenseOperation.class);

        dllOrSoFileFullPath = dllOrSoPath + "libLicBuildBase.so";
        logger.info(dllOrSoFileFullPath);
        NativeUtils.loadLibraryFromJar(dllOrSoFileFullPath, LicenseOperation.class);

        dllOrSoFileFullPath = dllOrSoPath + "libLicLog.so";
        logger.info(dllOrSoFileFullPath);
        NativeUtils.loadLibraryFromJar(dllOrSoFileFullPath, LicenseOperation.class);

        dllOrSoFileFullPath = dllOrSoPath + "libgmssl.so";
        logger.info(dllOrSoFileFullPath);
        NativeUtils.loadLibraryFromJar(dllOrSoFileFullPath, LicenseOperation.class);

        dllOrSoFileFullPath = dllOrSoPath + "libgmssl.so.3";
        logger.info(dllOrSoFileFullPath);
        NativeUtils.loadLibraryFromJar(dllOrSoFileFullPath, LicenseOperation.class);

        dllOrSoFileFullPath = dllOrSoPath + "libgmssl.so.3.0";
        logger.info(dllOrSoFileFullPath);
        NativeUtils.loadLibraryFromJar(dllOrSoFileFullPath, LicenseOperation.class);

        dllOrSoFileFullPath = dllOrSoPath + "libjansson.so";
        logger.info(dllOrSoFileFullPath);
        NativeUtils.loadLibraryFromJar(dllOrSoFileFullPath, LicenseOperation.class);

        dllOrSoFileFullPath = dllOrSoPath + "libuuid.so";
        logger.info(dllOrSoFileFullPath);
        NativeUtils.loadLibraryFromJar(dllOrSoFileFullPath, LicenseOperation.class);

        dllOrSoFileFullPath = dllOrSoPath + "libuuid.so.1.0.0";
        logger.info(dllOrSoFileFullPath);
        NativeUtils.loadLibraryFromJar(dllOrSoFileFullPath, LicenseOperation.class);

        dllOrSoFileFullPath = dllOrSoPath + "libLicCrypt.so";
        logger.info(dllOrSoFileFullPath);
        NativeUtils.loadLibraryFromJar(dllOrSoFileFullPath, LicenseOperation.class);

        dllOrSoFileFullPath = dllOrSoPath + "libDevCode.so";
        logger.info(dllOrSoFileFullPath);
        NativeUtils.loadLibraryFromJar(dllOrSoFileFullPath, LicenseOperation.class);

        dllOrSoFileFullPath = dllOrSoPath + "libLicLicense.so";
        logger.info(dllOrSoFileFullPath);
        NativeUtils.loadLibraryFromJar(dllOrSoFileFullPath, LicenseOperation.class);

        dllOrSoFileFullPath = dllOrSoPath + "libJLicenseComm.so";
        logger.info(dllOrSoFileFullPath);
        NativeUtils.loadLibraryFromJar(dllOrSoFileFullPath, LicenseOperation.class);

        logger.info("So file successfully loaded！");
    }

    /**
     * The JVM binds each native method by its JNI symbol, which is built from the package, class
     * and method name. Renaming or moving the class or these methods breaks the binding with an
     * UnsatisfiedLinkError at call time.
     */
    public static native int getMachineCodeFile(String licenseCode);

    public static native String getSimpleMachineCode();

    /**
     * @param filePath              The address of the registration code file
     * @param machineFullCodeInfo   Complete device information
     */
    public static native int generateLicenses(String filePath, String machineFullCodeInfo);

    public static native String verifyLicense(String devInfo, String machineNoArg, String licenseCodeArg, String licenseCodeFile);

    public static native boolean verifyMachineCode(String machineNoArg);

    public static native String decryptLicense( String licenseCode);

    /**
     * The capitalized method names are part of their JNI symbols, so changing them to Java-style
     * names would break the binding.
     */
    public static native int CreateMigraRequestFile(String filePath, String machineCodeFile, String devPartType);

    public static native String DecMigraRequestFile(String filePath, String licenseCode);

    public static native String CheckDevConsistency(String devPartType, String licenseCode);

    public static native String CheckLicenseCode(String devPart, String licenseFile);

    public static native String CheckMachineCodeFormat(String machineCodeFile);

    public static native String CheckMigrateRequestFile(String machineCodeFile);

    public static native byte[] getMachineCodeStream();

    public static native String GetClientDevInfo();



}

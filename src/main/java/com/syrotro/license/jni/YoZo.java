/*
 * Calls two native LicenseOperation methods and prints their results; the first call triggers the
 * class's library-loading static block.
 */
package com.syrotro.license.jni;

public class YoZo {
    public static void main(String[] args) {
        String simpleMachineCode = LicenseOperation.getSimpleMachineCode();
        System.out.println("simpleMachineCode = " + simpleMachineCode);
        String clientDevInfo = LicenseOperation.GetClientDevInfo();
        System.out.println("clientDevInfo = " + clientDevInfo);
    }
}

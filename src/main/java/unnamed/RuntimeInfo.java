/*
 * Tells ART from Dalvik by the java.vm.version system property.
 */
package unnamed;

/**
 * Facts about the virtual machine the app runs on.
 */
public class RuntimeInfo {

    /** ART reports a VM version of 2.0 or later; Dalvik reports 1.x. */
    public static boolean isArt() {
        String version = System.getProperty("java.vm.version");
        // A missing property yields false.
        return version != null && version.startsWith("2");
    }
}

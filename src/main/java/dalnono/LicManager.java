/*
 * Manages licensing through native methods; the constructor calls native Init, and the static
 * block loads the dalnono library so the class works on its own.
 */
package dalnono;

public class LicManager {
    static {
        System.loadLibrary("dalnono");
    }

    // internal object
    private long m_nComObjRef = 0;

    public LicManager() {
        Init();
    }

    private native void Init();

    public native void AddLicenseKey(String licenseKey);

    public native String ActivateLicenseOnline(String licenseKey);

    public native String GetActivationLink(String licenseKey);

    public native void SetActivationCode(String activationCode);
}

package dalnono;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class LicManagerTest {

    @Test
    void activationIsRefusedAndTheLinkCarriesTheKey() {
        LicManager licence = new BarcodeReader().getLicenseManager();
        licence.AddLicenseKey("ABCD-1234");
        licence.SetActivationCode("EFGH-5678");
        assertTrue(licence.ActivateLicenseOnline("ABCD-1234").startsWith("Activation refused"));
        assertTrue(licence.ActivateLicenseOnline("").contains("no licence key"));
        assertEquals("http://localhost/activate?key=ABCD-1234", licence.GetActivationLink("ABCD-1234"));
    }

    @Test
    void destroyTwiceFreesOnce() {
        BarcodeReader reader = new BarcodeReader();
        reader.Destroy();
        reader.Destroy();
    }
}

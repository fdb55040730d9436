/*
 * Exposes barcode reading and its settings through native methods in the dalnono library, which
 * the static block loads once. The constructor runs native Init and then creates a LicManager.
 * Callers adjust settings through the native getters and setters, then read with one of the
 * ReadFrom methods, each of which returns a BarcodeCollection; getLastErrorText gives the text of
 * the last error. finalize calls Destroy when the object is collected.
 */
package dalnono;

import java.awt.image.BufferedImage;

public class BarcodeReader {

    static {
        // If the library cannot be found, class initialization fails with UnsatisfiedLinkError, so
        // no BarcodeReader can be created.
        System.loadLibrary("dalnono");
    }

    // internal object
    private long m_nComObjRef = 0;

    public LicManager licenseManager;

    public BarcodeReader () {
        // Native Init runs before LicManager construction; if Init throws, no LicManager is made.
        Init();
        licenseManager = new LicManager();

    }

    @Override
    protected void finalize() {
        // Runs only when the garbage collector finalizes this object, at no fixed time; Destroy is
        // public, so callers can invoke it sooner.
        Destroy();
    }

    private native void Init();

    public native void Destroy();

    // Gets the description of the last error
    public native String getLastErrorText();

    public native BarcodeCollection ReadFromImage(BufferedImage image);

    public native BarcodeCollection ReadFromFile(String fileName);

    public native BarcodeCollection ReadFromBuffer(byte[] buffer, int width, int height, int bpp, int bps);

    public native BarcodeCollection ReadFromBitmap(long Handle, long Options);

    public native BarcodeCollection ReadFromMemFile(long Handle, long Size);

    public native void SetScanRectangle(long left, long top, long right, long bottom);

    /**
     * Takes and returns raw longs; BarcodeOrientationEnum.getValue() is public and supplies the
     * codes, e.g. 255 for BO_All.
     */
    public native long getBarcodeOrientation();

    public native void setBarcodeOrientation(long barcodeOrientation);

    public native long getBarcodesToRead();

    public native void setBarcodesToRead(long val);

    public native long getRecognitionTimeout();

    public native void setRecognitionTimeout(long val);

    /**
     * Also a raw long; BarcodeTypeEnum.getValue() supplies codes such as 16384 for BT_DataMatrix
     * or -1 for BT_All.
     */
    public native long getBarcodeTypes();

    //Helper property to set an extra parameter by its name
    public native void setExtraParam(String paramName, long value);

    public native long getExtraParam(String paramName);

    public native void setBarcodeTypes(long barcodeTypes);

    public native boolean getCode11Checksum();

    public native void setCode11Checksum(boolean check);

    public native boolean getCode39Checksum();

    public native void setCode39Checksum(boolean check);

    public native boolean getCode93Checksum();

    public native void setCode93Checksum(boolean check);

    public native boolean getI2of5Checksum();

    public native void setI2of5Checksum(boolean check);

    public native long getImageDespeckle();

    public native void setImageDespeckle(long despeckle);

    public native long getImageDilate();

    public native void setImageDilate(long dilate);

    public native long getImageErode();

    public native void setImageErode(long erode);

    public native boolean getImageSharp();

    public native void setImageSharp(long sharp);

    public native boolean getImageInvert();

    public native void setImageInvert(boolean invert);

    //Allows to manage the software license
    public LicManager getLicenseManager() {
        // Returns the LicManager made in the constructor; the field is public, so it may have been
        // replaced since.
        return licenseManager;
    }

    /**
     * Unlike orientation and type, the PDF reading type, quiet zone size and threshold mode
     * settings pass the enum itself, not a long.
     */
    public native PDFReadingTypeEnum getPDFReadingType();

    public native void setPDFReadingType(PDFReadingTypeEnum readingType);

    public native long getPDFRenderDPI();

    public native void setPDFRenderDPI(long renderDPI);

    public native QuietZoneSizeEnum getQuietZoneSize();

    public native void setQuietZoneSize(QuietZoneSizeEnum quietZoneSize);

    public native long getScanInterval();

    public native void setScanInterval(long scanInterval);

    public native long getScanPage();

    public native void setScanPage(long scanPage);

    //Specifies the threshold value
    public native long getThreshold();

    public native void setThreshold(long threshold);

    //Specifies the number of thresholds to use
    public native long getThresholdCount();

    public native void setThresholdCount(long count);

    //Defines in which way the threshold will be calculated
    public native ThresholdModeEnum getThresholdMode();

    public native void setThresholdMode(ThresholdModeEnum thresholdMode);

    //Defines the step size from threshold to threshold
    public native long getThresholdStep();

    public native void setThresholdStep(long step);
}

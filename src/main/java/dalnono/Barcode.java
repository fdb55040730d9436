/*
 * Holds the values describing one barcode as returned by BarcodeCollection.getItem: text, bounding
 * box, page, orientation and type as both enum and string, plus type-specific extras. With only
 * public fields and no methods, all of it is read and written directly.
 */
package dalnono;

public class Barcode {

    private long m_nComObjRef =  0;

    public float angle;

    public String barcodeString;

    public String barcodeInfoString;

    public long left;

    public long right;

    public long top;

    public long bottom;

    public long page;

    public BarcodeOrientationEnum orientation;

    public String orientationString;

    public BarcodeTypeEnum type;

    public String 	typeString;

    //Data Matrix specific
    public long 	dataMatrix_Dim1;
    public long 	dataMatrix_Dim2;
    public long 	dataMatrix_NumErrorsCorrected;

    public long	Dim1;
    public long	Dim2;
    public long NumErrorsCorrected;
    public long ErrorCorrectionLevel;

    //QR Code specific
    public long QRVersion;

    //Extended barcode data
    public long barcodeDataLen;
    /**
     * Nothing in this class keeps barcodeDataLen equal to this array's length.
     */
    public byte[] barcodeData;

    public long borderStartX1;
    public long borderStartY1;
    public long borderStartX2;
    public long borderStartY2;
    public long borderEndX1;
    public long borderEndY1;
    public long borderEndX2;
    public long borderEndY2;

    //RSS Expanded stacked specific
    public boolean RSSExpandedStacked;
}

/*
 * Native getCount gives the size; getItem(int) returns one Barcode by index.
 */
package dalnono;

public class BarcodeCollection {
    // internal object
    private long m_nComObjRef = 0;

    public native long getCount();

    public native Barcode getItem(int index);
}

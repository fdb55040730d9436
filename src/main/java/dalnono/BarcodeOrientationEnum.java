/*
 * Maps orientations to codes: bits 1, 2, 4 and 8, plus 0 for unknown and 255 for BO_All.
 */
package dalnono;

public enum BarcodeOrientationEnum {
    BO_Unknown(0),
    BO_LeftToRight(1),
    BO_RightToLeft(2),
    BO_TopToBottom(4),
    BO_BottomToTop(8),
    BO_All(255);

    private final long val;

    BarcodeOrientationEnum(long val) {
        this.val = val;
    }

    public final long getValue() {
        return val;
    }

    private static BarcodeOrientationEnum createEnum(long val) {
        for(BarcodeOrientationEnum boe : BarcodeOrientationEnum.values()) {
            if (boe.getValue() == val)
                return boe;
        }
        // Any code without an exact match, such as 3, yields null.
        return null;
    }
}

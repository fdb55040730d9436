/*
 * Maps four quiet zone sizes to codes 1 to 4; BarcodeReader takes and returns the enum itself.
 */
package dalnono;

public enum QuietZoneSizeEnum {
    QZ_ExtraSmall(1),
    QZ_Small(2),
    QZ_Normal(3),
    QZ_Large(4),
    ;

    private final long val;

    QuietZoneSizeEnum(long val) {
        this.val = val;
    }

    /**
     * Package-private, so callers outside dalnono cannot read the number.
     */
    final long getValue() {
        return val;
    }

    private static QuietZoneSizeEnum createEnum(long val) {
        for(QuietZoneSizeEnum qzse: QuietZoneSizeEnum.values()) {
            if (qzse.getValue() == val)
                return qzse;
        }
        // Codes outside 1 to 4, such as 0, yield null.
        return null;
    }
}

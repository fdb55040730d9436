package dalnono;

/**
 * Each type is a single bit, so several types combine with bitwise OR into one long mask for
 * setBarcodeTypes.
 */
public enum BarcodeTypeEnum
{
    BT_Unknown(0),              //If the Barcode type is unknown, has an invalid value, or is no barcode
    BT_Code11(1),               //Specifies the Code11 barcode type, which is a 1D barcode
    BT_Code39(2),               //Specifies the Code39 barcode type, which is a 1D barcode
    BT_Code93(4),               //Specifies the Code93 barcode type, which is a 1D barcode
    BT_Code128(8),              //Specifies the Code128 barcode type, which is a 1D barcode
    BT_Codabar(16),             //Specifies the Codabar barcode type, which is a 1D barcode
    BT_Inter2of5(32),           //Specifies the Inter2of5 barcode type, which is a 1D barcode
    BT_PatchCode(64),           //Specifies the PatchCode barcode type, which is a 1D barcode
    BT_EAN8(128),               //Specifies the EAN8 barcode type, which is a 1D barcode
    BT_UPCE(256),               //Specifies the UPCE barcode type, which is a 1D barcode
    BT_EAN13(512),              //Specifies the EAN13 barcode type, which is a 1D barcode
    BT_UPCA(1024),              //Specifies the UPCA barcode type, which is a 1D barcode
    BT_Plus2(2048),             //Specifies the Plus2 barcode type, which is a 1D barcode
    BT_Plus5(4096),             //Specifies the Plus5 barcode type, which is a 1D barcode
    BT_PDF417(8192),            //Specifies the PDF417 barcode type, which is a 2D barcode
    BT_DataMatrix(16384),       //Specifies the DataMatrix barcode type, which is a 2D barcode
    BT_QRCode(32768),           //Specifies the QRCode barcode type, which is a 2D barcode
    BT_Postnet(65536),          //Specifies the Postnet barcode type, which is a 1D barcode
    BT_Planet(131072),          //Specifies the Planet barcode type, which is a 1D barcode
    BT_RM4SCC(262144),          //Specifies the RM4SCC barcode type, which is a 1D barcode
    BT_AustraliaPost(524288),   //Specifies the AustraliaPost barcode type, which is a 1D barcode
    BT_IntelligentMail(1048576),//Specifies the IntelligentMail barcode type, which is a 1D barcode
    BT_Code39Extended(2097152), //Specifies the Code39Extended barcode type, which is a 1D barcode
    BT_MicroQRCode(4194304),    //Specifies the MicroQRCode barcode type, which is a 2D barcode
    BT_PharmaCode(8388608),     //Specifies the PharmaCode barcode type, which is a 1D barcode
    BT_UCC128(16777216),        //Specifies the UCC128 barcode type. which is a 1D barcode
    BT_RSS14(33554432),         //Specifies the RSS14 barcode type, which is a 1D barcode
    BT_RSSLimited(67108864),    //Specifies the RSSLimited barcode type, which is a 1D barcode
    BT_RSSExpanded(134217728),  //Specifies the RSSExpanded barcode type, which is a 1D barcode
    /**
     * All bits 0 to 27 (2^28 - 1 = 268435455) minus the 2D bits: 268435455 - 4251648 = 264183807.
     */
    BT_All_1D(264183807),       //Specifies all 1D barcode types
    /**
     * PDF417, DataMatrix, QRCode and MicroQRCode: 8192 + 16384 + 32768 + 4194304 = 4251648.
     */
    BT_All_2D(4251648),         //Specifies all 2D barcode types
    /**
     * -1 sets every bit of the long, including bits above the 28 defined types.
     */
    BT_All(-1),                 //Specifies all barcode types
    ;

    private final long val;

    BarcodeTypeEnum(long val) {
        this.val = val;
    }

    public long getValue() {
        return val;
    }

    /**
     * Matches exact values only; a mask such as BT_EAN13|BT_UPCA = 1536 equals no constant and
     * returns null.
     */
    private static BarcodeTypeEnum createEnum(long val){
        for(BarcodeTypeEnum bte: BarcodeTypeEnum.values()) {
            if (bte.getValue() == val)
                return bte;
        }
        return null;
    }
}

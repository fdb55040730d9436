package dalnono;

public enum PDFReadingTypeEnum {
    PDF_Render(1),  //The whole PDF page is rendered as an image and passed to the image reading function
    PDF_Images(2),  //Reads barcodes in the images inside the PDF only
    ;

    private final long val;

    PDFReadingTypeEnum(long val) {
        this.val = val;
    }

    final long getValue() {
        return val;
    }

    /**
     * No constant has value 0, so createEnum(0) and any other unlisted value return null.
     */
    private static PDFReadingTypeEnum createEnum(long val) {
        for(PDFReadingTypeEnum pdfrte: PDFReadingTypeEnum.values()) {
            if (pdfrte.getValue() == val)
                return pdfrte;
        }
        return null;
    }
}

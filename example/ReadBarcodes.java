/*
 * Reads barcodes from each file named on the command line with one shared reader. For each file it
 * prints any error text, then each barcode's page, type, orientation, bounding box corners and
 * decoded text.
 */
import dalnono.*;

public class ReadBarcodes {
    public static void main(String[] args) {
        BarcodeReader reader = new BarcodeReader();
        for (String file : args) {
            BarcodeCollection found = reader.ReadFromFile(file);
            if (!reader.getLastErrorText().isEmpty())
                System.out.println(file + ": " + reader.getLastErrorText());
            for (int i = 0; i < found.getCount(); i++) {
                Barcode b = found.getItem(i);
                System.out.printf("%s page %d: %s %s (%d,%d)-(%d,%d) %s%n", file, b.page, b.typeString,
                        b.orientationString, b.left, b.top, b.right, b.bottom, b.barcodeString);
            }
        }
    }
}

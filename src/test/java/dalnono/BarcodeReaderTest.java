/*
 * Tests BarcodeReader end to end on images built at run time. ZXing draws a Code 128 and a QR code
 * into one 340x320 picture, which the tests save as a multi-page TIFF, embed in a PDF, copy into
 * raw pixel buffers or a BMP in native memory, or rotate and invert. Each test changes settings on
 * the one reader the instance holds and compares read(), which flattens a result to "text@page"
 * pairs, with the expected string. JUnit Jupiter builds a fresh instance per test, so settings
 * changed in one test never carry into another.
 */
package dalnono;

import static com.google.zxing.BarcodeFormat.*;
import static dalnono.ThresholdModeEnum.*;
import static org.junit.jupiter.api.Assertions.*;

import com.google.zxing.*;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import java.awt.geom.AffineTransform;
import java.awt.image.*;
import java.io.*;
import javax.imageio.*;
import org.apache.pdfbox.pdmodel.*;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.junit.jupiter.api.Test;
import sun.misc.Unsafe;

class BarcodeReaderTest {
    /**
     * Expected result for the two-code image: both codes found on page 1, with the QR code listed
     * first.
     */
    static final String BOTH = "QR@1 CODE-128@1";
    final BarcodeReader reader = new BarcodeReader();
    /** A Code 128 at (20, 0) and a QR code at (95, 160) */
    final BufferedImage image = new BufferedImage(340, 320, BufferedImage.TYPE_INT_RGB);

    BarcodeReaderTest() throws Exception {
        image.createGraphics().drawImage(draw(CODE_128, "CODE-128"), 20, 0, null);
        // The QR symbol is square, so inside its 300x150 drawing it sits about 75 pixels in from
        // the left edge, which puts it near x 95 to 245 and y 160 to 310.
        image.createGraphics().drawImage(draw(QR_CODE, "QR"), 20, 160, null);
    }

    static BufferedImage draw(BarcodeFormat format, String text) throws Exception {
        return MatrixToImageWriter.toBufferedImage(new MultiFormatWriter().encode(text, format, 300, 150));
    }

    /** Each barcode's text and page */
    String read(Object input) {
        // A File goes through ReadFromFile and a BufferedImage through ReadFromImage; anything
        // else must already be a read result.
        BarcodeCollection found = input instanceof File file ? reader.ReadFromFile(file.getPath())
                : input instanceof BufferedImage image ? reader.ReadFromImage(image) : (BarcodeCollection) input;
        String texts = "";
        for (int i = 0; i < found.getCount(); i++)
            texts += found.getItem(i).barcodeString + "@" + found.getItem(i).page + " ";
        // An empty collection gives "", and trim drops the trailing space after the last pair.
        return texts.trim();
    }

    @Test
    void readsEachPageOfAFile() throws Exception {
        File file = File.createTempFile("two", ".tif");
        var writer = ImageIO.getImageWritersByFormatName("tiff").next();
        writer.setOutput(ImageIO.createImageOutputStream(file));
        writer.prepareWriteSequence(null);
        // Page 1 holds both codes and page 2 holds a QR code reading TWO, so page numbers must
        // count from 1 across the sequence.
        for (BufferedImage page : new BufferedImage[] {image, draw(QR_CODE, "TWO")})
            writer.writeToSequence(new IIOImage(page, null, null), null);
        writer.endWriteSequence();
        assertEquals(BOTH + " TWO@2", read(file));
        // Item 0 is the page 1 QR code, because QR comes first. Its box must fall inside the
        // square worked out above the constructor.
        Barcode qr = reader.ReadFromFile(file.getPath()).getItem(0);
        assertEquals("QRCode", qr.typeString);
        assertTrue(qr.left >= 95 && qr.right <= 245 && qr.top >= 160 && qr.bottom <= 310);
    }

    @Test
    void readsEachPageOfAPdf() throws Exception {
        File file = File.createTempFile("two", ".pdf");
        PDDocument pdf = new PDDocument();
        for (String text : new String[] {"ONE", "TWO"}) {
            PDPage page = new PDPage(new PDRectangle(200, 100));
            pdf.addPage(page);
            PDPageContentStream content = new PDPageContentStream(pdf, page);
            // Each 300x150 drawing is scaled down to fill a 200x100 point page.
            content.drawImage(LosslessFactory.createFromImage(pdf, draw(CODE_128, text)), 0, 0, 200, 100);
            content.close();
        }
        pdf.save(file);
        assertEquals("ONE@1 TWO@2", read(file));
        reader.setScanPage(2);
        reader.setPDFRenderDPI(10);
        // At 10 DPI a 200 point page renders about 200 / 72 * 10, or 28, pixels wide, which is too
        // few to decode, so nothing is expected.
        assertEquals("", read(file));
        reader.setPDFReadingType(PDFReadingTypeEnum.PDF_Images);
        // Reading the embedded image instead uses its full 300x150 pixels, whatever the render
        // DPI. The scan page still limits the result to page 2.
        assertEquals("TWO@2", read(file));
    }

    @Test
    void readsPixelsAndFilesInMemory() throws Exception {
        byte[] grey = new byte[340 * 320], bgr = new byte[340 * 320 * 3];
        for (int i = 0; i < grey.length; i++)
            grey[i] = bgr[3 * i] = bgr[3 * i + 1] = bgr[3 * i + 2] = (byte) image.getRGB(i % 340, i / 340);
        assertEquals(BOTH, read(reader.ReadFromBuffer(grey, 340, 320, 8, 340)));
        // The last argument is the row stride: 340 bytes for one byte per pixel, 1020 for three.
        assertEquals(BOTH, read(reader.ReadFromBuffer(bgr, 340, 320, 24, 340 * 3)));
        var field = Unsafe.class.getDeclaredField("theUnsafe");
        field.setAccessible(true);
        Unsafe unsafe = (Unsafe) field.get(null);
        ByteArrayOutputStream bmp = new ByteArrayOutputStream();
        ImageIO.write(image, "bmp", bmp);
        long at = unsafe.allocateMemory(bmp.size());
        for (byte b : bmp.toByteArray())
            unsafe.putByte(at++, b);
        // The BMP bytes are copied into native memory, so the reader gets an address and a length.
        assertEquals(BOTH, read(reader.ReadFromMemFile(at - bmp.size(), bmp.size())));
        // Skipping the 14-byte BMP file header leaves the address pointing at the bitmap info
        // header and its pixels.
        assertEquals(BOTH, read(reader.ReadFromBitmap(at - bmp.size() + 14, 0)));
    }

    @Test
    void readsAnUprightCodeInAnImageUnlessLeftOut() throws Exception {
        // The transform maps (x, y) to (150 - y, x), so the 300x150 code becomes 150x300 and its
        // text runs top to bottom.
        BufferedImage upright = new AffineTransformOp(new AffineTransform(0, 1, -1, 0, 150, 0), null)
                .filter(draw(CODE_128, "UP"), null);
        Barcode barcode = reader.ReadFromImage(upright).getItem(0);
        assertEquals("TopToBottom 90.0", barcode.orientationString + " " + barcode.angle);
        reader.setBarcodeOrientation(BarcodeOrientationEnum.BO_LeftToRight.getValue());
        // Only left-to-right codes are now allowed, so the upright one is dropped.
        assertEquals("", read(upright));
        reader.setBarcodeTypes(BarcodeTypeEnum.BT_Code128.getValue());
        assertEquals("CODE-128@1", read(image));
        // -1 has every type bit set, so all types are read again.
        reader.setBarcodeTypes(-1);
        reader.setBarcodesToRead(1);
        // With a limit of 1, only the first code in reading order, the QR code, is kept.
        assertEquals("QR@1", read(image));
        reader.setBarcodesToRead(0);
        // The rectangle starts at y 155, which cuts off the Code 128 (y 0 to 150) but keeps the QR
        // code at 160.
        reader.SetScanRectangle(0, 155, 340, 320);
        assertEquals("QR@1", read(image));
        // Coordinates must be given in whole-image terms: relative to the rectangle they would
        // start near 5.
        assertTrue(reader.ReadFromImage(image).getItem(0).top >= 160);
    }

    @Test
    void invertedImagesAndThresholds() {
        reader.setImageInvert(true);
        // RescaleOp maps each channel v to 255 - v, giving white on black, and the invert setting
        // turns it back.
        assertEquals(BOTH, read(new RescaleOp(-1, 255, null).filter(image, null)));
        reader.setImageInvert(false);
        reader.setThresholdMode(TM_Fixed);
        assertEquals("", read(image));
        reader.setThreshold(128);
        // A threshold of 128 splits the black (0) from the white (255) pixels.
        assertEquals(BOTH, read(image));
        reader.setThresholdMode(TM_Multiple);
        reader.setThreshold(0);
        reader.setThresholdStep(100);
        reader.setThresholdCount(3);
        // The three passes use thresholds 0, 100 and 200. Each code must be reported only once,
        // even if several passes find it.
        assertEquals(BOTH, read(image));
    }

    @Test
    void aFailedReadSaysWhy() {
        assertEquals("", read(new File("missing.png")));
        assertTrue(reader.getLastErrorText().contains("missing.png"));
        reader.ReadFromBuffer(new byte[100], 10, 10, 16, 10);
        // A failed read leaves an empty result and a message naming the cause.
        assertEquals("unsupported bits per pixel: 16", reader.getLastErrorText());
    }

    @Test
    void theLicenceIsRefusedAndDestroyFreesOnce() {
        LicManager licence = reader.getLicenseManager();
        assertEquals("Activation refused: no licence server here", licence.ActivateLicenseOnline("ABCD-1234"));
        assertEquals("Activation refused: no key given", licence.ActivateLicenseOnline(""));
        assertEquals("http://localhost/activate?key=ABCD-1234", licence.GetActivationLink("ABCD-1234"));
        reader.Destroy();
        // A second Destroy must not throw.
        reader.Destroy();
    }
}

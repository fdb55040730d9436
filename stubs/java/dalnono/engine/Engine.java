/* Stand-in for the native engine, its Java half: reads barcodes with ZXing, PDF files with PDFBox. */
package dalnono.engine;

import static com.google.zxing.BarcodeFormat.*;
import static com.google.zxing.DecodeHintType.*;
import static dalnono.BarcodeOrientationEnum.*;
import static dalnono.BarcodeTypeEnum.*;
import static dalnono.ThresholdModeEnum.*;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.zxing.*;
import com.google.zxing.Reader;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.*;
import com.google.zxing.multi.GenericMultipleBarcodeReader;
import com.google.zxing.oned.Code39Reader;
import dalnono.*;
import java.awt.Polygon;
import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.ByteBuffer;
import java.util.*;
import javax.imageio.*;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.*;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.rendering.PDFRenderer;

public final class Engine {
    private final BarcodeReader settings;
    private final long[] rectangle;
    private final long types;
    /** Code 39 in ZXing's extended mode */
    private final boolean extended;
    private final List<Reader> readers = new ArrayList<>();
    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
    private final List<Barcode> found = new ArrayList<>();

    private Engine(BarcodeReader settings, long[] rectangle) {
        this.settings = settings;
        this.rectangle = rectangle;
        types = settings.getBarcodeTypes();
        extended = has(BT_Code39Extended) && !has(BT_Code39);
        Set<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);
        for (BarcodeFormat format : BarcodeFormat.values())
            if (has(type(format)) || format == CODE_128 && has(BT_UCC128))
                formats.add(format);
        hints.put(TRY_HARDER, true);
        hints.put(POSSIBLE_FORMATS, formats);
        if (settings.getCode39Checksum())
            hints.put(ASSUME_CODE_39_CHECK_DIGIT, true);
        if (!formats.isEmpty()) // else it reads all
            readers.add(new MultiFormatReader());
        if (extended)
            readers.add(new Code39Reader(settings.getCode39Checksum(), true));
    }

    /** Returns the barcodes found and the error text */
    static Object[] read(BarcodeReader settings, Object input, int width, int height, int bpp, int bps,
            long[] rectangle) {
        try {
            Engine engine = new Engine(settings, rectangle);
            if (input instanceof BufferedImage image)
                engine.read(image, 1);
            else if (input instanceof byte[] pixels)
                engine.read(image(pixels, width, height, bpp, bps), 1);
            else if (input instanceof String fileName)
                try (InputStream file = new FileInputStream(fileName)) {
                    engine.readFile(file.readAllBytes());
                }
            else if (input instanceof ByteBuffer file)
                engine.readFile(ByteBuffer.allocate(file.remaining()).put(file).array());
            else
                throw new IOException("no image was given");
            return new Object[] {engine.found.toArray(new Barcode[0]), ""};
        } catch (Exception e) {
            return new Object[] {new Barcode[0], e.getMessage()};
        }
    }

    private static BufferedImage image(byte[] pixels, int width, int height, int bpp, int bps) throws IOException {
        if (bpp != 1 && bpp != 8 && bpp != 24 && bpp != 32)
            throw new IOException("unsupported bits per pixel: " + bpp);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++) {
                int at = y * bps + x * bpp / 8;
                image.setRGB(x, y, bpp == 1 ? (pixels[at] >> 7 - x % 8 & 1) * 0xFFFFFF
                        : bpp == 8 ? (pixels[at] & 255) * 0x10101
                        : (pixels[at + 2] & 255) << 16 | (pixels[at + 1] & 255) << 8 | pixels[at] & 255);
            }
        return image;
    }

    private void readFile(byte[] file) throws IOException {
        long scan = settings.getScanPage();
        var stream = ImageIO.createImageInputStream(new ByteArrayInputStream(file));
        var images = ImageIO.getImageReaders(stream);
        if (images.hasNext()) {
            ImageReader pages = images.next();
            pages.setInput(stream);
            for (int page = 1; page <= pages.getNumImages(true); page++)
                if (scan == 0 || scan == page)
                    read(pages.read(page - 1), page);
        } else if (new String(file, 0, Math.min(file.length, 4)).equals("%PDF"))
            try (PDDocument pdf = Loader.loadPDF(file)) {
                PDFRenderer renderer = new PDFRenderer(pdf);
                for (int page = 1; page <= pdf.getNumberOfPages(); page++)
                    if (scan == 0 || scan == page)
                        if (settings.getPDFReadingType() == PDFReadingTypeEnum.PDF_Images) {
                            PDResources resources = pdf.getPage(page - 1).getResources();
                            for (var name : resources.getXObjectNames())
                                if (resources.getXObject(name) instanceof PDImageXObject image)
                                    read(image.getImage(), page);
                        } else
                            read(renderer.renderImageWithDPI(page - 1, settings.getPDFRenderDPI()), page);
            }
        else
            throw new IOException("not an image or PDF file");
    }

    private void read(BufferedImage image, int page) {
        LuminanceSource source = new BufferedImageLuminanceSource(image);
        if (rectangle[2] != 0 || rectangle[3] != 0)
            source = source.crop((int) rectangle[0], (int) rectangle[1], (int) (rectangle[2] - rectangle[0]),
                    (int) (rectangle[3] - rectangle[1]));
        if (settings.getImageInvert())
            source = source.invert();
        ThresholdModeEnum mode = settings.getThresholdMode();
        for (long i = 0; i < (mode == TM_Multiple ? settings.getThresholdCount() : 1); i++) {
            Binarizer binarizer = mode == TM_Automatic ? new GlobalHistogramBinarizer(source)
                    : mode == TM_Adaptive ? new HybridBinarizer(source)
                    : fixed(source, settings.getThreshold() + i * settings.getThresholdStep());
            for (Reader reader : readers)
                try {
                    for (Result result : new GenericMultipleBarcodeReader(reader)
                            .decodeMultiple(new BinaryBitmap(binarizer), hints))
                        add(result, page);
                } catch (NotFoundException e) {
                    // none here
                }
        }
    }

    private static Binarizer fixed(LuminanceSource source, long threshold) {
        byte[] luminances = source.getMatrix();
        for (int i = 0; i < luminances.length; i++)
            luminances[i] = (byte) ((luminances[i] & 255) < threshold ? 0 : 255);
        int width = source.getWidth(), height = source.getHeight();
        return new GlobalHistogramBinarizer(
                new PlanarYUVLuminanceSource(luminances, width, height, 0, 0, width, height, false));
    }

    private void add(Result result, int page) {
        BarcodeFormat format = result.getBarcodeFormat();
        BarcodeTypeEnum type = format == CODE_39 && extended ? BT_Code39Extended
                : "]C1".equals(result.getResultMetadata().get(ResultMetadataType.SYMBOLOGY_IDENTIFIER)) ? BT_UCC128
                : type(format);
        // the reading direction
        ResultPoint[] points = result.getResultPoints();
        int from = format == QR_CODE || format == DATA_MATRIX ? 1 : 0, to = format == PDF_417 ? 2 : from + 1;
        double angle = Math.toDegrees(Math.atan2(points[to].getY() - points[from].getY(),
                points[to].getX() - points[from].getX())) + 360;
        BarcodeOrientationEnum orientation = new BarcodeOrientationEnum[] {BO_LeftToRight, BO_TopToBottom,
                BO_RightToLeft, BO_BottomToTop}[(int) Math.round(angle / 90) % 4];
        String text = result.getText();
        long wanted = settings.getBarcodesToRead();
        if (!has(type) || (settings.getBarcodeOrientation() & orientation.getValue()) == 0
                || wanted > 0 && found.size() >= wanted
                || found.stream().anyMatch(b -> b.page == page && b.type == type && b.barcodeString.equals(text)))
            return;
        Barcode barcode = new Barcode();
        barcode.barcodeString = text;
        barcode.barcodeData = text.getBytes(UTF_8);
        barcode.barcodeDataLen = barcode.barcodeData.length;
        barcode.type = type;
        barcode.typeString = type.name().substring(3);
        barcode.orientation = orientation;
        barcode.orientationString = orientation.name().substring(3);
        barcode.angle = (float) angle % 360;
        Polygon box = new Polygon();
        for (ResultPoint point : points)
            if (point != null)
                box.addPoint((int) (point.getX() + rectangle[0]), (int) (point.getY() + rectangle[1]));
        var bounds = box.getBounds();
        barcode.left = bounds.x;
        barcode.top = bounds.y;
        barcode.right = bounds.x + bounds.width;
        barcode.bottom = bounds.y + bounds.height;
        barcode.page = page;
        found.add(barcode);
    }

    private static BarcodeTypeEnum type(BarcodeFormat format) {
        for (BarcodeTypeEnum type : BarcodeTypeEnum.values())
            if (type.name().equalsIgnoreCase("BT_" + (format == ITF ? "Inter2of5" : format.name().replace("_", ""))))
                return type;
        return BT_Unknown;
    }

    private boolean has(BarcodeTypeEnum type) {
        return (types & type.getValue()) != 0;
    }
}

package fenronor.mobility.internal;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Wraps a DOM parsed from a string. document stays null when the input is null or fails to parse.
 */
public final class XmlDocument {

    private static final byte[] encodedBytes = {78, -98, -31, -126, -4, -19, 19, -19, 5, 6, -13, 2, -10};
    private ArrayList<String[]> entries;
    public Document document;

    public XmlDocument() {
        entries = new ArrayList<String[]>();
    }

    public XmlDocument(String xmlContent) {
        entries = new ArrayList<String[]>();
        if (xmlContent != null) {
            // getBytes() uses the platform default charset, so non-ASCII content depends on the
            // device.
            final InputStream rowByteArrayInputStream =
                    new ByteArrayInputStream(xmlContent.getBytes());
            try {
                final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // Keeps the parser from resolving external entities where supported
                try {
                    // A parser that does not support these features leaves them unchanged and
                    // parsing goes ahead anyway.
                    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (ParserConfigurationException ex) {
                }
                final DocumentBuilder documentBuilder = factory.newDocumentBuilder();
                // Parse and I/O errors are swallowed below, and document stays null or partially
                // set, so callers must check it.
                document = documentBuilder.parse(rowByteArrayInputStream);
                if (document == null) {
                    return;
                }
                document.getDocumentElement()
                        .normalize();
            } catch (ParserConfigurationException | NullPointerException ex) {
            } catch (SAXException ex) {
            } catch (IOException ex) {
            }
        }
    }

    /**
     * Builds 10 bytes, starting from 116. Each later byte adds encodedBytes[i] + 2 for i from 4 to
     * 12, which stays inside the 13-byte array. Sums wrap as bytes.
     */
    public static String decode() {
        byte[] result = new byte[10];
        int index = 0;
        int i = 4;
        byte accumulator = (116);
        while (true) {
            result[index++] = accumulator;
            if (index == 10) {
                return new String(result, 0);
            }
            accumulator += encodedBytes[i++];
            accumulator += 2;
        }
    }
}

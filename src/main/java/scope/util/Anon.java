/*
 * Parses the XML records file at MARKED_FILE_NAME with SAX through a SAXxmlHandler, takes the
 * parsed records from the handler as an ArticleSource and writes them out again with Xmlize to
 * UNMARKED_FILE_NAME in UTF-8. Both paths are relative to the working directory.
 */
package scope.util;

import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

import scope.conversion.ArticleSource;
import scope.conversion.Xmlize;
import scope.evaluator.SAXxmlHandler;

public class Anon {
    public static String MARKED_FILE_NAME = "./merge/clinical_records.xml";
    public static String UNMARKED_FILE_NAME = "./merge/clinical_records_anon.xml";

    public static void main(String[] args) throws SAXException, FileNotFoundException, IOException {
        XMLReader readerA = XMLReaderFactory.createXMLReader();
        SAXxmlHandler handlerA = new SAXxmlHandler(true, true);
        readerA.setContentHandler(handlerA);
        readerA.parse(new InputSource(new FileInputStream(MARKED_FILE_NAME)));
        // The handler is read only after parse returns, so the source sees the whole file.
        ArticleSource asource = handlerA.getArticleSource();
        Xmlize xml = new Xmlize(asource);
        xml.setDestFile(UNMARKED_FILE_NAME);
        // The destination set above and the writer opened here point at the same path.
        xml.convert(true, new BufferedWriter(new OutputStreamWriter(new FileOutputStream(UNMARKED_FILE_NAME), "UTF-8")));
    }
}

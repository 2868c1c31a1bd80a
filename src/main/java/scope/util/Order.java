/*
 * Reads every record from MARKED_FILE_NAME with a SAXxmlHandler and writes them back to
 * OUTPUT_FILE_NAME in UTF-8 through Xmlize, sorted by id. The records are first gathered into a
 * static TreeMap keyed by id. An anonymous ArticleSource then walks that map in key order.
 */
package scope.util;

import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

import scope.conversion.ArticleSource;
import scope.conversion.Xmlize;
import scope.evaluator.SAXxmlHandler;

public class Order {
    /**
     * Ids compare as strings, so "10" sorts before "9".
     */
    public static Map<String, ArticleSource.ArticleData> articles = new TreeMap<String, ArticleSource.ArticleData>();

    public static String MARKED_FILE_NAME = "./merge/clinical_records.xml";
    public static String OUTPUT_FILE_NAME = "./merge/clinical_records_ordered.xml";

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) throws SAXException, FileNotFoundException, IOException, Exception {
        XMLReader readerA = XMLReaderFactory.createXMLReader();
        SAXxmlHandler handlerA = new SAXxmlHandler(false, true);
        readerA.setContentHandler(handlerA);

        readerA.parse(new InputSource(new FileInputStream(MARKED_FILE_NAME)));
        ArticleSource.ArticleData aa = null;
        ArticleSource asource = handlerA.getArticleSource();
        // Stops at the null end marker; a repeated id keeps only the record read last.
        while ((aa = asource.getNextArticle()) != null)
            articles.put(aa.id, aa);


        // The iterator is created here, so the map must be complete before this source is built.
        ArticleSource osource = new ArticleSource("") {
            Iterator<Map.Entry<String, ArticleSource.ArticleData>> I = articles.entrySet().iterator();

            @Override
            public ArticleSource.ArticleData getNextArticle() throws Exception {

                if (I.hasNext()) {
                    return I.next().getValue();
                } else {
                    return null;
                }

            }

            @Override
            public long getLINENUM() {
                // Gives the number of distinct ids, which can be less than the number of records
                // read.
                return articles.size();
            }
        };

        Xmlize xml = new Xmlize(osource);
        xml.convert(true, new BufferedWriter(new OutputStreamWriter(new FileOutputStream(OUTPUT_FILE_NAME), "UTF-8")));
    }

}

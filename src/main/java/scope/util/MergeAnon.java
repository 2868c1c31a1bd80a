package scope.util;

import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

import scope.conversion.ArticleSource;
import scope.conversion.Xmlize;
import scope.evaluator.SAXxmlHandler;

/**
 * Fills the * marks in anonymized records with words from the original records that have the same
 * id.
 */
public class MergeAnon {
    /**
     * TreeMap keys are compared as strings, so output runs in that order: "10" comes before "9".
     */
    public static Map<String, ArticleSource.ArticleData> articlesA = new TreeMap<>();
    public static Map<String, ArticleSource.ArticleData> articlesB = new TreeMap<>();

    //configuration files
    public static String MARKED_FILE_NAME = null;
    public static String CLINICAL_FILE_NAMEA = null;
    public static String CLINICAL_FILE_NAMEB = null;
    public static String OUTPUT_FILE_NAME = null;

    /**
     * Merges the anonymized records with the original train and test records
     *
     * @param args [0] - anonymized file
     * @param args [1] - original train file
     * @param args [2] - original test file
     * @param args [3] - output merge file
     * @throws SAXException
     * @throws IOException
     */
    public static void main(String[] args) throws SAXException, IOException, Exception {

        // Exactly four arguments are required; any other count prints usage and exits.
        if (args.length != 4) {
            showUsage();
            System.exit(-1);
        }//end if

        //save the input parameters
        MARKED_FILE_NAME = args[0];
        CLINICAL_FILE_NAMEA = args[1];
        CLINICAL_FILE_NAMEB = args[2];
        OUTPUT_FILE_NAME = args[3];


        //read the anonymized records file
        XMLReader readerA = XMLReaderFactory.createXMLReader();
        SAXxmlHandler handlerA = new SAXxmlHandler(false, true);
        readerA.setContentHandler(handlerA);
        //parse the input file

        readerA.parse(new InputSource(new FileInputStream(MARKED_FILE_NAME)));

        ArticleSource asource = handlerA.getArticleSource();

        //read the first original records file
        XMLReader readerB = XMLReaderFactory.createXMLReader();
        ClinicalXmlHandler handlerB = new ClinicalXmlHandler();
        readerB.setContentHandler(handlerB);
        //parse the input file

        readerB.parse(new InputSource(new FileInputStream(CLINICAL_FILE_NAMEA)));

        ArticleSource bsource = handlerB.getArticleSource();

        //read the second original records file
        XMLReader readerC = XMLReaderFactory.createXMLReader();
        ClinicalXmlHandler handlerC = new ClinicalXmlHandler();
        readerC.setContentHandler(handlerC);
        //parse the input file

        readerC.parse(new InputSource(new FileInputStream(CLINICAL_FILE_NAMEB)));

        ArticleSource csource = handlerC.getArticleSource();


        //merge the 3 indexes
        ArticleSource.ArticleData aa = null;
        ArticleSource.ArticleData ba = null;

        //save the anonymized articles
        while ((aa = asource.getNextArticle()) != null) {
            // If an id repeats in the anonymized file, the last one wins.
            articlesA.put(aa.id, aa);
        }

        // save the first original file
        while ((ba = bsource.getNextArticle()) != null) {
            articlesB.put(ba.id, ba);
        }

        // save the second original file
        while ((ba = csource.getNextArticle()) != null) {
            articlesB.put(ba.id, ba);
        }


        //create a new article source
        ArticleSource osource = new ArticleSource("") {
            Iterator<Map.Entry<String, ArticleSource.ArticleData>> I = articlesA.entrySet().iterator();

            @Override
            public ArticleSource.ArticleData getNextArticle() throws Exception {

                if (I.hasNext()) {
                    ArticleSource.ArticleData anonArticle = I.next().getValue();
                    ArticleSource.ArticleData origArticle = articlesB.get(anonArticle.id);
                    if (origArticle != null) {
                        for (ArticleSource.DocPart docPartA : anonArticle.docParts) {
                            for (ArticleSource.DocPart docPartB : origArticle.docParts) {
                                // Every same-type pair is merged. After the first merge no *
                                // remains, so only the first matching original part supplies
                                // words.
                                if (docPartA.type.equals(docPartB.type)) {
                                    mergeLines(docPartA, docPartB);
                                }
                            }
                        }
                    } else {
                        // Null is the end marker for the reader, so an unpaired id is skipped.
                        System.err.println("#ERROR NO PAIR FOR: " + anonArticle.id);
                        return getNextArticle();
                    }
                    return anonArticle;
                } else {
                    return null;
                }

            }

            @Override
            public long getLINENUM() {
                return articlesA.size();
            }
        };

        Xmlize xml = new Xmlize(osource);
        xml.convert(true, new BufferedWriter(new OutputStreamWriter(new FileOutputStream(OUTPUT_FILE_NAME), "utf-8")));

    }

    /**
     * Replace in docPartA the tokens that are marked with *
     * with the words in the second document part
     *
     * @param docPartA
     * @param docPartB
     */
    private static void mergeLines(ArticleSource.DocPart docPartA, ArticleSource.DocPart docPartB) {

        //get the list of lines for the clean doc part
        Iterator<String> IA = docPartA.lines.iterator();
        String textb = "";
        //get the recovered original text
        for (String tmpb : docPartB.lines) {
            textb += tmpb + " ";
        }
        //replace all non-alphanumeric characters with spaces
        String[] tokens = textb.replaceAll("(([^a-zA-Z0-9])+)", " ").
                trim().split("\\s");


        //process the clean document to search for anonymized situations
        int i = 0;
        List<String> newLines = new LinkedList<>();
        while (IA.hasNext()) {
            String lineA = IA.next();

            String token = null;
            while (lineA.contains("*")) {
                // When * marks outnumber tokens, the original text is printed and the marks left
                // over stay.
                if (i >= tokens.length) {
                    System.err.println(textb);
                    break;
                }
                token = tokens[i];
                i++;
                // Tokens hold only letters and digits, so no $ or \ needs escaping in the
                // replacement. The pattern escapes * because it is a regex metacharacter.
                lineA = lineA.replaceFirst("\\*", token);
            }

            newLines.add(lineA);
            // Each line is removed through the iterator and the new lines are appended afterwards,
            // so their order is kept.
            IA.remove();
        }
        docPartA.lines.addAll(newLines);

    }

    /**
     * Shows the program usage
     */
    private static void showUsage() {
        System.err.println("usage:\n java -jar Scope.jar \"<anonimized xml file> <original train xml file> <original test xml file> <output xml file>\"\n");
    }

}

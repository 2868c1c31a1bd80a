/*
 * SAX handler that builds one ArticleData per doc element and one DocPart per text element inside
 * it, and hands the result out as an ArticleSource. A running document counter links each text
 * element to the doc opened most recently. Between the start and end of a text element its
 * characters are gathered into one line. At the end of the element that line is passed through the
 * replacements in PaRestore.tmpMap and appended to the newest part. getArticleSource should be
 * called after parsing, because its iterator walks the map as it stands at that moment.
 */
package scope.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import scope.conversion.ArticleSource;
import scope.conversion.util.PaRestore;

public class ClinicalXmlHandler extends DefaultHandler {

    /**
     * One-based after the first doc starts; it is the key of the current document in
     * articeStructure.
     */
    private int documentCount = 0;
    //the number of tokens in the current sentence
    private int countTokens = 0;
    /**
     * Raw lines, before encoding, keyed by a running index over all documents rather than per
     * document.
     */
    private Map<Integer, String> lines = new HashMap<>();
    /**
     * A HashMap, so getNextArticle gives documents in the map's iteration order, which is not
     * guaranteed to be file order.
     */
    private Map<Integer, ArticleSource.ArticleData> articeStructure = new HashMap<>();
    //this stores the current sentence original text
    private StringBuffer tmpSb = new StringBuffer();
    //this stores the current line in the final document parts
    private int lineCnt = 0;
    /**
     * Stays null until the first text element starts; characters only appends to it while
     * inSentence is true.
     */
    private StringBuffer tmpLine;

    /**
     * Keeps characters outside text elements, such as whitespace between tags, out of the lines,
     * while tmpSb still gets them.
     */
    private boolean inSentence = false;

    public ClinicalXmlHandler() {
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        // Lowercased so that DOC, Doc and doc all match.
        localName = localName.toLowerCase();

        if (localName.equals("doc")) {
            setDocumentCount(getDocumentCount() + 1);
            ArticleSource.ArticleData articeData = new ArticleSource.ArticleData();
            articeData.docType = ArticleSource.DOC_TYPE_MEDICAL_RECORD;
            articeData.idType = ArticleSource.DOCID_TYPE_CMC_DOCID;
            articeData.id = attributes.getValue("id");
            articeData.docParts = new LinkedList<>();
            articeStructure.put(getDocumentCount(), articeData);

        }

        if (localName.equals("text")) {
            ArticleSource.ArticleData articleData = articeStructure.get(getDocumentCount());

            String partType = attributes.getValue("type");
            // The type is compared in upper case; IMPRESSION and CLINICAL_HISTORY become the
            // DocPart constants, and any other value is kept exactly as written.
            if (partType.toUpperCase().equals("IMPRESSION")) {
                partType = ArticleSource.DocPart.IMPRESSION_PART;
            } else if (partType.toUpperCase().equals("CLINICAL_HISTORY")) {
                partType = ArticleSource.DocPart.HISTORY_PART;
            }

            ArticleSource.DocPart docPart = new ArticleSource.DocPart();
            docPart.type = partType;
            // Parts are appended in file order, so getLast in endElement finds the part opened
            // here.
            articleData.docParts.add(docPart);

            //clear temp sentence buffer
            tmpSb = new StringBuffer();
            countTokens = 0;

            //clear current line
            tmpLine = new StringBuffer();
            inSentence = true;
        }

    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);

        // Counts spaces, not words: "a b c" gives 2.
        for (int i = start; i < start + length; i++) {
            if (inSentence == true) {
                tmpLine.append(ch[i]);
            }

            //save the current character on the buffer
            tmpSb.append(ch[i]);
            if (ch[i] == ' ') {
                countTokens++;
            }
        }
        System.err.print("");
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        localName = localName.toLowerCase();
        if (localName.equals("text")) {

            //add the sentence to the list of lines
            String tdline = String.valueOf(tmpLine);
            // The raw line is stored here, while the document part gets the encoded one.
            lines.put(lineCnt, tdline);

            ArticleSource.ArticleData articeData = articeStructure.get(getDocumentCount());
            ((LinkedList<ArticleSource.DocPart>) articeData.docParts).getLast().lines.add(encodeLine(tdline));
            // Counts text elements across all documents: two docs with two text elements each give
            // 4.
            lineCnt++;

            //reset the token count
            countTokens = 0;

            //finished the current sentence
            inSentence = false;

        }
    }

    public int getDocumentCount() {
        return documentCount;
    }

    public void setDocumentCount(int documentCount) {
        this.documentCount = documentCount;
    }


    public ArticleSource getArticleSource() {

        // Each call builds a new source with its own iterator over the live map; changing the map
        // afterwards makes that iterator throw ConcurrentModificationException.
        return new ArticleSource("") {
            Iterator<Map.Entry<Integer, ArticleSource.ArticleData>> It = articeStructure.entrySet().iterator();

            @Override
            public ArticleSource.ArticleData getNextArticle() throws Exception {

                if (It.hasNext()) {
                    return It.next().getValue();
                } else {
                    // Null marks the end of the articles for the caller.
                    return null;
                }
            }

            @Override
            public long getLINENUM() {
                // Reports the number of text elements read, not the number of documents.
                return lineCnt;
            }
        };

    }

    public int getCountTokens() {
        return countTokens;
    }

    public StringBuffer getTmpSb() {
        return tmpSb;
    }

    public int getLineCnt() {
        return lineCnt;
    }


    public StringBuffer getTmpLine() {
        return tmpLine;
    }

    /**
     * Applies each key of PaRestore.tmpMap as a literal replacement, in the map's key order;
     * output from one key can be matched again by a later key.
     */
    private String encodeLine(String line) {
        for (String key : PaRestore.tmpMap.keySet()) {
            line = line.replace(key, PaRestore.tmpMap.get(key));
        }
        return line;
    }

    public boolean isInSentence() {
        return inSentence;
    }
}

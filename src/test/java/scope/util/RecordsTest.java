package scope.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

import scope.conversion.ArticleSource;

/**
 * Runs the programs of scope.util from the repository root, where BioScope.dtd is.
 */
public class RecordsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static final String NESTED = "It <xcope id=\"X2.1.1\"><xcope id=\"X2.1.2\">is <cue type=\"speculation\" ref=\"X2.1.2\">possibly</cue> bound</xcope>"
            + " and <cue type=\"negation\" ref=\"X2.1.1\">not</cue> free</xcope>.";

    private File write(String text) throws Exception {
        File f = tmp.newFile();
        Files.write(f.toPath(), text.getBytes("utf-8"));
        return f;
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), "utf-8");
    }

    private static String document(String id, String partType, String sentence) {
        return "<Document type=\"Medical_record\"><DocID type=\"CMC_DOCID\">" + id + "</DocID><DocumentPart type=\"" + partType + "\">"
                + "<sentence id=\"S\">" + sentence + "</sentence></DocumentPart></Document>\n";
    }

    private File records(String documents) throws Exception {
        return write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<!DOCTYPE Annotation PUBLIC \"-//BIOSCOPE//DTD  SCOPE ANNOTATION 1.0//EN\" \"BioScope.dtd\">\n"
                + "<Annotation created=\"1/1/2026\"  creator=\"XMLconverter\"><DocumentSet>\n" + documents + "</DocumentSet></Annotation>\n");
    }

    @Test
    public void mergeAnonFillsMarksFromOriginals() throws Exception {
        File anon = records(document("10", "History", "*")
                + document("8", "History", "* * <xcope id=\"X1\"><cue type=\"speculation\" ref=\"X1\">*</cue> *</xcope>")
                + document("9", "Impression", "*, <xcope id=\"X1\"><cue type=\"negation\" ref=\"X1\">*</cue> *</xcope>."));
        File train = write("<docs><doc id=\"8\"><text type=\"CLINICAL_HISTORY\">Cough</text></doc></docs>");
        File test = write("<docs><doc id=\"9\"><text type=\"IMPRESSION\">Cough, no fever.</text></doc></docs>");
        File out = tmp.newFile();
        MergeAnon.main(new String[] {anon.getPath(), train.getPath(), test.getPath(), out.getPath()});
        String merged = read(out);
        assertFalse(merged, merged.contains("<DocID type=\"CMC_DOCID\">10</DocID>"));
        assertTrue(merged, merged.contains("<sentence id=\"S1.1\">Cough * <xcope id=\"X1.1.1\"><cue type=\"speculation\" ref=\"X1.1.1\">*</cue> *</xcope></sentence>"));
        assertTrue(merged, merged.contains("<sentence id=\"S2.1\">Cough, <xcope id=\"X2.1.1\"><cue type=\"negation\" ref=\"X2.1.1\">no</cue> fever</xcope>.</sentence>"));
    }

    @Test
    public void anonStarsWords() throws Exception {
        Anon.MARKED_FILE_NAME = records(document("A7", "History", NESTED)).getPath();
        Anon.UNMARKED_FILE_NAME = tmp.newFile().getPath();
        Anon.main(new String[0]);
        String anon = read(new File(Anon.UNMARKED_FILE_NAME));
        assertTrue(anon, anon.contains("<DocID type=\"CMC_DOCID\">A7</DocID>"));
        assertTrue(anon, anon.contains(">* <xcope id=\"X1.1.1\"><xcope id=\"X1.1.2\">* <cue type=\"speculation\" ref=\"X1.1.2\">*</cue> *</xcope>"
                + " * <cue type=\"negation\" ref=\"X1.1.1\">*</cue> *</xcope>.</sentence>"));
    }

    @Test
    public void orderSortsByIdAndKeepsCueRefs() throws Exception {
        Order.MARKED_FILE_NAME = records(document("9", "History", NESTED) + document("10", "History", "x")).getPath();
        Order.OUTPUT_FILE_NAME = tmp.newFile().getPath();
        Order.main(new String[0]);
        String ordered = read(new File(Order.OUTPUT_FILE_NAME));
        assertTrue(ordered, ordered.indexOf(">10</DocID>") < ordered.indexOf(">9</DocID>"));
        assertTrue(ordered, ordered.contains("<sentence id=\"S2.1\">" + NESTED + "</sentence>"));
    }

    @Test
    public void clinicalHandlerReadsRecords() throws Exception {
        XMLReader reader = XMLReaderFactory.createXMLReader();
        ClinicalXmlHandler handler = new ClinicalXmlHandler();
        reader.setContentHandler(handler);
        reader.parse(new InputSource(new StringReader("<docs><doc id=\"7\"><text type=\"impression\">a (b) &lt;c&gt;</text>"
                + "<text type=\"Clinical_History\">d</text><text type=\"Other\">e</text></doc></docs>")));
        ArticleSource.ArticleData article = handler.getArticleSource().getNextArticle();
        assertEquals("7", article.id);
        assertEquals(ArticleSource.DOC_TYPE_MEDICAL_RECORD, article.docType);
        assertEquals(ArticleSource.DOCID_TYPE_CMC_DOCID, article.idType);
        List<ArticleSource.DocPart> parts = article.docParts;
        assertEquals("Impression", parts.get(0).type);
        assertEquals("[a \u0001b\u0002 \u0005c\u0006]", parts.get(0).lines.toString());
        assertEquals("History", parts.get(1).type);
        assertEquals("Other", parts.get(2).type);
    }
}

package scope.conversion;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XmlizeTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void convertAndWrite() throws Exception {
		final ArticleSource.DocPart part = new ArticleSource.DocPart(Arrays.asList(
				"((It <may> be) [not] x) \u0001y\u0002 \u0005z\u0006 &", "bad)", "(a [no] b)"), ArticleSource.DocPart.TEXT_PART);
		ArticleSource source = new ArticleSource("") {
			boolean done = false;
			@Override
			public ArticleData getNextArticle() {
				if (done) return null;
				done = true;
				return new ArticleData("7", DOCID_TYPE_PMID, DOC_TYPE_BIOLOGICAL_ABSTRACT, Collections.singletonList(part));
			}
			@Override
			public long getLINENUM() {
				return 0;
			}
		};
		Xmlize xml = new Xmlize(source);
		xml.convert();
		File out = tmp.newFile();
		xml.write(out.getPath());
		String written = new String(Files.readAllBytes(out.toPath()), "utf-8");
		assertTrue(written, written.contains("<Document type=\"Biological_abstract\">\n\t\t\t<DocID type=\"PMID\">7</DocID>\n\t\t\t\t<DocumentPart type=\"Text\">\n"));
		assertTrue(written, written.contains("<sentence id=\"S1.1\"><xcope id=\"X1.1.1\"><xcope id=\"X1.1.2\">It <cue type=\"speculation\" ref=\"X1.1.2\">may</cue> be</xcope> "
				+ "<cue type=\"negation\" ref=\"X1.1.1\">not</cue> x</xcope> (y) &lt;z&gt; &amp;</sentence>\n"));
		assertFalse(written, written.contains("bad"));
		assertTrue(written, written.contains("<sentence id=\"S1.3\"><xcope id=\"X1.3.1\">a <cue type=\"negation\" ref=\"X1.3.1\">no</cue> b</xcope></sentence>\n"));
		assertTrue(written, written.endsWith("\t</DocumentSet>\n</Annotation>\n"));
	}
}

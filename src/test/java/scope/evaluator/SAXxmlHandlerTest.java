/*
 * Feeds one fixed annotated-sentence XML string through a SAX reader into SAXxmlHandler and checks
 * the plain, decorated and cue-free text of the sentence along with the scope map it builds. A
 * second run with word removal on checks that every word becomes a star while the brackets stay in
 * place.
 */
package scope.evaluator;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.util.Map;

import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

import scope.text.ScopeParser.ScopeEntry;

public class SAXxmlHandlerTest {
	private static final String XML = "<Annotation><DocumentSet><Document type=\"Medical_record\"><DocID type=\"CMC_DOCID\">7</DocID>"
			+ "<DocumentPart type=\"History\"><sentence id=\"S1.1\">A <xcope id=\"X1\"><cue type=\"negation\" ref=\"X1\">no</cue> b "
			+ "<cue type=\"speculation\" ref=\"X1\">may</cue></xcope> c2.</sentence></DocumentPart></Document></DocumentSet></Annotation>";

	/**
	 * The first constructor flag turns word removal on or off; each call builds a fresh reader and
	 * handler, so the two tests share no state.
	 */
	private static SAXxmlHandler parse(boolean removeWords) throws Exception {
		XMLReader reader = XMLReaderFactory.createXMLReader();
		SAXxmlHandler handler = new SAXxmlHandler(removeWords, false);
		reader.setContentHandler(handler);
		reader.parse(new InputSource(new StringReader(XML)));
		return handler;
	}

	@Test
	public void linesAndScopes() throws Exception {
		SAXxmlHandler handler = parse(false);
		assertEquals("A no b may c2.", handler.getLines().get(0));
		assertEquals("A ([no] b <may>) c2.", handler.getDecoratedLines().get(0));
		assertEquals("A  b  c2.", handler.getLinesTextWoKw().get(0));
		// Keys are token positions of cues: A=0, no=1, b=2, may=3, so the scope spans tokens 1 to
		// 3.
		Map<Integer, ScopeEntry> scopes = handler.getLineScopes().get(0);
		assertEquals(2, scopes.size());
		assertEntry(scopes.get(1), "X1", '[', "{1=no, -4=may}");
		// The speculation cue inside the negation scope gets its own entry, keyed by its token and
		// with "_D" added to the scope id.
		assertEntry(scopes.get(3), "X1_D", '<', "{3=may}");
	}

	private static void assertEntry(ScopeEntry E, String id, char type, String keyword) {
		assertEquals(id, E.id);
		assertEquals(1, E.beginIndex);
		assertEquals(3, E.endIndex);
		assertEquals(type, E.type);
		assertEquals(keyword, E.keyword.toString());
	}

	@Test
	public void removeWordsStarsEachWord() throws Exception {
		SAXxmlHandler handler = parse(true);
		// "c2" is starred as a whole word, while the trailing period and the bracket marks are
		// kept.
		assertEquals("* ([*] * <*>) *.", handler.getDecoratedLines().get(0));
		assertEquals("* * * * *.", handler.getLines().get(0));
	}
}

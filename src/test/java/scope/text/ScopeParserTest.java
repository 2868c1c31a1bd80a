/*
 * Exercises ScopeParser.parseLine on bracket notation, where parentheses mark a scope, square
 * brackets a negation cue and angle brackets a speculation cue. The result maps each cue's token
 * index to a ScopeEntry holding the token span, cue type and keyword map. Malformed lines must
 * raise a SyntaxErrorException of a specific type, and the setters that relax the empty-scope and
 * multiple-keyword checks change which lines are rejected.
 */
package scope.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Map;

import org.junit.Test;

import scope.text.ScopeParser.ScopeEntry;
import scope.text.ScopeParser.SyntaxErrorException;

public class ScopeParserTest {

	private static void assertEntry(ScopeEntry E, int begin, int end, char type, String keyword) {
		assertEquals(begin, E.beginIndex);
		assertEquals(end, E.endIndex);
		assertEquals(type, E.type);
		assertEquals(keyword, E.keyword.toString());
	}

	@Test
	public void scopesAndCuesByToken() throws Exception {
		// Tokens are a=0, b=1, no=2, c=3, d=4, so the scope covers 1 to 3 and is keyed by the cue
		// at 2.
		Map<Integer, ScopeEntry> scopes = new ScopeParser().parseLine("id", "a (b [no] c) d");
		assertEquals(1, scopes.size());
		assertEntry(scopes.get(2), 1, 3, '[', "{2=no}");
	}

	@Test
	public void syntaxErrors() {
		// With the empty-scope check off, lines holding a cue outside any scope get far enough to
		// hit the other errors.
		ScopeParser lenient = new ScopeParser();
		lenient.setErrorAtEmptyScope(false);
		assertError(lenient, "[no] b)", SyntaxErrorException.SCOPE_END_WITHOUT_BEGIN);
		assertError(new ScopeParser(), "(a b)", SyntaxErrorException.SCOPE_WITHOUT_KEYWORD);
		assertError(new ScopeParser(), "[no] b", SyntaxErrorException.KEYWORD_WITHOUT_SCOPE);
		assertError(new ScopeParser(), "(a [no] <may> b)", SyntaxErrorException.WRONG_KEYWORD_TYPE);
		assertError(new ScopeParser(), "(a [no> b)", SyntaxErrorException.UNEXPECTED_PARENTHESIS_TYPE);
		assertError(new ScopeParser(), "a b)", SyntaxErrorException.SCOPE_END_ERROR);
		assertError(lenient, "[no] (a [b] c", SyntaxErrorException.SCOPE_END_ERROR);
	}

	private static void assertError(ScopeParser parser, String line, int type) {
		try {
			parser.parseLine("id", line);
			// Reached only if parseLine accepts the line, which makes the test fail with that line
			// as the message.
			fail(line);
		} catch (SyntaxErrorException ex) {
			assertEquals(line, type, ex.getType());
		}
	}

	@Test
	public void cueOfTheOtherTypeGetsMirrorEntry() throws Exception {
		ScopeParser parser = new ScopeParser();
		parser.setErrorAtMultipleKeywordScope(false);
		// With the multiple-keyword check off, each of the two cues gets its own entry, and both
		// span the whole scope, tokens 0 to 3.
		Map<Integer, ScopeEntry> scopes = parser.parseLine("id", "(a [no] <may> b)");
		assertEquals(2, scopes.size());
		assertEntry(scopes.get(1), 0, 3, '[', "{1=no}");
		assertEntry(scopes.get(2), 0, 3, '<', "{2=may}");
	}

	@Test
	public void cueWithoutScopeGetsZeroWidthEntry() throws Exception {
		ScopeParser parser = new ScopeParser();
		parser.setErrorAtEmptyScope(false);
		// A cue outside any scope yields an entry whose begin and end are both its own token
		// index, 0 here.
		Map<Integer, ScopeEntry> scopes = parser.parseLine("id", "[no] b");
		assertEquals(1, scopes.size());
		assertEntry(scopes.get(0), 0, 0, '[', "{0=no}");
	}
}

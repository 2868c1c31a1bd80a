/*
 * Parses a scope-annotated line into scope entries keyed by the token number of each cue
 * (keyword). Spaces separate tokens, parentheses mark a scope's span, and a cue is written as
 * `[text]` or `<text>`. parseLine keeps its working stack local, so across calls it shares only
 * the two error flags; those flags decide whether odd markup throws a SyntaxErrorException or is
 * tolerated. When mixed cue types are tolerated, a final pass splits off cues of the other type
 * into separate entries with the same span.
 */
package scope.text;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class ScopeParser {
	
	/**
	 * @return the errorAtEmptyScope
	 */
	public boolean isErrorAtEmptyScope() {
		return errorAtEmptyScope;
	}

	/**
	 * @param errorAtEmptyScope the errorAtEmptyScope to set
	 */
	public synchronized void setErrorAtEmptyScope(boolean errorAtEmptyScope) {
		this.errorAtEmptyScope = errorAtEmptyScope;
	}
	
	

	/**
	 * @return the errorAtMultipleKeywordScope
	 */
	public boolean isErrorAtMultipleKeywordScope() {
		return errorAtMultipleKeywordScope;
	}

	/**
	 * @param errorAtMultipleKeywordScope the errorAtMultipleKeywordScope to set
	 */
	public synchronized void setErrorAtMultipleKeywordScope(boolean errorAtMultipleKeywordScope) {
		this.errorAtMultipleKeywordScope = errorAtMultipleKeywordScope;
	}

	/**
	 * Signals malformed markup: type is one of the codes below, and id and line identify the
	 * input; the two-argument constructor leaves id null.
	 */
	public static class SyntaxErrorException extends Exception{
		public static final int SCOPE_END_WITHOUT_BEGIN = 1;
		public static final int SCOPE_WITHOUT_KEYWORD = 2;
		public static final int KEYWORD_WITHOUT_SCOPE = 3;
		public static final int WRONG_KEYWORD_TYPE = 4;
		public static final int UNEXPECTED_PARENTHESIS_TYPE = 5;
		public static final int SPACE_SYNTAX_ERROR = 6;
		public static final int SCOPE_END_ERROR = 7;
		
		public static final long serialVersionUID=1;
		
		private int type;
		private String id;
		private String line;
		
		public SyntaxErrorException(int type, String line){
			this.line = line;
			this.type = type;
		}
		
		public SyntaxErrorException(int type, String id, String line){
			this.type = type;
			this.id = id;
			this.line = line;
		}

		/**
		 * @return the type
		 */
		public int getType() {
			return type;
		}

		/**
		 * @param type the type to set
		 */
		public void setType(int type) {
			this.type = type;
		}

		/**
		 * @return the id
		 */
		public String getId() {
			return id;
		}

		/**
		 * @param id the id to set
		 */
		public void setId(String id) {
			this.id = id;
		}

		/**
		 * @return the line
		 */
		public String getLine() {
			return line;
		}

		/**
		 * @param line the line to set
		 */
		public void setLine(String line) {
			this.line = line;
		}
	}
	
	/**
	 * One scope span in token numbers: beginIndex is the token of its '(' and endIndex the token
	 * of its ')'. The keyword map goes from cue token to cue text, and a negative key -(t+1) holds
	 * a cue of the other type at token t. type is the char code of the first cue's opening
	 * bracket, 91 for '[' and 60 for '<', or -1 before any cue.
	 */
	public static class ScopeEntry implements Comparable<ScopeEntry>{
		public ScopeEntry(int begin){
			this.beginIndex = begin;
			keyword = new LinkedHashMap<>();
		}
		public Map<Integer, String> keyword = null;
		public int beginIndex = -1;
		public int endIndex = -1;
		public int type = -1;
		public String id;
		@Override
		public int compareTo(ScopeEntry o) {
			// A later begin sorts first, and on an equal begin the larger end sorts first. Begin
			// 3 precedes begin 1, and (2,6) precedes (2,4).
			if(beginIndex < o.beginIndex){
				return 1;
			}else if(beginIndex > o.beginIndex){
				return -1;
			}else{
				if(endIndex > o.endIndex){
					return -1;
				}else if(endIndex < o.endIndex){
					return 1;
				}else{
					return 0;
				}
			}
		}
		
		/**
		 * Equality looks only at the span and ignores type, id and keywords.
		 */
		@Override
		public boolean equals(Object obj){
			if(obj instanceof ScopeEntry){
				ScopeEntry e = (ScopeEntry) obj;
				return this.beginIndex == e.beginIndex && this.endIndex == e.endIndex;
			}
			return false;
		}
	}

	/**
	 * When false, a cue outside any scope gets its own zero-width entry instead of throwing.
	 */
	private boolean errorAtEmptyScope = true;
	/**
	 * When false, cues of both types may share a scope and a scope with no cue may close; both
	 * otherwise throw.
	 */
	private boolean errorAtMultipleKeywordScope = true;
	
	/**
	 * Example "(a [no] b)": '(' opens a scope at token 0, the cue at token 1 makes its type 91,
	 * and ')' at token 2 closes it, giving {1: scope 0..2}.
	 */
	public synchronized Map<Integer, ScopeEntry> parseLine(String id, String line) throws SyntaxErrorException{
		Map<Integer, ScopeEntry> RET = new HashMap<Integer, ScopeEntry>();
		List<ScopeEntry> stack = new LinkedList<>();
		int tokenNo = 0;
		for(int i = 0; i < line.length(); i++){
			char c = line.charAt(i);
			// Each space starts a new token, so two spaces in a row count an empty token.
			if(c == ' '){
				tokenNo += 1;
				continue;
			}
			if(c == '('){
				stack.add(0, new ScopeEntry(tokenNo));
			}
			if(c == ')'){
				ScopeEntry E = (stack.size() == 0 ? null : stack.remove(0));
				if(E == null){
					throw new SyntaxErrorException(SyntaxErrorException.SCOPE_END_ERROR, id, line);
				}else if(E.endIndex != -1){
					throw new SyntaxErrorException(SyntaxErrorException.SCOPE_END_WITHOUT_BEGIN, id, line);
				}else{
					if(E.keyword.size() == 0 && errorAtMultipleKeywordScope){
						throw new SyntaxErrorException(SyntaxErrorException.SCOPE_WITHOUT_KEYWORD, id, line);
					}else{
						E.endIndex = tokenNo;
					}
				}
			}
			// Only the first bracket character after the opener is examined; if there is none, the
			// cue is ignored.
			if(c == '[' || c == '<'){
				// the keyword text is scanned again by the outer loop afterwards
				for(int end = i + 1; end < line.length(); ++end){
					char k = line.charAt(end);
					if(k == '(' || k == ')' || k == '[' || k == ']' || k == '<' || k == '>'){
						if(c == '[' && k == ']' || c == '<' && k == '>'){
							ScopeEntry E = (stack.size() == 0 ? null : stack.remove(0));
							if(E != null){
								// A zero-width entry on top is pushed back and the cue gets a
								// fresh zero-width entry, so it cannot join an earlier cue's
								// entry.
								if(E.endIndex != -1){
									stack.add(0, E);
									E = new ScopeEntry(tokenNo);
									E.endIndex = tokenNo;
								}
							}else if(errorAtEmptyScope){
								throw new SyntaxErrorException(SyntaxErrorException.KEYWORD_WITHOUT_SCOPE, id, line);
							}else{
								E = new ScopeEntry(tokenNo);
								E.endIndex = tokenNo;
							}
							// The type is compared with the opening char itself, which works
							// because type stores that char's code.
							if(E.type != -1 && E.type != c){
								if(errorAtMultipleKeywordScope){
									throw new SyntaxErrorException(SyntaxErrorException.WRONG_KEYWORD_TYPE, id, line);
								}else{
									E.keyword.put(-(tokenNo + 1), line.substring(i + 1, end));
								}
							}else{
								E.keyword.put(tokenNo, line.substring(i + 1, end));
							}
							if(E.type == -1){
								E.type = c;
							}
							// All cues inside one scope map to the same entry object, which goes
							// back on the stack so the enclosing ')' can still close it.
							RET.put(tokenNo, E);
							stack.add(0, E);
						}else{
							throw new SyntaxErrorException(SyntaxErrorException.UNEXPECTED_PARENTHESIS_TYPE, id, line);
						}
						break;
					}
				}
			}
		}
		
		// Zero-width entries of cues with no scope stay on the stack; only an open scope is an error.
		for(ScopeEntry E : stack){
			if(E.endIndex == -1){
				throw new SyntaxErrorException(SyntaxErrorException.SCOPE_END_ERROR, id, line);
			}
		}
		
		//Move keywords of the other type into separate scope entries
		if(!errorAtMultipleKeywordScope){
			Map<Integer, ScopeEntry> NEW = new HashMap<>();
			Iterator<Entry<Integer, ScopeEntry>> I = RET.entrySet().iterator();
			iloop:
			while(I.hasNext()){
				Entry<Integer, ScopeEntry> E = I.next();
				if(E.getKey() < 0){
					I.remove();
					continue;
				}
				ScopeEntry oldEntry = E.getValue();
				ScopeEntry newEntry = new ScopeEntry(oldEntry.beginIndex);
				newEntry.endIndex = oldEntry.endIndex;
				// The split entry takes the opposite type and the same span as the entry it comes
				// from.
				newEntry.type = (oldEntry.type == 91 ? 60 : 91);
				newEntry.keyword = new HashMap<>();
				Iterator<Entry<Integer, String>> J = oldEntry.keyword.entrySet().iterator();
				while(J.hasNext()){
					Entry<Integer, String> K = J.next();
					if(K.getKey() < 0){
						int indx = -(K.getKey() + 1);
						// If another split entry already claimed this token, the rest of this
						// entry is skipped and its remaining negative keywords stay in the old
						// entry.
						if(NEW.containsKey(indx)){
							newEntry = null;
							continue iloop;
						}
						newEntry.keyword.put(indx, K.getValue());
						NEW.put(indx, newEntry);
						J.remove();
					}
				}
				newEntry = null;
			}
			// Each moved cue's token was also mapped in RET to the mixed entry, so putAll replaces
			// that mapping with the split entry of the cue's own type.
			RET.putAll(NEW);
		}
		
		return RET;
	}
}

package scope.evaluator;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import scope.conversion.ArticleSource;
import scope.conversion.ArticleSource.ArticleData;
import scope.conversion.ArticleSource.DocPart;
import scope.conversion.util.PaRestore;
import scope.text.ScopeParser.ScopeEntry;

/**
 * SAX handler that turns document/sentence markup with xcope scopes and cue keywords into maps
 * keyed by sentence number from 0. These hold the plain text, the text decorated with ScopeParser
 * brackets, the text without cue words, and the cue scopes keyed by the token where each cue
 * starts.
 */
public class SAXxmlHandler extends DefaultHandler {
	private int documentCount = 0; //id of the document
	private String cueType; //type of the keword that is being read
	private Map<String, ScopeEntry> tmpScopes = new HashMap<String, ScopeEntry>(); //scopes of the active (open) keywords
	private Map<Integer, ScopeEntry> scopes = new HashMap<Integer, ScopeEntry>(); //scopes of the keywords read in the current sentence
	private int countTokens = 0; //how many token has been read so far
	private Map<Integer, Map<Integer, ScopeEntry>> lineScopes = new HashMap<Integer, Map<Integer, ScopeEntry>>(); //mapping between sentence and relative scopes
	private Map<Integer, String> lines = new HashMap<Integer, String>(); //mapping between id and content of sentence
	private Map<Integer, ArticleData> articeStructure = new HashMap<Integer, ArticleData>();//article, docpart and sentece structure
	private Map<Integer, String> decoratedLines = new HashMap<Integer, String>(); //mapping between id and decorations of sentence
	private Map<Integer, String> linesTextWoKw = new HashMap<Integer, String>(); //mapping between id and content of sentece with no scope markers and keywords
	private StringBuffer tmpSb = new StringBuffer(); //the current read sentence
	private StringBuffer tmpSbWoKw = new StringBuffer(); //the current read sentecen with no keword and scope markers
	private StringBuffer tmpKeyword; //currently read key
	private Integer keywordID = null; //id of the current read key
	private List<String> scopeId = new LinkedList<String>(); //list of open scopes
	private int lineCnt = 0; //how many lines have been read so far
	private StringBuffer tmpLine; //the current read decorated line
	private boolean inSentence = false; //state machine marker
	private boolean removeWords = false;
	private boolean readStructure = false;
	private boolean idRead = false; //state machine marker
	private StringBuffer docId;
	
	public SAXxmlHandler(){
		
	}
	
	public SAXxmlHandler(boolean removeWords, boolean readStructure){
		this.removeWords = removeWords;
		this.readStructure = readStructure;
	}
	

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		
	}

	@Override
	public void startElement(String uri, String localName,
			String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		localName = localName.toLowerCase(); //support for upper case tags in the xml
		if(localName.equals("document")){
			// Documents are numbered from 1 and that number keys articeStructure, so docid and
			// documentpart elements must follow their document element.
			setDocumentCount(getDocumentCount() + 1);
			
			if (readStructure) {
				ArticleData articeData = new ArticleData();
				articeData.docType = attributes.getValue("type");
				articeData.docParts = new LinkedList<>();
				
				articeStructure.put(getDocumentCount(), articeData);
			}
		}
		
		if (readStructure) {
			// id
			if (localName.equals("docid")) {
				ArticleData articeData = articeStructure.get(getDocumentCount());
				articeData.idType = attributes.getValue("type");
				docId = new StringBuffer();
				idRead = true;
			}
			
			// doc part
			if (localName.equals("documentpart")) {
				ArticleData articeData = articeStructure.get(getDocumentCount());
				DocPart docPart = new DocPart();
				docPart.type = attributes.getValue("type");
				
				// Sentence text goes to the last part, so with readStructure set a sentence needs
				// a documentpart before it.
				articeData.docParts.add(docPart);
			}
		}
		
		
		if(localName.equals("sentence")){
			tmpSb = new StringBuffer();
			tmpSbWoKw =  new StringBuffer();
			countTokens = 0;
			tmpLine = new StringBuffer();
			inSentence = true;
		}
		if(localName.equals("xcope")){
			// A scope starts at the number of spaces read so far in the sentence. Its type stays
			// -1 until the first cue inside it sets it.
			ScopeEntry E = new ScopeEntry(countTokens);
			String id = attributes.getValue("id");
			E.id = id;
			E.type = -1;
			tmpScopes.put(id, E);
			// Open scopes are kept innermost first, so index 0 is the scope a cue or a closing
			// xcope belongs to.
			scopeId.add(0, id);
			tmpLine.append("(");
		}
		if(localName.equals("cue")){
			cueType = attributes.getValue("type");
			// A non-null keywordID also tells characters() that cue text is being read.
			keywordID = countTokens;
			tmpKeyword = new StringBuffer();
			// The type attribute is required. Negation cues get '[' ']' and all other types get
			// '<' '>', the syntax ScopeParser reads.
			if(cueType.equals("negation")){
				tmpLine.append("[");
			}else{
				tmpLine.append("<");
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		for(int i = start; i < start+length; i++){
			// Each character is mapped on its own through PaRestore.tmpMap before it is stored.
			String cH = encodeLine(String.valueOf(ch[i]));

			//collect subtext of article, docpart or sentence in order to use it.
			if (idRead) {
				docId.append(cH);
			}
			if(inSentence)
				tmpLine.append(cH);
			tmpSb.append(cH);
			if(keywordID != null){
				tmpKeyword.append(cH);
			}else{
				tmpSbWoKw.append(cH);
			}
			// Only plain spaces count as token boundaries; tabs and newlines do not. "a b c" ends
			// with countTokens at 2.
			if(ch[i] == ' ')
				countTokens += 1;
		}
		
		System.err.print("");
		
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		localName = localName.toLowerCase(); //support for upper case tags in the xml

		if (readStructure) {
			// doc id
			if (localName.equals("docid")) {
				ArticleData articeData = articeStructure.get(getDocumentCount());
				articeData.id = docId.toString();
				idRead = false;
			}
		}
		
		
		if(localName.equals("sentence")){
			String tline;
			String tdline;
			String twokw;
			if(removeWords){
				tline=removeWordsFromText(tmpSb);
				tdline=removeWordsFromText(tmpLine);
				twokw=removeWordsFromText(tmpSbWoKw);
			}else{
				tline = String.valueOf(tmpSb);
				tdline = String.valueOf(tmpLine);
				twokw = String.valueOf(tmpSbWoKw);
			}
			lines.put(lineCnt, tline);
			decoratedLines.put(lineCnt, tdline);
			linesTextWoKw.put(lineCnt, twokw);
			
			//put sentense to structure
			if (readStructure) {
				ArticleData articeData = articeStructure.get(getDocumentCount());
				((LinkedList<DocPart>) articeData.docParts).getLast().lines.add(tdline);
			}

			// The finished map is handed over and replaced, so later sentences never write into
			// it.
			lineScopes.put(lineCnt, scopes);
			scopes = new HashMap<Integer, ScopeEntry>();
			lineCnt += 1;
			countTokens = 0;
			inSentence = false;
			
			
		}
		if(localName.equals("xcope")){
			// Creates a second scope object that holds the keywords
			// of the other type (negation/uncertainty)
			
			String id = scopeId.remove(0);
			ScopeEntry E = tmpScopes.get(id);
			// The end is the token count when the scope closes, so its cues lie between begin and
			// end.
			E.endIndex = countTokens;
			tmpLine.append(")");

			// Cues whose type differs from the scope's are stored under -(k+1) for token k, which
			// keeps a cue at token 0 negative. This mirror entry gets the opposite code (91 is
			// '[', 60 is '<') and is registered at each such token.
			ScopeEntry NE = new ScopeEntry(E.beginIndex);
			NE.endIndex = E.endIndex;
			NE.id = E.id+"_D";
			NE.type = (E.type == 91) ? 60 : 91;
			for(Entry<Integer, String> Ek : E.keyword.entrySet()){
				int key = Ek.getKey();
				if(key < 0){
					NE.keyword.put(-(key + 1), Ek.getValue());
					scopes.put(-(key + 1), NE);
				}
			}
		}
		if (localName.equals("cue")){
			// A cue must lie inside an open xcope and belongs to the innermost one.
			String id = scopeId.get(0);
			ScopeEntry E = tmpScopes.get(id);
			int type = (cueType.equals("negation") ? 91 : 60);
			if(cueType.equals("negation")){
				tmpLine.append("]");
			}else{
				tmpLine.append(">");
			}
			// The first cue sets the scope type. Later cues of the other type go under a negative
			// key and become visible only when the scope closes.
			if(E.type == -1){
				E.type = type;
			}
			if(E.type == type){
				E.keyword.put(keywordID, String.valueOf(tmpKeyword));
				scopes.put(keywordID, E);
			}else{
				E.keyword.put(-(keywordID + 1), String.valueOf(tmpKeyword));
			}
			
			tmpKeyword = new StringBuffer();
			// Clearing keywordID lets characters() resume writing the text without cue words.
			keywordID = null;
			cueType = null;
			
		}
		
	}
	
	public int getDocumentCount() {
		return documentCount;
	}

	public void setDocumentCount(int documentCount) {
		this.documentCount = documentCount;
	}

	/**
	 * @return the scopes
	 */
	public Map<Integer, ScopeEntry> getScopes() {
		// Holds only the cues of the sentence still being read; finished sentences are in
		// getLineScopes().
		return scopes;
	}

	public ArticleSource getArticleSource() {
		return new ArticleSource("") {
			// The iterator is created with the source, so call this after parsing. Each source
			// walks the articles once and then returns null.
			Iterator<Entry<Integer, ArticleData>> It = articeStructure.entrySet().iterator();
			@Override
			public ArticleSource.ArticleData getNextArticle() throws Exception {
				if (It.hasNext()) {
					return It.next().getValue();
				}
				return null;
			}
			
			@Override
			public long getLINENUM() {
				// Reads the sentence count at call time, not when the source was made.
				return lineCnt;
			}
		};
	}

	public Map<Integer, Map<Integer, ScopeEntry>> getLineScopes() {
		return lineScopes;
	}

	public Map<Integer, String> getLines() {
		return lines;
	}

	public Map<Integer, String> getDecoratedLines() {
		return decoratedLines;
	}

	public Map<Integer, String> getLinesTextWoKw() {
		return linesTextWoKw;
	}

	public String getCueType() {
		return cueType;
	}

	public Map<String, ScopeEntry> getTmpScopes() {
		return tmpScopes;
	}

	public int getCountTokens() {
		return countTokens;
	}

	public StringBuffer getTmpSb() {
		return tmpSb;
	}

	public StringBuffer getTmpSbWoKw() {
		return tmpSbWoKw;
	}

	public StringBuffer getTmpKeyword() {
		return tmpKeyword;
	}

	public Integer getKeywordID() {
		return keywordID;
	}

	public List<String> getScopeId() {
		return scopeId;
	}

	public int getLineCnt() {
		return lineCnt;
	}

	public StringBuffer getTmpLine() {
		return tmpLine;
	}

	public boolean isInSentence() {
		return inSentence;
	}

	
	private String encodeLine(String line) {
		// The input is a single character, so a key longer than one character can only match the
		// output of an earlier replacement.
		for (String key : PaRestore.tmpMap.keySet()) {
			line = line.replace(key, PaRestore.tmpMap.get(key));
		}
		return line;
	}
	
	private String removeWordsFromText(CharSequence tmpSb) {
		String tmp=tmpSb.toString();
		// Each run of ASCII letters and digits becomes one "*" and spaces stay, so token counts do
		// not change: "no cat2 here." gives "* * *.".
		tmp=tmp.replaceAll("(([a-zA-Z0-9])+)", "*");
		return tmp;
	}
	
}

/*
 * Turns the articles from an ArticleSource into one XML annotation document. convert pulls
 * articles until the source returns null and writes a Document with a DocID and DocumentParts for
 * each one. Each line of a part becomes a sentence element through annotatedText, which wraps
 * parser-found scopes and cues in xcope and cue tags, and replaceEncodedPars then restores the
 * placeholders from PaRestore.tmpRevMap. Output either builds up in XML for a later
 * write(fileName), or goes to the caller's writer after each article.
 */
package scope.conversion;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import scope.conversion.util.PaRestore;
import scope.text.ScopeParser;

public class Xmlize {

	private ArticleSource source;
	private String destFile;
	private StringBuffer XML;
	private String creator;
	private Date created;
	String header = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
					"<!DOCTYPE Annotation PUBLIC \"-//BIOSCOPE//DTD  SCOPE ANNOTATION 1.0//EN\" \"BioScope.dtd\">\n" + 
					"<Annotation created=\"@@@created@@@\"  creator=\"@@@creator@@@\">\n" +
					"\t<DocumentSet>\n";
	String footer = "\t</DocumentSet>\n" +
					"</Annotation>\n";
	
	public Xmlize(ArticleSource source) {
		this.source = source;
		this.creator = "XMLconverter";
		this.created = new Date();
	}
	
	public void convert () throws FileNotFoundException, IOException {
		this.convert(false, null);
	}
	
	public void convert (boolean writeBuffer, BufferedWriter outb) throws FileNotFoundException, IOException {
		Calendar cal = new GregorianCalendar();
		cal.setTimeInMillis((this.created.getTime()));
		// Calendar months count from 0, hence the +1, so the date is day/month/year.
		String actHeader = header.replaceAll("@@@created@@@", cal.get(Calendar.DAY_OF_MONTH) + "/"+ (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.YEAR)); 
		actHeader = actHeader.replaceAll("@@@creator@@@", this.creator); 
		XML = new StringBuffer();
		XML.append(actHeader);
		// cnt[1] counts articles and cnt[0] counts sentences within the current article. An array
		// is used so annotatedText can advance the sentence count.
		Integer[] cnt = new Integer[2];
		cnt[1] = 0;
		while(true) {
			try {
				ArticleSource.ArticleData articleData = source.getNextArticle();
				if (articleData == null)
					break;
				cnt[1]++;
				cnt[0] = 0;
				XML.append("\t\t<Document type=\"");XML.append(articleData.docType);XML.append("\">\n");
				// A missing id only reports the source line number, and the DocID element still
				// gets written, holding "null".
				if (articleData.id == null) System.err.println(source.getLINENUM());
				XML.append("\t\t\t<DocID type=\"");XML.append(articleData.idType);XML.append("\">");XML.append(articleData.id);XML.append("</DocID>\n");
				for (ArticleSource.DocPart part : articleData.docParts) {
					XML.append("\t\t\t\t<DocumentPart type=\"");XML.append(part.type);XML.append("\">\n");
						XML.append(this.replaceEncodedPars(annotatedText("\t\t\t\t\t", part.lines, cnt).toString()));
					XML.append("\t\t\t\t</DocumentPart>\n");
				}
				XML.append("\t\t</Document>\n");
			} catch (Exception ex) {
				// Any failure ends the loop, but the footer is still appended below.
				Logger.getLogger(Xmlize.class.getName()).log(Level.SEVERE, null, ex);
				break;
			}
			// In streaming mode each finished article is flushed and the buffer is emptied, so
			// only one article is held in memory at a time.
			if (writeBuffer ) {
				outb.write(XML.toString());
				outb.flush();
				XML = new StringBuffer();
			}
		}
		
		XML.append(footer);
		if (writeBuffer ) {
			outb.write(XML.toString());
			// Closes the caller's writer and leaves XML null, so write must not follow a streaming
			// convert.
			outb.close();
			XML = null;
		}		
	}
	
	/**
	 * Needs a prior convert(false, null), because it writes the buffered XML.
	 */
	public void write(String fileName) throws IOException {
		BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName), "utf-8"));
		
		out.write(XML.toString());
		
		out.close();
	}

	public ArticleSource getSource() {
		return source;
	}

	public String getDestFile() {
		return destFile;
	}

	public void setDestFile(String destFile) {
		this.destFile = destFile;
	}
	
	/**
	 * Swaps each placeholder key of tmpRevMap for its value, for example turning the angle-bracket
	 * placeholders into "&lt;" and "&gt;".
	 */
	private String replaceEncodedPars (String line) {
		for (String key : PaRestore.tmpRevMap.keySet()) {
			line =line.replace(key, PaRestore.tmpRevMap.get(key));
		}
		return line;
	}
	
	StringBuffer annotatedText (String linePrefix, List<String> lines, Integer[] cnt) {
		StringBuffer result = new StringBuffer();
		for (String line : lines) {
			// The counter goes up before parsing, so a line that fails to parse still uses up a
			// sentence number and leaves a gap, as in S2.1, then S2.3.
			try {cnt[0]++;
					ScopeParser parser = new ScopeParser();
				parser.setErrorAtMultipleKeywordScope(false);
				Map<Integer, ScopeParser.ScopeEntry> scopes =  parser.parseLine("id", line);
				
				result.append(linePrefix);
				result.append("<sentence id=\"S" + cnt[1] + "." + cnt[0] + "\">");
				// Angle brackets become braces, so the wrapping below handles them as speculation
				// cue markers.
				line = line.replaceAll("\\<", "{");
				line = line.replaceAll("\\>", "}");
				// The token indices from the parser must match this split on single spaces.
				String[] tokens = line.split(" ");
				
				/* BEGINNING OF WRAPPING */
				List<ScopeParser.ScopeEntry> scopeList = new ArrayList<ScopeParser.ScopeEntry>(scopes.values());
				// Scopes are numbered from 1 in their sorted order. For example, the second scope
				// in sentence 1 of article 3 gets id X3.1.2.
				Collections.sort(scopeList);
				int scopeCount = 0;
				for (ScopeParser.ScopeEntry scope:scopeList) {
					scopeCount++;
					tokens[scope.beginIndex] = tokens[scope.beginIndex].replaceFirst("\\(", "<xcope id=\"X" + cnt[1] + "." + cnt[0] + "." +  scopeCount + "\">");
					for (Map.Entry<Integer, String> keyword : scope.keyword.entrySet()) {
						int tok = keyword.getKey();
						// At each cue token, "[" opens a negation cue and "{" opens a speculation
						// cue, and both point at the current scope.
						tokens[tok] = tokens[tok].replaceFirst("\\[", "<cue type=\"negation\" ref=\"X" + cnt[1] + "." + cnt[0] + "." + scopeCount + "\">");
						tokens[tok] = tokens[tok].replaceFirst("\\{", "<cue type=\"speculation\" ref=\"X" + cnt[1] + "." + cnt[0] + "." + scopeCount + "\">");
					}
				}
				/* END OF WRAPPING */
				StringBuffer tmpLine = new StringBuffer();
				tmpLine.append(tokens[0]);
				for (int i=1; i < tokens.length; i++) {
					tmpLine.append(" ");tmpLine.append(tokens[i]);
				}
				line = tmpLine.toString();
				// Closing marks are replaced across the whole line, so each one must pair with a
				// tag opened above.
				line = line.replaceAll("\\}", "</cue>");
				line = line.replaceAll("\\]", "</cue>");
				line = line.replaceAll("\\)", "</xcope>");
				// "&" is escaped here, before the placeholders become "&lt;" and "&gt;".
				result.append(line.replace("&", "&amp;"));
				result.append("</sentence>\n");
			} catch (ScopeParser.SyntaxErrorException ex) {
				System.err.println("SYNTAX ERROR: " + ex.getType() + "\n" + ex.getLine());
				ex.printStackTrace();
			}
		}
		return result;
	}
}

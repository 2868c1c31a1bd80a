/*
 * Supplies articles one at a time for conversion. Each ArticleData carries an id, its id type, a
 * document type and an ordered list of DocParts. Each DocPart carries its text lines and a part
 * label, and the constants give the labels used for these fields. A subclass implements
 * getNextArticle and getLINENUM, and Xmlize reads articles until getNextArticle returns null.
 */
package scope.conversion;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public abstract class ArticleSource {

	public static final String DOCID_TYPE_PMID = "PMID";
	public static final String DOCID_TYPE_CMC_DOCID = "CMC_DOCID";
	public static final String DOC_TYPE_BIOLOGICAL_ABSTRACT = "Biological_abstract";
	public static final String DOC_TYPE_MEDICAL_RECORD = "Medical_record";
	public static final String DOC_TYPE_BIOLOGICAL_FULL_ARTICLE = "Biological_full_article";
	public static final String DOCID_TYPE_PMCID = "PMCID";
	public static final String DOCID_TYPE_BMC_ID = "BMC_ID";

	public static class DocPart {
		public static final String TITLE_PART = "Title";
		public static final String ABSTRACT_TEXT_PART = "AbstractText";
		public static final String TEXT_PART = "Text";
		public static final String IMPRESSION_PART = "Impression";
		public static final String HISTORY_PART = "History";
		public static final String SECTION_TITLE = "SectionTitle";
		public static final String SUB_SECTION_TITLE = "SubSectionTitle";
		public static final String FIGURE_LEGEND = "FigureLegend";
		public static final String TABLE_LEGEND = "TableLegend";
		/**
		 * Xmlize parses each entry as one sentence, with its own sentence id and scope markup.
		 */
		public List<String> lines;
		public String type;
		public DocPart() {
			lines = new ArrayList<String>();
		}
		public DocPart(List<String> lines, String type) {
			// Keeps the caller's list itself, so later changes to that list show up in this part.
			this.lines = lines;
			this.type = type;
		}
	}
	
	public static class ArticleData {
		public String id;
		public String idType;
		public String docType;
		public List<DocPart> docParts;
		public ArticleData() {
			this.docParts = new LinkedList<DocPart>();
		}
		public ArticleData(String id, String idType, String docType, List<DocPart> docParts) {
			this.id = id;
			this.idType = idType;
			this.docType = docType;
			this.docParts = docParts;
		}
		
	}
	private String source;
	public ArticleSource(String source) {
		this.source = source;
	}
	/**
	 * Xmlize treats null as the end of input, and treats any thrown exception as the end of
	 * conversion.
	 */
	public abstract ArticleData getNextArticle() throws Exception;
	/**
	 * Xmlize prints this value when an article arrives without an id.
	 */
	public abstract long getLINENUM();

}

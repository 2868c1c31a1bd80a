package scope.conversion.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PaRestore {

	// maps bracket characters to control-character placeholders and back
	public static Map<String, String> tmpMap = new HashMap<String, String>();
	public static Map<String, String> tmpRevMap = new HashMap<String, String>();
	private String source;
	private String sourceOrig;
	private String destination;
	private static String[] parArray = {"@","#","(", ")", "[", "]", "<", ">"};

	static {
		tmpMap.put("#", "#");
		tmpMap.put("@", "@");
		tmpMap.put("(", "\u0001");
		tmpMap.put(")", "\u0002");
		tmpMap.put("[", "\u0003");
		tmpMap.put("]", "\u0004");
		tmpMap.put("<", "\u0005");
		tmpMap.put(">", "\u0006");

		tmpRevMap.put("@", "@");
		tmpRevMap.put("#", "#");
		tmpRevMap.put("\u0001", "(");
		tmpRevMap.put("\u0002", ")");
		tmpRevMap.put("\u0003", "[");
		tmpRevMap.put("\u0004", "]");
		tmpRevMap.put("\u0005", "&lt;");
		tmpRevMap.put("\u0006", "&gt;");
	}
	
	public PaRestore() {
		
	}
	
	public PaRestore(String source,String sourceOrig, String destination) {
		this ();
		this.source = source;
		this.destination = destination;
		this.sourceOrig = sourceOrig;
	}
	
	public void restore() throws FileNotFoundException, IOException {
		BufferedReader in = new BufferedReader(new FileReader(this.source));
		BufferedReader io = new BufferedReader(new FileReader(this.sourceOrig));
		BufferedWriter out = new BufferedWriter(new FileWriter(this.destination));
		String line, lineO;
		int lineCnt = 0;
		while((line = in.readLine()) != null && (lineO = io.readLine()) != null) {
			lineCnt++;
			if (lineCompare(line, lineO)) {
				String outLine = this.repairLine(line, lineO);
				out.write(outLine);
				out.newLine();
			} else {
				System.err.println("ERROR line not eq:" + lineCnt + "\n" + line + "\n" + lineO + "\n");
			}
		}
		in.close();
		io.close();
		out.close();
	}
	
	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	private boolean lineCompare(String line, String lineO) {
		line = line.replace(" ", "");
		line = line.replace("@", "");
		line = line.replace("#", "");
		line = line.replace("(", "");
		line = line.replace(")", "");
		line = line.replace("[", "");
		line = line.replace("]", "");
		line = line.replace("<", "");
		line = line.replace(">", "");
		lineO = lineO.replace(" ", "");
		lineO = lineO.replace("@", "");
		lineO = lineO.replace("#", "");
		lineO = lineO.replace("(", "");
		lineO = lineO.replace(")", "");
		lineO = lineO.replace("[", "");
		lineO = lineO.replace("]", "");
		lineO = lineO.replace("<", "");
		lineO = lineO.replace(">", "");
		line = line.replaceAll("[^A-za-z]", "");
		lineO = lineO.replaceAll("[^A-za-z]", "");
		boolean result = line.equals(lineO);
		String lineOS = lineO;
		if (!result) {
			lineO = "TI" + lineOS; 
			result = line.equals(lineO);
		}
		if (!result) {
			if ((lineO.length() + 1) ==  line.length()) {
				lineO = lineO + line.substring(line.length() - 1);
				result = lineO.equals(line);
			}
		}
		if (!result) {
			lineO = "AB" + lineOS; 
			result = line.equals(lineO);
		}
		if (!result) {
			if ((lineO.length() + 1) ==  line.length()) {
				lineO = lineO + line.substring(line.length() - 1);
				result = lineO.equals(line);
			}
		}
		if (!result)
			System.err.println("ERROR line not eq COMPARE:\n" + line + "\n" + lineOS + "\n");
		return result;
	}

	// returns {position, character} of the nearest bracket character at or after indxO
	private Object[] nextParIndex(String lineO, int indxO) {
		Object[] result = null;
		int pos = -1;
		for (int i=0; i < parArray.length; i++) {
            pos = lineO.indexOf(parArray[i], indxO);
            if (result == null) {
                result = new Object[2];
                result[0] = pos;result[1] = parArray[i];
            } else if (pos != -1 && pos < (Integer) result[0] || ((Integer)result[0]) == -1) {
                result[0] = pos;result[1] = parArray[i];
            }
        }
		return result;
	}

	public static void main(String[] args) {
		try {
			PaRestore pr = new PaRestore("jelolt.txt", "abstracts_orig","destination.txt");
			pr.restore();
		} catch (FileNotFoundException ex) {
			Logger.getLogger(PaRestore.class.getName()).log(Level.SEVERE, null, ex);
		} catch (IOException ex) {
			Logger.getLogger(PaRestore.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

	private String repairLine(String line, String lineO) {
		String result = line;
		int indx = -1;
		int indxO = -1;
		int ti1, ti2;
		while(true) {
			indxO++;
			Object[] tmp = nextParIndex(lineO, indxO);
			indxO = (Integer)tmp[0];
			String par = (String)tmp[1];
			if (indxO == -1) break;
			indx++;
			ti1 = line.indexOf("#", indx);
			ti2 = line.indexOf("@", indx);
			if (ti1 < 0 && ti2 < 0) {
				System.err.println("ERROR:\n "+ line + "\n" + lineO);
				break;
			}
			if (ti1 < 0 || ti2 < 0) {
				if (ti1 < 0)
					indx = ti2;
				else indx = ti1;
			} else {
				indx = Math.min(ti1, ti2);
			}
			String tmpString = result.substring(0, indx) + tmpMap.get(par);
			if (indx + 1 < result.length()) tmpString += result.substring(indx + 1);
			result = tmpString;

		}
		return result;
	}

}

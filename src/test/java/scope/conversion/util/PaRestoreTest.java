package scope.conversion.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PaRestoreTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File lines(String... lines) throws Exception {
		File f = tmp.newFile();
		Files.write(f.toPath(), Arrays.asList(lines));
		return f;
	}

	@Test
	public void restoresPlaceholders() throws Exception {
		File marked = lines("Cough #3 days@ and (no [signs]).", "Other text.", "Cough #3 days and fever.", "Last line.");
		File orig = lines("Cough (3 days) and no signs.", "Different text.", "Cough (3 days) and fever.", "Last line.");
		File dest = tmp.newFile();
		new PaRestore(marked.getPath(), orig.getPath(), dest.getPath()).restore();
		assertEquals(Arrays.asList("Cough \u00013 days\u0002 and (no [signs]).", "Cough \u00013 days and fever.", "Last line."),
				Files.readAllLines(dest.toPath()));
	}
}

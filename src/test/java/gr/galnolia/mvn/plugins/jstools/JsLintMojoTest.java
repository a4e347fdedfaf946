/*
 * Runs JsLintMojo as the site plug-in would, on .js files written into a temporary project, and
 * reads the generated page back as one string through a capturing sink. The tests check several
 * things: each file gets a link and an anchored section with JSLint's findings, an empty source
 * directory gives the no-files notice, errors-only mode reports a clean file as having no
 * problems, and no jslint directory or script context is left behind.
 */
package gr.galnolia.mvn.plugins.jstools;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Locale;

import org.apache.commons.io.FileUtils;
import org.codehaus.doxia.sink.SinkAdapter;
import org.codehaus.plexus.util.ReflectionUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mozilla.javascript.Context;

public class JsLintMojoTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Runs the report as the site plug-in does, on the scripts given as name, source pairs, and
	 * returns the text and markup it wrote.
	 */
	private String report(boolean errorsOnly, String... scripts) throws Exception {
		File baseDir = this.folder.getRoot();
		// Arguments come in name, source pairs; an odd count makes scripts[i + 1] throw.
		for (int i = 0; i < scripts.length; i += 2) {
			FileUtils.writeStringToFile(new File(baseDir, "src/main/js/" + scripts[i]), scripts[i + 1], "UTF-8");
		}
		JsLintMojo mojo = new JsLintMojo();
		mojo.baseDir = baseDir.getPath();
		mojo.buildDir = baseDir.getPath() + "/target";
		// Defaults such as ${basedir}/src/main/js are applied only when Maven injects the
		// parameters, so a mojo made with new needs them set by hand.
		mojo.jsSourceDirectory = new File(baseDir, "src/main/js");
		ReflectionUtils.setVariableValueInObject(mojo, "outputDirectory", baseDir.getPath() + "/target/site");
		ReflectionUtils.setVariableValueInObject(mojo, "jslintJsFilePath", "/gr/galnolia/mvn/plugins/jstools/jslint/fulljslint.js");
		ReflectionUtils.setVariableValueInObject(mojo, "jslintInitJsFilePath", "/gr/galnolia/mvn/plugins/jstools/jslint/fulljslint_init.js");
		ReflectionUtils.setVariableValueInObject(mojo, "reportJslintErrorsOnly", Boolean.valueOf(errorsOnly));

		final StringBuilder page = new StringBuilder();
		// Only text, raw markup and top-level section bounds are kept, so the page ends with
		// </section> and links and anchors show up only as raw markup.
		mojo.generate(new SinkAdapter() {
			public void text(String text) {
				page.append(text);
			}

			public void rawText(String text) {
				page.append(text);
			}

			public void section1() {
				page.append("<section>");
			}

			public void section1_() {
				page.append("</section>");
			}
		}, Locale.ENGLISH);
		return page.toString();
	}

	@Test
	public void listsEachFileWithWhatJslintFinds() throws Exception {
		String page = report(false, "clean.js", "var a = 1;\n", "faulty.js", "var b = 2\n");

		assertTrue(page.contains("<a href=\"#_clean.js\">clean.js</a>"));
		assertTrue(page.contains("<a href=\"#_faulty.js\">faulty.js</a>"));
		// Files are reported in path order, so clean.js comes before faulty.js; "var b = 2" is
		// nine characters long, hence the missing semicolon at character 10.
		String faulty = page.substring(page.indexOf("<a id=\"_faulty.js\">"));
		assertTrue(faulty.contains("Problem at line 1 character 10: Missing semicolon."));
		String clean = page.substring(page.indexOf("<a id=\"_clean.js\">"), page.indexOf("<a id=\"_faulty.js\">"));
		assertFalse(clean.contains("Problem"));
		assertTrue("the full report lists the globals", clean.contains("<i>Global</i> a"));
		assertFalse("the run directory is cleared", new File(this.folder.getRoot(), "target/jslint").exists());
		assertNull("each run leaves the script context", Context.getCurrentContext());
	}

	@Test
	public void noScriptGivesTheNotice() throws Exception {
		assertTrue(report(false).endsWith("There are currently no files in this report.</section>"));
	}

	@Test
	public void errorsOnlyLeavesNothingForACleanFile() throws Exception {
		assertTrue(report(true, "clean.js", "var a = 1;\n").contains("No problems found"));
	}
}

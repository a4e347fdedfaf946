package gr.galnolia.mvn.plugins.jstools;

import gr.galnolia.mvn.plugins.jstools.utils.FileSystemDirectoryUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.apache.maven.reporting.MavenReportException;
import org.codehaus.doxia.sink.Sink;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

/**
 * Generates JavaScript reports from code using JSLint.
 * 
 * @goal jslint
 */
public class JsLintMojo extends AbstractBaseJstoolsReport{

	/**
	 * @parameter alias="jslintJsFilePath" default-value="/gr/galnolia/mvn/plugins/jstools/jslint/fulljslint.js"
	 *   
	 */
	private String jslintJsFilePath;

	/**
	 * @parameter alias="reportJslintErrorsOnly" default-value="false"
	 *   
	 */
	private boolean reportJslintErrorsOnly;
	
	/**
	 * @parameter alias="jslintInitJsFilePath" default-value="/gr/galnolia/mvn/plugins/jstools/jslint/fulljslint_init.js"
	 *   
	 */
	private String jslintInitJsFilePath;

	/**
	 * JSLint option: true if Secure Widgets to comply, false if ADsafe disabled [default: true]
	 */
	boolean adsafe = true; // true, if ADsafe rules should be enforce

	/**
	 * JSLint option: true if bitwise operators should not be allowed [default: true] 
	 */
	boolean bitwise = true; // true if bitwise operators should not be allowed

	/**
	 *JSLint option: true if the standard browser globals should be predefined [default: true]  
	 */
	boolean browser = true; // true if the standard browser globals should be predefined

	/**
	 *JSLint option: true if upper case HTML should be allowed [default: true]  
	 */		
	boolean cap = true; // true if upper case HTML should be allowed

	/**
	 *JSLint option: true if debugger statements should be allowed [default: true]  
	 */	
	boolean debug = true; // true if debugger statements should be allowed

	/**
	 *JSLint option: true if === should be required [default: true]  
	 */	
	boolean eqeqeq = true; // true if === should be required

	/**
	 *JSLint option: true if eval should be allowed [default: true]  
	 */		
	boolean evil = true; // true if eval should be allowed

	/**
	 *JSLint option: true if HTML fragments should be allowed [default: true]  
	 */	
	boolean fragment = true; // true if HTML fragments should be allowed

	/**
	 *JSLint option: true if line breaking should not be checked [default: true]  
	 */	
	boolean laxbreak = true; // true if line breaking should not be checked

	/**
	 *JSLint option: true if names should be checked [default: true]  
	 */	
	boolean nomen = true; // true if names should be checked; disallow dangling _ in identifiers 

	/**
	 * JSLint option: true if the scan should stop on first error [default: true]
	 */
	boolean passfail = true; // true if the scan should stop on first error

	/**
	 * JSLint option: true if ++ and -- should be allowed [default: true]
	 */
	boolean plusplus = true; // true if ++ and -- should be allowed	

	/**
	 * JSLint option: true if Rhino-specific functions should be predefined [default: true]
	 */
	boolean rhino = true; // true if Rhino-specific functions should be predefined

	/**
	 * JSLint option 'undef' [default: true]
	 */
	boolean undef = true;

	/**
	 * JSLint option: true if loose whitespace rules should be applied [default: true]
	 */
	boolean white = true; // true if loose whitespace rules should be applied

	/**
	 * JSLint option: true if nonstandard (Microsoft's) features should be allowed [default: true]
	 */
	boolean widget = true; // true if nonstandard (Microsoft's) features should be allowed



	public JsLintMojo() {
	}

	/**
	 * Output is built in two passes over the same file set: an index of links, then one section
	 * per file.
	 */
	@Override
	public void doGenerateReport(Locale defaultLocale) throws MavenReportException {

		try {
			
			File outDir = new File(this.getOutputDirectory());
			if(!outDir.exists()){
				outDir.mkdirs();
			}

			Set jsFiles = getJavaScriptFiles();
			Sink sink = this.getSink();

			sink.head();
			sink.title();
			sink.text("JSLint Coverage Report");
			sink.title_();
			sink.head_();

			sink.body();

			// Overview
			sink.section1();
			sink.sectionTitle1();
			sink.text("Overview");
			sink.sectionTitle1_();
			sink.paragraph();
			sink.rawText("This report was build with <a href=\"http://www.jslint.com/\">JSLint</a>, the JavaScript Verifier. JSLint is a JavaScript program that looks for problems in other JavaScript programs.");
			sink.paragraph_();

			// With no files, the JSLint scripts are never loaded and only a notice is written.
			if (jsFiles.size() > 0) {
				// The init script is appended after the JSLint library, so it runs once the
				// library is defined, as a single program per file.
				String jsLintCode = getFileAsString(this.jslintJsFilePath) + getFileAsString(this.jslintInitJsFilePath);

					sink.paragraph();
					sink.text("Here is the list of files in this report:");
					sink.paragraph_();
					sink.list();
					Iterator iter = jsFiles.iterator();
					while (iter.hasNext()) {
						File jsFile = (File) iter.next();
						sink.listItem();
						// Spaces are stripped from the name to form the anchor; this must stay the
						// same as the anchor id written below or the links break.
						sink.rawText("<a href=\"#_" + jsFile.getName().replaceAll(" ", "") + "\">" + jsFile.getName()
								+ "</a>");
						sink.listItem_();
					}
					sink.list_();
					sink.section1_();

					Iterator iter1 = jsFiles.iterator();
					
					while (iter1.hasNext()) {
						File jsFile = (File) iter1.next();

						ByteArrayOutputStream buff = runJslintOnSource(jsLintCode, jsFile.getAbsolutePath());
						
						sink.rawText("<a id=\"_" + jsFile.getName().replaceAll(" ", "") + "\"> </a>");
						sink.sectionTitle1();
						sink.text(jsFile.getName());
						sink.sectionTitle1_();

						// An empty buffer means the script printed nothing for this file.
						sink.rawText("<div class=\"source\"><pre>" + ((buff.size() > 0) ? buff.toString() : "No problems found") + "</pre></div>");
					}

				} else {

					sink.paragraph();
					sink.text("There are currently no files in this report.");
					sink.paragraph_();
					sink.section1_();

				}

			sink.body_();

			sink.flush();
			sink.close();

		} catch (Exception e) {
			e.printStackTrace();
			throw new MavenReportException("Error building JSLint report", e);
		}
	}

	/**
	 * Evaluates the JSLint program against one file and returns whatever the script printed to its
	 * "out" global.
	 */
	private ByteArrayOutputStream runJslintOnSource(String jsLintCode, String sourceFilePath){
		ByteArrayOutputStream buff = new ByteArrayOutputStream();
		PrintStream out = new PrintStream(buff);

		// Each file gets a fresh standard scope, so globals left by one run are not seen by the
		// next.
		Context context = Context.enter();
		try {
			Scriptable scope = context.initStandardObjects(null);

			// The script reads these three globals: its output stream, the file path and the
			// errors-only flag.
			Scriptable varOut = Context.toObject(out, scope);
			scope.put("out", scope, varOut);

			Scriptable varSourceFilePath = Context.toObject(sourceFilePath, scope);
			scope.put("sourceFilePath", scope, varSourceFilePath);

			Scriptable varReportJslintErrorsOnly = Context.toObject(this.reportJslintErrorsOnly, scope);
			scope.put("reportJslintErrorsOnly", scope, varReportJslintErrorsOnly);

			// The source name shows up in script error messages, with line numbering starting at 1.
			context.evaluateString(scope, jsLintCode, "mvn-jstools jslint script", 1, null);
		} finally {
			Context.exit();
		}

		return buff;
	}



	@Override
	protected void setUp(Locale defaultLocale) throws MavenReportException {

		try {
			
			// create required dir
			File destDir = new File(this.buildDir + "/jslint");
			// The directory must exist before copyScript, since FileOutputStream cannot create
			// missing parent directories.
			destDir.mkdirs();
			
			// copy jslint scripts
			copyScript(this.jslintJsFilePath, this.buildDir + "/jslint/fulljslint.js");

			copyScript(this.jslintInitJsFilePath, this.buildDir + "/jslint/fulljslint_init.js");
	
		} catch (FileNotFoundException fe) {
			throw new MavenReportException("Cannot find resource in classpath", fe);
		} catch (IOException ioe) {
			throw new MavenReportException("Error copying resource to target dir", ioe);
		}
	}
	
	/**
	 * Removes the buildDir/jslint directory made in setUp; if it is absent, nothing is done.
	 */
	@Override
	protected void tearDown(Locale defaultLocale) throws MavenReportException { 
		try {
			
			File runDir = new File(this.buildDir + "/jslint");

			// delete run directory
			if(runDir.exists()){
				FileSystemDirectoryUtils.deleteDirectory(runDir);
			}

		} catch (Exception ioe) {
			throw new MavenReportException("Error clearing up", ioe);
		}

	}
	
	/**
	 * Copies a classpath resource to filePath, replacing any existing file there.
	 */
	private void copyScript(String classpath, String filePath) throws FileNotFoundException, IOException {

		// copy the file from the jar to the target dir
	
			
			InputStream input = this.getClass().getResourceAsStream(classpath);
			OutputStream output = new FileOutputStream(filePath);
			IOUtils.copy(input, output);
			input.close(); 
			output.close();

	}


	public boolean isExternalReport() {
		return false;
	}

	@Override
	public String getBundleKey() {
		return "jslint";
	}
}

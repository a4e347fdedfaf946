/*
 * Prepares an ecmaunit distribution for a site report goal whose report body is still empty. When
 * no ecmaunitHome is configured, setUp reads a distribution name from the resource bundle, copies
 * that zip from the classpath into the project's target directory and unpacks it under the build
 * directory. A configured, non-blank home skips all of this, and doGenerateReport and tearDown do
 * nothing.
 */
package gr.galnolia.mvn.plugins.jstools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import org.apache.commons.io.IOUtils;
import org.apache.maven.reporting.MavenReportException;
import org.codehaus.plexus.archiver.ArchiverException;
import org.codehaus.plexus.archiver.UnArchiver;
import org.codehaus.plexus.archiver.manager.NoSuchArchiverException;

/**
 * JavaScript unit test report based on ecmaunit.
 * 
 * @goal ecmaunit
 */
public class EcmaUnitMojo extends AbstractBaseJstoolsReport{

	/**
	 * @parameter alias="ecmaunitHome"
	 *   
	 */
	private String ecmaunitHome;

	public EcmaUnitMojo() {
	}

	@Override
	public void doGenerateReport(Locale defaultLocale) throws MavenReportException {
	}

	/**
	 * Returning false tells Maven this report is written through its sink rather than as
	 * externally generated pages.
	 */
	public boolean isExternalReport() {
		return false;
	}

	@Override
	protected void setUp(Locale defaultLocale) throws MavenReportException {
		
		// get the path to the ecmaunit dir
		if (this.ecmaunitHome == null || this.ecmaunitHome.trim().length() == 0) {
			
			// distribution file name from the resource bundle
			String ecmaunitDistFilename = getBundle(defaultLocale).getString("jsdoc.dist.filename");
			
			// point the 'ecmaunitHome' location into the build dir
			this.ecmaunitHome = this.buildDir + "/ecmaunit_run/" + ecmaunitDistFilename;

			// Copy the ecmaunit zip file from the classpath to the target dir
			
			String ecmaunitJar = this.baseDir + "/target/" + ecmaunitDistFilename + ".zip";
			// An output file that cannot be opened raises FileNotFoundException, mapped to the
			// first MavenReportException; other copy failures map to the second.
			try {
				InputStream input = this.getClass().getResourceAsStream("/" + ecmaunitDistFilename + ".zip");
				OutputStream output = new FileOutputStream(ecmaunitJar);
				IOUtils.copy(input, output);
				input.close(); 
				output.close();
			} catch (FileNotFoundException fe) {
				throw new MavenReportException("Cannot find " + ecmaunitDistFilename + ".zip in classpath", fe);
			} catch (IOException ioe) {
				throw new MavenReportException("Error copying " + ecmaunitDistFilename + ".zip to target dir", ioe);
			}

			// This path is the same one just written, so the unarchiver reads the freshly copied
			// zip.
			File jarFile = new File(ecmaunitJar);

			// The archiver manager chooses an unarchiver from the file itself; a type it cannot
			// handle surfaces as NoSuchArchiverException.
			try {
				// Unzip the file
				UnArchiver unArchiver = this.archiverManager.getUnArchiver(jarFile);
				unArchiver.setSourceFile(jarFile);
				// The parent of buildDir/site is buildDir itself, so the archive's top-level
				// entries are extracted directly into the build directory.
				File destDir = new File(this.buildDir + "/site").getParentFile();
				destDir.mkdirs();
				unArchiver.setDestDirectory(destDir);
				unArchiver.extract();
			} catch (NoSuchArchiverException ae) {
				throw new MavenReportException("Unknown archiver type", ae);
			} catch (ArchiverException ae) {
				throw new MavenReportException("Error unpacking " + jarFile + ": " + ae.toString(), ae);
			}

		} // if 'ecmaunitHome'
		
	}
	
	@Override
	protected void tearDown(Locale defaultLocale) throws MavenReportException { 
	}

	@Override
	public String getBundleKey() {
		return "ecmaunit";
	}
}

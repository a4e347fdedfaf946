package gr.galnolia.mvn.plugins.jstools;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.maven.project.MavenProject;
import org.apache.maven.reporting.AbstractMavenReport;
import org.apache.maven.reporting.MavenReportException;
import org.codehaus.doxia.site.renderer.SiteRenderer;
import org.codehaus.plexus.archiver.manager.ArchiverManager;

/**
 * Base of the jstools reports: the usual report parameters, the plug-in's resource bundle and the
 * project's JavaScript files. A report runs as setUp, doGenerateReport, tearDown.
 */
public abstract class AbstractBaseJstoolsReport extends AbstractMavenReport {

	/**
	 * @parameter default-value="${project}"
	 * @required
	 * @readonly
	 */
	private MavenProject project;

	/**
	 * @parameter default-value="${project.reporting.outputDirectory}"
	 * @required
	 */
	private String outputDirectory;

	/**
	 * @component
	 */
	private SiteRenderer siteRenderer;

	/**
	 * @parameter default-value="${project.build.directory}"
	 * @required
	 * @readonly
	 */
	protected String buildDir;

	/**
	 * @parameter default-value="${basedir}"
	 * @required
	 * @readonly
	 */
	protected String baseDir;

	/**
	 * The directory searched, with its subdirectories, for the project's .js files.
	 * 
	 * @parameter alias="jsSourceDirectory" default-value="${basedir}/src/main/js"
	 */
	protected File jsSourceDirectory;

	/**
	 * @component
	 */
	protected ArchiverManager archiverManager;

	protected abstract void setUp(Locale defaultLocale) throws MavenReportException;

	public abstract void doGenerateReport(Locale defaultLocale) throws MavenReportException;

	protected abstract void tearDown(Locale defaultLocale) throws MavenReportException;

	/**
	 * The prefix of this report's entries in the bundle, and the name of its page.
	 */
	public abstract String getBundleKey();

	@Override
	protected void executeReport(Locale locale) throws MavenReportException {
		setUp(locale);
		doGenerateReport(locale);
		tearDown(locale);
	}

	protected ResourceBundle getBundle(Locale locale) {
		return ResourceBundle.getBundle("jstools-report", locale, this.getClass().getClassLoader());
	}

	/**
	 * The .js files under jsSourceDirectory, sorted by path; empty when the directory is absent.
	 */
	protected Set<File> getJavaScriptFiles() {
		Set<File> jsFiles = new TreeSet<File>();
		if (this.jsSourceDirectory.isDirectory()) {
			jsFiles.addAll(FileUtils.listFiles(this.jsSourceDirectory, new String[] { "js" }, true));
		}
		return jsFiles;
	}

	/**
	 * Returns the text of the classpath resource at the given path.
	 */
	protected String getFileAsString(String classpath) throws IOException {
		return IOUtils.toString(this.getClass().getResource(classpath), "UTF-8");
	}

	public String getOutputName() {
		return getBundleKey();
	}

	public String getName(Locale locale) {
		return getBundle(locale).getString(getBundleKey() + ".name");
	}

	public String getDescription(Locale locale) {
		return getBundle(locale).getString(getBundleKey() + ".description");
	}

	@Override
	protected MavenProject getProject() {
		return this.project;
	}

	@Override
	protected String getOutputDirectory() {
		return this.outputDirectory;
	}

	@Override
	protected SiteRenderer getSiteRenderer() {
		return this.siteRenderer;
	}
}

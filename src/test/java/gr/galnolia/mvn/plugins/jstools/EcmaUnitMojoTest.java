/*
 * Runs EcmaUnitMojo's report generation on a temporary folder and then checks its build directory:
 * by default the ecmaunit.zip distribution is copied there and unpacked into an ecmaunit
 * directory, while a set ecmaunitHome leaves out both steps.
 */
package gr.galnolia.mvn.plugins.jstools;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Collections;
import java.util.Locale;

import org.codehaus.doxia.sink.SinkAdapter;
import org.codehaus.plexus.archiver.manager.DefaultArchiverManager;
import org.codehaus.plexus.archiver.zip.ZipUnArchiver;
import org.codehaus.plexus.util.ReflectionUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EcmaUnitMojoTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private EcmaUnitMojo mojo() {
		EcmaUnitMojo mojo = new EcmaUnitMojo();
		mojo.baseDir = this.folder.getRoot().getPath();
		mojo.buildDir = this.folder.getRoot().getPath() + "/target";
		// The target directory below the temporary root is made before the run, so each test
		// starts with it present and empty.
		new File(mojo.buildDir).mkdirs();
		// Only a zip unarchiver factory is registered, under the key zip, for unpacking the
		// distribution.
		mojo.archiverManager = new DefaultArchiverManager(Collections.emptyMap(),
				Collections.singletonMap("zip", ZipUnArchiver::new), Collections.emptyMap());
		return mojo;
	}

	@Test
	public void copiesAndUnpacksTheDistributionIntoTheBuildDirectory() throws Exception {
		mojo().generate(new SinkAdapter(), Locale.ENGLISH);

		assertTrue(new File(this.folder.getRoot(), "target/ecmaunit.zip").isFile());
		assertTrue(new File(this.folder.getRoot(), "target/ecmaunit/ecmaunit.js").isFile());
	}

	@Test
	public void doesNothingWhenEcmaunitHomeIsSet() throws Exception {
		EcmaUnitMojo mojo = mojo();
		// With a home directory configured, neither the archive nor its unpacked directory may
		// appear.
		ReflectionUtils.setVariableValueInObject(mojo, "ecmaunitHome", "/opt/ecmaunit");
		mojo.generate(new SinkAdapter(), Locale.ENGLISH);

		assertFalse(new File(this.folder.getRoot(), "target/ecmaunit.zip").exists());
		assertFalse(new File(this.folder.getRoot(), "target/ecmaunit").exists());
	}
}

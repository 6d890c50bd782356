/*
 * Runs REngineExample in a child JVM for each case, with R_HOME and java.library.path set for that
 * case, and checks its captured output. Each test sets up one broken dependency. assertStatus then
 * expects the child to exit normally within a minute and to print the localized status message for
 * that case plus the Linux manual text. It must never print an evaluation of SCRIPT, which shows
 * the example got no engine.
 */
package brilato.ase.engine.R.example;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ResourceBundle;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Estados de las dependencias de R, cada uno en una JVM hija que arranca el ejemplo
 * con su propio entorno (R_HOME y java.library.path son fijos para un proceso).
 * 
 */
public class REngineStatusTest {
	
	private static final String SCRIPT = "1 + 1";
	
	private final ResourceBundle messages = ResourceBundle.getBundle("brilato.ase.engine.R.l10n.Messages");
	
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	
	@Test
	public void rHomeNotSet() throws Exception {
		// R_HOME is removed from the child's environment while this JVM's library path is kept, so
		// only the missing variable differs.
		assertStatus("r_home_not_setted", null, System.getProperty("java.library.path"));
	}
	
	@Test
	public void rHomeWithoutR() throws Exception {
		// The temporary folder, which by then holds only the log file, acts as an R_HOME with no R
		// inside.
		assertStatus("invalid_r_home", folder.getRoot().getPath(), System.getProperty("java.library.path"));
	}
	
	@Test
	public void jriNotInLibraryPath() throws Exception {
		// Keeps the real R_HOME but points the library path at the temporary folder, where the JRI
		// native library is absent.
		assertStatus("invalid_jri", System.getenv("R_HOME"), folder.getRoot().getPath());
	}
	
	private void assertStatus(String key, String rHome, String libraryPath) throws Exception {
		ProcessBuilder builder = new ProcessBuilder(
				System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-Dfile.encoding=UTF-8", "-Djava.library.path=" + libraryPath,
				"-cp", System.getProperty("java.class.path"),
				REngineExample.class.getName(), SCRIPT).redirectErrorStream(true);
		// The merged stdout and stderr go to a file, so the child cannot block on a full pipe.
		File log = folder.newFile();
		builder.redirectOutput(log);
		if (rHome == null)
			builder.environment().remove("R_HOME");
		else
			builder.environment().put("R_HOME", rHome);
		Process process = builder.start();
		boolean ended = process.waitFor(1, TimeUnit.MINUTES);
		// Kills a child that hung past the timeout. The && below skips exitValue when the wait
		// timed out.
		process.destroyForcibly();
		String output = Files.readString(log.toPath());
		
		assertTrue(output, ended && process.exitValue() == 0);
		assertTrue(output, output.contains(messages.getString(key)));
		assertTrue(output, output.contains(messages.getString("r_manual_linux")));
		assertFalse(output, output.contains(SCRIPT + " -> "));
	}
}

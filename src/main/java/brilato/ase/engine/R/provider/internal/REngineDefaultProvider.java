/*
 * Checks whether the JRI native bridge and an R installation under R_HOME are usable, and stores
 * the result and OS-specific setup instructions in the root Eclipse context. It then starts an R
 * engine in a background job. The root context is shared state: it holds R_MANUAL, R_STATUS,
 * R_VERSION, R_PATHS and the engine under R, so every context in the hierarchy can read them. A
 * null R_STATUS means every check passed, and only then is an Rengine started. getEngine blocks on
 * that job, so callers always see the job's final result.
 */
package brilato.ase.engine.R.provider.internal;

import brilato.ase.engine.IEngine;
import brilato.ase.engine.R.R;
import brilato.ase.engine.R.l10n.Messages;
import brilato.ase.engine.R.provider.IREngineProvider;

import java.io.File;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.services.nls.Translation;
import org.rosuda.JRI.Rengine;

/**
 * Motor de R por defecto
 * 
 */
@SuppressWarnings({ "restriction", "unused" })
public class REngineDefaultProvider implements IREngineProvider {
    
    private static final String VANILLA_OPTION = "--vanilla";
    private static final String JRI_IGNORE_FLAG = "jri.ignore.ule";
    private static final String JRI_IGNORE_FLAG_VALUE = "yes";
    private static final String R_HOME = "R_HOME";
    private static final String BINARIES_DIRECTORY = "bin";
    private static final String LIBRARIES_DIRECTORY = "library";
    private static final String R_VERSION_CMD = "R.version.string";
    private static final String R_JRI_CMD = "system.file(\"jri\",package=\"rJava\")";
    				
    /** Internacionalización */
    @Inject
	@Translation
    private Messages messages;
    
    /** Contexto eclipse en el que se crea este proveedor */
    @Inject
    private IEclipseContext context;
    
    /** Contexto eclipse global (cada motor tiene el suyo) */
    private IEclipseContext topContext;

    /* Implementación del motor */
	private R engine;
	
	/* Trabajo para acceso asíncrono a R */
	private Job job;
	
	/**
	 * Inicialización
	 */
	@PostConstruct
	private void initialize() {
    	// The root context is found first because every later step writes into it.
    	getTopContext();
    	saveRConfigurationInstructions();
    	// The status must be stored before the job is scheduled, because getRengine reads R_STATUS
    	// to decide whether to start R.
    	saveRStatus();
    	createEngineJob(R);
	}

	/**
	 * Sube por la jerarquía de contextos hasta el contexto raíz
	 */
	@SuppressWarnings("hiding")
	private void getTopContext() {
		// The loop walks up through parents until getParent returns null, so the last non-null
		// context is the root. A context with no parent becomes its own topContext.
		IEclipseContext context = this.context;
    	do {
    		this.topContext = context;
    		context = this.topContext.getParent();
    	} while (context != null);
	}

	private void saveRConfigurationInstructions() {
		topContext.set(R_MANUAL, getOSManual());
	}

	private String getOSManual() {
		return "linux".equals(Platform.getOS()) ?
			messages.r_manual_linux :
			messages.r_manual_windows;
	}
	
	public IEngine getEngine() {
		try {
			// Joining waits until the job has stored a value, possibly null, under R. An interrupt
			// restores the flag and reads whatever is stored at that moment.
			job.join();
		} catch (InterruptedException e) { Thread.currentThread().interrupt(); }
		
		return (IEngine) topContext.get(R);
	}

	private void saveRStatus() {
		String status = checkDependenciesStatus();
		topContext.set(R_STATUS, status);
	}

	// Returns the message of the first failing check, or null when all pass. A native-library link
	// failure during any check also maps to invalid_jri.
	private String checkDependenciesStatus() {
		// The property is set before Rengine is touched in this method.
		System.setProperty(JRI_IGNORE_FLAG, JRI_IGNORE_FLAG_VALUE);
		try {
			if (!Rengine.jriLoaded)
				return messages.invalid_jri;
			if (!Rengine.versionCheck())
				return messages.invalid_jri_version;
			// A missing R_HOME is caught here, so validateR_HOME never builds a File from null.
			if (System.getenv(R_HOME) == null)
				return messages.r_home_not_setted;
			if (!validateR_HOME())
				return messages.invalid_r_home;
		}
		catch (UnsatisfiedLinkError e) {
			return messages.invalid_jri;
		}
		return null;
	}

	private boolean validateR_HOME() {
		String r_home = System.getenv(R_HOME);
		File dir = new File(r_home);
		if (!dir.exists()) return false;
		if (!dir.canRead()) return false;
		if (!dir.isDirectory()) return false;
		
		// R_HOME must directly contain entries named bin and library. Only names are compared, so
		// plain files with those names also pass.
		List<String> files = Arrays.asList(dir.list());
		if (!files.contains(BINARIES_DIRECTORY)) return false;
		if (!files.contains(LIBRARIES_DIRECTORY)) return false;
		
		return true;
	}
	
	/**
	 * Creación de un trabajo
	 * 
	 * @param scriptName
	 */
	private void createEngineJob(final String scriptName) {
		job = new Job(scriptName) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				createEngine();
				// The job reports OK when an engine was stored and CANCEL when null was stored.
				return topContext.get(scriptName) != null ?
					Status.OK_STATUS : Status.CANCEL_STATUS;
			}
		};
		// schedule returns at once, and the engine is created on a job worker thread.
		job.schedule();
	}
	
	/**
	 * Creación del motor de R.
	 * 
	 * Éste se registra en el nivel de contexto global de eclipse 
	 * (el nuestro) para que otros puedan acceder a él
	 * independientemente de su ubicación en la jerarquía de
	 * contextos 
	 */
	private void createEngine() {
		Rengine rengine = getRengine();
		// null is stored too, so getEngine sees a definite outcome after the join.
		engine = rengine != null ? new R(rengine) : null;
		topContext.set(R, engine);
	}
	
	private Rengine getRengine() {
		Rengine result = null;
		
		if (topContext.get(R_STATUS) == null) {
			// --vanilla starts R without profiles or a saved workspace. false means no main loop
			// is run, and null means no console callbacks.
			result = new Rengine(new String[] { VANILLA_OPTION }, false, null);

			// waitForR returning false means R did not start, so no engine is returned.
			if (!result.waitForR())
				result = null;
			else {
				// Comprobación de las versiones de R y rJava...
				String rVersion = result.eval(R_VERSION_CMD).asString();
				String rJRI = result.eval(R_JRI_CMD).asString();
				String rHome = System.getenv(R_HOME);
				
				topContext.set(R_VERSION, rVersion);
				// The paths text is shaped like "<version>\n\nJRI:\n<jri dir>\n\nR_HOME:\n<home>".
				topContext.set(R_PATHS,
						MessageFormat.format("{0}\n\nJRI:\n{1}\n\nR_HOME:\n{2}", rVersion, rJRI, rHome));
			}
		}

		return result;
	}
	
	public void end() {
		// engine is null when R never started, so there is nothing to end.
		if (engine != null) engine.end();
	}
}

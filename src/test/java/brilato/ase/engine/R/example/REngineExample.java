package brilato.ase.engine.R.example;

import brilato.ase.engine.IEngine;
import brilato.ase.engine.R.provider.IREngineProvider;

import java.util.Map;

import org.apache.felix.atomos.Atomos;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.MApplicationFactory;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

/**
 * Ejemplo de arranque: hace la parte de la aplicación e4 (framework OSGi
 * arrancado con Atomos desde el class path, contexto y modelo de la aplicación)
 * y evalúa en R cada argumento de la línea de comandos.
 * 
 */
public class REngineExample {
	
	public static void main(String[] args) throws Exception {
		Framework framework = newFramework();
		IEclipseContext appContext = startApplication(framework);
		IREngineProvider provider = appContext.createChild().get(IREngineProvider.class);
		System.out.println(appContext.get(IREngineProvider.R_STATUS));
		System.out.println(appContext.get(IREngineProvider.R_MANUAL));
		
		IEngine engine = provider.getEngine();
		if (engine != null) {
			System.out.println(appContext.get(IREngineProvider.R_PATHS));
			for (String script : args)
				System.out.println(script + " -> " + engine.eval(script));
			engine.end();
		}
		framework.stop();
		framework.waitForStop(0);
	}
	
	/**
	 * Framework OSGi con los bundles del class path y su almacenamiento en target/
	 */
	public static Framework newFramework() {
		return Atomos.newAtomos().newFramework(Map.of(
				Constants.FRAMEWORK_STORAGE, "target/osgi",
				Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT));
	}
	
	/**
	 * Arranca el framework y crea el contexto de la aplicación como lo hace una aplicación e4
	 */
	public static IEclipseContext startApplication(Framework framework) throws BundleException {
		framework.start();
		IEclipseContext appContext =
				EclipseContextFactory.getServiceContext(framework.getBundleContext()).createChild();
		MApplication application = MApplicationFactory.INSTANCE.createApplication();
		application.setContext(appContext);
		appContext.set(MApplication.class, application);
		ContextInjectionFactory.setDefault(appContext);
		return appContext;
	}
}

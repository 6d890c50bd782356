/*
 * Starts the framework and application context once through REngineExample's helpers and takes
 * IREngineProvider from a child context. NAME_ASCENDING makes startsRAndEvaluates run before
 * stopsRAtEnd, so the shared R is used before it is ended. stopFramework runs after both.
 */
package brilato.ase.engine.R.provider.internal;

import static org.junit.Assert.*;

import brilato.ase.engine.IEngine;
import brilato.ase.engine.R.example.REngineExample;
import brilato.ase.engine.R.provider.IREngineProvider;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.osgi.framework.launch.Framework;
import org.rosuda.JRI.REXP;

/**
 * El proveedor de R tal como lo obtiene una aplicación e4. R arranca una sola vez por JVM,
 * así que los tests comparten ese arranque y el último lo detiene.
 * 
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class REngineProviderTest {
	
	private static Framework framework;
	private static IEclipseContext appContext;
	private static IREngineProvider provider;
	
	@BeforeClass
	public static void startApplication() throws Exception {
		framework = REngineExample.newFramework();
		appContext = REngineExample.startApplication(framework);
		provider = appContext.createChild().get(IREngineProvider.class);
	}
	
	@AfterClass
	public static void stopFramework() throws Exception {
		framework.stop();
		framework.waitForStop(0);
	}
	
	@Test
	public void startsRAndEvaluates() throws Exception {
		// A provider fetched through a child context must be the very instance the application
		// context holds.
		assertSame(provider, appContext.get(IREngineProvider.class));
		// With R installed, no status message is expected.
		assertNull(appContext.get(IREngineProvider.R_STATUS));
		// The first call runs with the interrupt flag set. Thread.interrupted then checks that the
		// flag survived and clears it before the second call.
		Thread.currentThread().interrupt();
		provider.getEngine();
		assertTrue("getEngine() conserva la interrupción", Thread.interrupted());
		IEngine engine = provider.getEngine();
		// eval returns JRI's REXP here, so results are cast before reading. 1 through 10 sums to
		// 55.
		assertEquals(55, ((REXP) engine.eval("sum(1:10)")).asInt());
		assertEquals("a b", ((REXP) engine.eval("paste('a', 'b')")).asString());
		assertTrue(((String) appContext.get(IREngineProvider.R_VERSION)).startsWith("R version"));
		assertTrue(((String) appContext.get(IREngineProvider.R_PATHS)).contains(System.getenv("R_HOME")));
	}
	
	@Test
	public void stopsRAtEnd() throws Exception {
		// The native engine behind the provider is a Thread. Ending the provider must let it
		// finish within ten seconds.
		Thread rengine = (Thread) provider.getEngine().getEngine();
		((REngineDefaultProvider) provider).end();
		rengine.join(10000);
		assertFalse(rengine.isAlive());
	}
}

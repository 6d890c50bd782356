/*
 * Creates a REngineDefaultProvider by injection from the requesting context and returns it as the
 * computed value. It also registers the provider in the application context under
 * IREngineProvider, so later lookups resolve there without building another one.
 */
package brilato.ase.engine.R.provider.internal;

import brilato.ase.engine.R.provider.IREngineProvider;

import org.eclipse.e4.core.contexts.ContextFunction;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.model.application.MApplication;

/**
 * Función de contexto que inyecta el motor de R por defecto
 * 
 */
@SuppressWarnings("restriction")
public class REngineProviderContextFunction extends ContextFunction {
	
	public Object compute(IEclipseContext context, String contextKey) {
		IREngineProvider rEngineProvider =
				ContextInjectionFactory.make(REngineDefaultProvider.class, context);
		MApplication application =
				context.get(MApplication.class);
		IEclipseContext applicationContext = application.getContext();
		applicationContext.set(IREngineProvider.class, rEngineProvider);
		return rEngineProvider;
	}
}

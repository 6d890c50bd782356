package brilato.ase.engine.R.provider;

import brilato.ase.engine.IEngine;

/**
 * Interfaz para los motores de R.
 * Cubrimos las variables de contexto con esta interfaz para tener autocompletado
 * y no propensión a errores. 
 * 
 * 
 */
public interface IREngineProvider {
	
	/**
	 * Keys the provider sets in the root context. R_STATUS is null when all dependency checks
	 * pass.
	 */
	public static final String R = "R";
	public static final String R_STATUS = "R_STATUS";
	public static final String R_MANUAL = "R_MANUAL";
	public static final String R_VERSION = "R_VERSION";
	public static final String R_PATHS = "R_PATHS";
	
	IEngine getEngine();
}

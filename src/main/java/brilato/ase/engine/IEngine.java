package brilato.ase.engine;

import javax.script.ScriptException;

/**
 * Interfaz de los motores de scripting
 * 
 */
public interface IEngine {
	
	/** Nombre del motor */
	String getName();
	
	/** Motor nativo que hay detrás de esta implementación */
	Object getEngine();
	
	/** Evalúa un script y devuelve su resultado */
	Object eval(String script) throws ScriptException;
	
	/** Detiene el motor */
	void end();
}

package brilato.ase.engine.R;

import brilato.ase.engine.IEngine;

import javax.script.ScriptException;

import org.rosuda.JRI.Rengine;

/**
 * Implementación del motor de R
 * 
 */
@SuppressWarnings("restriction")
public class R implements IEngine{
	
	/** Identificador de este motor de scripting */
	public static final String ID = "R";
	
	private Rengine rengine;
	private String name = ID;
	
	private R() {
		rengine = null;
	}
	
	public R(Rengine rengine) {
		this();
		assert rengine != null;
		this.rengine = rengine;
	}
	
	public String getName() {
		return name;
	}
	
	public Object getEngine() {
		return rengine;
	}

	public Object eval(String script) throws ScriptException {
		return rengine.eval(script);
	}
	
	public void end() {
		rengine.end();
	}
}

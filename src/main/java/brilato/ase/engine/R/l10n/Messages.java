package brilato.ase.engine.R.l10n;

/**
 * Mensajes internacionalizados para el motor de R
 * 
 */
@SuppressWarnings("restriction")
public class Messages {
	
	public String invalid_jri;
	public String invalid_jri_version;
	public String r_home_not_setted;
	public String invalid_r_home;
	public String r_manual_linux;
	public String r_manual_windows;
}

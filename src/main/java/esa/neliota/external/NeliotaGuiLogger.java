package esa.neliota.external;

/**
 * A display that shows the messages of a NeliotaLogger.
 */
public interface NeliotaGuiLogger {

	public void updateLogText( String message );
}

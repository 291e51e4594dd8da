/*
 * Checked base exception for interpreter errors; tests catch it and read getMessage.
 */
package is.ru.tacint;

public class TacException extends Exception {
	
	public TacException(String _strMessage) {
		super(_strMessage);
	}
	
}

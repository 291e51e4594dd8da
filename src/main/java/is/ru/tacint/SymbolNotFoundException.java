/*
 * Checked TacException subtype that only hands its message to the superclass.
 */
package is.ru.tacint;

public class SymbolNotFoundException extends TacException {
	
	public SymbolNotFoundException(String _strMessage) {
		super(_strMessage);
	}
	
}

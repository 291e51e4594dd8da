/*
 * Subclass of TacException that adds no state, only passing its message to the superclass
 * constructor.
 */
package is.ru.tacint;

public class TypeException extends TacException {
	
	public TypeException(String _strMessage) {
		super(_strMessage);
	}
	
}

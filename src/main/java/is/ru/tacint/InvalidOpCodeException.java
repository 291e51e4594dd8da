/*
 * Checked TacException subtype; TacBlock.read throws it for bad opcodes or parameter counts.
 */
package is.ru.tacint;

public class InvalidOpCodeException extends TacException {
	
	public InvalidOpCodeException(String _strMessage) {
		super(_strMessage);
	}
	
}

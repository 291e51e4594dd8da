/*
 * Callback interface that receives a TacEvent describing an interpreter state change.
 */
package is.ru.tacint;

public interface TacStateListener {
	
	public void TacStateChange(TacEvent _oEvent);
	
}

/*
 * Position-indexed view of a loaded program's lines and its runtime stack, plus listener
 * registration; TacBlock is handed to the trace frame as this model.
 */
package is.ru.tacint;

public interface TacStateModel {
	
	public int getActiveLine();
	
	public int getLineCount();
	
	public String getLine(int _iIdx);
	
	public int getStackSize();
	
	public Object getStackValue(int _iIdx);
	
	public String getStackLabel(int _iIdx);
	
	public int getStackPointer();
	
	public void addTacStateListener(TacStateListener _oListener);
	
}

/*
 * A value stack on a Vector whose pointer is kept apart from the Vector size, so popped slots keep
 * their values until a later push overwrites them.
 */
package is.ru.tacint;

import java.util.Vector;

public class TacStack extends Vector {
	
	private int m_iStackPointer = 0;
	
	public void push(int _iValue) {
		push(new Integer(_iValue));
	}
	
	public void setStackPosition(int _iNewStackPosition) {
		m_iStackPointer = _iNewStackPosition;
	}
	
	public void push(Number _oValue) {
		if (m_iStackPointer == size()) {
			add(_oValue);
		} else {
			setElementAt(_oValue,m_iStackPointer);
		}
		
		m_iStackPointer++;
	}
	
	public Object pop() {
		m_iStackPointer--;
		Object oValue = elementAt(m_iStackPointer);
		return oValue;
	}
	
	public int getStackPointer() {
		return m_iStackPointer;
	}
	
	/**
	 * Pads with Integer zeros up to the index; with size 3 and index 5, slots 3 and 4 are added
	 * first.
	 */
	public void setElementAt(Object _oObject,int _iIdx) {
		while (_iIdx >= size()) {
			add(new Integer(0));
		}
		super.setElementAt(_oObject,_iIdx);
	}
	
}

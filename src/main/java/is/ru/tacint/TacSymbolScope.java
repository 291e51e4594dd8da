/*
 * Binds symbol names to stack indices for nested scopes. A child scope starts at a given stack
 * position, keeps two slots there, and hands each new variable the next index; a failed lookup
 * falls back to the root scope, not to the direct parent. Two return-value bindings, set by
 * separate calls, each override one name: one in reference lookups and one in value lookups, and
 * both take precedence over the position-to-name map in getLabel.
 */
package is.ru.tacint;

import java.util.Hashtable;

public class TacSymbolScope {

	
/*
		Symbols occupy room on the stack as well. The convention is as follows:
	
		- m_iStartIndex is the start position of the scope.
		
		- m_iStartIndex + 2 is the first stack position available for variables.
		
		- Each variable added to the scope takes the next stack position.
		
		(- The top level scope's m_iStartIndex is zero.)
*/
	
	private TacSymbolScope m_oParent;			// null: highest level
	/**
	 * For a nested scope this is the top-level scope; for the top level itself it stays null.
	 */
	private TacSymbolScope m_oGlobal;			
	private Hashtable m_oLabelToPos;
	private Hashtable m_oPosToLabel;
	private int m_iNextIndex;
	private int	m_iStartIndex;
	private int m_iCurrentReturnValueStackIndex = -1;
	private String m_strCurrentReturnValueSymbol = null;
	private int m_iLastReturnValueStackIndex = -1;
	private String m_strLastReturnValueSymbol = null;
	
	public TacSymbolScope() {
		m_oParent = null;
		m_oGlobal = null;
		m_oLabelToPos = new Hashtable();
		m_oPosToLabel = new Hashtable();
		m_iNextIndex = 0;
		m_iStartIndex = 0;
	}

	public TacSymbolScope(TacSymbolScope _oParent,int _iStackPosition) {
		m_oParent = _oParent;
		m_oGlobal = null;
		// A parent with no global is itself the top level, so every nested scope, however deep,
		// points at the same root.
		if (m_oParent.m_oGlobal == null) {
			m_oGlobal = m_oParent;
		} else {
			m_oGlobal = m_oParent.m_oGlobal;
		}

		m_oLabelToPos = new Hashtable();
		m_oPosToLabel = new Hashtable();
		
			// For example, a scope opened at stack position 10 puts its first variable at 12.
			m_iNextIndex = _iStackPosition + 2;
			m_iStartIndex = _iStackPosition;

	}

	public int getStartPosition() {
		return m_iStartIndex;
	}

	/**
	 * Binds a name to an explicit index without moving m_iNextIndex or touching the stack.
	 */
	public void setVar(String _strSymbol,int _iIndex) {
		m_oLabelToPos.put(_strSymbol,new Integer(_iIndex));
		m_oPosToLabel.put(new Integer(_iIndex),_strSymbol);		
		
		TacBlock.debug("Setting variable " + _strSymbol + " @ " + _iIndex);
	}
	
	public void addVar(String _strSymbol,TacStack _oStack) {
		
		if (m_oLabelToPos.containsKey(_strSymbol)) {
			try {
				getVarReferenceIdx(_strSymbol);
			} catch (SymbolNotFoundException e) {
			}
		}
		
		TacBlock.debug("Adding variable " + _strSymbol + " @ " + m_iNextIndex,6);
				
		// Adding a name that already exists rebinds it to a fresh slot, and its old index stays in
		// m_oPosToLabel.
		m_oLabelToPos.put(_strSymbol,new Integer(m_iNextIndex));
		m_oPosToLabel.put(new Integer(m_iNextIndex),_strSymbol);
		m_iNextIndex++;
		
		// Passing a stack pushes a zero for the new variable; passing null only reserves the
		// index.
		if (_oStack != null) {
			_oStack.push(0);
		}
	}
	
	public int getVarReferenceIdx(String _strSymbol) throws SymbolNotFoundException {
		return getVarReferenceIdx(_strSymbol,true);
	}
	
	private int getVarReferenceIdx(String _strSymbol,boolean _bFirstLevel) throws SymbolNotFoundException {
		// The return-value override applies only in the scope first asked; the fallback call
		// passes false, so the root's own override is skipped.
		if ((_bFirstLevel) && (_strSymbol.equals(m_strCurrentReturnValueSymbol))) {
			return m_iCurrentReturnValueStackIndex;
		}
		
		Integer oRetVal = (Integer)m_oLabelToPos.get(_strSymbol);
		if (oRetVal == null) {
			if (m_oGlobal != null) {
				return m_oGlobal.getVarReferenceIdx(_strSymbol,false);
			} else {
				throw new SymbolNotFoundException("Symbol '" + _strSymbol + "' not found");
			}
		}
		
		TacBlock.debug("getting variable index : " + _strSymbol + " = " + oRetVal.intValue());
		return oRetVal.intValue();
	}
	
	
	public int getVarValueIdx(String _strSymbol) throws SymbolNotFoundException {
		return getVarValueIdx(_strSymbol,true);	
	}
	
	private int getVarValueIdx(String _strSymbol,boolean _bFirstLevel) throws SymbolNotFoundException {
		if ((_bFirstLevel) && (_strSymbol.equals(m_strLastReturnValueSymbol))) {
			return m_iLastReturnValueStackIndex;
		}
		
		Integer oRetVal = (Integer)m_oLabelToPos.get(_strSymbol);
		if (oRetVal == null) {
			if (m_oGlobal != null) {
				return m_oGlobal.getVarValueIdx(_strSymbol,false);
			} else {
				throw new SymbolNotFoundException("Symbol '" + _strSymbol + "' not found");
			}
		}
		
		TacBlock.debug("getting variable index : " + _strSymbol + " = " + oRetVal.intValue());
		return oRetVal.intValue();
	}
	
	public String getLabel(int _iPos) {
		if (_iPos == m_iCurrentReturnValueStackIndex) {
			return m_strCurrentReturnValueSymbol;
		}
		// When both return indexes match, the current one wins because it is checked first.
		if (_iPos == m_iLastReturnValueStackIndex) {
			return m_strLastReturnValueSymbol;
		}
		
		return (String)m_oPosToLabel.get(new Integer(_iPos));
	}
	
	public TacSymbolScope getParent() {
		return m_oParent;
	}
	
	
	public void setCurrentReturnValue(String _strSymbol,int _iStackIndex) {
		m_iCurrentReturnValueStackIndex = _iStackIndex;
		m_strCurrentReturnValueSymbol = _strSymbol;
	}
	
	public void setLastFunctionValue(String _strSymbol,int _iStackIndex) {
		m_iLastReturnValueStackIndex = _iStackIndex;
		m_strLastReturnValueSymbol = _strSymbol;
	}
	
	public String getCurrentReturnValueSymbol() {
		return m_strCurrentReturnValueSymbol;
	}
	
	public int getCurrentReturnValueIndex() {
		return m_iCurrentReturnValueStackIndex;
	}

}

package is.ru.tacint.ui;

import is.ru.tacint.TacEvent;
import is.ru.tacint.TacStateListener;
import is.ru.tacint.TacStateModel;

import java.util.Vector;

import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class TacTraceModel implements TacStateListener, ListModel, TableModel {
	
	private TacStateModel m_oStateModel;
	private Vector m_oTableListeners;
	private Vector m_oListListeners;
	private JList m_oList;
	private JTable m_oTable;
	
	private int m_iLastActiveLine = -1;
	
	public TacTraceModel(JList _oList,JTable _oTable,TacStateModel _oStateModel) {
		_oList.setModel(this);
		_oList.setCellRenderer(new ModelListCellRenderer(_oStateModel));
		_oTable.setModel(this);
		m_oStateModel = _oStateModel;
		m_oList = _oList;
		m_oTable = _oTable;
		m_oStateModel.addTacStateListener(this);
	}
	
	/* TacStateListener */
	
	public void TacStateChange(TacEvent _oEvent) {
		int		n;
		int		m;
		Vector	oListEvents = new Vector();
		Vector	oTableEvents = new Vector();
				
		oTableEvents.add(new TableModelEvent(this));
				
		switch(_oEvent.getMsgType()) {
			case	0		:
			case	1		:
				if (m_iLastActiveLine != -1) {
					oListEvents.add(new ListDataEvent(this,ListDataEvent.CONTENTS_CHANGED,m_iLastActiveLine,m_iLastActiveLine));
				}
				
				oListEvents.add(new ListDataEvent(this,ListDataEvent.CONTENTS_CHANGED,m_iLastActiveLine,m_iLastActiveLine));
				m_iLastActiveLine = m_oStateModel.getActiveLine() - 1;
				m_oList.ensureIndexIsVisible(m_iLastActiveLine);
			case	2	:
				

				oListEvents.add(new ListDataEvent(this,ListDataEvent.CONTENTS_CHANGED,0,99));
				if (_oEvent.getMsgType() == 0) {
				}
			break;
		}
		
		// ListListeners
		
		for (n = 0; n < m_oListListeners.size(); n++) {
			for (m = 0; m < oListEvents.size(); m++) {
				((ListDataListener)m_oListListeners.elementAt(n)).contentsChanged((ListDataEvent)oListEvents.elementAt(m));
			}
		}
		
		// Tablelisteners
		
		for (n = 0; n < m_oTableListeners.size(); n++) {
			for (m = 0; m < oTableEvents.size(); m++) {
				((TableModelListener)m_oTableListeners.elementAt(n)).tableChanged((TableModelEvent)oTableEvents.elementAt(m));
			}
		}
		
	}
	
	/* List Model */
	
	/**
	* Returns the length of the list.
	*/
	public int getSize() {
		if (m_oStateModel == null) {
			return 0;
		}
		return m_oStateModel.getLineCount();
	}
	
	/**
	* Returns the value at the specified index.
	*/
	public Object getElementAt(int index) {
		if (m_oStateModel == null) {
			return null;
		}
		return m_oStateModel.getLine(index);
	}
	
	/**
	* Add a listener to the list that's notified each time a change
	* to the data model occurs.
	*/
	public void addListDataListener(ListDataListener l) {
		if (m_oListListeners == null) {
			m_oListListeners = new Vector();			
		}
		
		m_oListListeners.add(l);
	
	}
	
	/**
	* Remove a listener from the list that's notified each time a
	* change to the data model occurs.
	*/
	public void removeListDataListener(ListDataListener l) {
		if (m_oListListeners != null) {
			m_oListListeners.remove(l);
		}
	}
	
	/* Table Model */
	
	/**
		* Returns the number of rows in the model.  A
		* <code>JTable</code> uses this method to determine how many rows it
		* should display.  This method should be quick, as it
		* is called frequently during rendering.
	 *
		* @return the number of rows in the model
		* @see #getColumnCount
	 */
	public int getRowCount() {
		return m_oStateModel.getStackSize() + 1;
	}
	
	/**
		* Returns the number of columns in the model. A
		* <code>JTable</code> uses this method to determine how many columns it
		* should create and display by default.
	 *
		* @return the number of columns in the model
		* @see #getRowCount
	 */
	public int getColumnCount() {
		return 4;
	}
	
	/**
		* Returns the name of the column at <code>columnIndex</code>.  This is used
		* to initialize the table's column header name.  Note: this name does
		* not need to be unique; two columns in a table can have the same name.
	 *
		* @param	columnIndex	the index of the column
		* @return  the name of the column
	 */
	public String getColumnName(int columnIndex) {
		if (columnIndex == 0) {
			return "Address";
		} else if (columnIndex == 1) {
			return " ";
		} else if (columnIndex == 2) {
			return " ";
		} else {
			return "Value";
		}
		
	}
	
	/**
		* Returns the most specific superclass for all the cell values
		* in the column.  This is used by the <code>JTable</code> to set up a
		* default renderer and editor for the column.
	 *
		* @param columnIndex  the index of the column
		* @return the common ancestor class of the object values in the model.
	 */
	public Class getColumnClass(int columnIndex) {
		return String.class;
	}
	
	/**
		* Returns whether the cell at <code>rowIndex</code> and
		* <code>columnIndex</code> is editable; no cell in this model is.
	 *
		* @param	rowIndex	the row whose value to be queried
		* @param	columnIndex the column whose value to be queried
		* @return  always false
		* @see #setValueAt
	 */
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}
	
	/**
		* Returns the value for the cell at <code>columnIndex</code> and
		* <code>rowIndex</code>.
	 *
		* @param	rowIndex	the row whose value is to be queried
		* @param	columnIndex the column whose value is to be queried
		* @return the value Object at the specified cell
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {
		if (columnIndex == 0) {
			return String.valueOf(rowIndex);
		} else if (columnIndex == 1) {
			if (rowIndex == m_oStateModel.getStackPointer()) {
				return "SP -->";
			} else {
				return "";
			}
		} else if (columnIndex == 2) {
			return m_oStateModel.getStackLabel(rowIndex);
		} else {
			if (rowIndex >= m_oStateModel.getStackSize()) {
				return "";
			} else {
				return m_oStateModel.getStackValue(rowIndex);
			}
		}
	}
	
	/**
		* Editing is not supported; always throws
		* <code>UnsupportedOperationException</code>.
	 *
		* @param	aValue		 the new value
		* @param	rowIndex	 the row whose value is to be changed
		* @param	columnIndex the column whose value is to be changed
		* @see #getValueAt
		* @see #isCellEditable
	 */
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		throw new UnsupportedOperationException("Method setValueAt() not yet implemented.");
	}
	
	/**
		* Adds a listener to the list that's notified each time a change
		* to the data model occurs.
	 *
		* @param	l		the TableModelListener
	 */
	public void addTableModelListener(TableModelListener l) {
		if (m_oTableListeners == null) {
			m_oTableListeners = new Vector();
		}
		
		m_oTableListeners.add(l);
	}
	
	/**
		* Removes a listener from the list that's notified each time a
		* change to the data model occurs.
	 *
		* @param	l		the TableModelListener
	 */
	public void removeTableModelListener(TableModelListener l) {
		if (m_oTableListeners != null) {
			m_oTableListeners.remove(l);
		}
	}
	
}

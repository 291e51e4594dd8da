/*
 * Joins a JList and JTable to a TacBlock through TacTraceModel, then steps the program. At each
 * stage it checks that the list shows the source lines with the active one in pink, and that the
 * table shows the stack with labels and values.
 */
package is.ru.tacint.ui;

import static org.junit.Assert.assertEquals;

import is.ru.tacint.TacBlock;

import java.awt.Color;
import java.io.ByteArrayInputStream;

import javax.swing.JList;
import javax.swing.JTable;

import org.junit.Test;

public class TacTraceModelTest {
	
	/**
	 * Renders the cell unselected and unfocused, so its background reflects only the active-line
	 * marking.
	 */
	private static Color background(JList _oList, int _iIdx) {
		return _oList.getCellRenderer().getListCellRendererComponent(_oList, _oList.getModel().getElementAt(_iIdx), _iIdx, false, false).getBackground();
	}
	
	@Test
	public void traceShowsLinesStackAndActiveLine() throws Exception {
		String strProgram = "VAR x\nASSIGN 7 x\nAPARAM x\nCALL sq\nRETURN\n\nsq:\nFPARAM n\nMULT n n sq\nRETURN\n";
		TacBlock oBlock = new TacBlock();
		oBlock.read(new ByteArrayInputStream(strProgram.getBytes()));
		JList oList = new JList();
		JTable oTable = new JTable();
		// as TacTraceFrame.setModel joins them
		new TacTraceModel(oList, oTable, oBlock);
		oBlock.init();
		
		// Ten lines, counting the blank one; list indices are zero-based.
		assertEquals(10, oList.getModel().getSize());
		assertEquals("CALL sq", oList.getModel().getElementAt(3));
		assertEquals(Color.pink, background(oList, 0));
		assertEquals("SP -->", oTable.getValueAt(0, 1));
		
		for (int n = 0; n < 3; n++) {
			oBlock.executeInstruction();
		}
		// After VAR, ASSIGN and APARAM, the stack holds x, the return-address and return-value
		// slots and the parameter, with the SP marker row last.
		assertEquals(5, oTable.getRowCount());
		assertEquals("x", oTable.getValueAt(0, 2));
		assertEquals(7, oTable.getValueAt(0, 3));
		assertEquals("[RETADDR]", oTable.getValueAt(1, 2));
		assertEquals("[RETVAL]", oTable.getValueAt(2, 2));
		assertEquals("[PARAM 1]", oTable.getValueAt(3, 2));
		assertEquals("SP -->", oTable.getValueAt(4, 1));
		assertEquals(Color.pink, background(oList, 3));
		
		for (int n = 0; n < 3; n++) {
			oBlock.executeInstruction();
		}
		// After CALL, FPARAM and MULT, the active line is 10, 1-based, shown at list index 9. The
		// return-value slot now reads sq and holds 49, which is 7 times 7.
		assertEquals(10, oBlock.getActiveLine());
		assertEquals(Color.pink, background(oList, 9));
		assertEquals(4, oTable.getValueAt(1, 3));
		assertEquals("sq", oTable.getValueAt(2, 2));
		assertEquals(49, oTable.getValueAt(2, 3));
		assertEquals("n", oTable.getValueAt(3, 2));
	}
	
}

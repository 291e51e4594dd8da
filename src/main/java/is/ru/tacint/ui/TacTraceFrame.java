/*
 * A Swing window for stepping through a program: the code list and the stack table share a
 * default, side-by-side split pane, with Reset and Step buttons above. setModel binds a TacBlock
 * to both views through a TacTraceModel and then initializes the block. Both buttons act on that
 * block, so setModel must run before either is pressed. Closing the window ends the whole JVM.
 */
package is.ru.tacint.ui;

import is.ru.tacint.TacBlock;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;

public class TacTraceFrame extends JFrame {
	
	private TacBlock m_oBlock;
	private TacTraceModel	m_oModel;
	
	JPanel contentPane;
	JLabel statusBar;
	BorderLayout borderLayout1;
	JSplitPane jSplitPane1;
	JScrollPane jScrollPane1;
	JScrollPane jScrollPane2;
	JList m_lstCode;
	JTable m_tabStack;
	JPanel jPanel1;
	JButton m_btnReset;
	JButton m_btnStep;
	//Construct the frame

	public TacTraceFrame() {
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		statusBar = new JLabel();
		borderLayout1 = new BorderLayout();
		jSplitPane1 = new JSplitPane();
		jScrollPane1 = new JScrollPane();
		jScrollPane2 = new JScrollPane();
		m_lstCode = new JList();
		m_tabStack = new JTable();
		jPanel1 = new JPanel();
		m_btnReset = new JButton();
		m_btnStep = new JButton();
		// Needed so that processWindowEvent receives window events at all.
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		// A failure during layout is only printed, which leaves a partly built frame.
		try {
			jbInit();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	protected void setModel(TacBlock _oBlock) {
		
		m_oBlock = _oBlock;
		// The model registers itself as the block's state listener in its constructor, so it
		// exists before init runs.
		m_oModel = new TacTraceModel(m_lstCode,m_tabStack,m_oBlock);
		m_oBlock.init();
	}
	//Component initialization

	private void jbInit() throws Exception  {
		contentPane = (JPanel) this.getContentPane();
		contentPane.setLayout(borderLayout1);
		this.setSize(new Dimension(833, 417));
		this.setTitle("Trace");
		statusBar.setText(" ");
		m_lstCode.setFont(new java.awt.Font("Monospaced", Font.PLAIN, 12));
		m_btnReset.setText("Reset");
		m_btnReset.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				m_btnReset_actionPerformed(e);
			}
		});
		m_btnStep.setText("Step");
		m_btnStep.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				m_btnStep_actionPerformed(e);
			}
		});
		contentPane.add(statusBar, BorderLayout.SOUTH);
		contentPane.add(jSplitPane1, BorderLayout.CENTER);
		jSplitPane1.add(jScrollPane1,  "top");
		jScrollPane1.getViewport().add(m_lstCode, null);
		jSplitPane1.add(jScrollPane2, "bottom");
		contentPane.add(jPanel1,  BorderLayout.NORTH);
		jPanel1.add(m_btnReset, null);
		m_btnStep.setEnabled(true);
		jPanel1.add(m_btnStep, null);
		jScrollPane2.getViewport().add(m_tabStack, null);
		// Places the divider 550 pixels from the left of the 833-pixel-wide frame, giving most of
		// the width to the code list.
		jSplitPane1.setDividerLocation(550);
	}
	//Overridden so we can exit when window is closed

	protected void processWindowEvent(WindowEvent e) {
		// Superclass handling runs first, then a closing event exits the process, in line with
		// EXIT_ON_CLOSE set in the constructor.
		super.processWindowEvent(e);
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			System.exit(0);
		}
	}
	//Reset the block to its initial state

	void m_btnReset_actionPerformed(ActionEvent _oEvent) {
		m_oBlock.init();
	}
	//Execute the next instruction, reporting any error in a dialog
	void m_btnStep_actionPerformed(ActionEvent _oEvent) {
		
		try {
			// Any exception, checked or runtime, is caught and its message shown, so a failing
			// instruction leaves the frame open for Reset.
			m_oBlock.executeInstruction();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this,e.getMessage());
		}
	}
}

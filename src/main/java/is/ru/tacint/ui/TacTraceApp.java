/*
 * Loads the program file named by the first argument into a TacBlock and shows it in a trace
 * frame; any failure, including a missing argument, is printed as a stack trace.
 */
package is.ru.tacint.ui;

import is.ru.tacint.TacBlock;

import java.io.FileInputStream;

public class TacTraceApp {
	
	public static void main(String[] _strArgs) {
		try {
			TacBlock oBlock = new TacBlock();
			oBlock.read(new FileInputStream(_strArgs[0]));
			TacTraceFrame oFrame = new TacTraceFrame();
			oFrame.setModel(oBlock);
			oFrame.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}

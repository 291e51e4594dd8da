/*
 * Tests TacBlock end to end: each program is fed as text and run, and the test checks what it
 * prints to System.out, which every test captures and then restores. Helpers either read and run a
 * program, or expect a TacException and return its message. The cases cover main with and without
 * a file, reloading, load and run errors with their source lines, arithmetic, and conditional
 * jumps.
 */
package is.ru.tacint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class TacBlockTest {
	
	private PrintStream m_oOut;
	private ByteArrayOutputStream m_oBuffer;
	
	@Before
	public void captureOut() {
		m_oOut = System.out;
		m_oBuffer = new ByteArrayOutputStream();
		// Autoflush is on so every println reaches the buffer before printed() reads it.
		System.setOut(new PrintStream(m_oBuffer, true));
	}
	
	@After
	public void restoreOut() {
		System.setOut(m_oOut);
	}
	
	private String printed() {
		// Carriage returns are stripped so expected strings use \n on any platform; the reset
		// makes each call return only the output since the previous call.
		String strRetVal = m_oBuffer.toString().replace("\r", "");
		m_oBuffer.reset();
		return strRetVal;
	}
	
	private String main(String[] _astrArgs) {
		TacBlock.main(_astrArgs);
		return printed();
	}
	
	// Reads and runs _strProgram as TacBlock.main does, and returns what it printed
	private String run(String _strProgram) throws Exception {
		TacBlock oBlock = new TacBlock();
		oBlock.read(new ByteArrayInputStream(_strProgram.getBytes()));
		oBlock.run();
		return printed();
	}
	
	private String error(String _strProgram) throws Exception {
		try {
			run(_strProgram);
		} catch (TacException e) {
			return e.getMessage();
		}
		// fail throws, so the return below only satisfies the compiler.
		fail("no error: " + _strProgram);
		return null;
	}
	
	@Test
	public void mainRunsAProgram() throws Exception {
		File oFile = File.createTempFile("tacint", ".tac");
		oFile.deleteOnExit();
		FileWriter oWriter = new FileWriter(oFile);
		oWriter.write("VAR i\nVAR s\nVAR f\nNOOP\n"
			+ "APARAM 5\nCALL fact\nASSIGN fact s\nAPARAM s\nCALL WriteLn\n"
			+ "ASSIGN 1.5 f\nMULT f 2.5 f\nAPARAM f\nCALL WriteLn\n"
			+ "ASSIGN 0 i\nloop: GE i 3 done\nAPARAM i\nCALL Write\nADD i 1 i\nGOTO loop\n"
			+ "done: APARAM i\nCALL WriteLn\nRETURN\n"
			+ "fact:\nFPARAM n\nVAR t\nGT n 1 rec\nASSIGN 1 fact\nRETURN\n"
			+ "rec: SUB n 1 t\nAPARAM t\nCALL fact\nMULT n fact fact\nRETURN\n");
		oWriter.close();
		
		// The banner and a blank line come first. Then 120 is fact(5) from the recursive fact
		// label, and 3.75 is 1.5 times 2.5. Write prints a value followed by ", " while WriteLn
		// ends the line, so the loop prints 0 to 2 and the exit prints 3.
		assertEquals("TacInt. Version (1.0)\n\n120\n3.75\n0, 1, 2, 3\n", main(new String[] { oFile.getPath() }));
		// With no argument, main prints the usage line instead of running a program.
		assertTrue(main(new String[0]).endsWith("Usage : tacint [-TRACE] inputfile\n"));
		
		// a second read replaces the program and its labels
		TacBlock oBlock = new TacBlock();
		oBlock.read(new ByteArrayInputStream("APARAM 1\nCALL WriteLn\nend:\n".getBytes()));
		oBlock.read(new ByteArrayInputStream("GOTO end\nAPARAM 2\nCALL WriteLn\nend: APARAM 3\nCALL WriteLn\n".getBytes()));
		// GOTO end must resolve to the second program's end label, which skips the line printing
		// 2; nothing from the first program is printed.
		oBlock.run();
		assertEquals("3\n", printed());
	}
	
	@Test
	public void loadErrorsNameTheSourceLine() throws Exception {
		String astrPrograms[] = { "VAR a\nFOO a\n", "VAR a\n\nADD a a\n", "L1:\nASSIGN 1 2 3 4\n" };
		String astrExpected[] = { "Opcode 'FOO' not recognized", "Instruction 'ADD' requires 2 parameters", "Too many parameters" };
		int aiLine[] = { 2, 3, 2 };
		for (int n = 0; n < astrPrograms.length; n++) {
			try {
				new TacBlock().read(new ByteArrayInputStream(astrPrograms[n].getBytes()));
				fail("loaded: " + astrPrograms[n]);
			} catch (InvalidOpCodeException e) {
				assertTrue(e.getMessage(), e.getMessage().contains(astrExpected[n]) && e.getMessage().endsWith(" at line " + aiLine[n]));
			}
		}
	}
	
	@Test
	public void runErrorsReachTheCallerWithTheSourceLine() throws Exception {
		// Runtime errors append the 1-based source line, counting blank lines. The type mismatch
		// comes from mixing an int variable with a real literal.
		assertEquals("Division by zero at line 5", error("VAR a\n\nASSIGN 4 a\nL1:\nDIV a 0 a\n"));
		assertEquals("Type mismatch at line 3", error("VAR a\nASSIGN 4 a\nADD a 1.5 a\n"));
		assertEquals("Symbol 'b' not found at line 2", error("VAR a\nASSIGN b a\n"));
		assertEquals("Label 'nowhere'  not found at line 1", error("GOTO nowhere\n"));
		assertEquals("Label 'f' not found at line 2", error("APARAM 1\nCALL f\n"));
		assertEquals("AND Operation not defined for REAL types at line 2", error("VAR a\nAND 1.5 2.5 a\n"));
	}
	
	@Test
	public void operationsFollowJavaIntAndFloatRules() throws Exception {
		String astrOps[] = { "DIV -7 2", "MOD -7 2", "NOT 5", "UMINUS 4", "AND 6 3", "OR 6 3", "SUB 2 5",
			"DIVIDE 7.5 2.5", "MOD 7.5 2.0", "UMINUS 1.5" };
		String strProgram = "VAR a\n";
		for (int n = 0; n < astrOps.length; n++) {
			// Each operation stores into a, and Write prints it followed by ", ", giving one entry
			// per operation.
			strProgram += astrOps[n] + " a\nAPARAM a\nCALL Write\n";
		}
		// Integer operations follow Java: -7/2 truncates to -3, -7%2 keeps the dividend's sign as
		// -1, NOT 5 is the bitwise complement -6, 6&3 is 2 and 6|3 is 7. For reals, 7.5 mod 2.0 is
		// 1.5, and reals print with a decimal point.
		assertEquals("-3, -1, -6, -4, 2, 7, -3, 3.0, 1.5, -1.5, ", run(strProgram));
	}
	
	@Test
	public void conditionalJumpsCompare() throws Exception {
		String astrOps[] = { "LT", "LE", "GT", "GE", "EQ", "NE" };
		// taken or not for the operands 1 2, 2 2 and 2 1
		String astrTaken[] = { "100", "110", "001", "011", "010", "101" };
		String astrOperands[] = { "1 2", "2 2", "2 1", "1.0 2.0", "2.0 2.0", "2.0 1.0" };
		for (int n = 0; n < astrOps.length; n++) {
			for (int m = 0; m < astrOperands.length; m++) {
				String strOut = run(astrOps[n] + " " + astrOperands[m] + " yes\nAPARAM 0\nCALL Write\nRETURN\n"
					+ "yes: APARAM 1\nCALL Write\n");
				// A taken jump prints 1; otherwise 0 is printed and RETURN ends the program. m % 3
				// makes the real operands reuse the integer pattern, e.g. LE with 2.0 2.0 expects
				// '1'.
				assertEquals(astrOps[n] + " " + astrOperands[m], astrTaken[n].charAt(m % 3) + ", ", strOut);
			}
		}
	}
	
}

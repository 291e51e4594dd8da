/*
 * Maps the interpreter's instruction mnemonics to integer opcodes and back, and records a group
 * for each opcode. A static initializer fills three shared tables through addInstruction once,
 * when the class loads, and after that the tables are only read. getOpCode turns mnemonic text
 * into its number and throws InvalidOpCodeException for unknown text, while getOpCodeString does
 * the reverse and yields null for a number with no entry.
 */
package is.ru.tacint;

import java.util.Hashtable;

public class TacOpCodes {
	/**
	 * The values leave gaps (for example nothing between 14 and 21), so code must not treat them
	 * as a dense range or as array indices.
	 */
	public static final int TACOP_UMINUS		= 1;
	public static final int TACOP_ADD			= 2;
	public static final int TACOP_SUB			= 3;
	public static final int TACOP_OR			= 4;
	public static final int TACOP_MULT			= 5;
	public static final int TACOP_DIVIDE		= 6;
	public static final int TACOP_DIV			= 7;
	public static final int TACOP_MOD			= 8;
	public static final int TACOP_AND			= 9;
	public static final int TACOP_NOT			= 10;
	public static final int TACOP_GOTO			= 11;
	public static final int TACOP_CALL			= 12;
	public static final int TACOP_FPARAM		= 13;
	public static final int TACOP_APARAM		= 14;
	public static final int TACOP_ASSIGN		= 21;
	public static final int TACOP_RETURN		= 23;
	public static final int TACOP_VAR			= 26;
	public static final int TACOP_LT			= 30;
	public static final int TACOP_LE			= 31;
	public static final int TACOP_GT			= 32;
	public static final int TACOP_GE			= 33;
	public static final int TACOP_EQ			= 34;
	public static final int TACOP_NE			= 35;
	public static final int TACOP_NOOP			= 99;
	
	/**
	 * Each opcode's group id is stored in s_oInt2Grp; for example GOTO and all six comparisons are
	 * filed under TOGRP_BRANCH.
	 */
	public static final int TOGRP_ARITHMATIC	= 1;
	public static final int TOGRP_BRANCH		= 2;
	public static final int TOGRP_CALL			= 3;
	public static final int TOGRP_OTHER			= 4;
	
	/**
	 * Writes one entry into each of the three tables; because Hashtable.put overwrites, a repeated
	 * mnemonic or opcode silently replaces the earlier entry.
	 */
	private static void addInstruction(int _iOpCode, int _iGroup, String _strText) {
		Integer oOpCode;
		Integer oGroup;
		
		oOpCode = new Integer(_iOpCode);
		oGroup = new Integer(_iGroup);
		
		s_oString2Int.put(_strText, oOpCode);
		s_oInt2String.put(oOpCode, _strText);
		s_oInt2Grp.put(oOpCode, oGroup);
	}
	
	/**
	 * Lookup is exact and case-sensitive: "ADD" gives 2, while "add" or " ADD" throws; a null
	 * argument makes Hashtable.containsKey throw NullPointerException.
	 */
	public static int getOpCode(String _strOpCode) throws InvalidOpCodeException {
		if (s_oString2Int.containsKey(_strOpCode)) {
			return ((Integer)s_oString2Int.get(_strOpCode)).intValue();
		} else {
			throw new InvalidOpCodeException("Opcode '" + _strOpCode + "' not recognized");
		}
	}
	
	public static String getOpCodeString(int _iOpcode) {
		return (String)s_oInt2String.get(new Integer(_iOpcode));
	}

	/**
	 * These fields must stay above the static block, because static initializers run in text order
	 * and addInstruction would otherwise meet null tables.
	 */
	private static Hashtable s_oString2Int = new Hashtable();
	private static Hashtable s_oInt2Grp = new Hashtable();
	private static Hashtable s_oInt2String = new Hashtable();

	static {
		addInstruction(TACOP_AND, 		TOGRP_ARITHMATIC, 	"AND");
		addInstruction(TACOP_OR, 		TOGRP_ARITHMATIC, 	"OR");
		addInstruction(TACOP_NOT, 		TOGRP_ARITHMATIC, 	"NOT");
		addInstruction(TACOP_ADD, 		TOGRP_ARITHMATIC, 	"ADD");
		addInstruction(TACOP_SUB, 		TOGRP_ARITHMATIC, 	"SUB");
		addInstruction(TACOP_MULT, 	TOGRP_ARITHMATIC, 	"MULT");
		addInstruction(TACOP_DIVIDE, 	TOGRP_ARITHMATIC, 	"DIVIDE");
		addInstruction(TACOP_DIV, 		TOGRP_ARITHMATIC, 	"DIV");
		addInstruction(TACOP_UMINUS, 	TOGRP_ARITHMATIC, 	"UMINUS");
		addInstruction(TACOP_MOD, 		TOGRP_ARITHMATIC, 	"MOD");
		addInstruction(TACOP_ASSIGN, 	TOGRP_ARITHMATIC, 	"ASSIGN");

		addInstruction(TACOP_GOTO, 	TOGRP_BRANCH, 		"GOTO");
		addInstruction(TACOP_LT, 		TOGRP_BRANCH, 		"LT");
		addInstruction(TACOP_LE, 		TOGRP_BRANCH, 		"LE");
		addInstruction(TACOP_GT, 		TOGRP_BRANCH, 		"GT");
		addInstruction(TACOP_GE, 		TOGRP_BRANCH, 		"GE");
		addInstruction(TACOP_EQ, 		TOGRP_BRANCH, 		"EQ");
		addInstruction(TACOP_NE, 		TOGRP_BRANCH, 		"NE");

		addInstruction(TACOP_CALL, 	TOGRP_CALL, 		"CALL");
		addInstruction(TACOP_FPARAM, 	TOGRP_CALL, 		"FPARAM");
		addInstruction(TACOP_APARAM, 	TOGRP_CALL, 		"APARAM");
		addInstruction(TACOP_RETURN, 	TOGRP_CALL, 		"RETURN");

		addInstruction(TACOP_VAR, 		TOGRP_CALL,		"VAR");
		addInstruction(TACOP_NOOP, 	TOGRP_OTHER,		"NOOP");

	}

}

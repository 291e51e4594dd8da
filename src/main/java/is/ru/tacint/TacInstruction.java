package is.ru.tacint;

/**
 * The internal representation of a THREE ADDRESS COMMAND
 * This class represents 1 TAC statement, and validates and executes it.
 */
class TacInstruction
{
    private int m_iLineNumber;

    private int m_iOpCode;

    private String m_strParam1;
    private String m_strParam2;

    //the destination and result of all operations
    private String m_strResult;


    /**
     * Create a TacInstruction.
     *
     * @param _iOpCode : The opcode (operation)
     * @param _iLineNumber : The origin (line of source code corresponding to this instruction)
     * @param _astrParams : Any associated parameters (varies per opcode).
     */
    public TacInstruction (int _iOpCode,int _iLineNumber,String [] _astrParams)
    {
        m_iLineNumber = _iLineNumber;
        m_iOpCode = _iOpCode;

        m_strParam1 = _astrParams [0];
        m_strParam2 = _astrParams [1];
        m_strResult = _astrParams [2];

        // The operands are normalised so the last token given is always the result. "x y" gives
        // param1 x and result y, and "L1" gives only result L1. validateInstruction relies on this
        // shape.
        if (m_strResult == null && m_strParam2 != null)
        {
            //With only two operands, the last one is the result
            m_strResult = m_strParam2;
            m_strParam2 = null;
        }
        else
            //With a single operand, it is the result (e.g. the function name of CALL)
            if (m_strResult == null && m_strParam2 == null && m_strParam1 != null)
            {

                m_strResult = m_strParam1;
                m_strParam1 = null;


            }
    }

    public int getLinenumber ()
    {
        return m_iLineNumber;
    }

    /**
     * Validates the instruction, by making sure it has the proper amount of parameters.
     *
     * @throws InvalidOpCodeException
     */
    public void validateInstruction () throws InvalidOpCodeException
    {
        // Checks only how many operands are present, not whether they are names or literals.
        switch (m_iOpCode)
        {
            //unary minus, bitwise not, assignment
            case TacOpCodes.TACOP_UMINUS :
            case TacOpCodes.TACOP_NOT :
            case TacOpCodes.TACOP_ASSIGN :

                if (m_strParam1 == null || m_strParam2 != null || m_strResult == null)
                    throw new InvalidOpCodeException ("Instruction '"  +  TacOpCodes.getOpCodeString (m_iOpCode) + "' requires only one parameter and a result value");
                break;

            //arithmetic / bitwise operations and conditional jumps
            case TacOpCodes.TACOP_ADD :
            case TacOpCodes.TACOP_SUB :
            case TacOpCodes.TACOP_OR :
            case TacOpCodes.TACOP_MULT :
            case TacOpCodes.TACOP_DIVIDE :
            case TacOpCodes.TACOP_DIV :
            case TacOpCodes.TACOP_MOD :
            case TacOpCodes.TACOP_AND :

            case TacOpCodes.TACOP_LT :
            case TacOpCodes.TACOP_LE :
            case TacOpCodes.TACOP_GT :
            case TacOpCodes.TACOP_GE :
            case TacOpCodes.TACOP_EQ :
            case TacOpCodes.TACOP_NE :

                if (m_strParam1 == null || m_strParam2 == null || m_strResult == null)
                    throw new InvalidOpCodeException ("Instruction '"  +  TacOpCodes.getOpCodeString (m_iOpCode) + "' requires 2 parameters and a result value");
                break;

            //goto, call, fparam, aparam, declare
            case TacOpCodes.TACOP_GOTO :
            case TacOpCodes.TACOP_CALL :
            case TacOpCodes.TACOP_FPARAM :
            case TacOpCodes.TACOP_APARAM :
            case TacOpCodes.TACOP_VAR :

                if (m_strParam1 != null || m_strParam2 != null || m_strResult == null)
                    throw new InvalidOpCodeException ("Instruction '"  +  TacOpCodes.getOpCodeString (m_iOpCode) + "' requires only a result value");
                break;

            //return and the remaining parameterless instruction
            case TacOpCodes.TACOP_RETURN :
            case TacOpCodes.TACOP_NOOP :

                if (m_strParam1 != null || m_strParam2 != null || m_strResult != null)
                    throw new InvalidOpCodeException ("Instruction '"  +  TacOpCodes.getOpCodeString (m_iOpCode) + "' requires no paramaters nor a result value");
                break;

            // Any opcode not listed here is rejected at load time.
            default :
                throw new InvalidOpCodeException ("Internal error");


        }
    }

    public int getOpCode ()
    {

        return m_iOpCode;
    }

    /**
     * Resolves a parameter to its Number value
     * @param _oStack : The active stack.
     * @param _oScope : The active scope.
     * @param _oBlock : The TacBlock.
     * @param _strParam : The String representation of the parameter to extract
     * @return A Number (INTEGER or FLOAT)
     * @throws TacException
     */
    public Number resolve (TacStack _oStack,TacSymbolScope _oScope,TacBlock _oBlock,String _strParam) throws TacException
    {
        return resolve (_oStack,_oScope,_oBlock,_strParam,null);
    }

    /**
     * Resolves a parameter to its Number value, while enforcing type-safety
     * @param _oStack : The active stack.
     * @param _oScope : The active scope.
     * @param _oBlock : The TacBlock.
     * @param _strParam : The String representation of the parameter to extract
     * @param _oOtherParam : The Number representation (INTEGER or FLOAT) of the other paramater in the TAC instruction
     * @return A Number (INTEGER or FLOAT)
     * @throws TacException
     */
    public Number resolve (TacStack _oStack,TacSymbolScope _oScope,TacBlock _oBlock,String _strParam,Number _oOtherParam) throws TacException
    {

        try
        {
            // Any string containing '.' is taken as a Float literal and is never looked up as a
            // variable.
            if (_strParam.indexOf (".") > -1)
            {
                Float oFloat = new Float (_strParam);
                // When another operand is given, both must be the same class. For example, "1.5"
                // against an Integer operand raises TypeException.
                if (_oOtherParam != null && _oOtherParam.getClass () != Float.class)
                    throw new TypeException ("Type mismatch");
                return oFloat;
            }

            //Does not seem to be float..
            Integer oInt ;

            try
            {
                // Anything that does not parse as an int is treated as a variable, and its stack
                // slot is found through the scope.
                oInt = new Integer (Integer.parseInt (_strParam));
                if (_oOtherParam != null && _oOtherParam.getClass () != Integer.class)
                    throw new TypeException ("Type mismatch");
                return oInt;
            }
            catch (NumberFormatException e)
            {
                //Probably a variable instead
                Number oNumber = (Number)_oStack.elementAt ( _oScope.getVarValueIdx (_strParam) );
                if (_oOtherParam != null && _oOtherParam.getClass () != oNumber.getClass ())
                    throw new TypeException ("Type mismatch");

                return  oNumber;
            }
        }
        catch (ClassCastException e)
        {
            // A stack slot that holds something other than a Number is reported as a type
            // mismatch.
            throw new TypeException ("Type mismatch");
        }
    }

    /**
     * The very guts of executing the instruction.
     *
     * @param _oStack : The stack
     * @param _oScope : The scope
     * @param _oBlock : The TacBlock for the instruction
     * @throws TacException
     */
    public void execute (TacStack _oStack,TacSymbolScope _oScope,TacBlock _oBlock) throws TacException
    {
        Number oParam1;
        Number oParam2;

        Integer oParam1Int;

        Number oResult;

        boolean bJump;

        int iIdx;

        switch (m_iOpCode)
        {
            //arithmetic and bitwise operations
            case TacOpCodes.TACOP_ADD :
            case TacOpCodes.TACOP_SUB :
            case TacOpCodes.TACOP_OR :
            case TacOpCodes.TACOP_MULT :
            case TacOpCodes.TACOP_DIVIDE :
            case TacOpCodes.TACOP_DIV :
            case TacOpCodes.TACOP_MOD :
            case TacOpCodes.TACOP_AND :

            {
                oParam1 = resolve (_oStack,_oScope ,_oBlock,m_strParam1);
                // The first operand is passed in, so mixed Integer and Float operands fail here
                // with TypeException, before doOperation is reached.
                oParam2 = resolve (_oStack,_oScope,_oBlock,m_strParam2,oParam1);

                TacBlock.debug ("MULT " + oParam1 + ", "+ oParam2);

                oResult = doOperation (oParam1,oParam2);

                // The result goes to the stack slot of the result variable, which is resolved in
                // the current scope.
                _oStack.setElementAt ( oResult,_oScope.getVarReferenceIdx (m_strResult) );
                break;
            }


            //unary minus
            case TacOpCodes.TACOP_UMINUS :

            {
                oParam1 = resolve (_oStack,_oScope ,_oBlock,m_strParam1);
                // Java int negation wraps, so the negation of Integer.MIN_VALUE is
                // Integer.MIN_VALUE.
                if (oParam1.getClass () == Integer.class)
                    oResult = new Integer (- oParam1.intValue ());
                else
                    if (oParam1.getClass () == Float.class)
                        oResult = new Float (- oParam1.floatValue ());
                    else
                        throw new TacException ("Internal error: Unexpected type");


                _oStack.setElementAt ( oResult,_oScope.getVarReferenceIdx (m_strResult) );
                break;
            }


            //bitwise not
            case TacOpCodes.TACOP_NOT :

                //Only defined for integer types.. since bitwise operations for real numbers are not valid
                oParam1 = resolve (_oStack,_oScope ,_oBlock,m_strParam1);
                if (oParam1.getClass () != Integer.class)
                    throw new TacException ("NOT operation only defined for INT type");

                oParam1Int = (Integer)oParam1;
                // For example, ~5 is -6.
                _oStack.setElementAt ( new Integer (~ oParam1Int.intValue ()),_oScope.getVarReferenceIdx (m_strResult) );
                break;

            //conditional jumps: doOperation yields 1 when the jump must be taken
            case TacOpCodes.TACOP_LT :
            case TacOpCodes.TACOP_LE :
            case TacOpCodes.TACOP_GT :
            case TacOpCodes.TACOP_GE :
            case TacOpCodes.TACOP_EQ :
            case TacOpCodes.TACOP_NE :

            {
                oParam1 = resolve (_oStack,_oScope ,_oBlock,m_strParam1);
                oParam2 = resolve (_oStack,_oScope,_oBlock,m_strParam2,oParam1);

                oResult = doOperation (oParam1,oParam2);

                // A comparison yields 1 to take the jump and 0 to fall through. The result operand
                // is the label to jump to.
                bJump = oResult.intValue () == 1;

                if (bJump)
                        _oBlock.raw_goto (m_strResult);

                break;
            }


            //assignment
            case TacOpCodes.TACOP_ASSIGN :
            {
                oResult = resolve (_oStack,_oScope,_oBlock,m_strParam1);
                iIdx = _oScope.getVarReferenceIdx (m_strResult);

                _oStack.setElementAt (oResult,iIdx);
                TacBlock.debug ("ASSIGN "  + m_strResult + " @ " + iIdx +  " = " + oResult);
                break;
            }


            case TacOpCodes.TACOP_CALL : _oBlock.raw_call (m_strResult);
                break;

            case TacOpCodes.TACOP_GOTO : _oBlock.raw_goto (m_strResult);
                break;

            // The single operand is stored as the result, and it may be a literal or a variable.
            case TacOpCodes.TACOP_APARAM : oResult = resolve (_oStack,_oScope,_oBlock,m_strResult);
                TacBlock.debug ("APARAM = " + m_strResult + " = " + oResult);
                _oBlock.raw_aparam (oResult);
                break;

            // DECLARE passes the stack to addVar, while FPARAM passes null.
            case TacOpCodes.TACOP_VAR : _oScope.addVar (m_strResult,_oStack);
                break;

            case TacOpCodes.TACOP_FPARAM : _oBlock.raw_fparam (m_strResult);
                break;

            case TacOpCodes.TACOP_RETURN : _oBlock.raw_return ();
                break;

            case TacOpCodes.TACOP_NOOP :
                break;


            default         : throw new RuntimeException ("Internal error: Opcode (" + m_iOpCode +") not implemented");
        }
    }


    /**
     * Executes the operation that this TacCommand represents.
     *
     * Enforces type-safety, and will throw a TacException when apropriate.
     *
     * @param _oParam1 : The first operand
     * @param _oParam2 : The second operand
     * @return The Number result of the operation
     * @throws TacException
     */
    private Number doOperation (Number _oParam1,Number _oParam2) throws TacException
    {
        // Integer and Float are never mixed or widened. Both operands must have exactly the same
        // class.
        if (_oParam1.getClass () !=  _oParam2.getClass ())
            throw new TacException ("Type Exception");

        if (_oParam1.getClass () == Integer.class)
            return doIntegerOperation ( (Integer)_oParam1,(Integer)_oParam2);
        return doFloatOperation ( (Float)_oParam1,(Float)_oParam2);
    }

    /**
     * Executes the Integer operation that this TacCommand represents.
     *
     * @param _oParam1 : The first operand
     * @param _oParam2 : The second operand
     * @return The Number result of the operation
     * @throws TacException
     */
    private Integer doIntegerOperation (Integer _oParam1,Integer _oParam2) throws TacException
    {
        switch (m_iOpCode)
        {
            case TacOpCodes.TACOP_ADD :
                // Overflow wraps silently. For example, 2147483647 + 1 gives -2147483648.
                return new Integer (_oParam1.intValue () + _oParam2.intValue ());

            case TacOpCodes.TACOP_SUB :
                return new Integer (_oParam1.intValue () - _oParam2.intValue ());

            case TacOpCodes.TACOP_MULT :
                return new Integer (_oParam1.intValue () * _oParam2.intValue ());

            case TacOpCodes.TACOP_AND :
                return new Integer (_oParam1.intValue () & _oParam2.intValue ());

            case TacOpCodes.TACOP_OR :
                return new Integer (_oParam1.intValue () | _oParam2.intValue ());

            // DIVIDE and DIV both divide and truncate toward zero, so -7 / 2 gives -3.
            case TacOpCodes.TACOP_DIVIDE :
            case TacOpCodes.TACOP_DIV :
                if (_oParam2.intValue () == 0)
                    throw new TacException ("Division by zero");

                return new Integer (_oParam1.intValue () / _oParam2.intValue ());

            // The remainder takes the sign of the dividend, so -7 % 2 gives -1.
            case TacOpCodes.TACOP_MOD :
                if (_oParam2.intValue () == 0)
                    throw new TacException ("Division by zero");

                return new Integer (_oParam1.intValue () % _oParam2.intValue ());                


            //comparisons: 1 means the jump is taken
            case TacOpCodes.TACOP_LT :
                // The jump is taken when: LT p1 < p2, LE p1 <= p2, GT p1 > p2, GE p1 >= p2, EQ p1
                // == p2, NE p1 != p2.
                return new Integer ((_oParam1.intValue () >= _oParam2.intValue () ? 0 : 1));

            case TacOpCodes.TACOP_LE :
                return new Integer ((_oParam1.intValue () > _oParam2.intValue () ? 0 : 1));

            case TacOpCodes.TACOP_GT :
                return new Integer ((_oParam1.intValue () <= _oParam2.intValue () ? 0 : 1));

            case TacOpCodes.TACOP_GE :
                return new Integer ((_oParam1.intValue () < _oParam2.intValue () ? 0 : 1));

            case TacOpCodes.TACOP_EQ :
                return new Integer ((_oParam1.intValue () != _oParam2.intValue () ? 0 : 1));

            case TacOpCodes.TACOP_NE :
                return new Integer ((_oParam1.intValue () == _oParam2.intValue () ? 0 : 1));



            default :
                throw new TacException ("Internal Error: Opcode not handled");
        }
    }


    /**
     * Executes the Float operation that this TacCommand represents.
     *
     * @param _oParam1 : The first operand
     * @param _oParam2 : The second operand
     * @return The Number result of the operation
     * @throws TacException
     */

    private Number doFloatOperation (Float _oParam1,Float _oParam2) throws TacException
    {
        switch (m_iOpCode)
        {
            case TacOpCodes.TACOP_ADD :
                return new Float (_oParam1.floatValue () + _oParam2.floatValue ());

            case TacOpCodes.TACOP_SUB :
                return new Float (_oParam1.floatValue () - _oParam2.floatValue ());

            case TacOpCodes.TACOP_MULT :
                return new Float (_oParam1.floatValue () * _oParam2.floatValue ());

            case TacOpCodes.TACOP_AND :
                throw new TacException ("AND Operation not defined for REAL types");

            case TacOpCodes.TACOP_OR :
                throw new TacException ("OR Operation not defined for REAL types");

            case TacOpCodes.TACOP_DIVIDE :
            case TacOpCodes.TACOP_DIV :
                // A zero divisor, including -0.0, is rejected rather than producing Infinity or
                // NaN.
                if (_oParam2.floatValue () == 0)
                    throw new TacException ("Division by zero");
                return new Float (_oParam1.floatValue () / _oParam2.floatValue ());

            case TacOpCodes.TACOP_MOD :
                if (_oParam2.floatValue () == 0)
                    throw new TacException ("Division by zero");
                // This is a Java float remainder, so 7.5 % 2.0 gives 1.5.
                return new Float (_oParam1.floatValue () % _oParam2.floatValue ());                


            //comparisons: 1 means the jump is taken
            case TacOpCodes.TACOP_LT :
                // The jump mapping matches the integer case. If an operand is NaN, every
                // comparison except EQ takes the jump, because the Java comparison is false.
                return new Integer ((_oParam1.floatValue () >= _oParam2.floatValue () ? 0 :1));               

            case TacOpCodes.TACOP_LE :
                return new Integer ((_oParam1.floatValue () > _oParam2.floatValue () ? 0 :1));

            case TacOpCodes.TACOP_GT :
                return new Integer ((_oParam1.floatValue () <= _oParam2.floatValue () ? 0 :1));                

            case TacOpCodes.TACOP_GE :                
                return new Integer ((_oParam1.floatValue () < _oParam2.floatValue () ? 0 :1));               

            case TacOpCodes.TACOP_EQ :
                return new Integer ((_oParam1.floatValue () != _oParam2.floatValue () ? 0 :1));     

            case TacOpCodes.TACOP_NE :

                return new Integer ((_oParam1.floatValue () == _oParam2.floatValue ()  ? 0 :1));                


            default :
                throw new TacException ("Internal Error: Opcode not handled");
        }


    }

}

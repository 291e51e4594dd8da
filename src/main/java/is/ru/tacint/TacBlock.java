package is.ru.tacint;

import is.ru.tacint.ui.TacTraceApp;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * <p>Title: Java TacInt</p>
 * <p>Description: A TAC (THREE ADDRESS CODE) INTerpreter</p>
 *
 */
public class TacBlock implements TacStateModel
{


    public final static String s_strVersion = "1.0";

    /**
     * Maps each label name to the index in m_oBlock of the instruction that follows it. read
     * clears and fills it.
     */
    private Hashtable m_oLabels = new Hashtable();
    /**
     * Instructions in source order, indexed by m_iPC. Blank lines and bare labels add no entry, so
     * an index is not a source line number; TacInstruction keeps that separately.
     */
    private Vector m_oBlock = new Vector();

    private TacStack m_oStack;

    private boolean m_bLastPrintWasLine;

    private Vector m_oListeners = new Vector();

    /**
     * One entry per source line, blank ones included, so getLine indexes match the file.
     */
    public Vector m_oLines = new Vector();


    private Number m_oFuncVal;
    private int m_iPC;

    private TacSymbolScope m_oGlobalScope;
    private TacSymbolScope m_oLocalScope;

    /**
     * Set to -1 by init so that the first APARAM or CALL of a run always opens a new call frame.
     */
    private int m_iLastOpCode;

    //stores the position of the call in the stack
    private int m_iCallStackIndex;
    /**
     * True from the first APARAM or CALL of a call until a RETURN. It is only read by
     * getStackLabel to name the slots of that frame.
     */
    private boolean m_bCallInProcess = false;

    private boolean m_bFinished;

    /**
     * The run method executes the instructions until
     * the program finishes.
     *
     * @throws TacException
     */
    public void run () throws TacException
    {

        // Captured before executeInstruction advances m_iPC, so the error message reports the
        // source line of the failing instruction.
        int iLine = 0;

        try
        {
            // Resets the PC, scopes, stack and opcode history, but keeps the loaded instructions
            // and labels.
            init();


            while (!m_bFinished
                   && m_iPC < m_oBlock.size())
            {
                iLine = getActiveLine ();
                executeInstruction();
            }

        }
        catch (TacException e)
        {
            e.printStackTrace();
            // Any TacException subtype reaches the caller as a plain TacException, with the
            // source line appended.
            throw new TacException (e.getMessage() + " at line " + iLine);
        }
    }

    /**
     * Initiate the interpreter
     */
    public void init ()
    {
        m_iLastOpCode = -1;
        m_iPC = 0;

        m_oGlobalScope = new TacSymbolScope ();

        m_oStack = new TacStack ();
        m_oLocalScope = m_oGlobalScope;

        m_bFinished = false;

        m_bLastPrintWasLine = true;

        //event 0: interpreter initialised
        TacEvent oEvent = new TacEvent (0);
        for (int n=0;n<m_oListeners.size ();n++)
            ((TacStateListener)m_oListeners.elementAt (n)).TacStateChange (oEvent);

    }

    /**
     * Executes a single instruction, and updates the state of the interpreter
     *
     * @throws TacException
     */
    public void executeInstruction () throws TacException
    {
        // Calling this past the end only marks the run finished and fires no event.
        if (m_iPC >= m_oBlock.size ())
        {
            m_bFinished = true;
            return;
        }

        TacInstruction oInst = (TacInstruction)m_oBlock.elementAt (m_iPC);
        // The PC moves before execution, so GOTO, CALL and jumps simply overwrite it. raw_call
        // saves this value as the return address, which is the instruction after the CALL.
        m_iPC++;

        oInst.execute (m_oStack,m_oLocalScope,this);
        // Recorded after execution, so the next APARAM or CALL can tell whether it continues a
        // parameter list.
        m_iLastOpCode = oInst.getOpCode ();

        //event 1: a single instruction was executed
        TacEvent oEvent = new TacEvent (1);
        for (int n=0;n<m_oListeners.size ();n++)
            ((TacStateListener)m_oListeners.elementAt (n)).TacStateChange (oEvent);

        if (m_iPC >= m_oBlock.size ())
        {
            //event 3: end of the program reached
            oEvent = new TacEvent (3);
            for (int n=0;n<m_oListeners.size ();n++)
                ((TacStateListener)m_oListeners.elementAt (n)).TacStateChange (oEvent);
        }
    }


    /**
     * Called when an APARAM instruction is to be executed.
     *
     * @param _oNumber : The parameter to push to the stack
     */
    public void raw_aparam (Number _oNumber)
    {
        //the first APARAM of a call reserves room for the return address and return value
        if (m_iLastOpCode != TacOpCodes.TACOP_APARAM)
        {
            debug ("SP before CALL : " + m_oStack.getStackPointer (),6);
            // The frame starts here as [RETADDR][RETVAL][param]... and both header slots hold 0
            // until raw_call fills them. With SP 5, RETADDR is at 5, RETVAL at 6 and the first
            // parameter at 7.
            m_iCallStackIndex = m_oStack.getStackPointer ();
            m_bCallInProcess = true;
            m_oStack.push (new Integer (0));
            m_oStack.push (new Integer (0));
        }

        debug ("APARAM : push "+_oNumber+" @ " + m_oStack.getStackPointer ());
        m_oStack.push (_oNumber);
    }

    /**
     * Called when an FPARAM instruction is to be executed.
     *
     * @param _strSymbol MUST represent a variable
     */
    public void raw_fparam (String _strSymbol)
    {
        m_oLocalScope.addVar (_strSymbol,null);
    }

    /**
     * Calls a specific function.
     *
     * @param _strSymbol : The label (variable) representing the first instruction of the routine to be executed.
     * @throws SymbolNotFoundException
     */
    public void raw_call (String _strSymbol) throws SymbolNotFoundException
    {
        //no preceding APARAM: the call frame has not been set up yet
        if (m_iLastOpCode != TacOpCodes.TACOP_APARAM)
        {
            m_iCallStackIndex = m_oStack.getStackPointer ();
            m_bCallInProcess = true;

            m_oStack.push (new Integer (0));
            m_oStack.push (new Integer (0));
        }

        //Intercept "WRITE" and "WRITELN"
        if (_strSymbol.equalsIgnoreCase ("Write"))
        {
            // Write and WriteLn only read the first argument, at frame+2. They then drop the whole
            // frame, and no scope is created for them.
            Number oParam= (Number)m_oStack.elementAt (m_iCallStackIndex + 2);
            System.out.print (oParam + ", ");
            m_oStack.setStackPosition (m_iCallStackIndex);
            return;
        }

        if (_strSymbol.equalsIgnoreCase ("WriteLn"))
        {
            Number oParam= (Number)m_oStack.elementAt (m_iCallStackIndex + 2);
            System.out.println (oParam);
            m_oStack.setStackPosition (m_iCallStackIndex);
            return;
        }

        // Labels are looked up after the built-ins, so a label named Write or WriteLn, in any
        // case, can never be called.
        if (! m_oLabels.containsKey (_strSymbol))
                throw new SymbolNotFoundException ("Label '" + _strSymbol + "' not found");


        int iAddress = ((Integer)m_oLabels.get (_strSymbol ) ).intValue ();
        raw_call (iAddress ,_strSymbol);
    }

    /**
     * Calls a specific function.
     *
     * @param _iTgtAddress : The address of the label (function) to be executed
     * @param _strSymbol : The label name
     */
    public void raw_call (int _iTgtAddress,String _strSymbol)
    {
        // The new scope's start position is the frame start. raw_return reads RETADDR at start and
        // RETVAL at start+1.
        m_oLocalScope = new TacSymbolScope (m_oLocalScope,m_iCallStackIndex);
        m_oStack.setElementAt (new Integer (m_iPC),m_iCallStackIndex);
        m_oLocalScope.setCurrentReturnValue (_strSymbol,m_iCallStackIndex+1);
        m_iPC = _iTgtAddress;
    }

    public void raw_return ()
    {
        // A RETURN in the global scope ends the program instead of popping a frame.
        if (m_oLocalScope == m_oGlobalScope)
        {
            m_bFinished = true;

            return;
        }

        // Both header slots are read before the stack pointer is moved back to the frame start.
        m_oFuncVal = (Number)m_oStack.elementAt (m_oLocalScope.getStartPosition ()+1);

        m_iPC = ((Integer)m_oStack.elementAt (m_oLocalScope.getStartPosition ()) ).intValue ();

        m_oStack.setStackPosition (m_oLocalScope.getStartPosition ());

        String strReturnValueSymbol = m_oLocalScope.getCurrentReturnValueSymbol ();
        int iReturnValueIndex = m_oLocalScope.getCurrentReturnValueIndex ();
        m_oLocalScope = m_oLocalScope.getParent ();
        m_oLocalScope.setLastFunctionValue (strReturnValueSymbol,iReturnValueIndex);

        m_bCallInProcess = false;
        debug ("SP after CALL : " + m_oStack.getStackPointer (),6);
    }

    /**
     * Jumps to another place in the source code.
     *
     * @param _strSymbol : The label to jump to
     * @throws SymbolNotFoundException
     */
    public void raw_goto (String _strSymbol) throws SymbolNotFoundException
    {
        if (! m_oLabels.containsKey (_strSymbol))
                throw new SymbolNotFoundException ("Label '" + _strSymbol + "'  not found");

        int iAddress = ((Integer)m_oLabels.get (_strSymbol ) ).intValue ();
        raw_goto (iAddress);
    }

    /**
     * Jumps to another place in the source code.
     *
     * @param _iTgtAddress : The address of the label (function) to be executed
     */
    public void raw_goto (int _iTgtAddress)
    {
        m_iPC = _iTgtAddress;
    }

    public Number raw_funcval ()
    {
        return m_oFuncVal;
    }

    public boolean raw_lastPrintWasLine ()
    {
        return m_bLastPrintWasLine;
    }

    public void raw_setLastPrintWasLine (boolean _bValue)
    {
        m_bLastPrintWasLine = _bValue;
    }

    /**
     * Validates and parses a TAC program
     *
     * @param _oIS : The InputStream (file) to parse
     * @throws InvalidOpCodeException
     * @throws IOException
     */
    public void read (InputStream _oIS) throws InvalidOpCodeException,IOException
    {
        // The lines, instructions and labels of an earlier read are replaced.
        m_oLines = new Vector ();
        m_oBlock = new Vector ();
        m_oLabels = new Hashtable ();
        LineNumberReader oReader = new LineNumberReader (new InputStreamReader (_oIS));

        try
        {

            while (true)
            {
                String strLine = oReader.readLine ();
                if (strLine == null)
                    break;

                m_oLines.add (strLine);
                //SPLIT THE LINE UP INTO AN ARRAY OF STRINGS
                StringTokenizer oTokenizer = new StringTokenizer (strLine," \t,");
                if (! oTokenizer.hasMoreTokens ())
                    continue;
                String strFirst = oTokenizer.nextToken ();
                // A leading "name:" labels the next instruction index. A label alone on a line
                // points at the next instruction read, or one past the end if none follows.
                if (strFirst.endsWith (":"))
                {
                    //IT IS A LABEL
                    if (strFirst.length () < 2)
                        throw new InvalidOpCodeException ("Expected an identifier before ':'");
                    // A repeated label silently replaces the earlier address.
                    m_oLabels.put (strFirst.substring (0,strFirst.length ()-1),new Integer (m_oBlock.size ()));
                    if (!oTokenizer.hasMoreTokens ())
                        continue;
                    strFirst = oTokenizer.nextToken ();
                }

                int iOpcode = TacOpCodes.getOpCode (strFirst);

                String astrParam [] = new String [3];
                astrParam [0] = null;
                astrParam [1] = null;
                astrParam [2] = null;

                int iCurrentParam = 0;

                // Up to three operands are accepted, and a fourth token raises an error before it
                // is stored.
                while (oTokenizer.hasMoreTokens ())
                {
                    astrParam [iCurrentParam] = oTokenizer.nextToken ();
                    iCurrentParam++;
                    if (iCurrentParam > 2 && oTokenizer.hasMoreTokens ())
                        throw new InvalidOpCodeException ("Too many parameters at line ");
                }

                TacInstruction oInst = new TacInstruction (iOpcode,oReader.getLineNumber (),astrParam);
                // The instruction is added before it is validated.
                m_oBlock.add (oInst);
                oInst.validateInstruction ();

            }
        }
        catch (InvalidOpCodeException e)
        {
            oReader.close ();

            // getLineNumber counts the lines read so far, which is the 1-based line that failed.
            throw new InvalidOpCodeException (e + " at line " + oReader.getLineNumber ());
        }

        oReader.close ();

        //event 2: program loaded
        TacEvent oEvent = new TacEvent (2);
        for (int n=0;n<m_oListeners.size ();n++)
            ((TacStateListener)m_oListeners.elementAt (n)).TacStateChange (oEvent);

    }

    public static void debug (Object _oObject)
    {
        debug (_oObject,5);
    }

    public static void debug (Object _oObject,int _iLevel)
    {
        // Only levels above 6 print. debug(Object) uses 5 and the frame messages use 6, so all
        // current debug output is silent.
        if (_iLevel > 6)
            System.out.println (_oObject.toString ());
    }


    public int getLineCount ()
    {
        return m_oLines.size ();
    }

    public String getLine (int _iIdx)
    {
        return (String)m_oLines.elementAt (_iIdx);
    }

    public int getActiveLine ()
    {
        // When past the end this reports the last instruction's line, so it needs at least one
        // loaded instruction.
        if (m_iPC >= m_oBlock.size ())
            return ((TacInstruction)m_oBlock.elementAt (m_oBlock.size ()-1)).getLinenumber ();
        return ((TacInstruction)m_oBlock.elementAt (m_iPC)).getLinenumber ();


    }

    public int getStackSize ()
    {
        return m_oStack.size ();
    }

    public Object getStackValue (int _iIdx)
    {
        return m_oStack.elementAt (_iIdx);
    }

    public String getStackLabel (int _iIdx)
    {
        // Local names come first, then global names, then the header and parameter slots of a
        // pending call.
        String strRetVal = m_oLocalScope.getLabel (_iIdx);

        //try the global scope if that fails
        if (strRetVal == null)
            strRetVal = m_oGlobalScope.getLabel (_iIdx);

        if (strRetVal != null)
            return strRetVal;

        //Set up special labels for the call in process..
        if (m_bCallInProcess)
        {
            if (_iIdx == m_iCallStackIndex)
                return "[RETADDR]";
            if (_iIdx == m_iCallStackIndex + 1)
                return "[RETVAL]";

            // The first parameter, at start+2, is shown as PARAM 1.
            if (_iIdx > m_iCallStackIndex && _iIdx < m_oStack.getStackPointer ())
                return "[PARAM " + (_iIdx - m_iCallStackIndex -1) + "]";
        }

        return "";
    }

    public int getStackPointer ()
    {
        return m_oStack.getStackPointer ();
    }

    public void addTacStateListener (TacStateListener _oListener)
    {
        m_oListeners.add (_oListener);
    }

    public void removeTacStateListener (TacStateListener _oListener)
    {
        m_oListeners.remove (_oListener);
    }

    /**
     * A "main" method to permit to use this class from the command line
     *
     * @param _strArgs
     */
    public static void main (String[] _strArgs)
    {
        System.out.println ("TacInt. Version (" + s_strVersion + ")");
        System.out.println ();

        boolean bTrace = false;

        // With two arguments, -TRACE may come first or last. The file name is moved to index 0
        // either way.
        if (_strArgs.length == 2)
        {
            if (_strArgs[1].equalsIgnoreCase ("-TRACE"))
            {
                bTrace = true;    
            } else if (_strArgs[0].equalsIgnoreCase ("-TRACE"))
            {
                bTrace = true;
                _strArgs[0] = _strArgs[1];    
            } 
        } 
        else if (_strArgs.length != 1)
        {
            System.out.println ("Usage : tacint [-TRACE] inputfile");
            return;
        }

        if (bTrace)
        {
            // In trace mode the file is handed to the trace UI instead of being run here.
            TacTraceApp.main (new String[] { _strArgs[0] });
            return;
        }

        try
        {
            TacBlock oBlock = new TacBlock ();
            oBlock.read (new FileInputStream (_strArgs[0]));
            oBlock.run ();
        }

        catch (Exception e)
        {
            e.printStackTrace ();
        }
    }
}

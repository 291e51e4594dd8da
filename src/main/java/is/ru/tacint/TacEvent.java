package is.ru.tacint;

public class TacEvent {
	
	// 0: initialised, 1: instruction executed, 2: program loaded, 3: end of the program reached
	private int m_iMsgType;
	
	public TacEvent(int _iMsgType) {
		m_iMsgType = _iMsgType;
	}
	
	public int getMsgType() {
		return m_iMsgType;
	}
	
}

package com.eldelor.ee2e;

/**
 * Failure of the secure layer; the result code is handed on in a KAException.
 */
@SuppressWarnings("serial")
public class EE2EException extends Exception {
    private int m_resultCode = -1;

    public EE2EException(String msg, int resultCode) {
        super(msg);
        m_resultCode = resultCode;
    }

    public int getAAAResultCode() {
        return m_resultCode;
    }
}

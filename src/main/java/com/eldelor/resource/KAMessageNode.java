/*
 * Holds one message entry's code, text, explanation, action and level; only code has accessors.
 */
package com.eldelor.resource;

public class KAMessageNode {
	protected int code;
	protected String message = null;
	protected String explaination = null;
	protected String action = null;
	protected String level;
	protected String component = null;

	public void setCode(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

}

/*
 * Event carrying one integer toolbarNum, which is zero until setToolbarNum assigns it and is
 * printed by toString.
 */
package com.ralvodor.event;

public class ToolbarNumEvent {
	
	private int toolbarNum;

	public int getToolbarNum() {
		return toolbarNum;
	}

	public void setToolbarNum(int toolbarNum) {
		this.toolbarNum = toolbarNum;
	}

	@Override
	public String toString() {
		return "ToolbarNumEvent [toolbarNum1=" + toolbarNum + "]";
	}

}

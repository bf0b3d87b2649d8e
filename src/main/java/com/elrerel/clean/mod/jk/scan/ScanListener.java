/*
 * Receives a scan's events: onStart first, onJunkFound for each reported item, and
 * onJunkTypeFinished when a category is done. Calls come from the task's background threads, not
 * the main thread.
 */
package com.elrerel.clean.mod.jk.scan;

import com.elrerel.clean.a.mod.jk.type.BaseJunkInfo;
import com.elrerel.clean.a.mod.jk.type.JunkType;

/**
 * <pre>
 * 当前的扫描进度
 * 
 * </pre>
 */
public interface ScanListener {

	/**开始扫描 */
	public void onStart();

	/**发现结果 */
	public void onJunkFound(BaseJunkInfo info);
	
	public void onJunkTypeFinished(JunkType junkType);
	
}

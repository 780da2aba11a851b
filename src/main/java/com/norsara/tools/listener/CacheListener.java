/*
 * Turns Curator path-cache child events into timestamped lines in a JavaFX text area: childEvent
 * picks a message by event type and node path, and appendText posts it to the FX thread.
 */
package com.norsara.tools.listener;

import java.text.SimpleDateFormat;
import java.util.Date;

import javafx.application.Platform;
import javafx.scene.control.TextArea;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.recipes.cache.PathChildrenCacheEvent;
import org.apache.curator.framework.recipes.cache.PathChildrenCacheListener;

/**
 * ZK数据变化监听器
 */
public class CacheListener implements PathChildrenCacheListener {
	
	/**
	 * The pattern yields the date and the time with milliseconds, then ": ", so the message text
	 * follows directly.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS: ");
	private TextArea log;
	
	public CacheListener(TextArea log) {
		this.log = log;
	}
    
    @Override
    public void childEvent(CuratorFramework client, PathChildrenCacheEvent event) throws Exception {
    	String msg = null;
        // 连接类事件不携带节点数据
        String eName = event.getData() == null ? null : event.getData().getPath();
        switch (event.getType()) {
            case CHILD_ADDED:
                msg = "添加一个节点:"+eName;
                break;
            case CHILD_UPDATED:
            	msg = "更新一个节点:"+eName;
                break;
            case CHILD_REMOVED:
            	msg = "删除一个节点:"+eName;
                break; 
            // Any other event type, such as a connection change, lands here; with no event data
            // the path appears as null.
            default:
            	msg = "其它变化的节点:"+eName;
            	break;
        }
        msg = new StringBuilder("\n").append(sdf.format(new Date())).append(msg).toString();
        appendText(msg);
    }
    
    /**
     * console log输出，根据实际场景设计是否要输出logger
     * @param msg
     */
    private void appendText(String msg) {
    	// Once the text holds 1024 or more characters, the next message replaces all of it instead
    	// of being appended.
    	if(log.getText() != null && ( log.getText().length() >= 1024)) {
    		Platform.runLater(() -> log.setText(msg));
    	} else {
    		Platform.runLater(() -> log.appendText(msg));
    	}
    }
}

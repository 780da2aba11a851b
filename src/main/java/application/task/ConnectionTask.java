/*
 * Starts the ZooKeeper client and then the node monitor as a JavaFX background task. The result is
 * true only if both calls finish without throwing.
 */
package application.task;

import com.norsara.tools.connection.ZkMonitor;

import javafx.concurrent.Task;

import org.apache.curator.framework.CuratorFramework;

/**
 * 启动zk连接
 *
 */
public class ConnectionTask extends Task<Boolean>{
	
	//zk节点监控
	private ZkMonitor zkmain;
	//zk客户端
	private CuratorFramework client;

	public ConnectionTask(CuratorFramework client, ZkMonitor zkmain) {
		this.client = client;
		this.zkmain = zkmain;
	}

	@Override
	protected Boolean call() {
		boolean ok = false;
		try {
			// The client starts first because the monitor reads the node tree through a started
			// client. If either call throws, the stack trace is printed and false is returned.
			client.start();
			zkmain.start();
			ok = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ok;
	}
}

/*
 * Declares a single no-argument disconnect callback.
 */
package info.sep.common.netty.client;

public interface IWebsocketDisconnect {
	void disconnect();
}

package org.briviro.plugin.gcf.util;

/**
 * Receives incoming short messages.
 */
public interface SMSRecvListener {
}

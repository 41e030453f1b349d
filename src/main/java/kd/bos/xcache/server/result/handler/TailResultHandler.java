/*
 * Callback for a final result; a lambda can implement it directly.
 */
package kd.bos.xcache.server.result.handler;

import kd.bos.xcache.server.result.model.Result;

/**
 * Receives the one final result of a command.
 */
@FunctionalInterface
public interface TailResultHandler {

  void handle(Result result);
}

/*
 * Stored on each parameter's metadata and returned through getValueType.
 */
package kd.bos.xcache.server.cmd.parser;

/**
 * The value types a command parameter can take.
 */
public enum ParameterType {
    LONG, KEY, BUFFER_STRING, STRING, BOOLEAN, COMPOSITE
}

/*
 * Marker interface shared by single and composite option parameter metadata.
 */
package kd.bos.xcache.server.cmd.parser;

public interface OptionParameterMetadata extends ParameterMetadata {

  // 用于区分是单选项参数，还是组合选项参数
}

/*
 * A reference-counted piece of a command that can flatten itself into argument values.
 */
package kd.bos.xcache.server.cmd.model.param;

import java.util.List;

import kd.bos.xcache.server.common.ReferenceCounted;

public interface CommandUnit extends ReferenceCounted {

    List<Object> args();

}

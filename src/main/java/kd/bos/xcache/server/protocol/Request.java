/*
 * A command request: a CommandType plus an ordered list of argument Values. The constructor is
 * private, so instances come only from RequestBuilder.
 */
package kd.bos.xcache.server.protocol;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * 
 * Command request
 *
 */
public class Request implements Serializable {
	
	private CommandType command;
	
	/**
	 * Both builder args methods append here, so arguments keep the order in which they were
	 * passed.
	 */
	private List<Value> args = new LinkedList<>();
	
	private Request() {
	}

	public CommandType getCommand() {
		return command;
	}

	public List<Value> getArgs() {
		return args;
	}
	
	public static RequestBuilder builder() {
		return new RequestBuilder();
	}
	
	 /**
     * Builder for {@link Request}
     */
	public static class RequestBuilder {
		
		/**
		 * build returns this same instance, so calls made on the builder after build still change
		 * that request.
		 */
		private Request request = new Request();
		
		public RequestBuilder command(CommandType type) {
			this.request.command = type;
			return this;
		}
		
		/**
		 * A null array is ignored, but null elements inside it are added as they are.
		 */
		public RequestBuilder args(Value<?>... args) {
			if (args != null) {
				for (Value<?> each: args) {
					this.request.args.add(each);
				}
			}
			return this;
		}
		
		public RequestBuilder args(Collection<Value<?>> args) {
			if (args != null) {
				for (Value<?> each: args) {
					this.request.args.add(each);
				}
			}
			return this;
		}
		
		public Request build() {
			return this.request;
		}
		
	}
	
}

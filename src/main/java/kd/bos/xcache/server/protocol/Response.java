/*
 * A command response with a status code, an error text and a list of Values. There are three
 * shapes: error() fills status and text, build() returns collected values, and
 * buildWithNoneValue() sets the list to null. The Redis encoder turns that null list into an OK
 * reply.
 */
package kd.bos.xcache.server.protocol;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import kd.bos.xcache.server.exception.ErrorCode;

/**
 * 
 * 命令响应
 *
 */
public class Response implements Serializable {
	
	/**
	 * Shared reply for commands that return no value; its value list is null.
	 */
	public static final Response NOT_VALUE_SUCCESS = Response.builder().status(ErrorCode.SUCCESS.getCode()).buildWithNoneValue();
	
	private int status;
	private String error;
	private boolean isArray;
	private List<Value> values = new LinkedList<>();

	private Response() {
	}

	public int getStatus() {
		return status;
	}

	/**
	 * Get error message.
	 * 
	 * @return the error message, return null if no error.
	 */
	public String getError() {
		return error;
	}

	/**
	 * Get response values.
	 * 
	 * @return the response values
	 */
	public List<Value> getValues() {
		return values;
	}
	
	public boolean isArray() {
		// More than one value always counts as an array; a single value counts as an array only if
		// the flag is set.
		return this.isArray || (this.values != null && this.values.size() > 1);
	}

	public static Response error(ErrorCode errorCode, String... message) {
		Response response = new Response();
		response.status = errorCode.getCode();
		// The value list stays empty and isArray stays false here; only status and text are set.
		response.error = errorCode.format(message);
		return response;
	}
	
	public static ResponseBuilder builder() {
		return new ResponseBuilder();
	}
	
	public static class ResponseBuilder {
		
		/**
		 * One Response is filled in place, and both build methods return that same object.
		 */
		private Response response = new Response();
		
		public ResponseBuilder status(int status) {
			this.response.status = status;
			return this;
		}
		
		public ResponseBuilder error(String error) {
			this.response.error = error;
			return this;
		}
		
		public ResponseBuilder isArray(boolean isArray) {
			this.response.isArray = isArray;
			return this;
		}
		
		public ResponseBuilder values(Value... values) {
			if (values != null) {
				for (Value each: values) {
					this.response.values.add(each);
				}
			}
			return this;
		}
		
		public ResponseBuilder values(Collection<Value> values) {
			if (values != null) {
				for (Value each: values) {
					this.response.values.add(each);
				}
			}
			return this;
		}
		
		public Response build() {
			return this.response;
		}
		
		public Response buildWithNoneValue() {
			// Once this runs, any later values(...) call on this builder throws
			// NullPointerException, because the list is gone.
			this.response.values = null;
			this.response.isArray = false;
			return this.response;
		}
		
	}
	
}

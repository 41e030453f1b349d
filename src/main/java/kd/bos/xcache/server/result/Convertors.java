/*
 * Turns command Results into protocol Responses, and folds lists of Results into one Result,
 * either by merging their values into an array or by summing long values. Success and failure are
 * judged by isSuccess(). Payloads are read by testing for NoValueResult, SingleValueResult and
 * MultiValueResult. Any other Result subtype makes the conversion throw
 * ResultConvertFailedException through unknownResultType, as do a NoValueResult mixed with values
 * in merge and non-long values in sum.
 */
package kd.bos.xcache.server.result;

import java.util.LinkedList;
import java.util.List;

import kd.bos.xcache.server.exception.ResultConvertFailedException;
import kd.bos.xcache.server.protocol.Response;
import kd.bos.xcache.server.protocol.Value;
import kd.bos.xcache.server.protocol.ValueType;
import kd.bos.xcache.server.result.model.FailedValueBuilder;
import kd.bos.xcache.server.result.model.MultiValueResult;
import kd.bos.xcache.server.result.model.NoValueResult;
import kd.bos.xcache.server.result.model.Result;
import kd.bos.xcache.server.result.model.SingleValueResult;
import kd.bos.xcache.server.result.model.SuccessValueBuilder;

public class Convertors {

  /**
   * Package-private, so only code in this package, such as Results, can create an instance.
   */
  Convertors() {}

  public Response convert2Response(Result result) {
    if (result.isSuccess()) {
      return handleSuccessResult(result);
    }

    return handleFailedResult(result);
  }

  private static Response handleFailedResult(Result result) {
    // A failed Result becomes a response that has its status and error but no value.
    return Response.builder().status(result.getStatus()).error(result.getError())
        .buildWithNoneValue();
  }

  private static Response handleSuccessResult(Result result) {
    Response.ResponseBuilder builder = Response.builder();
    // A NoValueResult returns at once with no value. A single value is set as is, and a multi
    // value also marks the response as an array.
    if (result instanceof NoValueResult) {
      return builder.buildWithNoneValue();
    } else if (result instanceof SingleValueResult) {
      builder.values(((SingleValueResult) result).getData());
    } else if (result instanceof MultiValueResult) {
      builder.isArray(true);
      builder.values(((MultiValueResult) result).getData());
    } else {
      // unknownResultType always throws, so build() is never reached for an unrecognised subtype.
      unknownResultType(result);
    }

    return builder.build();
  }


  /**
   * 合并结果
   * 会丢失NoValue 里的status信息
   */
  public Result merge(List<Result> results) {
    // A null or empty list counts as a plain operation OK, not as an empty array.
    if (results == null || results.isEmpty()) {
      return SuccessValueBuilder.newBuilder().andReturnOperationOK();
    }


    List<Value> values = new LinkedList<>();

    boolean hasNoValue = false;

    for (Result r : results) {
      // The first failure ends the merge at once and is returned as a fresh failed Result with the
      // same status and error.
      if (!r.isSuccess()) {
        return FailedValueBuilder.newBuilder().andError(r.getStatus(), r.getError());
      }

      if (r instanceof NoValueResult) {
        hasNoValue = true;
        continue;
      }

      if (r instanceof SingleValueResult) {
        // Throws if a NoValueResult came earlier. For example, [NoValue, Single] fails here, while
        // [Single, NoValue] gets through and ends at the hasNoValue return below.
        checkMergeAble(r, hasNoValue);
        values.add(((SingleValueResult) r).getData());
        continue;
      }

      if (r instanceof MultiValueResult) {
        checkMergeAble(r, hasNoValue);
        values.addAll(((MultiValueResult) r).getData());
        continue;
      }

      unknownResultType(r);
    }


    // If any NoValueResult was seen, the merge is a plain OK and the collected values are dropped.
    if (hasNoValue) {
      return SuccessValueBuilder.newBuilder().andReturnOperationOK();
    }

    // Values keep input order: a single value a followed by a multi value [b, c] gives the array
    // [a, b, c].
    return SuccessValueBuilder.newBuilder().andReturnArray(values);
  }

  /**
   * 目前仅有 long类型
   */
  public Result sum(List<Result> results) {
    // A null list gives zero, and an empty list also ends as zero because the loop never runs.
    if (results == null) {
      return SuccessValueBuilder.newBuilder().andReturn(Value.LONG_ZERO);
    }

    long sum = 0;

    Result failed = null;

    for (Result result : results) {

      // A failure is remembered but the loop goes on, so an unsupported result later in the list
      // still throws instead of the failure being returned.
      if (!result.isSuccess()) {
        failed = handleFailed(result, failed);
        continue;
      }


      if (result instanceof SingleValueResult) {
        // Each success must be a single LONG value, for example 5 and 7 sum to 12. Any other shape
        // throws.
        sum = handleSingleValue(result, sum);
        continue;
      }


      sumUnsupportedType(result);
    }

    if (failed != null) {
      return failed;
    }

    return SuccessValueBuilder.newBuilder().andReturn(Value.newLong(sum));
  }

  private static long handleSingleValue(Result result, long sum) {
    Value data = ((SingleValueResult) result).getData();

    if (ValueType.LONG == data.getType()) {
      // Plain long addition wraps on overflow, as Java defines it.
      sum += data.getLong();
    } else {
      sumUnsupportedType(result);
    }
    return sum;
  }

  private static Result handleFailed(Result result, Result failed) {
    // Only the first failure is kept, so later failures don't replace its status or error.
    if (failed == null) {
      failed = FailedValueBuilder.newBuilder().andError(result.getStatus(), result.getError());
    }
    return failed;
  }

  private static void unknownResultType(Result r) {
    throw new ResultConvertFailedException(
        String.format("Unknown result type : %s", r.getClass().getName()));
  }

  private static void checkMergeAble(Result r, boolean hasNoValue) {
    if (hasNoValue) {
      throw new ResultConvertFailedException(String
          .format("%s cannot merge with no value type result.", r.getClass().getName()));
    }
  }

  private static void sumUnsupportedType(Result r) {
    throw new ResultConvertFailedException(String
        .format("could not merge result[%s] which value not a single long type",
            r.getClass().getSimpleName()));
  }
}

/*
 * Handles each decoded request on a channel. It rejects the request if the server is offline and
 * checks authentication when a root password is configured. It then answers AUTH and QUIT itself,
 * or passes other commands to the dispatch center, whose callback writes the response. Unknown
 * message types and inner commands are thrown, so the exception handler next in the pipeline
 * answers them. Authentication state lives in the channel's AUTHED attribute, so it lasts for the
 * connection.
 */
package kd.bos.xcache.server.net;

import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import java.util.Arrays;

import kd.bos.xcache.server.ServerContext;
import kd.bos.xcache.server.cmd.CommandCenter;
import kd.bos.xcache.server.cmd.model.AuthCommand;
import kd.bos.xcache.server.cmd.model.Command;
import kd.bos.xcache.server.config.ServerPlatform;
import kd.bos.xcache.server.exception.ErrorCode;
import kd.bos.xcache.server.exception.UnExceptedException;
import kd.bos.xcache.server.exception.UnsupportedCommandException;
import kd.bos.xcache.server.protocol.CommandType;
import kd.bos.xcache.server.protocol.Request;
import kd.bos.xcache.server.protocol.Response;
import kd.bos.xcache.server.result.Results;
import kd.bos.xcache.server.slowlog.SlowLogManger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RequestHandler extends ChannelInboundHandlerAdapter {

    private static final Logger log = LoggerFactory.getLogger(RequestHandler.class);

    private ServerContext serverContext;
    private boolean needAuth;

    public RequestHandler(ServerContext serverContext) {
        this.serverContext = serverContext;
        // Fixed when this per-channel handler is created; an empty root password turns
        // authentication off for the channel.
        this.needAuth = ServerPlatform.getRootPassword().length > 0;
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {

        // is server offline
        if (serverContext.isOffline()) {
            if (log.isDebugEnabled()) {
                log.debug(String.format("Server is in offline mode, so close this connection[%s]", ctx.channel()));
            }
            // The close listener runs only after the error response is written.
            ctx.writeAndFlush(Response.error(ErrorCode.SERVER_IS_OFFLINE)).addListener(ChannelFutureListener.CLOSE);
            return;
        }

        // Throwing here, rather than writing a response, leaves the reply to the exception handler
        // that follows in the pipeline.
        if (!(msg instanceof Request)) {
            throw new UnExceptedException(String.format("Unknown msg type: %s", msg.getClass()));
        }

        Request request = (Request) msg;

        if (request.getCommand().isInnerCommand()) {
            throw new UnsupportedCommandException(request.getCommand().name());
        }

        // Commands whose type is marked noAuth may run before authentication; any other command on
        // an unauthenticated channel gets AUTH_REQUIRED and is not run.
        Command command = CommandCenter.parse(request);

        if (log.isDebugEnabled()) {
            log.debug(SlowLogManger.asLogInfo(command));
        }

        // auth
        if (requestNeedAuth(ctx) && !isIgnoreAuthCommand(command)) {
            // 需要认证且未认证
            returnError(ctx, ErrorCode.AUTH_REQUIRED);
        } else if (CommandType.AUTH == command.type()) {
            // 认证
            handleAuthCommand(ctx, (AuthCommand) command);
        } else if (CommandType.QUIT == command.type()) {
            // 退出
            handleQuitCommand(ctx);
        } else {
            // 一般命令
            handleCommonCommand(ctx, command);
        }
    }

    private void handleCommonCommand(ChannelHandlerContext ctx, Command command) {
        // Set by ServerChannelInitializer when the channel was created.
        ClientInfo clientInfo = (ClientInfo) ctx.channel().attr(AttachmentKey.CLIENT_INFO).get();
        // Written through the channel rather than ctx, so the response starts at the pipeline tail
        // and passes the exception handler's write hook.
        serverContext.getDispatchCenter().execute(clientInfo, command,
                result -> ctx.channel().writeAndFlush(Results.convertors().convert2Response(result)));
    }

    private static void handleQuitCommand(ChannelHandlerContext ctx) {
        // Replies success first; the channel closes once that write completes.
        ctx.writeAndFlush(Response.NOT_VALUE_SUCCESS).addListener(ChannelFutureListener.CLOSE);
    }

    private void handleAuthCommand(ChannelHandlerContext ctx, AuthCommand command) {

        if (!needAuth) {
            // 不需要进行认证
            returnError(ctx, ErrorCode.AUTH_NO_NEED);
            return;
        }
        // 需要进行认证
        boolean passwordOk = Arrays.equals(command.getPassword().getBytes(), ServerPlatform.getRootPassword());
        if (passwordOk) {
            // 验证通过
            ctx.channel().attr(AttachmentKey.AUTHED).set(Boolean.TRUE);
            returnSuccess(ctx);
        } else {
            // 验证不通过
            ctx.channel().attr(AttachmentKey.AUTHED).set(null);
            returnError(ctx, ErrorCode.AUTH_PASSWORD_ERROR);
        }
    }


    private static void returnSuccess(ChannelHandlerContext ctx) {
        ctx.writeAndFlush(Response.NOT_VALUE_SUCCESS);
    }

    private void returnError(ChannelHandlerContext ctx, ErrorCode errorCode) {
        ctx.writeAndFlush(Response.error(errorCode));
    }

    private boolean isIgnoreAuthCommand(Command command) {
        return command.type().noAuth();
    }

    private boolean requestNeedAuth(ChannelHandlerContext ctx) {
        // True only when a password is configured and this channel has not yet passed AUTH.
        return needAuth && ctx.channel().attr(AttachmentKey.AUTHED).get() == null;
    }
}

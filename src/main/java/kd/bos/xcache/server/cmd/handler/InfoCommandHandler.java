/*
 * Answers INFO by formatting the gauge groups that MetricsCenter holds into one text reply. With a
 * section, only the group with the lower-cased name is written. Without one, every group is
 * written in the order that metrics().values() yields. append writes one group at a time into the
 * shared StringBuilder.
 */
package kd.bos.xcache.server.cmd.handler;

import java.util.Map;

import com.codahale.metrics.Gauge;

import kd.bos.xcache.server.cmd.context.CommandContext;
import kd.bos.xcache.server.cmd.model.InfoCommand;
import kd.bos.xcache.server.metric.GaugeSet;
import kd.bos.xcache.server.metric.MetricsCenter;
import kd.bos.xcache.server.protocol.CommandType;
import kd.bos.xcache.server.protocol.Value;
import kd.bos.xcache.server.result.Results;
import kd.bos.xcache.server.result.model.Result;

/**
 * INFO [section]
 * Returns text: per group a "# group" line, then "name:value" lines; groups are separated by an
 * empty line.
 *
 */
public class InfoCommandHandler extends AbstractCommandHandler<InfoCommand> {
	@Override
	public CommandType type() {
		return CommandType.INFO;
	}

	@Override
	public Result doHandle(CommandContext context, InfoCommand command) {
		StringBuilder text = new StringBuilder();
		if (command.getSection().isPresent()) {
			// Group names are lower case; an unknown section gives empty text.
			GaugeSet gaugeSet = MetricsCenter.get().metrics(command.getSection().get().toLowerCase());
			if (gaugeSet != null) {
				append(text, gaugeSet);
			}
		} else {
			for (GaugeSet each : MetricsCenter.get().metrics().values()) {
				append(text, each);
			}
		}
		return Results.success().andReturn(Value.newBytes(text.toString()));
	}

	private static void append(StringBuilder text, GaugeSet gaugeSet) {
		// A blank line is added only when text already exists, so groups are separated but the
		// reply does not start with an empty line. Two groups a and b give "# a", its lines, an
		// empty line, then "# b".
		if (text.length() > 0) {
			text.append("\r\n");
		}
		text.append("# ").append(gaugeSet.group()).append("\r\n");
		for (Map.Entry<String, Gauge> each : gaugeSet.gauges().entrySet()) {
			// Each gauge is read at the moment of the call, and its value goes through
			// StringBuilder.append(Object), so a null value prints as "null".
			text.append(each.getKey()).append(':').append(each.getValue().getValue()).append("\r\n");
		}
	}
}

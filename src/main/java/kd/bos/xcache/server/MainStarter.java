/*
 * Command-line entry point that can load a properties file into the platform configuration, then
 * starts the server and blocks until it closes.
 */
package kd.bos.xcache.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import kd.bos.xcache.server.config.ServerPlatform;

/**
 * 使用命令行参数启动服务器的入口。
 */
public class MainStarter {

    private MainStarter() {
        super();
    }


    public static void main(String[] args) throws IOException {
        // A missing or empty first argument skips the file and leaves configuration to
        // ServerPlatform.
        if (args.length > 0 && !args[0].isEmpty()) {
            loadConfigurations(args[0]);
        }

        Bootstrap bootstrap = new Bootstrap();
        bootstrap.startAndSync();
    }

    private static void loadConfigurations(String arg) throws IOException {
        // The file is read whole as UTF-8 and must be handed over before Bootstrap is built,
        // because its constructor calls ServerPlatform.init and reads the port.
        String config = new String(Files.readAllBytes(Paths.get(arg)), StandardCharsets.UTF_8);
        ServerPlatform.setPropertiesFileContent(config);
    }
}

package me.dalriria.tradeManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import dev.triumphteam.gui.guis.BaseGui;
import dev.triumphteam.gui.guis.GuiListener;
import dev.triumphteam.gui.guis.InteractionModifierListener;

import standin.server.StandInConsole;
import standin.server.StandInServer;

/**
 * Starts the stand-in server with the plug-in, as README's start command does, and runs console
 * lines against it.
 */
public abstract class ConsoleTest {
    @TempDir
    protected Path dataFolder;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    protected StandInConsole console;

    @BeforeEach
    void startServer() throws Exception {
        console = new StandInConsole(dataFolder.toFile(), new PrintStream(output, true, StandardCharsets.UTF_8));
        // triumph-gui registers its listeners once per JVM, in BaseGui's static initializer; a real server
        // loads the plug-in afresh each start, so a later start in this JVM gets them here.
        Class.forName(BaseGui.class.getName());
        if (!server().getPluginManager().getListenerNames(TradeManager_2.getPlugin()).contains(GuiListener.class.getName())) {
            server().getPluginManager().registerEvents(new GuiListener(), TradeManager_2.getPlugin());
            server().getPluginManager().registerEvents(new InteractionModifierListener(), TradeManager_2.getPlugin());
        }
    }

    @AfterEach
    void stopServer() {
        console.run("stop");
    }

    /**
     * Runs the lines and returns what the console printed meanwhile.
     */
    protected String run(String... lines) {
        int start = output.toString(StandardCharsets.UTF_8).length();
        for (String line : lines) {
            console.run(line);
        }
        return output.toString(StandardCharsets.UTF_8).substring(start);
    }

    protected void restart() throws Exception {
        console.run("stop");
        startServer();
    }

    protected StandInServer server() {
        return console.getServer();
    }

    protected Path dataFile(String path) {
        return dataFolder.resolve("plugins/TradeManager").resolve(path);
    }

    protected String readDataFile(String path) throws IOException {
        return Files.readString(dataFile(path));
    }
}

// Stand-in for the Bukkit API, which no registry here serves.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;

/** The base of a plugin's main class, which the server creates and enables. */
public abstract class JavaPlugin {
    private Server server;
    private File dataFolder;
    private Logger logger;

    /** Called by the server before onEnable. */
    public final void init(Server server, String name, File dataFolder) {
        this.server = server;
        this.dataFolder = dataFolder;
        this.logger = Logger.getLogger(name);
    }

    public void onEnable() {
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public Server getServer() {
        return server;
    }

    /** The command of that name, or null unless a plugin.yml declares it. */
    public PluginCommand getCommand(String name) {
        // Returns any plugin's command, where Bukkit gives only this plugin's.
        return server.getPluginCommand(name);
    }

    public Logger getLogger() {
        return logger;
    }
}

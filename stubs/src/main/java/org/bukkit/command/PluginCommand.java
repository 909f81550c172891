// Stand-in for the Bukkit API, which no registry here serves.
package org.bukkit.command;

/** A command declared in a plugin's plugin.yml, run by the executor the plugin sets. */
public class PluginCommand extends Command {
    private CommandExecutor executor;

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    /** Runs the command through its executor; without one nothing happens. */
    public boolean execute(CommandSender sender, String label, String[] args) {
        // A false result sends nothing here; Bukkit then sends the usage from plugin.yml.
        return executor != null && executor.onCommand(sender, this, label, args);
    }
}

// Stand-in for a Bukkit server, which no registry here serves: it loads plugin jars, then reads
// what players and the console type from standard input.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/** The server: plugins, their commands and the online players. */
public class Server {
    private final File folder;
    private final PluginManager pluginManager = new PluginManager();
    private final CommandSender console = new CommandSender();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, Player> players = new HashMap<>();

    /** A server working in the folder, where plugins/ holds the plugins' data folders. */
    public Server(File folder) {
        this.folder = folder;
        // Each new server replaces the static one; Bukkit's setServer refuses a second.
        Bukkit.server = this;
    }

    /** Loads the plugin jars named, then runs each line of standard input until it ends. */
    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %5$s%n");
        Server server = new Server(new File("."));
        for (String jar : args) {
            server.load(new URLClassLoader(new URL[] {new File(jar).toURI().toURL()}, Server.class.getClassLoader()));
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            server.handle(line.trim());
        }
    }

    /** Reads plugin.yml through the loader, creates the main class, binds its commands and enables it. */
    @SuppressWarnings("unchecked")
    public void load(ClassLoader loader) throws Exception {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(folder, "plugins/" + name));
        Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of());
        declared.forEach((label, properties) -> {
            PluginCommand command = new PluginCommand();
            commands.put(label, command);
            // Aliases must be a list here, where Bukkit also takes a single string. No
            // "plugin:label" name is bound, which Bukkit adds.
            if (properties != null) {
                ((List<String>) properties.getOrDefault("aliases", List.of())).forEach(alias -> commands.put(alias, command));
            }
        });
        plugin.onEnable();
    }

    /** One typed line: "join NAME", "op NAME", "NAME: /command", "NAME: chat", or a console command. */
    public void handle(String line) {
        String[] words = line.split(" ", 2);
        int colon = line.indexOf(": ");
        Player player = colon > 0 ? players.get(line.substring(0, colon)) : null;
        if (words[0].equals("join") && words.length == 2) {
            join(words[1]);
        } else if (words[0].equals("op") && words.length == 2 && players.containsKey(words[1])) {
            players.get(words[1]).setOp(true);
        } else if (player == null) {
            if (!line.isEmpty()) dispatchCommand(console, line);
        } else if (line.startsWith("/", colon + 2)) {
            dispatchCommand(player, line.substring(colon + 3));
        } else {
            chat(player, line.substring(colon + 2));
        }
    }

    public Player join(String name) {
        Player player = new Player(name);
        players.put(name, player);
        return player;
    }

    /** Runs "label args..." for the sender; an undeclared label answers "Unknown command.". */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split(" +");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command.");
            return false;
        }
        return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** Passes the message through the chat listeners and prints it as they left it. */
    public String chat(Player player, String message) {
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, message);
        pluginManager.callEvent(event);
        System.out.println("<" + player.getName() + "> " + event.getMessage());
        return event.getMessage();
    }

    public Player getPlayer(String name) {
        return players.get(name);
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public CommandSender getConsoleSender() {
        return console;
    }
}

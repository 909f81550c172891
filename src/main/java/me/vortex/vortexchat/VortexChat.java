/*
 * Lets each player colour their own chat messages with a named colour, a single hex colour or a
 * two-colour gradient, and lets admins set these for other players. onEnable loads a per-player
 * YAML store keyed by UUID, then registers this class as both the chat listener and the vortexchat
 * command executor. Commands write the enabled, mode, val1 and val2 keys under a player's UUID and
 * save the file straight away. onChat reads those keys for every message and rewrites its text, so
 * both entry points lock the plugin instance while they use dataConfig.
 */
package me.vortex.vortexchat;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.util.regex.Pattern;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class VortexChat extends JavaPlugin implements Listener, CommandExecutor {

    /**
     * Backing file for dataConfig; saveData rewrites it in full after every change a command
     * makes.
     */
    private File dataFile;
    /**
     * In-memory settings that onChat reads and the command methods write, under keys such as
     * "<uuid>.mode".
     */
    private FileConfiguration dataConfig;
    
    // Regex for validating #RRGGBB hex codes
    private final Pattern HEX_PATTERN = Pattern.compile("^#[a-fA-F0-9]{6}$");

    @Override
    public void onEnable() {
        // The folder must exist before createNewFile below can create a file inside it.
        if (!getDataFolder().exists()) {
            getDataFolder().mkdirs();
        }
        dataFile = new File(getDataFolder(), "userdata.yml");
        if (!dataFile.exists()) {
            try {
                dataFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Loaded before registerEvents, because the first chat event already reads dataConfig.
        dataConfig = YamlConfiguration.loadConfiguration(dataFile);
        
        getServer().getPluginManager().registerEvents(this, this);
        // getCommand returns null when the command is not declared in plugin.yml; the check keeps
        // onEnable from failing, and chat colouring still works.
        if (getCommand("vortexchat") != null) {
            getCommand("vortexchat").setExecutor(this);
        }
        
        getLogger().info("VortexChat enabled successfully!");
    }

    /**
     * A failed write is only printed, so the change stays in memory for this session but is not on
     * disk.
     */
    private void saveData() {
        try {
            dataConfig.save(dataFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * HIGHEST runs after lower-priority listeners, so the colour is applied to the message text
     * those listeners leave. Cancelled chat events are skipped. Chat arrives off the main thread,
     * so this and onCommand are synchronized around dataConfig.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public synchronized void onChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        String uuid = player.getUniqueId().toString();
        
        // A player with no stored entry counts as enabled.
        boolean isEnabled = dataConfig.getBoolean(uuid + ".enabled", true);
        if (!isEnabled) return;

        // The default NONE matches no case below, so the message of a player who never set a style
        // passes through unchanged.
        String mode = dataConfig.getString(uuid + ".mode", "NONE");
        String message = event.getMessage();
        
        switch (mode) {
            case "COLOR":
                String colorName = dataConfig.getString(uuid + ".val1", "WHITE");
                try {
                    // The colour commands store the name in upper case, so "red" is read back as
                    // "RED". An unusable value found in the file is ignored, and the message keeps
                    // its typed form.
                    ChatColor color = ChatColor.of(colorName);
                    event.setMessage(color + message);
                } catch (Exception ignored) {} // Invalid config fallback
                break;
                
            case "HEX":
                String hex = dataConfig.getString(uuid + ".val1", "#FFFFFF");
                // Only values that matched HEX_PATTERN are stored here by the commands.
                event.setMessage(ChatColor.of(hex) + message);
                break;
                
            case "GRADIENT":
                String startHex = dataConfig.getString(uuid + ".val1", "#FFFFFF");
                String endHex = dataConfig.getString(uuid + ".val2", "#FFFFFF");
                event.setMessage(applyGradient(message, startHex, endHex));
                break;
        }
    }

    /**
     * Builds a colour for every code point by interpolating linearly between the two hex colours,
     * then returns the coloured text for onChat to set as the message.
     */
    private String applyGradient(String text, String startHex, String endHex) {
        StringBuilder sb = new StringBuilder();
        // Works on code points rather than chars, so a surrogate pair such as an emoji is never
        // split by an inserted colour code.
        int[] codePoints = text.codePoints().toArray();
        int textLen = codePoints.length;
        // Empty text returns before the colours are decoded.
        if (textLen == 0) return text;
        
        // Color.decode reads "#RRGGBB" into red, green and blue values from 0 to 255.
        Color sColor = Color.decode(startHex);
        Color eColor = Color.decode(endHex);
        
        for (int i = 0; i < textLen; i++) {
            // The ratio runs from 0 at the first code point to 1 at the last. Math.max keeps a
            // one-character message at ratio 0 instead of dividing by zero. For "abc", textLen is
            // 3 and the ratios are 0, 0.5 and 1.
            float ratio = (float) i / Math.max(1, textLen - 1);
            // Because the ratio lies between 0 and 1, each channel stays between its two
            // endpoints, and the cast truncates it. From #000000 to #FF0000, "abc" gets red values
            // of 0, 127 (127.5 truncated) and 255.
            int red = (int)(sColor.getRed() + ratio * (eColor.getRed() - sColor.getRed()));
            int green = (int)(sColor.getGreen() + ratio * (eColor.getGreen() - sColor.getGreen()));
            int blue = (int)(sColor.getBlue() + ratio * (eColor.getBlue() - sColor.getBlue()));
            
            ChatColor color = ChatColor.of(new Color(red, green, blue));
            // Every character (code point) gets its own colour code in front of it, so the result
            // is much longer than the input text.
            sb.append(color).appendCodePoint(codePoints[i]);
        }
        return sb.toString();
    }

    private void sendHelpMenu(CommandSender sender) {
        sender.sendMessage(ChatColor.DARK_GRAY + "---------------- " + ChatColor.AQUA + ChatColor.BOLD + "VortexChat Commands" + ChatColor.DARK_GRAY + " ----------------");
        sender.sendMessage(ChatColor.YELLOW + "/vc help " + ChatColor.GRAY + "- Displays this help menu");
        sender.sendMessage(ChatColor.YELLOW + "/vc on " + ChatColor.GRAY + "- Enable chat color formatting");
        sender.sendMessage(ChatColor.YELLOW + "/vc off " + ChatColor.GRAY + "- Disable chat color formatting");
        sender.sendMessage(ChatColor.YELLOW + "/vc color <color> " + ChatColor.GRAY + "- Set standard color (e.g. RED, AQUA)");
        sender.sendMessage(ChatColor.YELLOW + "/vc hex <#hex> " + ChatColor.GRAY + "- Set hex color (e.g. #FF5555)");
        sender.sendMessage(ChatColor.YELLOW + "/vc gradient <#hex1> <#hex2> " + ChatColor.GRAY + "- Set gradient between 2 hex colors");
        
        // Admin usage lines are shown only to senders who hold vortexchat.admin.
        if (sender.hasPermission("vortexchat.admin")) {
            sender.sendMessage(ChatColor.RED + "/vc admin color <color> <player> " + ChatColor.GRAY + "- Set player's color");
            sender.sendMessage(ChatColor.RED + "/vc admin hex <#hex> <player> " + ChatColor.GRAY + "- Set player's hex color");
            sender.sendMessage(ChatColor.RED + "/vc admin gradient <#hex1> <#hex2> <player> " + ChatColor.GRAY + "- Set player's gradient");
        }
        sender.sendMessage(ChatColor.DARK_GRAY + "-----------------------------------------------------");
    }

    @Override
    public synchronized boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0 || args[0].equalsIgnoreCase("help")) {
            sendHelpMenu(sender);
            return true;
        }

        // Lower-casing makes the subcommand case-insensitive, so "ON" and "on" behave the same.
        String sub = args[0].toLowerCase();

        // Admin is handled before the Player check, so the console can also set other players'
        // colours.
        if (sub.equals("admin")) {
            if (!sender.hasPermission("vortexchat.admin")) {
                sender.sendMessage(ChatColor.RED + "You don't have permission to use admin commands!");
                return true;
            }
            return handleAdminCommand(sender, args);
        }

        if (!(sender instanceof Player)) {
            sender.sendMessage("Only players can set their own chat colors!");
            return true;
        }

        Player player = (Player) sender;
        String uuid = player.getUniqueId().toString();

        // Each branch checks its own permission node. Setting a mode never touches the enabled
        // key, so a player who used off sees no colour until on.
        switch (sub) {
            case "on":
                if (!player.hasPermission("vortexchat.use")) { player.sendMessage(ChatColor.RED+"No permission!"); return true; }
                dataConfig.set(uuid + ".enabled", true);
                saveData();
                player.sendMessage(ChatColor.GREEN + "Chat color enabled!");
                break;
                
            case "off":
                if (!player.hasPermission("vortexchat.use")) { player.sendMessage(ChatColor.RED+"No permission!"); return true; }
                dataConfig.set(uuid + ".enabled", false);
                saveData();
                player.sendMessage(ChatColor.YELLOW + "Chat color disabled!");
                break;
                
            case "color":
                if (!player.hasPermission("vortexchat.color")) { player.sendMessage(ChatColor.RED+"No permission for custom colors!"); return true; }
                if (args.length < 2) {
                    player.sendMessage(ChatColor.YELLOW + "Usage: /vc color <colorName>");
                    return true;
                }
                // The name is upper-cased both for the check and for storage, and it is only saved
                // if ChatColor.of accepts it.
                try { ChatColor.of(args[1].toUpperCase()); } catch (IllegalArgumentException e) { player.sendMessage(ChatColor.RED + "Unknown color " + args[1] + "!"); return true; }
                dataConfig.set(uuid + ".mode", "COLOR");
                dataConfig.set(uuid + ".val1", args[1].toUpperCase());
                saveData();
                player.sendMessage(ChatColor.GREEN + "Chat color set to " + args[1] + "!");
                break;
                
            case "hex":
                if (!player.hasPermission("vortexchat.hex")) { player.sendMessage(ChatColor.RED+"No permission for hex colors!"); return true; }
                // The short-circuit || reads args[1] only when it exists.
                if (args.length < 2 || !HEX_PATTERN.matcher(args[1]).matches()) {
                    player.sendMessage(ChatColor.RED + "Invalid format! Use /vc hex #RRGGBB");
                    return true;
                }
                dataConfig.set(uuid + ".mode", "HEX");
                dataConfig.set(uuid + ".val1", args[1]);
                saveData();
                player.sendMessage(ChatColor.GREEN + "Chat hex color set to " + args[1] + "!");
                break;
                
            case "gradient":
                if (!player.hasPermission("vortexchat.gradient")) { player.sendMessage(ChatColor.RED+"No permission for gradient colors!"); return true; }
                if (args.length < 3 || !HEX_PATTERN.matcher(args[1]).matches() || !HEX_PATTERN.matcher(args[2]).matches()) {
                    player.sendMessage(ChatColor.RED + "Invalid format! Use /vc gradient #HEX1 #HEX2");
                    return true;
                }
                // When a player later switches to color or hex, the old val2 is left in the file;
                // onChat reads val2 only in GRADIENT mode.
                dataConfig.set(uuid + ".mode", "GRADIENT");
                dataConfig.set(uuid + ".val1", args[1]);
                dataConfig.set(uuid + ".val2", args[2]);
                saveData();
                player.sendMessage(ChatColor.GREEN + "Gradient set between " + args[1] + " and " + args[2] + "!");
                break;
                
            // An unknown subcommand falls back to the help menu.
            default:
                sendHelpMenu(sender);
                break;
        }
        // Returning true stops Bukkit from printing the plugin.yml usage text.
        return true;
    }

    /**
     * Expects arguments in the form admin, type, value(s), player name; the name comes after the
     * colour values.
     */
    private boolean handleAdminCommand(CommandSender sender, String[] args) {
        // Four arguments is the minimum for every admin type. Gradient needs a fifth, which is
        // checked below with its two #RRGGBB values.
        if (args.length < 4) {
            sender.sendMessage(ChatColor.RED + "Usage: /vc admin <color|hex|gradient> <val1> [val2] <player>");
            return true;
        }
        
        // The type is lower-cased, so "HEX" and "hex" are both accepted.
        String type = args[1].toLowerCase();
        
        if (type.equals("gradient")) {
            if (args.length < 5 || !HEX_PATTERN.matcher(args[2]).matches() || !HEX_PATTERN.matcher(args[3]).matches()) {
                sender.sendMessage(ChatColor.RED + "Usage: /vc admin gradient <#hex1> <#hex2> <player>");
                return true;
            }
            // For a gradient the player name is the fifth argument, after both hex values.
            Player target = Bukkit.getPlayer(args[4]);
            if (target == null) { sender.sendMessage(ChatColor.RED + "Player not found!"); return true; }
            
            String targetId = target.getUniqueId().toString();
            dataConfig.set(targetId + ".mode", "GRADIENT");
            dataConfig.set(targetId + ".val1", args[2]);
            dataConfig.set(targetId + ".val2", args[3]);
            saveData();
            sender.sendMessage(ChatColor.GREEN + "Set " + target.getName() + "'s gradient to " + args[2] + " -> " + args[3]);
            target.sendMessage(ChatColor.GREEN + "An admin updated your chat color gradient!");
            return true;
        }
        
        // For color and hex the name is the fourth argument. For "/vc admin hex #FF5555 Steve",
        // args is [admin, hex, #FF5555, Steve], and the target is looked up by "Steve".
        // Bukkit.getPlayer returns null when no player matches.
        Player target = Bukkit.getPlayer(args[3]);
        if (target == null) { sender.sendMessage(ChatColor.RED + "Player not found!"); return true; }
        String targetId = target.getUniqueId().toString();
        
        // Admin changes leave the target's enabled key alone, so a target who switched colour off
        // still sees no effect.
        if (type.equals("color")) {
            try { ChatColor.of(args[2].toUpperCase()); } catch (IllegalArgumentException e) { sender.sendMessage(ChatColor.RED + "Unknown color " + args[2] + "!"); return true; }
            dataConfig.set(targetId + ".mode", "COLOR");
            dataConfig.set(targetId + ".val1", args[2].toUpperCase());
            saveData();
            sender.sendMessage(ChatColor.GREEN + "Set " + target.getName() + "'s color to " + args[2]);
            target.sendMessage(ChatColor.GREEN + "An admin updated your chat color!");
        } else if (type.equals("hex")) {
            if (!HEX_PATTERN.matcher(args[2]).matches()) { sender.sendMessage(ChatColor.RED + "Invalid format! Use /vc admin hex #RRGGBB <player>"); return true; }
            dataConfig.set(targetId + ".mode", "HEX");
            dataConfig.set(targetId + ".val1", args[2]);
            saveData();
            sender.sendMessage(ChatColor.GREEN + "Set " + target.getName() + "'s hex to " + args[2]);
            target.sendMessage(ChatColor.GREEN + "An admin updated your chat hex color!");
        }
        
        return true;
    }
}

// Stand-in for the Bukkit API, which no registry here serves.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

/** Who runs a command: as it stands, the server console, which has every permission. */
public class CommandSender {
    /** Every message this sender was sent, oldest first. */
    public final List<String> messages = new ArrayList<>();

    public void sendMessage(String message) {
        messages.add(message);
        System.out.println(message);
    }

    /**
     * Always true; in Bukkit even the console is refused a permission whose default is false.
     */
    public boolean hasPermission(String permission) {
        return true;
    }
}

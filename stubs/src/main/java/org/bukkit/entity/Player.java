// Stand-in for the Bukkit API, which no registry here serves.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.command.CommandSender;

/** An online player; it has every permission when op, and none otherwise. */
public class Player extends CommandSender {
    private final String name;
    private final UUID uuid;
    private boolean op;

    /** The UUID comes from the name, as on a server in offline mode, so it is the same after a restart. */
    public Player(String name) {
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        System.out.println("[to " + name + "] " + message);
    }

    @Override
    public boolean hasPermission(String permission) {
        // Ops pass everything here; Bukkit refuses them default-false permissions.
        return op;
    }
}

// Stand-in for the Bukkit API, which no registry here serves.
package org.bukkit;

import org.bukkit.entity.Player;

/** Static access to the running stand-in server. */
public final class Bukkit {
    static Server server;

    /** The online player of that name, or null. */
    public static Player getPlayer(String name) {
        // Exact name only; Bukkit also accepts a case-insensitive name prefix.
        return server.getPlayer(name);
    }
}

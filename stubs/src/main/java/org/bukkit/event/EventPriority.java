// Stand-in for the Bukkit API, which no registry here serves.
package org.bukkit.event;

/** The order in which handlers are called, first to last. */
public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}

// Stand-in for the Bukkit API, which no registry here serves.
package org.bukkit.command;

/** A command that senders run by its label. */
public class Command {
}

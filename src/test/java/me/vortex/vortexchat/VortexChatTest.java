package me.vortex.vortexchat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs VortexChat on the stand-in server, loaded from its plugin.yml as the start does. */
class VortexChatTest {
    /**
     * Help lists this line only for senders allowed admin commands, so its presence marks the
     * admin section.
     */
    private static final String ADMIN_LINE = "/vc admin color <color> <player>";

    /**
     * JUnit gives each test method its own empty directory, so no data file is left over from
     * another test.
     */
    @TempDir
    File folder;
    private Server server;
    private Player steve; // op: every permission
    private Player alex; // no permission

    @BeforeEach
    void start() throws Exception {
        // The constructor sets the static server behind Bukkit.getPlayer, so it must come before
        // load.
        server = new Server(folder);
        // The test class loader finds plugin.yml on the test classpath, binds its commands and
        // aliases, then calls onEnable.
        server.load(getClass().getClassLoader());
        steve = server.join("Steve");
        // Player.hasPermission returns the op flag, so Steve passes every permission check and
        // Alex fails every one.
        steve.setOp(true);
        alex = server.join("Alex");
    }

    /** Runs the command line for the sender and returns what the sender was sent. */
    private String run(CommandSender sender, String line) {
        // Clearing first makes the result hold only the replies to this command.
        sender.messages.clear();
        server.dispatchCommand(sender, line);
        return String.join("\n", sender.messages);
    }

    @Test
    void enableMakesDataFileAndBindsCommandWithAlias() {
        assertTrue(new File(folder, "plugins/VortexChat/userdata.yml").isFile());
        // dispatchCommand lowercases the label and looks it up in one map, where the name and each
        // alias point at the same command.
        assertTrue(run(steve, "vortexchat").contains("VortexChat Commands"));
        assertTrue(run(steve, "vc").contains("VortexChat Commands"));
    }

    @Test
    void chatIsColouredByStoredMode() {
        run(steve, "vc color red");
        assertEquals("§chi", server.chat(steve, "hi"));
        run(steve, "vc hex #FF5555");
        // Hex colours use §x followed by each of the six digits after its own §.
        assertEquals("§x§F§F§5§5§5§5hi", server.chat(steve, "hi"));
        run(steve, "vc gradient #000000 #FF0000");
        // The red channel runs 0, 127, 255 across three letters: 255 × 1 / 2 = 127.5 truncates to
        // 127, which is 7f, and the digits here come out in lowercase.
        assertEquals("§x§0§0§0§0§0§0a§x§7§f§0§0§0§0b§x§f§f§0§0§0§0c", server.chat(steve, "abc"));
        // A one-letter message gets only the first colour.
        assertEquals("§x§0§0§0§0§0§0a", server.chat(steve, "a"));
    }

    @Test
    void chatIsLeftAsTypedWithoutModeOrWithRefusedColourName() {
        assertEquals("hi", server.chat(steve, "hi"));
        // An unknown name gets no checked reply here, and chat stays as typed.
        run(steve, "vc color notacolour");
        assertEquals("hi", server.chat(steve, "hi"));
    }

    @Test
    void helpShowsAdminLinesOnlyWithAdminPermission() {
        assertTrue(run(steve, "vc help").contains(ADMIN_LINE));
        // An unknown subcommand shows the same help.
        assertTrue(run(steve, "vc nonsense").contains(ADMIN_LINE));
        // The console's hasPermission is always true, so it sees the admin lines.
        assertTrue(run(server.getConsoleSender(), "vc").contains(ADMIN_LINE));
        String help = run(alex, "vc");
        assertTrue(help.contains("/vc gradient <#hex1> <#hex2>"));
        assertFalse(help.contains(ADMIN_LINE));
    }

    @Test
    void offLeavesChatAsTypedAndOnColoursItAgain() {
        run(steve, "vc color red");
        assertEquals("§eChat color disabled!", run(steve, "vc off"));
        assertEquals("hi", server.chat(steve, "hi"));
        assertEquals("§aChat color enabled!", run(steve, "vc on"));
        assertEquals("§chi", server.chat(steve, "hi"));
    }

    @Test
    void colorWithoutNameGetsUsage() {
        assertEquals("§eUsage: /vc color <colorName>", run(steve, "vc color"));
    }

    @Test
    void hexAndGradientRefuseBadColoursAndStoreNothing() {
        // The cases are three digits, a missing # and a missing value.
        for (String bad : new String[] {"vc hex #FFF", "vc hex FF5555", "vc hex"}) {
            assertEquals("§cInvalid format! Use /vc hex #RRGGBB", run(steve, bad));
        }
        for (String bad : new String[] {"vc gradient #000000", "vc gradient #000000 FF0000", "vc gradient #00000 #FF0000"}) {
            assertEquals("§cInvalid format! Use /vc gradient #HEX1 #HEX2", run(steve, bad));
        }
        // After the refusals, chat still has no colour, so nothing was stored.
        assertEquals("hi", server.chat(steve, "hi"));
    }

    @Test
    void withoutPermissionEachSubcommandIsRefusedAndNothingChanges() {
        String[][] refusals = {{"vc on", "No permission!"}, {"vc off", "No permission!"},
                {"vc color red", "No permission for custom colors!"}, {"vc hex #FF5555", "No permission for hex colors!"},
                {"vc gradient #000000 #FF0000", "No permission for gradient colors!"},
                {"vc admin hex #00FF00 Alex", "You don't have permission to use admin commands!"}};
        for (String[] refusal : refusals) {
            assertEquals("§c" + refusal[1], run(alex, refusal[0]));
        }
        assertEquals("hi", server.chat(alex, "hi"));
    }

    @Test
    void consoleCannotSetItsOwnColours() {
        // This reply has no colour code, unlike the others.
        assertEquals("Only players can set their own chat colors!", run(server.getConsoleSender(), "vc on"));
    }

    @Test
    void adminSetsOnlinePlayersModeFromConsole() {
        CommandSender console = server.getConsoleSender();
        assertEquals("§aSet Alex's hex to #00FF00", run(console, "vc admin hex #00FF00 Alex"));
        // Only the console's list was cleared by run; Alex's list was empty since joining, so
        // index 0 is the notice.
        assertEquals("§aAn admin updated your chat hex color!", alex.messages.get(0));
        assertEquals("§x§0§0§F§F§0§0hi", server.chat(alex, "hi"));
        assertEquals("§aSet Alex's color to red", run(console, "vc admin color red Alex"));
        assertEquals("§chi", server.chat(alex, "hi"));
        assertEquals("§aSet Alex's gradient to #000000 -> #FF0000", run(console, "vc admin gradient #000000 #FF0000 Alex"));
        // With two letters the gradient lands exactly on both end colours.
        assertEquals("§x§0§0§0§0§0§0a§x§f§f§0§0§0§0b", server.chat(alex, "ab"));
    }

    @Test
    void adminRefusesBadArgumentsAndUnknownPlayer() {
        // Too few arguments give the general admin usage, not a hex format error.
        assertEquals("§cUsage: /vc admin <color|hex|gradient> <val1> [val2] <player>", run(steve, "vc admin hex #00FF00"));
        assertEquals("§cUsage: /vc admin gradient <#hex1> <#hex2> <player>", run(steve, "vc admin gradient #000000 Alex"));
        // Colour names in place of hex give the gradient usage line.
        assertEquals("§cUsage: /vc admin gradient <#hex1> <#hex2> <player>", run(steve, "vc admin gradient red blue Alex"));
        assertEquals("§cInvalid format! Use /vc admin hex #RRGGBB <player>", run(steve, "vc admin hex 00FF00 Alex"));
        assertEquals("§cPlayer not found!", run(steve, "vc admin hex #00FF00 Bob"));
        assertEquals("§cPlayer not found!", run(steve, "vc admin gradient #000000 #FF0000 Bob"));
    }

    @Test
    void choicesAreSavedAtOnceAndKeptAfterRestart() throws Exception {
        run(steve, "vc hex #FF5555");
        // The file already holds the choice right after the command, with no shutdown in between.
        assertTrue(Files.readString(new File(folder, "plugins/VortexChat/userdata.yml").toPath()).contains("#FF5555"));
        // A new server over the same folder rereads the file, and Steve rejoins with the same
        // name-derived UUID.
        server = new Server(folder);
        server.load(getClass().getClassLoader());
        assertEquals("§x§F§F§5§5§5§5hi", server.chat(server.join("Steve"), "hi"));
    }
}

/*
 * End-to-end tests that launch the CLI's Bootstrap class in a child JVM with the test's classpath
 * and trust store, feed its standard input, and check its exit code and merged output. One
 * ManagementServerStub, started on a free port, serves users, tenants and licenses from a
 * temporary JSON file. The tests pin the exit codes: 0 on success, 2 for a refused login, 3 for a
 * failed command, 4 for a parse error and 5 for help without arguments. Expected texts come from
 * Lang, so they follow the message bundle.
 */
package com.company.product;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.company.product.api.licensing.LicensingConstants.LIMIT_MODE;
import com.company.product.api.services.login.LoginManagement;
import com.company.product.direct.client.ExtDirectAdaptorBuilder;
import com.company.product.services.command.base.CommandContext;
import com.company.product.services.command.base.CommandException;
import com.company.product.services.command.commands.license.InfoLicenseCommand;
import com.company.product.services.i18n.Lang;
import com.company.product.stub.ManagementServerStub;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Runs the CLI as Bootstrap starts it, in a child JVM since it calls System.exit, against the
 * stand-in server started here on a free port.
 */
class CliTest {
    /**
     * Three users, each mapped to its tenant id, 0 for the administrator; two tenants, the second
     * without an enabled field; licenses keyed by tenant id. The administrator's license has
     * socket mode, 16 sockets and expiresIn 2592000000 ms, which is 2592000000 / 86400000 = 30
     * days. The first tenant's license has VM mode, no counts and no expiry, and the second tenant
     * has no license entry.
     */
    private static final String DATA = """
        {"users": [{"username": "admin", "password": "secret", "tid": "0"},
          {"username": "acme-admin", "password": "acme", "tid": "u-acme"},
          {"username": "globex-admin", "password": "globex", "tid": "u-globex"}],
         "tenants": [{"name": "acme", "uuid": "u-acme", "enabled": true}, {"name": "globex", "uuid": "u-globex"}],
         "licenses": {"0": {"state": {"installed": true, "type": "SUBSCRIPTION", "expiresIn": 2592000000,
            "properties": {"TARGET_LIMIT_MODE": "SOCKET", "SOCKET_COUNT": 16}}, "info": {"client": "Example Corp", "serial": "SN-0001"}},
          "u-acme": {"state": {"installed": true, "type": "PERPETUAL", "properties": {"TARGET_LIMIT_MODE": "VM"}}}}}
        """;

    /**
     * Kept so a restarted server reads the same data.
     */
    private static Path dataFile;
    /**
     * Reassigned by the session-loss test, so tests that run later use the restarted server on the
     * same port.
     */
    private static ManagementServerStub server;

    /**
     * Exit code and merged standard output and error of one CLI run.
     */
    record Result(int exitCode, String out) {
    }

    @BeforeAll
    static void startServer() throws Exception {
        // This JVM trusts the stand-in too, for the getLimitMode test.
        System.setProperty("javax.net.ssl.trustStore", "stubs/server.p12");
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        dataFile = Files.writeString(Files.createTempFile("server", ".json"), DATA);
        // Port 0 asks for a free port, read back through getPort.
        server = new ManagementServerStub(0, dataFile);
    }

    @AfterAll
    static void stopServer() {
        server.stop();
    }

    private static Process start(String... args) throws Exception {
        // Same Java and classpath as the test, plus the trust store, so the child accepts the
        // server's certificate.
        List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), "-Djavax.net.ssl.trustStore=stubs/server.p12",
                "-Djavax.net.ssl.trustStorePassword=changeit", "com.company.product.bootstrap.Bootstrap"));
        command.addAll(List.of(args));
        // Merging standard error into standard output lets one read see both, and the child cannot
        // block on an unread error pipe.
        return new ProcessBuilder(command).redirectErrorStream(true).start();
    }

    private static Result cli(String input, String... args) throws Exception {
        Process process = start(args);
        // Closing standard input after writing gives the child end of input, which also ends a
        // shell that got no exit.
        try (OutputStream in = process.getOutputStream()) {
            in.write(input.getBytes());
        }
        // All output is read before waitFor, so a child filling the pipe cannot block the test.
        String out = new String(process.getInputStream().readAllBytes());
        return new Result(process.waitFor(), out);
    }

    // Logged in as user/password on the stand-in.
    private static Result as(String user, String password, String... args) throws Exception {
        // No host is passed, so these runs rely on the CLI's default host reaching the local
        // server.
        List<String> all = new ArrayList<>(List.of("--port", "" + server.getPort(), "--username", user, "--password", password));
        all.addAll(List.of(args));
        return cli("", all.toArray(new String[0]));
    }

    /**
     * Checks the exit code first, with the output as failure message, then each text as a
     * substring.
     */
    private static void assertShows(Result result, int exitCode, String... texts) {
        assertEquals(exitCode, result.exitCode(), result.out());
        for (String text : texts) {
            assertTrue(result.out().contains(text), text + " in " + result.out());
        }
    }

    @Test
    void helpWithAndWithoutArguments() throws Exception {
        // With no arguments the CLI prints help and exits 5; the output must equal that of -?.
        Result none = cli("");
        assertShows(none, 5, "--help", "--version", "--interactive", "--username", "--password", "--host", "--port",
                "--tenant <", "--debug", "--license-info", "--tenant-info", Lang.get("help.last.line"));
        assertEquals(none.out(), cli("", "-?").out());
    }

    @Test
    void versionPrintsThePomsVersion() throws Exception {
        Result result = cli("", "--version");
        assertEquals(0, result.exitCode());
        // The output must be exactly three dotted numbers, as the filtered resource holds.
        assertTrue(result.out().trim().matches("\\d+\\.\\d+\\.\\d+"), result.out());
    }

    @Test
    void parseErrorsExitWith4() throws Exception {
        // A value option without its value and an unknown option both exit 4 with a localized
        // message naming the option.
        assertShows(cli("", "--host"), 4, Lang.get("cmd.missing.argument", "host"));
        assertShows(cli("", "--bogus"), 4, Lang.get("cmd.unrecognized.option", "--bogus"));
    }

    @Test
    @Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void interactiveShellReadsPipedLinesUntilExitOrEndOfInput() throws Exception {
        // Four piped lines: version, an empty line, help and exit.
        Result result = cli("version\n\nhelp\nexit\n", "--interactive");
        assertShows(result, 0, "1.0.0", "--quit", Lang.get("common.bye"));
        // Splitting on prompts of the form hh:mm:ss> counts them, which pins how many prompts the
        // four piped lines produce.
        assertEquals(5, result.out().split("\\d\\d:\\d\\d:\\d\\d>").length, result.out());
        // Without exit, end of input also ends the shell with code 0 and the goodbye text.
        assertShows(cli("version\n", "--interactive"), 0, Lang.get("common.bye"));
    }

    @Test
    void licenseInfoShowsTheLoggedTenantsLicense() throws Exception {
        // The administrator's license shows owner, serial, type, the 16-socket allocation and an
        // expiry of 30 days from 2592000000 ms.
        assertShows(as("admin", "secret", "--license-info"), 0, "Example Corp", "SN-0001", "SUBSCRIPTION",
                Lang.get("c.license.allocation.sockets", 16), Lang.get("c.license.expires") + " : 30 days");
        Result acme = as("acme-admin", "acme", "--license-info");
        // A license with no owner info and no counts shows the n/a and unlimited texts.
        assertShows(acme, 0, Lang.get("common.na"), Lang.get("common.unlimited"));
        // A license without expiresIn must print no expiry line.
        assertFalse(acme.out().contains(Lang.get("c.license.expires")), acme.out());
        // A tenant with no license entry reports not installed.
        assertShows(as("globex-admin", "globex", "--license-info"), 0, Lang.get("c.license.not.installed"));
    }

    @Test
    void refusedLoginExitsWith2AndNoServerWith3() throws Exception {
        // A wrong password exits 2 with the server's refusal text.
        assertShows(as("admin", "wrong", "--license-info"), 2, "Invalid user name or password");
        // Giving no credentials is refused the same way.
        assertShows(cli("", "--port", "" + server.getPort(), "--license-info"), 2, "Invalid user name or password");
        // Nothing listens on port 1, so the run fails on connect and exits 3 with a single output
        // line.
        Result noServer = cli("", "--port", "1", "--license-info");
        assertShows(noServer, 3);
        assertEquals(1, noServer.out().lines().count(), noServer.out());
        // With --debug the same failure also prints a stack trace, found by its tab-at lines.
        assertShows(cli("", "--port", "1", "--license-info", "--debug"), 3, "\tat ");
    }

    @Test
    void shellLogsInOnceAndAgainAfterTheSessionIsLost() throws Exception {
        // One shell process, kept open so its session lasts between commands.
        Process process = start("--interactive", "--port", "" + server.getPort(), "--username", "admin", "--password", "secret");
        OutputStream in = process.getOutputStream();
        InputStream out = process.getInputStream();
        in.write("license-info\nlicense-info\n".getBytes());
        in.flush();
        String seen = "";
        // Reads one character at a time until the serial appears twice, once per command; split
        // with limit -1 gives occurrences plus one pieces, so 3 pieces means two serials.
        while (seen.split("SN-0001", -1).length < 3) {
            seen += (char) out.read();
        }
        // The restarted server knows no session and answers 401 until the CLI logs in again.
        int port = server.getPort();
        // The shell still points at this port, but its session cookie is unknown to the new
        // server.
        server.stop();
        server = new ManagementServerStub(port, dataFile);
        // This line carries credentials for a fresh login; closing standard input after exit lets
        // the shell finish.
        in.write("license-info --username admin --password secret\nexit\n".getBytes());
        in.close();
        assertTrue(new String(out.readAllBytes()).contains("SN-0001"));
        assertEquals(0, process.waitFor());
    }

    @Test
    void getLimitModeOfTheInstalledLicense() throws Exception {
        // Builds the client directly, without the CLI: no tenant id and the defaults for path,
        // timeout, cookies, SSL and Gson.
        ExtDirectAdaptorBuilder builder = new ExtDirectAdaptorBuilder("localhost", server.getPort(), null, "CLI", null, null, null, null, null);
        // The login goes without a tenant header; the returned id is then sent on later calls
        // through this builder.
        builder.setTid(builder.build(LoginManagement.class).login("admin", "secret"));
        CommandContext context = new CommandContext().setAdaptorBuilder(builder);
        assertEquals(LIMIT_MODE.SOCKET, new InfoLicenseCommand().getLimitMode(context));
        // Changing the tid also changes the context's builder; a tenant id with no license entry
        // makes getLimitMode throw.
        builder.setTid("u-globex");
        assertThrows(CommandException.class, () -> new InfoLicenseCommand().getLimitMode(context));
    }

    @Test
    void tenantInfoListsAllTenantsOrTheOneNamed() throws Exception {
        Result all = as("admin", "secret", "--tenant-info");
        assertShows(all, 0, "u-acme", "u-globex");
        // All tenants give a header line plus one row each, three lines; one named tenant gives
        // two.
        assertEquals(3, all.out().lines().count(), all.out());
        assertEquals(2, as("admin", "secret", "--tenant-info", "acme").out().lines().count());
    }

    @Test
    void tenantOptionRunsTheCommandOnBehalfOfAnEnabledTenant() throws Exception {
        // --tenant runs the license command on behalf of that tenant, so its license shows instead
        // of the administrator's.
        assertShows(as("admin", "secret", "--license-info", "--tenant", "acme"), 0, Lang.get("common.unlimited"));
        Result shell = cli("license-info --tenant acme\nlicense-info\n", "--interactive", "--port", "" + server.getPort(),
                "--username", "admin", "--password", "secret");
        // In the shell --tenant applies to its own line only; the next line shows the
        // administrator's serial again.
        assertTrue(shell.out().matches("(?s).*" + Lang.get("common.unlimited") + ".*SN-0001.*"), shell.out());
        // A disabled tenant, an unknown name, --tenant with a tenant command, and --tenant from a
        // tenant's own user each exit 3 with their own message.
        assertShows(as("admin", "secret", "--license-info", "--tenant", "globex"), 3,
                Lang.get("service.command.cannot.resolve.tid.tenant.disabled"));
        assertShows(as("admin", "secret", "--license-info", "--tenant", "nosuch"), 3,
                Lang.get("service.command.cannot.resolve.tid.no.such.tenant"));
        assertShows(as("admin", "secret", "--tenant-info", "--tenant", "acme"), 3,
                Lang.get("service.command.tenant.option.not.allowed.for.tenant.command"));
        assertShows(as("acme-admin", "acme", "--license-info", "--tenant", "acme"), 3,
                Lang.get("service.command.tenant.option.not.allowed"));
    }
}

/*
 * Runs CLI commands, either from one set of process arguments or from an interactive shell, and
 * turns the outcome into a process exit code. handleCommandLine parses the arguments and passes
 * them to handleLine. handleLine answers help, version, exit and interactive itself, and otherwise
 * finds a Command class by option name and runs it. Before a command runs, doLogin runs
 * LoginCommand and stores the logged flag, tenant id, host and port in fields, so later commands
 * in the same session reuse them. Each CommandContext comes from createCommandContext, which keeps
 * one ExtDirectAdaptorBuilder and retargets it on every call.
 */
package com.company.product.services.command;

import com.company.product.api.constants.ApiConstants;
import com.company.product.api.services.multitenancy.dto.TenantDto;
import com.company.product.direct.client.ExtDirectAdaptorBuilder;
import com.company.product.direct.client.exception.RpcException;
import com.company.product.direct.client.exception.RpcNotLoggedException;
import com.company.product.services.command.base.Command;
import com.company.product.services.command.base.CommandContext;
import com.company.product.services.command.base.CommandException;
import com.company.product.services.command.base.CommandResponse;
import com.company.product.services.command.base.OptionStorage;
import com.company.product.services.command.commands.LoginCommand;
import com.company.product.services.command.commands.mt.InfoTenantCommand;
import com.company.product.services.command.commands.mt.TenantManagementCommand;
import com.company.product.services.console.ConsoleService;
import com.company.product.services.console.ConsoleServiceImpl;
import com.company.product.services.i18n.Lang;
import com.company.product.services.version.VersionService;
import com.company.product.services.version.model.ProductVersion;
import com.company.product.ui.api.filter.ListResponse;
import com.company.product.utils.ObjectUtils;
import com.company.product.utils.Utils;

import java.io.BufferedReader;
import java.io.Console;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collections;

import org.apache.commons.cli.AlreadySelectedException;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.MissingArgumentException;
import org.apache.commons.cli.MissingOptionException;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.UnrecognizedOptionException;
import org.joda.time.DateTime;

public class CommandHandlingService {
    private OptionStorage optionStorage;
    private ConsoleService consoleService;

    /**
     * Set only by doLogin from the login response; handleLine checks it to decide whether to log
     * in before running a command.
     */
    private boolean logged = false;
    /**
     * Sticky: once a line carries debug it stays on for the rest of the session, and it switches
     * error output from a one-line description to a stack trace.
     */
    private boolean debug = false;

    /**
     * Tenant id returned by the last successful login; "0" is the only value that lets resolveTid
     * accept a tenant option.
     */
    private String loggedTid = null;
    /**
     * Host and port of the last successful login, used as defaults when a later line gives no host
     * or port option.
     */
    private String savedHost = null;
    private String savedPort = null;
    /**
     * Created lazily on the first context and then mutated for each later context, so every
     * context shares this one builder.
     */
    private ExtDirectAdaptorBuilder adaptorBuilder;
    // One reader for the whole session: a reader per line would buffer and lose the later lines.
    private final BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));

    public CommandHandlingService() {
        this.optionStorage = new OptionStorage();
        this.consoleService = new ConsoleServiceImpl();
    }

    /**
     * Exit codes: 5 for no arguments (help shown), 0 for OK or exit, 1 for no matching command, 2
     * for not logged in, 3 for any other result, and 4 when parsing or handling throws.
     */
    public void handleCommandLine(String[] args) {
        Options normalOptions = optionStorage.getNormalOptions();
        try {
            int exitCode;
            if (args == null || args.length == 0) {
                printHelp(normalOptions);
                exitCode = 5;
            } else {
                CommandLineParser parser = new DefaultParser();
                CommandLine line = parser.parse(normalOptions, args);
                this.debug = line.hasOption("debug");
                // When this line starts the shell, handleLine returns only after the user exits,
                // so exit code 0 also covers a normal end of an interactive session.
                CommandResponse.RESULT result = handleLine(optionStorage, normalOptions, line, false);
                switch (result) {
                    case OK:
                    case EXIT_REQUESTED:
                        exitCode = 0;
                        break;
                    case NOT_RECOGNIZED:
                        exitCode = 1;
                        break;
                    case NOT_LOGGED:
                        exitCode = 2;
                        break;
                    default:
                        exitCode = 3;
                }
            }
            // Called inside the try, so an exception from handleLine is handled by the catch and
            // ends with code 4 instead.
            System.exit(exitCode);
        } catch (Exception e) {
            handleParseException(e, normalOptions);
            System.exit(4);
        }
    }

    /**
     * Loops until an exit or quit command or end of input; only parse errors are reported and the
     * loop goes on, while an IOException leaves the shell.
     */
    private CommandResponse.RESULT goInteractive() throws IOException {
        while (true) {
            // The prompt is the current local time, for example 14:05:09>.
            System.out.print(new DateTime().toLocalTime().toString("HH:mm:ss") + ">");
            String line = "";
            Console c = System.console();
            // The system console is used when present; otherwise the shared stdin reader reads the
            // line, as when input is piped.
            if (c != null) {
                line = c.readLine();
            } else {
                line = stdin.readLine();
            }
            // End of input ends the shell as exit does.
            line = (line == null) ? "exit" : line;
            if (line.isEmpty()) {
                continue;
            }
            // Lets the user type a command without dashes: "deploy --host h1" becomes "--deploy
            // --host h1" before parsing.
            line = line.startsWith("-") ? line : "--" + line;
            CommandLine cmdLine = null;

            Options interactiveOptions = null;
            try {
                interactiveOptions = optionStorage.getInteractiveOptions();
                // Splitting on single spaces means two spaces in a row give an empty token to the
                // parser.
                cmdLine = new DefaultParser().parse(interactiveOptions, line.split(" "));

                CommandResponse.RESULT result = handleLine(optionStorage, interactiveOptions, cmdLine, true);
                if (CommandResponse.RESULT.EXIT_REQUESTED.equals(result)) {
                    System.out.println(Lang.get("common.bye"));
                    return result;
                }
            } catch (ParseException e) {
                handleParseException(e, interactiveOptions);
            }
        }
    }

    /**
     * Checks run in a fixed order: help, version, exit, interactive, then command lookup, so a
     * line with both help and a command only prints help.
     */
    private CommandResponse.RESULT handleLine(OptionStorage optionStorage, Options options, CommandLine line, boolean interactive) throws IOException {
        // An empty option list covers a line that parsed to no options at all.
        if (line.getOptions().length == 0 || line.hasOption("help") || line.hasOption("?")) {
            printHelp(options);
            return CommandResponse.RESULT.OK;
        }
        if (line.hasOption("version")) {
            printCliVersion(options);
            return CommandResponse.RESULT.OK;
        }
        if (line.hasOption("exit") || line.hasOption("quit")) {
            return CommandResponse.RESULT.EXIT_REQUESTED;
        }

        // Only honoured outside the shell, so interactive mode cannot be nested; a username on the
        // starting line logs in once before the prompt appears.
        if (!interactive && line.hasOption("interactive")) {
            if (line.hasOption("username")) {
                try {
                    doLogin(line, true);
                } catch (CommandException e) {
                    // A failed login here is printed and the shell starts anyway; commands typed
                    // later try to log in again because logged is still false.
                    e.printStackTrace();
                }
            }
            return goInteractive();
        }

        Class<? extends Command> handler = findCommandHandler(optionStorage, line);

        if (!debug) {
            debug = line.hasOption("debug");
        }

        // The command is run at most twice: if the first run reports not logged, the session is
        // renewed by a second login and the command is run once more.
        if (handler != null) {
            try {
                if (!logged) {
                    doLogin(line, interactive);
                }
                if (!logged) {
                    return CommandResponse.RESULT.NOT_LOGGED;
                }
                CommandResponse response = runCommand(line, handler, interactive);
                if (response.isNotLogged()) {
                    doLogin(line, interactive);
                    if (!logged) {
                        return CommandResponse.RESULT.NOT_LOGGED;
                    }
                    response = runCommand(line, handler, interactive);
                }
                if (response.isFailure()) {
                    return CommandResponse.RESULT.FAILED;
                }
            } catch (Exception e) {
                if (debug) {
                    e.printStackTrace();
                } else {
                    System.out.println(Utils.getDescription(e));
                }
                return CommandResponse.RESULT.FAILED;
            }
            return CommandResponse.RESULT.OK;
        }
        return CommandResponse.RESULT.NOT_RECOGNIZED;
    }


    /**
     * Prints usage for the given option set followed by the localized closing hint line.
     */
    private void printHelp(Options options) {
        HelpFormatter formatter = new HelpFormatter();
        formatter.printHelp("cli", options);
        System.out.println();
        System.out.println(Lang.get("help.last.line"));
    }

    private void printCliVersion(Options options) {
        ProductVersion version = VersionService.getProductVersion();
        System.out.println(version.getVersion());
    }

    /**
     * An RpcException anywhere in the cause chain becomes a failed response instead of an
     * exception, which lets handleLine see a not-logged result and retry.
     */
    private CommandResponse runCommand(CommandLine line, Class<? extends Command> handler, boolean interactive) throws CommandException {
        try {
            assertTenantIdSupported(line, handler);
            CommandContext context = createCommandContext(line, interactive, false, savedHost, savedPort, loggedTid);
            return handler.newInstance().setConsoleService(consoleService).run(context);
        } catch (Exception e) {
            Throwable rootCause = Utils.getRootCause(e);
            if (rootCause instanceof RpcException) {
                return handleRpcException((RpcException) rootCause);
            }
            throw new CommandException(e);
        }
    }

    /**
     * Rejects a non-empty tenant option when the handler is a tenant management command.
     */
    private void assertTenantIdSupported(CommandLine line, Class<? extends Command> handler) throws CommandException {
        String tenantId = line.getOptionValue("tenant");
        if (tenantId != null && !tenantId.isEmpty() && isTenantCommand(handler)) {
            throw new CommandException(Lang.get("service.command.tenant.option.not.allowed.for.tenant.command"));
        }
    }

    /**
     * True for TenantManagementCommand and any class that extends it; null gives false.
     */
    private boolean isTenantCommand(Class commandHandlerClass) {
        return commandHandlerClass != null && (TenantManagementCommand.class.isAssignableFrom(commandHandlerClass));
    }

    /**
     * A not-logged error is returned silently as NOT_LOGGED so the caller can log in again; any
     * other RPC error prints its message and becomes FAILED.
     */
    private CommandResponse handleRpcException(RpcException e) {
        if (e instanceof RpcNotLoggedException) {
            return CommandResponse.fail(CommandResponse.RESULT.NOT_LOGGED);
        } else {
            System.out.println(e.getMessage());
        }
        return CommandResponse.fail(CommandResponse.RESULT.FAILED);
    }

    /**
     * On success the login's host and port are kept, and its result object, expected to be a
     * String, becomes the tenant id; any error is wrapped in CommandException.
     */
    private void doLogin(CommandLine line, boolean interactive) throws CommandException {
        try {
            CommandContext context = createCommandContext(line, interactive, true, savedHost, savedPort, loggedTid);
            CommandResponse response = new LoginCommand().setConsoleService(consoleService).run(context);
            // A refused login clears the flag, so a lost session is not taken as still logged.
            this.logged = response.isSuccess();
            if (this.logged) {
                this.loggedTid = (response.getResultObject() == null) ? null : (String) response.getResultObject();
                this.savedHost = context.getHost();
                this.savedPort = String.valueOf(context.getPort());
            }
        } catch (Exception e) {
            throw new CommandException(e);
        }
    }

    /**
     * Host is taken from the line, then the saved login host, then localhost; port likewise falls
     * back to 4443, so a first command without options targets localhost:4443.
     */
    private CommandContext createCommandContext(CommandLine line, boolean interactive, boolean ignoreTenant, String loggedToHost, String loggedToPort, String loggedTid) throws CommandException {
        try {
            String host = ObjectUtils.firstNonNull(line.getOptionValue("host"), loggedToHost, "localhost");
            // A non-numeric port throws NumberFormatException, which the catch below turns into a
            // CommandException.
            int port = Integer.valueOf(ObjectUtils.firstNonNull(line.getOptionValue("port"), loggedToPort, "4443"));
            // ignoreTenant is true for login and for tenant lookup, which keeps resolveTid from
            // recursing into itself through createCommandContext.
            String tid = ignoreTenant ? loggedTid : resolveTid(line, interactive, loggedToHost, loggedToPort, loggedTid);
            if (adaptorBuilder == null) {
                adaptorBuilder = new ExtDirectAdaptorBuilder(host, port, tid, ApiConstants.CLIENT_NAME.CLI.toString(), null, null, null, null, null);
            } else {
                // The shared builder is pointed at the current tenant, host and port before each
                // command.
                adaptorBuilder.setTid(tid).setHost(host).setPort(port);
            }
            return new CommandContext().setLine(line).setInteractive(interactive).setHost(host).setPort(port).setTid(tid).setDebug(debug).setAdaptorBuilder(adaptorBuilder);
        } catch (Throwable t) {
            throw new CommandException(t);
        }
    }

    // A tenant option is only accepted when logged in with tenant id "0"; it is resolved to the tenant's uuid
    private String resolveTid(CommandLine line, boolean interactive, String loggedToHost, String loggedToPort, String loggedTid) throws CommandException {
        String tenantId = line.getOptionValue("tenant");
        if (tenantId == null || tenantId.isEmpty()) {
            return loggedTid;
        }
        if (!"0".equals(loggedTid)) {
            throw new CommandException(Lang.get("service.command.tenant.option.not.allowed"));
        }
        // This context reuses the login tenant, so the lookup runs as tenant "0"; the outer
        // createCommandContext call then retargets the builder to the resolved uuid.
        CommandContext context = createCommandContext(line, interactive, true, loggedToHost, loggedToPort, loggedTid);
        InfoTenantCommand cmd = new InfoTenantCommand();
        cmd.setConsoleService(consoleService);
        CommandResponse response = cmd.run(context, tenantId);
        // Any answer that is not a successful ListResponse counts as an unknown tenant.
        if (response.isSuccess() && response.getResultObject() != null && response.getResultObject() instanceof ListResponse) {
            ListResponse<TenantDto> dto = (ListResponse<TenantDto>) response.getResultObject();
            if (dto.getChildren() == null || dto.getChildren().isEmpty()) {
                throw new CommandException(Lang.get("service.command.cannot.resolve.tid.no.such.tenant"));
            }
            // Only the first child is checked, so when several tenants match, the first one in the
            // list decides.
            if (!dto.getChildren().get(0).isEnabled()) {
                throw new CommandException(Lang.get("service.command.cannot.resolve.tid.tenant.disabled"));
            }
            return dto.getChildren().get(0).getUuid();
        } else {
            throw new CommandException(Lang.get("service.command.cannot.resolve.tid.no.such.tenant"));
        }
    }

    /**
     * Returns the handler of the first option, in parse order, whose long name is registered, or
     * null when none is.
     */
    private Class<? extends Command> findCommandHandler(OptionStorage optionStorage, CommandLine line) {
        for (Option option : line.getOptions()) {
            Class<? extends Command> handler = optionStorage.getCommandHandlers().get(option.getLongOpt());
            if (handler != null) {
                return handler;
            }
        }
        return null;
    }

    /**
     * Maps commons-cli parse failures to localized messages; any other exception, including one
     * from a command, is printed through its description.
     */
    private void handleParseException(Exception e, Options options) {
        if (e instanceof MissingArgumentException) {
            MissingArgumentException mae = (MissingArgumentException) e;
            // An option without a long name is reported by its short name instead.
            String optionName = mae.getOption().getLongOpt();
            if (optionName == null) {
                optionName = mae.getOption().getOpt();
            }
            System.out.println(Lang.get("cmd.missing.argument", optionName));
        } else if (e instanceof MissingOptionException) {
            System.out.println(Lang.get("cmd.missing.options", Collections.unmodifiableList(options.getRequiredOptions())));
        } else if (e instanceof UnrecognizedOptionException) {
            UnrecognizedOptionException uoe = (UnrecognizedOptionException) e;
            System.out.println(Lang.get("cmd.unrecognized.option", uoe.getOption()));
        } else if (e instanceof AlreadySelectedException) {
            AlreadySelectedException ase = (AlreadySelectedException) e;
            System.out.println(Lang.get("cmd.already.selected", ase.getOption().getKey()));
        } else {
            System.out.println(Utils.getDescription(e));
        }
    }
}

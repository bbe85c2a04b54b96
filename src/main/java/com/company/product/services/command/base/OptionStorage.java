/*
 * Builds the Apache Commons CLI option sets for the process arguments and for lines typed in the
 * interactive shell, and maps command option names to the Command classes that run them. Both sets
 * start from the common options; only the normal set adds --interactive and only the shell set
 * adds --exit and --quit. Each call builds fresh Options, and each description comes from Lang
 * under the key option.<name>.
 */
package com.company.product.services.command.base;

import com.company.product.services.command.commands.license.InfoLicenseCommand;
import com.company.product.services.command.commands.mt.InfoTenantCommand;
import com.company.product.services.i18n.Lang;

import java.util.Map;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

/**
 * The options of the process arguments and of the interactive shell, and the command each command
 * option runs.
 */
public class OptionStorage {
    /**
     * Keys are long option names; Map.of gives an immutable map with no iteration order.
     */
    private static final Map<String, Class<? extends Command>> COMMAND_HANDLERS = Map.of(
            "license-info", InfoLicenseCommand.class,
            "tenant-info", InfoTenantCommand.class);

    public Options getNormalOptions() {
        return commonOptions().addOption(flag("interactive"));
    }

    public Options getInteractiveOptions() {
        return commonOptions().addOption(flag("exit")).addOption(flag("quit"));
    }

    public Map<String, Class<? extends Command>> getCommandHandlers() {
        return COMMAND_HANDLERS;
    }

    private Options commonOptions() {
        // Only help has a short name, so -? and --help are the same option.
        return new Options()
                .addOption(Option.builder("?").longOpt("help").desc(Lang.get("option.help")).build())
                .addOption(flag("version"))
                .addOption(withArg("username", "name"))
                .addOption(withArg("password", "password"))
                .addOption(withArg("host", "host"))
                .addOption(withArg("port", "port"))
                .addOption(withArg("tenant", "tenant"))
                .addOption(flag("debug"))
                .addOption(flag("license-info"))
                // Without a value, all tenants are shown.
                .addOption(Option.builder().longOpt("tenant-info").hasArg().optionalArg(true).argName("tenant")
                        .desc(Lang.get("option.tenant-info")).build());
    }

    /**
     * A long-only option that takes no value.
     */
    private Option flag(String name) {
        return Option.builder().longOpt(name).desc(Lang.get("option." + name)).build();
    }

    /**
     * hasArg makes the value required, so a bare --host is a parse error.
     */
    private Option withArg(String name, String argName) {
        return Option.builder().longOpt(name).hasArg().argName(argName).desc(Lang.get("option." + name)).build();
    }
}

/*
 * Carries what one command run needs: the parsed command line, the connection settings and the
 * adaptor builder whose proxies make the server calls. Each setter returns this, so a context is
 * filled in one chained expression.
 */
package com.company.product.services.command.base;

import com.company.product.direct.client.ExtDirectAdaptorBuilder;

import org.apache.commons.cli.CommandLine;

public class CommandContext {
    /**
     * Parsed options; commands read values such as username, password or tenant-info from it.
     */
    private CommandLine line;
    private boolean interactive;
    private String host;
    private int port;
    private String tid;
    private boolean debug;
    /**
     * Shared builder holding the session cookie and tenant id, so every proxy a command builds
     * from it acts for the logged session and the tenant set on it.
     */
    private ExtDirectAdaptorBuilder adaptorBuilder;

    public CommandLine getLine() {
        return line;
    }

    public CommandContext setLine(CommandLine line) {
        this.line = line;
        return this;
    }

    public CommandContext setInteractive(boolean interactive) {
        this.interactive = interactive;
        return this;
    }

    public String getHost() {
        return host;
    }

    public CommandContext setHost(String host) {
        this.host = host;
        return this;
    }

    public int getPort() {
        return port;
    }

    public CommandContext setPort(int port) {
        this.port = port;
        return this;
    }

    public CommandContext setTid(String tid) {
        this.tid = tid;
        return this;
    }

    public CommandContext setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    /**
     * Null until set; commands that call the server need it set before run.
     */
    public ExtDirectAdaptorBuilder getAdaptorBuilder() {
        return adaptorBuilder;
    }

    public CommandContext setAdaptorBuilder(ExtDirectAdaptorBuilder adaptorBuilder) {
        this.adaptorBuilder = adaptorBuilder;
        return this;
    }
}

/*
 * Reads a password from the required -pwd option and reports its encrypted form. parseArgs must
 * return true before run is called, because run reads the password field that parseArgs stores. A
 * lone "?" argument prints help instead, and parse errors go to CmdUtil.finish with the usage
 * options.
 */
package com.melrivex.quicksilver.toolset.tool.dsconfig.thread;

import com.melrivex.common.advanced.db.config.DataSourceItem;
import com.melrivex.quicksilver.toolset.common.util.CmdUtil;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;

/**
 * The class to run encpwd subcommand.
 * 
 * 
 */
public class EncPwdRunner {
    /**
     * Stays null until parseArgs succeeds.
     */
    private String password;

    /**
     * Parses command arguments.
     * 
     * @param args
     *            Command arguments.
     * @return true if ok to continue.
     * @throws Exception
     *             when the arguments cannot be parsed.
     */
    public boolean parseArgs(String args[]) throws Exception {
        Options options = new Options();

        @SuppressWarnings("static-access")
        Option o1 = OptionBuilder.hasArg().isRequired().withArgName("PASSWORD")
                .withDescription("the password to be encrypted").create("pwd");
        options.addOption(o1);

        try {
            // The help check comes before parsing because -pwd is required, so parsing a lone "?"
            // would fail.
            if (args.length == 1 && "?".equals(args[0])) {
                CmdUtil.printHelp("encpwdcmd", options);
                return false;
            }
            CommandLineParser parser = new BasicParser();
            CommandLine cmd = parser.parse(options, args);
            // Surrounding whitespace is dropped, so " abc " becomes "abc".
            this.password = cmd.getOptionValue("pwd").trim();
            return true;
        } catch (Exception e) {
            CmdUtil.finish(e, "encpwdcmd", options);
            return false;
        }
    }

    /**
     * Executes the subcommand.
     */
    public void run() {
        // A fresh DataSourceItem is built only to turn the password into its encrypted display
        // form.
        DataSourceItem ds = new DataSourceItem();
        ds.setPassword(password);
        ds.setEncryptPassword(true);
        CmdUtil.finish("The encrypted password is: " + ds.getDisplayPassword());
    }
}

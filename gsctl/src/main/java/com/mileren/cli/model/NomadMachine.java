/*
 * Remote host, reached at its instance's public IP on port 22 with either a password or a key
 * file, that installs a bundled package on itself. setup exports the bundled installation archive
 * to a local temp file, hands it to copyFile with /tmp as the target, and then runs a shell
 * command in /tmp that unpacks the archive and runs its install script. The node mode, DNS server
 * IP and member list go to that command as environment variables, and its output goes to a log
 * file for each machine.
 */
package com.mileren.cli.model;

import com.mileren.aws.GSInstance;
import com.mileren.cli.utils.ResourceUtil;
import com.mileren.dso.RemoteMachine;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

public class NomadMachine extends RemoteMachine {

    private final Mode mode;
    private final String dnsServerIP;
    private final String consulMembers;
    private final GSInstance gsInstance;

    /**
     * Each mode's lowercase string is the value that setup sends to the installer as NODE_MODE.
     */
    public enum Mode {
        CLIENT("client"), SERVER("server");
        private String mode;

        private Mode(String mode) {
            this.mode = mode;
        }

        public String getMode() {
            return mode;
        }
    }

    public NomadMachine(Mode mode, String dnsServerIP,
                        String consulMembers, GSInstance gsInstance, String user, String password) {
        // The public IP is read from gsInstance before any field is set, so a null instance throws
        // NullPointerException here.
        super(gsInstance.getPublicIp(), 22, user, password);
        this.gsInstance = gsInstance;
        this.mode = mode;
        this.dnsServerIP = dnsServerIP;
        this.consulMembers = consulMembers;
    }

    public NomadMachine(Mode mode,
                        String dnsServerIP,
                        String consulMembers,
                        GSInstance gsInstance,
                        String user,
                        String keyFilePath, String keyPassword) {
        // Same as the password constructor, except that the key file path and key password go to
        // the parent for authentication.
        super(gsInstance.getPublicIp(), 22, user, keyFilePath, keyPassword);
        this.gsInstance = gsInstance;
        this.mode = mode;
        this.dnsServerIP = dnsServerIP;
        this.consulMembers = consulMembers;
    }

    /**
     * Files.createTempFile does not create missing directories, so workDir/.gsctl must already
     * exist or the call fails. Any failure is then rethrown wrapped.
     */
    public void setup(Path workDir) throws Exception {
        Path temp = null;
        try {
            // Upload the installation bundle and run its installer on the remote host
            temp = Files.createTempFile(workDir.resolve(".gsctl"), "installation", ".zip");
            ResourceUtil.exportResource("/installation.zip", temp);
            copyFile(temp.toFile(), "/tmp");

            Path logsDir = workDir.resolve("logs");
            logsDir.toFile().mkdirs();
            // The file name joins the instance id and public IP, as in machine_<id>_<ip>.log, so
            // runs on different hosts get separate logs.
            File logFile = logsDir.resolve("machine_" + gsInstance.getId() + "_" + gsInstance.getPublicIp() + ".log").toFile();
            Properties env = new Properties();
            env.setProperty("NODE_MODE", mode.getMode());
            env.setProperty("DNS_SERVER_IP", dnsServerIP);
            env.setProperty("CONSUL_MEMBERS", consulMembers);

            // The command deletes any earlier giga directory so that a rerun starts fresh. It then
            // moves the uploaded file by its local temp name, which assumes copyFile keeps that
            // name in /tmp. Each step is joined with &&, so a failure stops the steps after it.
            final String command = "rm -rf giga && mkdir giga && " +
                    "mv " + temp.getFileName().toString() + " giga/installation.zip && " +
                    "cd giga  && unzip installation.zip && ./installation/install_all.sh";
            runCommand(logFile, "/tmp", env, command);

        } catch (Exception e) {
            // The new Exception keeps the original as its cause, so the caller sees the real error
            // through getCause.
            throw new Exception(e);
        } finally {
            // The local temp archive is deleted whether or not the remote steps succeeded.
            if (temp != null && temp.toFile().exists()) {
                temp.toFile().delete();
            }
        }
    }
}

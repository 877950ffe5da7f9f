/*
 * Stand-in for the cluster's machines: an SSH server (Apache MINA sshd) that takes the key pairs the
 * EC2 stand-in made. SCP uploads land in its own folder; each command is written to its log and
 * answered with exit status 0, and nothing is run.
 */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.scp.server.ScpCommandFactory;
import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;

public class SshStandIn {
    private final Ec2StandIn ec2;
    private final Path root;
    private final Path log;
    private final SshServer server = SshServer.setUpDefaultServer();

    SshStandIn(Ec2StandIn ec2, Path folder) throws IOException {
        this.ec2 = ec2;
        this.root = Files.createDirectories(folder.resolve("machines"));
        Files.createDirectories(root.resolve("tmp"));
        this.log = folder.resolve("commands.log");
    }

    /** The folder that holds what was uploaded, as the machines' root. */
    public Path root() {
        return root;
    }

    public Path log() {
        return log;
    }

    void start(int port) throws IOException {
        server.setHost(StandInCloud.HOST);
        server.setPort(port);
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        server.setPublickeyAuthenticator((user, key, session) -> ec2.publicKeys().stream().anyMatch(known -> KeyUtils.compareKeys(known, key)));
        // Every machine shares this one folder and one host key, so uploads to different instances
        // land in the same place.
        server.setFileSystemFactory(new VirtualFileSystemFactory(root));
        server.setCommandFactory(new ScpCommandFactory.Builder().withDelegate((channel, command) -> new LoggedCommand(command)).build());
        server.start();
    }

    void stop() throws IOException {
        server.stop(true);
    }

    private class LoggedCommand implements Command {
        private final String command;
        private OutputStream out;
        private ExitCallback exit;

        LoggedCommand(String command) {
            this.command = command;
        }

        @Override
        public void start(ChannelSession channel, Environment env) throws IOException {
            synchronized (SshStandIn.this) {
                Files.writeString(log, command + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            }
            out.write(("stand-in machine: logged " + command + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            exit.onExit(0);
        }

        @Override
        public void destroy(ChannelSession channel) {
        }

        @Override
        public void setInputStream(InputStream in) {
        }

        @Override
        public void setOutputStream(OutputStream out) {
            this.out = out;
        }

        @Override
        public void setErrorStream(OutputStream err) {
        }

        @Override
        public void setExitCallback(ExitCallback exit) {
            this.exit = exit;
        }
    }
}

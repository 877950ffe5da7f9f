/*
 * Wraps one Apache MINA SSHD client for a single host. connect must be called first: it creates
 * and starts the client and stores the logged-in session, which copyFile and runCommand both use.
 * disconnect closes that session and stops the client. Each public constructor picks the login
 * mode by leaving either the password or the key-file fields null.
 */
package com.mileren.dso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Paths;
import java.util.EnumSet;
import java.util.Properties;

import org.apache.sshd.client.SshClient;
import org.apache.sshd.client.channel.ChannelExec;
import org.apache.sshd.client.channel.ClientChannelEvent;
import org.apache.sshd.client.keyverifier.AcceptAllServerKeyVerifier;
import org.apache.sshd.client.session.ClientSession;
import org.apache.sshd.common.config.keys.FilePasswordProvider;
import org.apache.sshd.common.keyprovider.FileKeyPairProvider;
import org.apache.sshd.scp.client.ScpClientCreator;

/**
 * A machine reached over SSH, with a password or a private key file: copies files to it by SCP and
 * runs commands on it.
 */
public class RemoteMachine {
    private final String host;
    private final int port;
    private final String user;
    private final String password;
    private final String keyFilePath;
    private final String keyPassword;
    /**
     * Both of these are null until connect sets them.
     */
    private SshClient client;
    private ClientSession session;

    public RemoteMachine(String host, int port, String user, String password) {
        this(host, port, user, password, null, null);
    }

    public RemoteMachine(String host, int port, String user, String keyFilePath, String keyPassword) {
        this(host, port, user, null, keyFilePath, keyPassword);
    }

    private RemoteMachine(String host, int port, String user, String password, String keyFilePath, String keyPassword) {
        this.host = host;
        this.port = port;
        this.user = user;
        this.password = password;
        this.keyFilePath = keyFilePath;
        this.keyPassword = keyPassword;
    }

    public String getHost() {
        return host;
    }

    /** Tries to connect and log in until it succeeds or the timeout passes, as a new machine may still be booting. */
    public void connect(long timeoutMillis) throws IOException, InterruptedException {
        client = SshClient.setUpDefaultClient();
        // Every server host key is accepted, so a host that has not been seen before does not fail
        // verification.
        client.setServerKeyVerifier(AcceptAllServerKeyVerifier.INSTANCE);
        if (keyFilePath != null) {
            // Key login is set up only when a key file was given, and keyPassword is offered for
            // decrypting that file.
            FileKeyPairProvider keys = new FileKeyPairProvider(Paths.get(keyFilePath));
            keys.setPasswordFinder(FilePasswordProvider.of(keyPassword));
            client.setKeyIdentityProvider(keys);
        }
        client.start();
        // The deadline limits the whole retry loop, while timeoutMillis also limits each connect
        // and auth wait, so the last attempt can run past the deadline.
        long deadline = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            try {
                session = client.connect(user, host, port).verify(timeoutMillis).getSession();
                // A password identity is added only in password mode; in key mode, auth uses the
                // client's key provider.
                if (password != null) session.addPasswordIdentity(password);
                session.auth().verify(timeoutMillis);
                return;
            } catch (IOException e) {
                // The session from a failed attempt is closed before the next try.
                if (session != null) session.close(true);
                // Example: with 30000 ms, an attempt is made about once a second plus its own run
                // time until 30 s have passed, and then the last IOException is thrown.
                if (System.currentTimeMillis() > deadline) throw e;
                Thread.sleep(1000);
            }
        }
    }

    public void disconnect() {
        try {
            // The null checks let disconnect run after a failed connect or with no connect at all;
            // close errors are ignored.
            if (session != null) session.close();
            if (client != null) client.stop();
        } catch (IOException ignored) {
        }
    }

    public void copyFile(File file, String remoteDir) throws IOException {
        // Needs connect first, because the SCP client is built on its session.
        ScpClientCreator.instance().createScpClient(session).upload(file.toPath(), remoteDir);
    }

    /**
     * Runs the command in remoteDir with env exported, writing its output to logFile. Throws when it
     * exits non-zero.
     */
    public void runCommand(File logFile, String remoteDir, Properties env, String command) throws IOException {
        // The whole line runs in one remote shell joined by &&, so a failing cd or export stops
        // the command; for example, /opt, {A=1} and start.sh give "cd /opt && export A='1' &&
        // start.sh".
        StringBuilder line = new StringBuilder("cd " + remoteDir + " && ");
        // Values are put in single quotes, so the shell takes spaces and $ in them literally.
        env.stringPropertyNames().forEach(name -> line.append("export ").append(name).append("='").append(env.getProperty(name)).append("' && "));
        line.append(command);
        // stdout and stderr go to the same log file, which each call creates or truncates.
        try (OutputStream log = new FileOutputStream(logFile); ChannelExec channel = session.createExecChannel(line.toString())) {
            channel.setOut(log);
            channel.setErr(log);
            channel.open().verify();
            // A timeout of 0 waits without limit until the channel closes.
            channel.waitFor(EnumSet.of(ClientChannelEvent.CLOSED), 0);
            Integer exitStatus = channel.getExitStatus();
            // A null status means the channel closed without reporting one, and that counts as a
            // failure just like a non-zero code.
            if (exitStatus == null || exitStatus != 0) {
                throw new IOException("Command exited with status " + exitStatus + " on " + host + ", see " + logFile);
            }
        }
    }
}

package com.mileren.cli;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/** Runs gsctl in a child java process in a folder, pointed at the stand-in cloud on this machine. */
final class GsctlRun {
    static final int EC2_PORT = 8787;
    static final String EC2 = "http://127.0.0.1:" + EC2_PORT;

    final int exitCode;
    final String output;

    private GsctlRun(int exitCode, String output) {
        this.exitCode = exitCode;
        this.output = output;
    }

    static GsctlRun gsctl(Path folder, String... args) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-Dgs.dso.external.ip.url=" + EC2 + "/checkip", "-cp", System.getProperty("java.class.path"), Gsctl.class.getName()));
        command.addAll(Arrays.asList(args));
        ProcessBuilder builder = new ProcessBuilder(command).directory(folder.toFile()).redirectErrorStream(true);
        builder.environment().put("AWS_ENDPOINT_URL_EC2", EC2);
        builder.environment().put("AWS_REGION", "us-east-1");
        builder.environment().put("AWS_ACCESS_KEY_ID", "stand-in");
        builder.environment().put("AWS_SECRET_ACCESS_KEY", "stand-in");
        builder.environment().put("AWS_EC2_METADATA_DISABLED", "true");
        Process process = builder.start();
        CompletableFuture<String> output = CompletableFuture.supplyAsync(() -> {
            try {
                return new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            } catch (Exception e) {
                return e.toString();
            }
        });
        if (!process.waitFor(3, TimeUnit.MINUTES)) {
            process.destroyForcibly();
            throw new AssertionError("gsctl " + String.join(" ", args) + " did not end:\n" + output.get());
        }
        return new GsctlRun(process.exitValue(), output.get());
    }
}

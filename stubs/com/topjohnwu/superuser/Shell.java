/*
 * Stand-in for libsu's Shell (com.topjohnwu.superuser), which no registry here serves. It holds only
 * what app/root/RootCommandRunner calls: each command runs for real through /bin/sh, and the shell
 * counts as root when this process runs as uid 0.
 */
package com.topjohnwu.superuser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public final class Shell {
    private final boolean root;

    private Shell(boolean root) {
        this.root = root;
    }

    public static Shell getShell() {
        Result id = new Job("id -u").exec();
        return new Shell(id.getCode() == 0 && id.getOut().size() == 1 && id.getOut().get(0).trim().equals("0"));
    }

    public boolean isRoot() {
        return root;
    }

    public static Job su(String... commands) {
        return new Job(commands);
    }

    public static final class Job {
        private final String[] commands;

        Job(String... commands) {
            this.commands = commands;
        }

        public Result exec() {
            List<String> out = new ArrayList<>();
            int code = 0;
            for (String command : commands) {
                try {
                    // Each command runs in its own plain /bin/sh process with stderr merged into
                    // the output, so variables and the working directory do not carry over between
                    // commands, unlike libsu's one persistent shell.
                    Process process = new ProcessBuilder("/bin/sh", "-c", command).redirectErrorStream(true).start();
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                        for (String line; (line = reader.readLine()) != null; ) out.add(line);
                    }
                    code = process.waitFor();
                } catch (Exception e) {
                    code = 1;
                }
            }
            return new Result(code, out);
        }
    }

    public static final class Result {
        private final int code;
        private final List<String> out;

        Result(int code, List<String> out) {
            this.code = code;
            this.out = out;
        }

        public int getCode() {
            return code;
        }

        public List<String> getOut() {
            return out;
        }
    }
}

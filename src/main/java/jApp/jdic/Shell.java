package jApp.jdic;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Shell api, simplifies shell command execution from java.
 * Supports output, exception, and timeout handling, plus sudo interface.
 */
public class Shell {
    /**
     * Tracing is on by default, so every command, its output and its exit code are echoed to the
     * console.
     */
    private boolean m_TraceCommands = true;
    private String m_Command;
    private int m_ExitCode;
    private Exception m_Exception;

    /**
     * Runs a command with parameter 'cmd' via sudo defaults a 5 second timeout.
     * 
     * @param cmd
     *            - Command to run, without sudo, e.g. "gnome-archive whatever" versus "sudo gnome-archive whatever"
     * @param input
     *            - if supplied, written to the standard input of the command.
     * @param password
     *            - sudo password.
     * @return Output as a string.
     */
    public String sudoExecute(String cmd, String input, String password) throws Exception {
        // Uses a 5000 ms default timeout.
        return sudoExecute(cmd, input, password, 5000);
    }

    /**
     * Runs a command with parameter 'cmd' via sudo.
     * 
     * @param cmd
     *            - Command to run, without sudo, e.g. "gnome-archive whatever" versus "sudo gnome-archive whatever"
     * @param input
     *            - if supplied, written to the standard input of the command.
     * @param password
     *            - sudo password.
     * @param timeout
     *            - number of ms to wait for command exit code
     * @return String Output of command execution.
     */
    public String sudoExecute(String cmd, String input, String password, int timeout) throws Exception {
        // sudo -S reads the password from the first line of stdin; the input, if any, follows it.
        return execute("sudo -S " + cmd, (password != null) ? password + (input != null ? "\n" + input : "") : input, timeout);
    }

    /**
     * Runs a general shell command.
     * 
     * @param cmd
     *            -- Command to run.
     * @param input
     *            -- Optional input for command.
     * @return Output of command.
     */
    public String execute(String cmd, String input) {
        return execute(cmd, input, 5000);
    }

    /**
     * Runs a general shell command.
     * 
     * @param cmd
     *            -- Command to run.
     * @param input
     *            Optional input for command.
     * @param timeout
     *            -- number of ms after which the process is destroyed, if positive.
     * @return Output of command.
     */
    public String execute(String cmd, String input, int timeout) {
        m_Exception = null;
        OutputStream output = new ByteArrayOutputStream();
        m_Command = cmd;
        // -1 stays when the process could not be started, or when waiting for it was interrupted.
        m_ExitCode = -1; // invalid code.
        try {
            if (m_TraceCommands)
                System.out.println("execute: " + cmd);

            final Process cmdproc = Runtime.getRuntime().exec(cmd);
            PrintStream stdin = new PrintStream(cmdproc.getOutputStream());
            InputStream stdout = cmdproc.getInputStream();

            // Stdout and stderr are drained on separate threads so the process cannot block on a
            // full pipe. Both streams go into the same buffer, so their order there is not
            // defined.
            Thread outPipe = createForkedPipe(stdout, m_TraceCommands ? System.out : null, output);

            InputStream errout = cmdproc.getErrorStream();
            Thread errPipe = createForkedPipe(errout, m_TraceCommands ? System.err : null, output);

            // Typically only sudo needs input. Stdin is closed either way, so a command that
            // reads it sees its end.
            if (input != null) {
                stdin.println(input);
            }
            stdin.close();

            // The timer is always cancelled after waitFor, so its thread does not outlive the
            // call. When the timeout fires, destroy() makes waitFor return with a non-zero code.
            Timer timer = new Timer();
            if (timeout > 0) {
                // Create task to stop process.
                TimerTask ttask = new java.util.TimerTask() {
                    @Override
                    public void run() {
                        // kill process.
                        cmdproc.destroy();
                    }
                };
                // Schedule task.
                timer.schedule(ttask, timeout);
            }

            int res = cmdproc.waitFor();
            timer.cancel();
            outPipe.join();
            errPipe.join();
            m_ExitCode = res;
        } catch (java.io.IOException e) {
            m_Exception = e;
            System.err.println(e.getMessage());
        } catch (Exception e) {
            m_Exception = e;
            e.printStackTrace();
        }
        if (m_TraceCommands)
            System.out.println("exit code: " + m_ExitCode);
        return output.toString();
    }

    /**
     * @return int -1 or exit code of last execute/sudoexecute call.
     */
    public int getExitCode() {
        return m_ExitCode;
    }

    public String getCommand() {
        return m_Command;
    }

    public Exception getException() {
        return m_Exception;
    }

    /**
     * Creates a piped thread out from the inputstream 'in' to outputstreams out1 and out2.
     * 
     * @param in
     *            - Stream to read from.
     * @param out1
     *            - Outputstream to fork one copy of data to.
     * @param out2
     *            - Outputstream to fork other copy of data to.
     * @return the started thread, joined once the process has ended.
     */
    private Thread createForkedPipe(final InputStream in, final OutputStream out1, final OutputStream out2) {

        Thread thread = new Thread() {
            @Override
            public void run() {
                // Reads one byte at a time. A read returning 0 also ends the loop.
                byte[] buffer = new byte[1];
                int count;
                try {
                    while ((count = in.read(buffer)) > 0) {
                        if (out1 != null)
                            out1.write(buffer);
                        if (out2 != null)
                            out2.write(buffer);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    m_Exception = e;
                }
            }
        };
        thread.start();
        return thread;
    }
}

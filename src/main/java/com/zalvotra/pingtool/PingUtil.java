package com.zalvotra.pingtool;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Nullable;

/**
 * Runs the system ping binary on a background thread and streams its output to JavaScript as
 * "EventReminder" events under the key pingResult.
 */
public class PingUtil {

    /**
     * Volatile because stopPing writes it from the caller's thread while reader threads read it.
     */
    private static volatile boolean isPingRequiredToStop = false;

    /**
     * Holds the PIDs of started ping processes. Copy-on-write lets stopPing iterate while reader
     * threads add entries.
     */
    private static CopyOnWriteArrayList pidsList = new CopyOnWriteArrayList();

    public static void stopPing() {
        // The flag is set before the processes are signalled, so readers treat the remaining
        // output as the stop phase.
        isPingRequiredToStop = true;

        // The forEach walks a snapshot of the list. Only the signalled PIDs are removed, so a
        // process added meanwhile stays for the next stop.
        pidsList.forEach(item -> {
            try {
                // SIGINT makes ping print its statistics summary and exit, as an interactive
                // interrupt would.
                Runtime.getRuntime().exec("kill -INT " + item).waitFor();
            } catch (IOException | InterruptedException e) {
                e.printStackTrace();
            }
            pidsList.remove(item);
        });
    }

    public static void executePing(final String ipAddress, final String packetSize, final ReactContext reactContext) {
        getPingResult(ipAddress, packetSize, reactContext);
    }

    private static void getPingResult(final String ipAddress, final String packetSize, final ReactContext reactContext) {
        // Clearing the flag before starting means an earlier stop does not suppress this run's
        // output.
        resetIsPingRequiredToStop();

        // Every call starts its own thread and process. Calls are not serialized against each
        // other.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Process process = null;
                BufferedReader br = null;
                BufferedReader brErrorStream = null;


                try {
                    StringBuilder stopOutput = new StringBuilder();
                    // use '-s' param to set the packet size
                    process = Runtime.getRuntime().exec(new String[] {"/system/bin/ping", "-s", packetSize, "--", ipAddress});

                    //get PID of the process and add it to the list so that stopPing can terminate it;
                    //-1 (unknown) is left out, since "kill -INT -1" signals every process it may
                    int pid = getPid(process);
                    if (pid != -1) {
                        pidsList.add(pid);
                    }

                    br = new BufferedReader(new InputStreamReader(process.getInputStream()));

                    boolean isError = false;

                    brErrorStream = new BufferedReader(new InputStreamReader(process.getErrorStream())); //reader for getting error responses

                    //read the output of the command
                    String outputLine = null;

                    while ((outputLine = br.readLine()) != null) {
                        // Reply lines, "Request time out" lines, and any line after an error count
                        // as per-packet lines.
                        boolean isPacketLine = outputLine.contains("bytes from") || outputLine.contains("Request time out") || isError;

                        String pingResultString = outputLine;

                        // while stopping, lines other than replies are collected into stopOutput
                        if(isPingRequiredToStop && !isPacketLine) {
                            stopOutput.append(outputLine);
                            pingResultString = stopOutput.toString();
                        }

                        if(pingResultString.contains("Destination Host Unreachable")) {
                            isError = true;
                        }

                        // The "rtt min/avg/max/mdev" summary, or a line containing "pipe" after an
                        // unreachable host, marks the final result.
                        boolean isNeedToSendResultsToClientSide = pingResultString.contains("rtt min/avg/max/mdev") || (isError && pingResultString.contains("pipe"));

                        // After a stop, statistics lines are held back and sent joined together
                        // with the rtt line.
                        if(isPingRequiredToStop && !isPacketLine && !isNeedToSendResultsToClientSide) {
                            continue;
                        }

                        WritableMap params = Arguments.createMap();
                        params.putString("pingResult", pingResultString);
                        sendEvent(reactContext, "EventReminder", params);
                    }

                    String errorLine = null;

                    // Error lines are read only once standard output reaches its end. Each one is
                    // sent with isError "true".
                    while ((errorLine = brErrorStream.readLine()) != null) {
                        //send each error line to the frontend
                        WritableMap params = Arguments.createMap();
                        params.putString("pingResult", errorLine);
                        params.putString("isError", "true"); //set to TRUE for notifying error on Client side
                        sendEvent(reactContext, "EventReminder", params);
                        isPingRequiredToStop = true; // mark the ping as stopped after an error was sent
                    }

                    resetIsPingRequiredToStop(); // reset the stop flag

                    // Waits only after both streams are drained. The exit code is not used.
                    process.waitFor();
                } catch (final IOException e) {
                    e.printStackTrace();
                } catch (final InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    if (br != null) {
                        try {
                            br.close();
                        } catch (final IOException e) {
                            e.printStackTrace();
                        }
                    }

                    if(brErrorStream != null) {
                        try{
                            brErrorStream.close();
                        } catch (final IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * Reads the private "pid" field of the platform Process class by reflection. Returns -1 if the
     * field is absent or cannot be read.
     */
    public static int getPid(Process process) {
        int pid=-1;
        try {
            Field f=process.getClass().getDeclaredField("pid");
            f.setAccessible(true);
            pid=f.getInt(process);
            f.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pid;
    }

    private static void sendEvent(ReactContext reactContext, String eventName, @Nullable WritableMap params) {
        // Emitted through RCTDeviceEventEmitter, so JavaScript receives it with a
        // DeviceEventEmitter listener on the same event name.
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
    }

    private static void resetIsPingRequiredToStop() {
        isPingRequiredToStop = false;
    }
}
